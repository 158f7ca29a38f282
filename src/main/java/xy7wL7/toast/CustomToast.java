package xy7wL7.toast;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

/** Long toasts for notices: with customView the text shows in a view of its own, else as plain toast text. */
public class CustomToast {
    public static Toast makeCustomToast(Context context, String text, boolean customView) {
        if (!customView) {
            return Toast.makeText(context, text, Toast.LENGTH_LONG);
        }
        TextView view = new TextView(context);
        view.setText(text);
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_LONG);
        return toast;
    }
}

package net.pelvotix.junes_journey;

import android.content.Context;
import android.net.Uri;

/** Where SharedDataContentProvider is reached: content://<package>.shareddata/data/<key>. */
public class SharedDataContract {
    public static String getAuthority(Context context) {
        return context.getPackageName() + ".shareddata";
    }

    public static Uri getContentUri(Context context) {
        return Uri.parse("content://" + getAuthority(context) + "/data");
    }
}

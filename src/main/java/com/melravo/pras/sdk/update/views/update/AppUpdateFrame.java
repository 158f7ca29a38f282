/*
 * LinearLayout whose children come from its layout; onFinishInflate caches the title, description
 * and progress views, and the setters write into them. The buttons and the progress container are
 * instead looked up by id on each call.
 */
package com.melravo.pras.sdk.update.views.update;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melravo.pras.sdk.update.R;

/** The update dialog's frame: title, description (the content), progress, and two buttons. */
public class AppUpdateFrame extends LinearLayout {
    public View contentView;
    private TextView title;
    private ProgressBar progressBar;
    private TextView progressText;

    public AppUpdateFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs once inflation has added the children; before that the cached fields are null and the
     * setters below would throw.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        title = findViewById(R.id.update_frame_title);
        contentView = findViewById(R.id.update_frame_description);
        progressBar = findViewById(R.id.update_frame_progress_bar);
        progressText = findViewById(R.id.update_frame_progress_text);
    }

    public TextView getTitle() {
        return title;
    }

    /**
     * The description is held as a plain View, so this cast throws ClassCastException if the
     * layout puts a non-TextView under that id.
     */
    public void setDescription(int resId) {
        ((TextView) contentView).setText(resId);
    }

    public void setDescription(String text) {
        ((TextView) contentView).setText(text);
    }

    public Button getFlatButton() {
        return findViewById(R.id.update_frame_flat_button);
    }

    public Button getPrimaryButton() {
        return findViewById(R.id.update_frame_primary_button);
    }

    public View getProgressContainer() {
        return findViewById(R.id.update_frame_progress);
    }

    /**
     * Moves the bar and rewrites the caption from a format string with percent as its argument,
     * e.g. 40 sets the bar to 40 and formats 40 into the text.
     */
    public void setProgress(int percent) {
        progressBar.setProgress(percent);
        progressText.setText(getContext().getString(R.string.app_update_progress_text, percent));
    }
}

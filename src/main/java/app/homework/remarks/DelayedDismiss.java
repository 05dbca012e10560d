package app.homework.remarks;

import android.app.ProgressDialog;

/** Closes the remarks screen's loading dialog once the thread had time to load. */
public class DelayedDismiss implements Runnable {
    public final HomeworkRemarksAdapter adapter;
    public final ProgressDialog dialog;

    public DelayedDismiss(HomeworkRemarksAdapter adapter, ProgressDialog dialog) {
        this.adapter = adapter;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}

/*
 * Renders the dialog's anchor view into an ARGB bitmap and passes it, with the dialog, to
 * FeedbackDialog.showScreenshot.
 */
package app.feedback;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Captures the dialog's anchor view as a bitmap and hands it to the dialog.
 */
public class ScreenshotLoader implements Runnable {
    public FeedbackDialog feedbackDialog;

    public ScreenshotLoader(FeedbackDialog feedbackDialog) {
        this.feedbackDialog = feedbackDialog;
    }

    @Override
    public void run() {
        View view = feedbackDialog.anchorView;
        int width = view.getWidth(), height = view.getHeight();
        Bitmap bitmap;
        // A view not yet laid out has zero size, which createBitmap rejects, so a blank 1x1 bitmap
        // is passed instead.
        if (width > 0 && height > 0) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
        } else {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        FeedbackDialog.showScreenshot(feedbackDialog, bitmap);
    }
}

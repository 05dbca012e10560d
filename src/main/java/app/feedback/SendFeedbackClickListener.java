/*
 * When the send button is tapped, draws the dialog's whole parent layout into a bitmap and writes
 * it as a PNG in the app's external msdata folder. It then passes the file and the typed text to
 * FeedbackDialog.sendFeedback and closes the dialog.
 */
package app.feedback;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the marked-up screenshot (image plus drawn lines) as a PNG under msdata and sends it with
 * the typed feedback.
 */
public class SendFeedbackClickListener implements View.OnClickListener {
    public FeedbackDialog feedbackDialog;

    public SendFeedbackClickListener(FeedbackDialog feedbackDialog) {
        this.feedbackDialog = feedbackDialog;
    }

    @Override
    public void onClick(View v) {
        FeedbackDialog fd = feedbackDialog;
        View area = fd.parentLayout;
        // Each side is at least 1, since createBitmap throws on a zero width or height before
        // layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(area.getWidth(), 1), Math.max(area.getHeight(), 1), Bitmap.Config.ARGB_8888);
        area.draw(new Canvas(bitmap));
        File dir = new File(fd.context.getExternalFilesDir(null), "msdata");
        dir.mkdirs();
        // The current millis in the name gives each send its own file, named as
        // feedback_<millis>.png.
        String fileName = "feedback_" + System.currentTimeMillis() + ".png";
        File imageFile = new File(dir, fileName);
        try (FileOutputStream out = new FileOutputStream(imageFile)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        FeedbackDialog.sendFeedback(fd.context, fd.feedbackDetails, fd.feedbackSource,
                fd.feedbackEditText.getText().toString(), "Sending feedback...", imageFile, fileName);
        fd.dialog.dismiss();
    }
}

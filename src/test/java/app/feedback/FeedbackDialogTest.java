/*
 * Robolectric tests of FeedbackDialog opened over a ScreenBrowseActivity on screen
 * "g10.s01.l11.t02.sc06", with TestSupport's server running and a student signed in. Helpers run
 * the main looper for 500 ms so the dialog's screenshot can load, build MotionEvents with any
 * number of pointers, and draw one marker line. Tests check the mail or feedback record the server
 * stores and the saved PNG's pixels. Others cover the title text for numbered and pre-test screens
 * and how zoom, drag and refresh interact with drawn lines.
 */
package app.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.TestSupport;

import com.bradenor.marksharks.activity.ScreenBrowseActivity;
import com.bradenor.marksharks.cbse.g10.R;
import com.bradenor.marksharks.retrofit.HTTPRequestGenerator;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackDialogTest extends TestSupport {
    ScreenBrowseActivity screen;

    @Before
    public void setUp() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("SCREEN", "g10.s01.l11.t02.sc06");
        screen = Robolectric.buildActivity(ScreenBrowseActivity.class, intent).setup().get();
        // signIn stores the profile of the server's user with this email, which the sent mail's
        // "from" must match.
        TestSupport.signIn(screen, "student@school.example");
    }

    static void loadScreenshot() {
        // idleFor advances the main looper's clock by 500 ms, so tasks posted with delays in that
        // window run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Sends the event with one pointer for each x, y pair. */
    static void touch(View view, int action, float... xy) {
        // Two floats per pointer; integer division drops an odd trailing value.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] points = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            // Pointer ids are 0, 1, and so on in argument order, so the second x, y pair is
            // pointer index 1.
            ids[i].id = i;
            points[i] = new MotionEvent.PointerCoords();
            points[i].x = xy[2 * i];
            points[i].y = xy[2 * i + 1];
        }
        // Dispatching through the view runs its touch listeners as a real touch would.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, ids.length, ids, points, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    FeedbackDialog open() {
        // Built directly instead of through the feedback button, then given the looper time for
        // its screenshot.
        FeedbackDialog fd = new FeedbackDialog(screen, "Real Numbers", 11, 2, 5, screen.contentView, 1, "content", 1, "content screen");
        loadScreenshot();
        return fd;
    }

    /** Draws a line from (10, 10) to (40, 50) on the screenshot. */
    void drawLine(Dialog dialog) {
        // Touching the edit control first puts the dialog into drawing mode; the down and move on
        // imageMarkerLay then make one line.
        touch(dialog.findViewById(R.id.edit), MotionEvent.ACTION_DOWN, 0, 0);
        touch(dialog.findViewById(R.id.imageMarkerLay), MotionEvent.ACTION_DOWN, 10, 10);
        touch(dialog.findViewById(R.id.imageMarkerLay), MotionEvent.ACTION_MOVE, 40, 50);
    }

    @Test
    public void sendFromContentScreenMailsTypedTextAndImage() throws Exception {
        screen.findViewById(R.id.feedbackButton).performClick();
        loadScreenshot();
        Dialog dialog = ShadowDialog.getLatestDialog();
        drawLine(dialog);
        // Runs tasks posted during drawing before the text is typed and sent.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) dialog.findViewById(R.id.feedback_text)).setText("Graph labels overlap");
        dialog.findViewById(R.id.feedbackSendBtn).performClick();
        // await keeps the main looper running while the mail request runs on a real thread, until
        // the success toast appears.
        TestSupport.await(() -> "Feedback sent".equals(ShadowToast.getTextOfLatestToast()));

        JSONArray mails = stored("mails");
        assertEquals(1, mails.length());
        JSONObject mail = mails.getJSONObject(0);
        assertEquals("student@school.example", mail.getString("from"));
        assertTrue(mail.getString("subject").endsWith("Topic - 2 Screen number - 6"));
        assertTrue(mail.getString("text").endsWith("\nGraph labels overlap"));
        // The screenshot is also saved under "msdata" in the app's external files dir; one PNG of
        // the attachment's exact size shows the saved file is the one sent.
        File[] saved = new File(screen.getExternalFilesDir(null), "msdata").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png") && saved[0].length() > 0);
        assertEquals(saved[0].length(), mail.getJSONArray("attachments").getJSONObject(0).getLong("size"));
        byte[] png = Files.readAllBytes(saved[0].toPath());
        Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
        // (25, 30) is the midpoint of the line from (10, 10) to (40, 50): x = (10 + 40) / 2 and y
        // = (10 + 50) / 2, drawn in black at alpha 90.
        assertEquals(Color.argb(90, 0, 0, 0), image.getPixel(25, 30)); // the drawn line
        boolean screenShown = false;
        // Some pixel in row 6 between x 100 and 199 must be visible, showing the screen content
        // was captured under the markings.
        for (int x = 100; x < 200; x++) {
            screenShown |= Color.alpha(image.getPixel(x, 6)) > 0; // the question's text
        }
        assertTrue(screenShown);
        // A successful send closes the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void extraDataModeSendsRecordWithUploadedImage() throws Exception {
        // With the two extra arguments the dialog sends a feedback record; they come back as
        // question_id "42" and topic_id "7".
        FeedbackDialog fd = new FeedbackDialog(screen, "Real Numbers", 11, 2, 6, screen.contentView, 1, "content", 1, "practice question", 42, 7);
        loadScreenshot();
        fd.feedbackEditText.setText("Answer key is wrong");
        fd.sendButton.performClick();
        TestSupport.await(() -> stored("feedback").length() > 0);

        JSONObject record = stored("feedback").getJSONObject(0);
        assertEquals("42", record.getString("question_id"));
        assertEquals("7", record.getString("topic_id"));
        assertEquals("Answer key is wrong", record.getString("feedback_from_user"));
        // The image is uploaded first, and the record's file_path points to the uploaded file on
        // the server.
        assertTrue(record.getString("file_path").startsWith(server.baseUrl() + "files/"));

        // a later content-screen dialog sends its mail and no device data
        int files = stored("files").length();
        FeedbackDialog later = open();
        later.feedbackEditText.setText("Typo in the graph");
        later.sendButton.performClick();
        // The Retrofit client's OkHttp dispatcher is read so the wait also covers calls still
        // running; otherwise a late upload could add a file after the count is compared.
        Dispatcher calls = ((OkHttpClient) HTTPRequestGenerator.getInstance().callFactory()).dispatcher();
        TestSupport.await(() -> stored("mails").length() == 2 && calls.runningCallsCount() == 0);
        assertEquals(files, stored("files").length());
    }

    @Test
    public void buildFeedbackTitleNumbersContentScreensAndNamesPreTests() {
        FeedbackDialog fd = open();
        // feedbackDetails is already built when the dialog opens.
        assertTrue(fd.feedbackDetails.endsWith("Lesson  - Real Numbers, Topic - 2 Screen number - 6"));
        TextView title = new TextView(screen);
        // The asserts pin how buildFeedbackTitle names a "pre-Test" screen: 0 gives pre-test, 1
        // post-test and 3 formative-test.
        fd.screenNumber = 0;
        assertTrue(fd.buildFeedbackTitle("pre-Test", title).contains("-: Pre-test of grade 10"));
        fd.screenNumber = 1;
        assertTrue(fd.buildFeedbackTitle("pre-Test", title).contains("-: Post-test of grade 10"));
        fd.screenNumber = 3;
        assertTrue(fd.buildFeedbackTitle("pre-Test", title).contains("-: Formative-test of grade 10"));
        // buildFeedbackTitle also sets the given TextView to the grade and lesson.
        assertEquals("Grade 10 Lesson - Real Numbers", title.getText().toString());
    }

    @Test
    public void zoomIsRefusedOnceALineIsDrawn() {
        FeedbackDialog fd = open();
        drawLine(fd.dialog);
        // Each drawn line adds one child to the marker layout.
        assertEquals(1, fd.markerLayout.getChildCount());
        // Tapping zoom once a line exists leaves zoom off and edit mode on, and the zoom control
        // stays dimmed at 0.4 alpha.
        touch(fd.zoomLayout, MotionEvent.ACTION_DOWN, 0, 0);
        assertFalse(fd.zoomMode);
        assertTrue(fd.editMode);
        assertEquals(0.4f, fd.zoomLayout.getAlpha(), 0.001f);
    }

    @Test
    public void dragAfterPinchKeepsTheZoom() {
        FeedbackDialog fd = open();
        // Zoom mode is switched on before the gestures.
        touch(fd.zoomLayout, MotionEvent.ACTION_DOWN, 0, 0);
        View image = fd.screenshotView;
        touch(image, MotionEvent.ACTION_DOWN, 100f, 100f);
        // Pointer index 1, shifted by ACTION_POINTER_INDEX_SHIFT, marks the second finger going
        // down; the fingers then move from 100 px apart (100 to 200) to 200 px apart (50 to 250),
        // a scale of 2.
        touch(image, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100f, 100f, 200f, 100f);
        touch(image, MotionEvent.ACTION_MOVE, 50f, 100f, 250f, 100f);
        touch(image, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50f, 100f, 250f, 100f);
        // Once the pinch ends, a one-finger down and a 10 px move make a drag, which must leave
        // the scale at 2.
        touch(image, MotionEvent.ACTION_UP, 50f, 100f);
        touch(image, MotionEvent.ACTION_DOWN, 100f, 100f);
        touch(image, MotionEvent.ACTION_MOVE, 110f, 100f);
        float[] values = new float[9];
        fd.imageMatrix.getValues(values);
        assertEquals(2f, values[Matrix.MSCALE_X], 0.001f);
    }

    @Test
    public void refreshClearsLinesAndAllowsZoomAgain() {
        FeedbackDialog fd = open();
        drawLine(fd.dialog);
        // Another move on the marker layout adds a second line.
        touch(fd.markerLayout, MotionEvent.ACTION_MOVE, 60, 80);
        assertEquals(2, fd.markerLayout.getChildCount());
        // Refresh removes every line, restores the zoom control to full alpha and lets zoom turn
        // on again.
        touch(fd.refreshLayout, MotionEvent.ACTION_DOWN, 0, 0);
        assertEquals(0, fd.markerLayout.getChildCount());
        assertEquals(1f, fd.zoomLayout.getAlpha(), 0.001f);
        touch(fd.zoomLayout, MotionEvent.ACTION_DOWN, 0, 0);
        assertTrue(fd.zoomMode);
    }
}

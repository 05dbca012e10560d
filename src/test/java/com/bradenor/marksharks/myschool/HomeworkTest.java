/*
 * Walks the homework screens end to end. A teacher fills the add form with section, due date,
 * status and an uploaded file, then finds the entry listed and stored on the test server; a
 * missing title and an oversized file are refused. A student opens the one homework thread, whose
 * pages are served from a local HTTP port, views its PDF and downloads an attachment, and failed
 * downloads and videos close their dialogs. A teacher sends a draft remark. The helpers chain
 * screens: homeworkScreen starts at the dashboard, next builds the last started activity, and form
 * and studentThread reach the two common starting points.
 */
package com.bradenor.marksharks.myschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import app.TestSupport;
import app.homework.remarks.FileHelper;
import app.homework.remarks.HomeworkItem;
import app.homework.remarks.HomeworkRemarksAdapter;

import com.bradenor.marksharks.cbse.g10.R;
import com.joanzapata.pdfview.PDFView;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeworkTest extends TestSupport {
    /** Signs in, lets the dashboard load and taps its Homework card. */
    <T extends Activity> T homeworkScreen(String email, Class<T> type) throws Exception {
        // Logging in first lets the dashboard know the account type, so it starts the matching
        // homework screen.
        MySchoolActivity dashboard = DashboardTest.login(email);
        dashboard.findViewById(R.id.ll_homework).performClick();
        return Robolectric.buildActivity(type, shadowOf(dashboard).getNextStartedActivity()).setup().get();
    }

    <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checking the target class makes a wrong route fail plainly, since buildActivity would
        // otherwise build the requested type from any intent.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    AddHomeWorkActivity form() throws Exception {
        HomeWorkTeacherActivity list = homeworkScreen("teacher@school.example", HomeWorkTeacherActivity.class);
        list.findViewById(R.id.addHomework).performClick();
        AddHomeWorkActivity form = next(list, AddHomeWorkActivity.class);
        // The added homework is later listed under Mathematics, the subject at this position.
        form.subjectSpinner.setSelection(1);
        return form;
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void teacherAddsHomeworkAndFindsItInTheList() throws Exception {
        AddHomeWorkActivity form = form();
        form.sectionSpinner.performClick();
        // Picking item 1 in the section dialog ends with sections 1 and 2 stored, as checked
        // below.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        form.titleView.setText("Probability sheet");
        form.descriptionView.setText("Do sheet 7.");
        form.findViewById(R.id.expiryDate).performClick();
        // Values are set straight on the pickers and read when the dialog's set button is pressed;
        // Calendar months count from zero.
        form.dateTimePicker.datePicker.updateDate(2027, Calendar.MARCH, 5);
        form.dateTimePicker.timePicker.setCurrentHour(9);
        form.dateTimePicker.timePicker.setCurrentMinute(30);
        form.dateTimePicker.dialog.findViewById(R.id.setDate).performClick();
        form.statusSpinner.setSelection(1);
        File sheet = new File(form.getCacheDir(), "sheet7.txt");
        Files.writeString(sheet.toPath(), "sheet 7");
        form.findViewById(R.id.chooseFile).performClick();
        // The document picker cannot answer in a test, so its result is delivered by hand with
        // request code 1.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(form).getNextStartedActivity().getAction());
        form.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(sheet)));
        // The upload runs in the background, and its server path lands in uploadedFilePath.
        TestSupport.await(() -> form.uploadedFilePath.endsWith(".txt"));

        form.addHomeworkButton.performClick();
        // A successful add starts the teacher list again, which shows the request has finished.
        TestSupport.await(() -> shadowOf(form).peekNextStartedActivity() != null);
        assertEquals("Homework added successfully!", toast());
        HomeWorkTeacherActivity list = next(form, HomeWorkTeacherActivity.class);
        // The reloaded list holds the one existing homework plus the new one.
        TestSupport.await(() -> list.listView.getCount() == 2);
        assertTrue(list.listView.getItemAtPosition(1).toString().startsWith("Probability sheet\nMathematics | Due 05 Mar 2027, 09:30"));

        // stored reads a collection from the test server's data; index 1 is the new homework.
        JSONObject added = stored("homework").getJSONObject(1);
        assertEquals("Probability sheet", added.getString("title"));
        assertEquals("[1,2]", added.getJSONArray("section_ids").toString());
        // The due date is stored as epoch milliseconds of the picked local time.
        assertEquals(new Calendar.Builder().setDate(2027, Calendar.MARCH, 5).setTimeOfDay(9, 30, 0).build().getTimeInMillis(),
                added.getLong("due_date"));
        assertEquals(form.uploadedFilePath, added.getString("filepath"));
    }

    @Test
    public void missingTitleIsRefused() throws Exception {
        AddHomeWorkActivity form = form();
        form.addHomeworkButton.performClick();
        // An empty title stops the add with this toast.
        assertEquals("Please define title", toast());
    }

    @Test
    public void fileOverFiveMegabytesIsNotUploaded() throws Exception {
        AddHomeWorkActivity form = form();
        File big = new File(form.getCacheDir(), "big.pdf");
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            // 5 * 1024 * 1024 + 1 = 5,242,881 bytes, one byte over the limit; setLength makes the
            // file without writing content.
            file.setLength(5 * 1024 * 1024 + 1);
        }
        form.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(big)));
        assertEquals("File size is too large (Max file size is 5 MB)", toast());
        // A refused file leaves the path field empty.
        assertEquals("", form.filePathView.getText().toString());
    }

    HomeworkRemarksActivity studentThread() throws Exception {
        HomeWorkStudentsActivity list = homeworkScreen("student@school.example", HomeWorkStudentsActivity.class);
        // The student's list holds one homework.
        TestSupport.await(() -> list.listView.getCount() == 1);
        list.listView.performItemClick(null, 0, 0);
        HomeworkRemarksActivity thread = next(list, HomeworkRemarksActivity.class);
        // The thread shows three rows, the first being the homework description.
        TestSupport.await(() -> thread.adapter != null && thread.recyclerView.getChildCount() == 3);
        return thread;
    }

    @Test
    public void studentThreadPagesAreServedLocally() throws Exception {
        HomeworkRemarksActivity thread = studentThread();
        String pages = "";
        // Every page the thread wrote under files/www is fetched back from the local server on
        // port 8081 and concatenated.
        for (File page : new File(thread.getFilesDir(), "www").listFiles()) {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8081/" + page.getName()).openConnection();
            // The \A delimiter matches only at the start of input, so next returns the whole
            // response.
            pages += new Scanner(connection.getInputStream()).useDelimiter("\\A").next();
        }
        // Passing pages as the message shows what was served if the check fails; the remark's
        // table markup must come through intact.
        assertTrue(pages, pages.contains("My answers are attached.<table border=\"1\"><tr><td>Q2</td><td>30 m</td></tr></table>"));
        assertTrue(pages, pages.contains("Solve exercise 4.2"));
    }

    @Test
    public void homeworkPdfIsShown() throws Exception {
        HomeworkRemarksActivity thread = studentThread();
        // The first row's view link opens the homework PDF in the in-screen viewer.
        thread.recyclerView.getChildAt(0).findViewById(R.id.viewText).performClick();
        PDFView pdfView = thread.findViewById(R.id.attachmentPdf);
        TestSupport.await(() -> pdfView.getDrawable() != null);
        assertEquals(View.VISIBLE, pdfView.getVisibility());
        // Rendering happens off the main thread; the sampled pixel must have the expected colour
        // of the rendered page.
        assertEquals(Color.rgb(0, 102, 204), ((BitmapDrawable) pdfView.getDrawable()).getBitmap().getPixel(100, 130));
    }

    @Test
    public void remarkPagesAreServedOnTheGivenPort() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView page = new WebView(activity);
        // Building the adapter directly with port 8093 shows whether that argument decides where
        // pages are served.
        HomeworkRemarksAdapter adapter = new HomeworkRemarksAdapter(activity, 0, 0, new ArrayList<>(), new ImageView(activity), 8093, page,
                new RelativeLayout(activity), new TextView(activity), "", "", "", "", 0, new VideoView(activity), null);
        adapter.loadHtmlIntoView("Well done", page);
        // The shadow WebView records the loaded URL instead of rendering it.
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:8093/"));
        assertEquals("Well done", new Scanner(new URL(url).openStream()).useDelimiter("\\A").next());
    }

    @Test
    public void recycledRemarkRowIsShownAgain() throws Exception {
        HomeworkRemarksActivity thread = studentThread();
        HomeworkItem other = new HomeworkItem();
        other.remarkedBy = 2;
        thread.adapter.items.add(other);
        // One holder is bound again and again, as a recycled row would be.
        RecyclerView.ViewHolder holder = thread.adapter.createViewHolder(thread.recyclerView, 1);
        for (int shown : new int[]{0, 1}) { // the description, then a student remark
            // The position equal to items.size() is expected to hide the sent layout, so the next
            // bind must show it again.
            thread.adapter.bindViewHolder(holder, thread.adapter.items.size());
            assertEquals(View.GONE, holder.itemView.findViewById(R.id.sentRoot).getVisibility());
            thread.adapter.bindViewHolder(holder, shown);
            assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.sentRoot).getVisibility());
        }
    }

    @Test
    public void failedDownloadsAndVideosCloseTheirDialogs() throws Exception {
        HomeworkRemarksActivity thread = studentThread();
        // Two failing sources: a missing path on the test server and an address on local port 1.
        for (String url : new String[]{server.baseUrl() + "files/none", "http://127.0.0.1:1/none"}) {
            for (Runnable download : new Runnable[]{() -> FileHelper.downloadFile(thread, url + ".txt", "none.txt", 0),
                    () -> thread.adapter.showAttachment(url + ".pdf")}) {
                // Counting toasts before the call lets the wait tell a new failure toast from one
                // left by the previous round.
                int shown = ShadowToast.shownToastCount();
                download.run();
                // Taken right after the call starts, this is the dialog the download opened.
                Dialog dialog = ShadowDialog.getLatestDialog();
                TestSupport.await(() -> ShadowToast.shownToastCount() > shown);
                assertEquals("Download failed", toast());
                assertFalse(dialog.isShowing());
            }
        }
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel(); // a decoder that plays the video
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel31;
        // With an AVC decoder listed, showing the video attachment gets as far as playback.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc").setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{level})
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 640, 360))
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build()).build());
        // The video opens in a dialog that stays up while it plays.
        thread.adapter.showAttachment(server.baseUrl() + "files/none.mp4");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Firing the error listener by hand simulates a playback failure, which must dismiss the
        // dialog.
        shadowOf(thread.adapter.videoView).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void attachmentDownloadIsSaved() throws Exception {
        HomeworkRemarksActivity thread = studentThread();
        // The second row's attachment link downloads the file into the app's external Downloads
        // folder under its own name.
        thread.recyclerView.getChildAt(1).findViewById(R.id.attachmentSent).performClick();
        File saved = new File(thread.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "answer1.txt");
        // The toast names the full saved path once the download finishes.
        TestSupport.await(() -> ("File saved to " + saved.getPath()).equals(toast()));
        assertEquals("1) x = 2 or x = 3\n", Files.readString(saved.toPath()));
    }

    @Test
    public void teacherSendsDraftRemark() throws Exception {
        HomeWorkTeacherActivity list = homeworkScreen("teacher@school.example", HomeWorkTeacherActivity.class);
        TestSupport.await(() -> list.listView.getCount() == 1);
        list.listView.performItemClick(null, 0, 0);
        // Tapping a homework first shows a progress dialog; once the list dialog replaces it, its
        // first entry is picked.
        TestSupport.await(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        HomeworkRemarksActivity thread = next(list, HomeworkRemarksActivity.class);
        TestSupport.await(() -> thread.recyclerView.getChildCount() == 3);
        // Sending reloads the thread, which shows up as a new adapter instance.
        Object firstAdapter = thread.adapter;
        thread.recyclerView.getChildAt(2).findViewById(R.id.sendStatusReceived).performClick();
        TestSupport.await(() -> thread.adapter != firstAdapter);
        assertEquals("Remark sent", toast());
        // The second stored remark has status 1 after sending.
        assertEquals(1, stored("remarks").getJSONObject(1).getInt("status"));
    }

    @Test
    public void parseToMillisReadsLocalTime() {
        // The trailing Z is not honoured: the text is read as local time, matching a Calendar
        // built in the default zone.
        assertEquals(new Calendar.Builder().setDate(2026, Calendar.DECEMBER, 14).setTimeOfDay(10, 0, 0).build().getTimeInMillis(),
                (long) AddHomeWorkActivity.parseToMillis("2026-12-14T10:00:00.000Z"));
    }
}

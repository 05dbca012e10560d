/*
 * Shows a full-screen feedback dialog over a screenshot, where the user can draw marks on the
 * image or pinch-zoom and drag it, and then sends the feedback by mail. Each constructor fills the
 * fields and calls showFeedbackDialog, which inflates the layout, builds the subject line, shows
 * the inner dialog and posts a ScreenshotLoader to run 500 ms later. showScreenshot then wires the
 * edit, zoom, refresh, send and cancel controls. The edit, zoom and refresh handlers share the
 * mode flags, both matrices and the marker map, and a drawn mark blocks zooming until refresh
 * clears it. sendFeedback is static and reads the static extraDataMode, questionId and topicId, so
 * the last constructor to run decides what the next send includes.
 */
package app.feedback;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.InputType;
import android.util.Base64;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import app.util.DpUtil;
import app.util.drawing.MarkerDrawer;
import app.db.helper.ContentDbHelper;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.bradenor.marksharks.cbse.g10.R;
import com.bradenor.marksharks.preference.Prefs;
import com.bradenor.marksharks.retrofit.HTTPRequestCommunicator;
import com.bradenor.marksharks.retrofit.HTTPRequestGenerator;
import com.bradenor.marksharks.util.MSConstants;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * A Dialog subclass that builds and shows a second, full-screen Dialog held in the dialog field,
 * and that is also the touch listener for the edit, zoom and refresh controls.
 */
public class FeedbackDialog extends Dialog implements View.OnTouchListener {
    public Context context;
    public String lessonTitle;
    public View anchorView;
    public ImageView screenshotView;
    public Dialog dialog;
    /**
     * markerLayout receives the drawn line views and the touches that draw them; refresh empties
     * it.
     */
    public RelativeLayout markerLayout, parentLayout;
    public Bitmap screenshot;
    public String feedbackDetails;
    public int topicNumber, screenNumber;
    public String screenType, feedbackSource;
    public LinearLayout editLayout, refreshLayout, zoomLayout;
    public Button sendButton, cancelButton;
    public AVLoadingIndicatorView loadingIndicator;
    public File screenshotFile = null;
    /**
     * editMode and zoomMode are never both true: each handler that sets one clears the other.
     * markerDrawn stops zoom mode from being chosen, and isDrawing turns true on the first pinch
     * move, after which the image matrix is applied and drags are allowed.
     */
    public boolean editMode = false, zoomMode = false, isDrawing = false, markerDrawn = false;
    public static boolean sendEnabled;
    public MarkerDrawer markerHelper;
    /**
     * Maps each drawn segment's id to its two end points, {{startX, startY}, {endX, endY}}.
     */
    public SparseArray<int[][]> markerMap;
    /**
     * markerCounter starts at 10000 and is pre-incremented before each segment, so the first
     * segment drawn gets id 10001.
     */
    public int markerCounter, layoutVariant;
    /**
     * Start point of the next segment in edit mode; each move event draws up to the new point and
     * then moves this start there.
     */
    public int downX, downY;
    /**
     * These are static so the static sendFeedback can read them. Each constructor sets the mode,
     * and the values are shared by every instance.
     */
    public static int questionId, topicId, extraDataMode;
    /**
     * imageMatrix is the transform shown on the screenshot, and savedMatrix is its value when the
     * current drag or pinch began; each move rebuilds imageMatrix from savedMatrix so changes do
     * not pile up across events.
     */
    public Matrix imageMatrix = new Matrix(), savedMatrix = new Matrix();
    /**
     * Holds one of NONE, DRAG or ZOOM.
     */
    public int touchMode = 0;
    public PointF downPoint = new PointF(), midPoint = new PointF();
    /**
     * Finger spacing in pixels when the pinch began; the pinch scale is the current spacing
     * divided by this.
     */
    public float startDistance = 1f;
    public String subjectName, lessonId;
    public EditText feedbackEditText;
    /**
     * Static, set again on every sendFeedback call from the context passed to it.
     */
    public static Prefs prefs;

    private final static int NONE = 0;
    private final static int DRAG = 1;
    private final static int ZOOM = 2;

    public FeedbackDialog(Context context, String lessonName, int chapterNumber, int topicNumber, int screenNumber, View anchorView, int subjectCode, String screenType,
                          int layoutVariant, String feedbackSource) {
        super(context);
        // Turns on vector drawables from resources for the whole process; it is set before
        // showFeedbackDialog inflates the layout and its icons.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        this.context = context;
        this.lessonTitle = lessonName;
        this.topicNumber = topicNumber;
        this.screenNumber = screenNumber;
        this.anchorView = anchorView;
        this.screenType = screenType;
        this.layoutVariant = layoutVariant;
        this.feedbackSource = feedbackSource;
        // Feedback from this dialog sends no device data, whatever an earlier dialog set.
        extraDataMode = 0;
        // Any code but 1 is labelled Science, so 1 gives "Maths" and 2, 0 or -5 all give
        // "Science".
        this.subjectName = subjectCode == 1 ? "Maths" : "Science";
        // The marker helper, the empty map and the counter must exist before showFeedbackDialog,
        // because touches on markerLayout can draw as soon as the dialog shows.
        markerHelper = MarkerDrawer.getInstance(context);
        markerMap = new SparseArray<int[][]>();
        markerCounter = 10000;
        // Unlike the second constructor, this one leaves lessonId null, and only the content case
        // of buildFeedbackTitle sets it.
        showFeedbackDialog();
    }

    public FeedbackDialog(Context context, String lessonName, int chapterNumber, int topicNumber, int screenNumber, View anchorView, int subjectCode, String screenType,
                          int layoutVariant, String feedbackSource, int questionId, int topicId) {
        super(context);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Writing the static flag makes sendFeedback also send the device-data upload, until a
        // dialog of the first constructor resets it.
        this.extraDataMode = 1;
        this.context = context;
        this.lessonTitle = lessonName;
        this.topicNumber = topicNumber;
        this.screenNumber = screenNumber;
        this.anchorView = anchorView;
        this.screenType = screenType;
        this.questionId = questionId;
        this.topicId = topicId;
        this.layoutVariant = layoutVariant;
        this.feedbackSource = feedbackSource;
        this.subjectName = subjectCode == 1 ? "Maths" : "Science";
        markerHelper = MarkerDrawer.getInstance(context);
        markerMap = new SparseArray<int[][]>();
        markerCounter = 10000;
        // For one country setting the lesson title is turned into a database id and then into a
        // lesson number by Prefs; otherwise the title itself is used. buildFeedbackTitle runs
        // afterwards and may overwrite lessonId.
        if (Prefs.getInstance(context).getCountry().equals("Indonesia")) {
            lessonId = Prefs.getInstance(context).getLessonNumber(queryLessonId(lessonName));
        } else {
            lessonId = "" + lessonName;
        }
        showFeedbackDialog();
    }

    /**
     * This returns the lesson_id of the first row with this title. If no row matches, getInt on
     * the empty cursor throws, the exception is caught, and 0 is returned. The cursor and the
     * database are closed either way.
     */
    public final int queryLessonId(String title) {
        Cursor cur = null;
        ContentDbHelper db = null;
        int lesson_Id = 0;
        try {
            db = new ContentDbHelper(context);
            SQLiteDatabase database = db.getReadableDatabase();
            String qrTGlobal = "SELECT lesson_id FROM lesson WHERE title = ?";
            // The title is bound to the placeholder, so a title with quotes cannot break the SQL.
            cur = database.rawQuery(qrTGlobal, new String[]{title});
            cur.moveToFirst();
            lesson_Id = cur.getInt(0);
            cur.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) cur.close();
            if (db != null) db.close();
        }
        return lesson_Id;
    }

    /**
     * Builds, fills and shows the inner full-screen dialog. An exception at any step is only
     * printed, so the dialog can be left half set up.
     */
    public final void showFeedbackDialog() {
        try {
            dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Layout choice: variant 1 on a phone uses the portrait layout, and variant 1 on a
            // tablet or any other variant uses the landscape one.
            if (layoutVariant == 1) {
                if (!context.getResources().getBoolean(R.bool.isTablet))
                    dialog.setContentView(R.layout.custom_feedback_dialog_portrait);
                else
                    dialog.setContentView(R.layout.custom_feedback_dialog_landscape);
            } else
                dialog.setContentView(R.layout.custom_feedback_dialog_landscape);
            TextView lessonDetails = dialog.findViewById(R.id.feedbackLessonDetails);
            feedbackEditText = dialog
                    .findViewById(R.id.feedback_text);
            sendButton = dialog.findViewById(R.id.feedbackSendBtn);
            cancelButton = dialog.findViewById(R.id.feedbackCancelBtn);
            // Single-line text input that starts each sentence with a capital letter.
            feedbackEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            // Also writes the header line into lessonDetails, so it must run after that view is
            // found.
            feedbackDetails = buildFeedbackTitle(screenType, lessonDetails);
            loadingIndicator = dialog.findViewById(R.id.screeshotProgress);
            markerLayout = dialog.findViewById(R.id.imageMarkerLay);
            parentLayout = dialog.findViewById(R.id.imageParentLay);
            editLayout = dialog.findViewById(R.id.edit);
            refreshLayout = dialog.findViewById(R.id.refresh);
            zoomLayout = dialog.findViewById(R.id.zoom);
            // The dialog is shown before the screenshot is loaded, and the loading indicator stays
            // up until showScreenshot gets a bitmap.
            dialog.show();
            // The marker listener is attached now, but drawing only starts after the edit control
            // sets editMode, and those controls are wired in showScreenshot.
            markerLayout.setOnTouchListener(new ZoomTouchListener());
            // A no-argument Handler posts to the current thread's Looper, so the loader runs on
            // the thread that built the dialog, half a second after it was shown.
            new Handler().postDelayed(new ScreenshotLoader(this), 500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the header text and the feedback subject from screenType. It sets the given TextView
     * in every matched case except that some pre-Test paths set only the text, and returns the
     * subject string, or null when no case matches. A null screenType throws, because switch on a
     * String calls hashCode.
     */
    public final String buildFeedbackTitle(String screenType, TextView itemTitle) {
        String feedbackMessage = null;
        switch (screenType) {
            case "global":
                itemTitle.setText(context.getString(R.string.grade) + "10");
                feedbackMessage = context.getString(R.string.content_feedback) + " -: Global of grade " + 10;
                break;
            case "content":
                if (Prefs.getInstance(context).getCountry().equals("Indonesia")) {
                    lessonId = "";
                } else {
                    lessonId = "";
                }
                itemTitle.setText(context.getString(R.string.grade) + " 10 " + context.getString(R.string.lesson) + " - " + lessonTitle);
                // Changes the field itself, so a zero-based screen 0 shows as "Screen number - 1",
                // and running this case twice would add 2.
                screenNumber = screenNumber + 1;
                feedbackMessage = context.getString(R.string.content_feedback) + " -: Screen of grade " + 10 + " " + subjectName + " - Lesson " + lessonId + " - " + lessonTitle + ", Topic - " + topicNumber + " Screen number - " + screenNumber;
                break;
            case "userAnalytice":
                itemTitle.setText(context.getString(R.string.grade) + "10");
                feedbackMessage = context.getString(R.string.content_feedback) + " -: UserAnalytics of grade " + 10 + " - " + subjectName;
                break;
            case "post-Test":
                itemTitle.setText(context.getString(R.string.grade) + " 10 " + context.getString(R.string.lesson) + " - " + lessonTitle);
                // Runs a database lookup of the lesson id from the title and formats it into the
                // subject line.
                feedbackMessage = context.getString(R.string.content_feedback) + " -: Post-test of grade " + 10 + " - Lesson " + MSConstants.formatLessonNumber(queryLessonId(lessonTitle)) + " - " + lessonTitle;
                break;
            case "pre-Test":
                // Here screenNumber picks the kind of test: 0 gives the pre-test wording, 1 the
                // post-test wording and 3 the formative wording.
                if (screenNumber == 0) {
                    feedbackMessage = context.getString(R.string.content_feedback) + " -: Pre-test of grade " + 10 + " - Lesson  - " + lessonTitle;
                } else {
                    if (screenNumber == 1) {
                        feedbackMessage = context.getString(R.string.content_feedback) + " -: Post-test of grade " + 10 + " - Lesson  - " + lessonTitle;
                    } else {
                        if (screenNumber == 3) {
                            feedbackMessage = context.getString(R.string.content_feedback) + " -: Formative-test of grade " + 10 + " - Lesson  - " + lessonTitle;

                        }
                    }
                }
                itemTitle.setText(context.getString(R.string.grade) + " 10 " + context.getString(R.string.lesson) + " - " + lessonTitle);

                break;

            case "revision":
                itemTitle.setText(context.getString(R.string.grade) + "10");
                feedbackMessage = context.getString(R.string.content_feedback) + " -: Revision tool of grade " + 10 + " - " + subjectName + " - Lesson  - " + lessonTitle;
                break;
            case "glossary":
                itemTitle.setText(context.getString(R.string.grade) + "10");
                feedbackMessage = context.getString(R.string.content_feedback) + " -: Glossary of grade " + 10 + " : " + subjectName + " - " + lessonTitle;
                break;
            case "solvedQuestion":
                itemTitle.setText(context.getString(R.string.grade) + " 10 - " + lessonTitle);
                feedbackMessage = context.getString(R.string.content_feedback) + " -: SolvedQuestion of grade " + 10 + " - " + subjectName + " - " + lessonTitle;
                break;

            case "Sample Paper":
                itemTitle.setText(context.getString(R.string.grade) + "10");
                feedbackMessage = context.getString(R.string.content_feedback) + " -: Sample paper of grade " + 10 + " - " + lessonTitle;
                break;


            case "formative-Test":
                itemTitle.setText(context.getString(R.string.grade) + " 10 " + context.getString(R.string.lesson) + " - " + lessonTitle);
                feedbackMessage = context.getString(R.string.content_feedback) + " -: Pre/Formative of grade " + 10 + " - Lesson " + lessonId + " - " + lessonTitle;
                break;
        }
        return feedbackMessage;
    }

    /**
     * Static so the delayed loader can call it with the dialog it was given. It needs dialog,
     * loadingIndicator, markerLayout and the buttons, which showFeedbackDialog sets.
     */
    public static void showScreenshot(FeedbackDialog feedbackDialog, Bitmap screenshot) {
        feedbackDialog.screenshotView = feedbackDialog.dialog.findViewById(R.id.feedbackScreenShot);
        feedbackDialog.screenshotView.clearAnimation();
        // With a null bitmap only the cancel button is wired, so the dialog can still be closed
        // but edit, zoom, refresh and send do nothing.
        if (screenshot != null) {
            feedbackDialog.loadingIndicator.hide();
            feedbackDialog.loadingIndicator.setVisibility(View.INVISIBLE);
            feedbackDialog.screenshotView.setImageDrawable(new BitmapDrawable(feedbackDialog.context.getResources(), screenshot));
            // Created as indefinite, but the setDuration(8000) below replaces that, so the hint
            // closes after 8 seconds or when "Got it" is tapped.
            Snackbar snackbar = Snackbar.make(feedbackDialog.markerLayout, feedbackDialog.context.getString(R.string.zoomEditFeedback), Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction("Got it", view -> snackbar.dismiss());
            ((SnackbarContentLayout) ((ViewGroup) snackbar.getView()).getChildAt(0))
                    .getActionView().setTextColor(Color.WHITE);
            snackbar.setDuration(8000);
            View group = snackbar.getView();
            group.setBackgroundColor(Color.GRAY);
            ViewGroup.LayoutParams params = group.getLayoutParams();
            // The cast assumes the snackbar view sits in a FrameLayout parent; the margins then
            // keep it 40 dp above the bottom and 80 dp from each side.
            FrameLayout.LayoutParams newParams = (FrameLayout.LayoutParams) params;
            newParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            newParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            newParams.bottomMargin = DpUtil.dpToPx(40);
            newParams.leftMargin = DpUtil.dpToPx(80);
            newParams.rightMargin = DpUtil.dpToPx(80);
            group.setLayoutParams(newParams);
            snackbar.show();
            // The three controls share one listener, and onTouch tells them apart by view id.
            feedbackDialog.editLayout.setOnTouchListener(feedbackDialog);
            feedbackDialog.refreshLayout.setOnTouchListener(feedbackDialog);
            feedbackDialog.zoomLayout.setOnTouchListener(feedbackDialog);
            feedbackDialog.sendButton.setOnClickListener(new SendFeedbackClickListener(feedbackDialog));
        }
        feedbackDialog.cancelButton.setOnClickListener(view -> feedbackDialog.dialog.dismiss());
    }

    /**
     * Sends the feedback without blocking: a loading dialog is shown, one multipart mail request
     * is queued and, when extraDataMode is 1, a second upload is queued too. Each request's
     * callback gets the loading dialog, and on any exception while building the requests the
     * dialog is closed here.
     */
    public static void sendFeedback(Context context, String from, String feedbackSource, String feedbackDetail,
                                    String feedbackMessage, File imageFile, String imageFileName) {

        // The mail text is the source, a newline, then the user's detail text, for example
        // "content\nWrong answer".
        String msg = feedbackSource + "\n" + feedbackDetail;
        LoadingDialog ld = new LoadingDialog(context, feedbackMessage);
        prefs = Prefs.getInstance(context);
        try {
            ld.setCancelable(false);
            ld.show();
            HTTPRequestCommunicator
                    communicator =
                    HTTPRequestGenerator.getInstance().create(HTTPRequestCommunicator.class);
            // The JSON attachment is read from the msdata folder under the app's external files
            // directory, under the same name passed for the image. getExternalFilesDir can return
            // null, which throws here and lands in the catch.
            String jsonFilePath = context.getExternalFilesDir(null).toString() + "/msdata/" + imageFileName;
            File msJsonFile = new File(jsonFilePath);
            String credentials = "api:key-" + MSConstants.MAIL_API_KEY;
            // HTTP Basic auth header: the credential string is Base64 encoded, and NO_WRAP keeps
            // it on one line, since a line break would corrupt the header.
            String basic = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
            String mailText = context.getString(R.string.content_feedback);
            if (!msg.isEmpty()) {
                mailText = msg;
            }
            RequestBody fromEmail = createTextBody(prefs.getUserEmail());
            RequestBody toEmail = createTextBody("feedback@company.example");
            RequestBody text_subject = createTextBody(from);
            RequestBody text_body = createTextBody(mailText);
            //imageFile
            RequestBody reqFile = RequestBody.create(MediaType.parse("image/png"), imageFile);
            RequestBody reqJsonFile = RequestBody.create(MediaType.parse("application/json"), msJsonFile);
            HashMap<String, RequestBody> map = new HashMap<>();
            //Data Map
            map.put("from", fromEmail);
            map.put("to", toEmail);
            map.put("subject", text_subject);
            map.put("text", text_body);
            // enqueue runs the call in the background and returns at once, so the extra-data block
            // below runs before the mail reply comes back.
            communicator.sendFeedbackMail(basic, map, reqFile, reqJsonFile).enqueue(new FeedbackMailCallback(context, ld));
            if (extraDataMode == 1) {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                // The device and app details are collected here and handed to the callback of the
                // second request; that request itself carries only the image part.
                JSONObject object = new JSONObject();
                object.put("question_id", questionId + "");
                object.put("topic_id", topicId + "");
                object.put("device_manufacturer", android.os.Build.MANUFACTURER);
                object.put("device_model", android.os.Build.MODEL);
                object.put("userMailId", Prefs.getInstance(context).getUserEmail());
                object.put("phone", Prefs.getInstance(context).getUserProfile().getPhoneNumber());
                object.put("app_name", context.getResources().getString(R.string.app_name));
                object.put("app_pkg", context.getPackageName());
                object.put("app_version", pInfo.versionName);
                object.put("os", "android");
                object.put("os_version", android.os.Build.VERSION.RELEASE);
                object.put("user_id", Prefs.getInstance(context).getUserId());
                object.put("feedback_source_detail", feedbackSource);
                object.put("feedback_from_user", feedbackDetail);
                RequestBody requestFile = RequestBody.create(MediaType.parse("image/png"), imageFile);
                // Puts the screenshot in a form part named "files", using the file's own name.
                MultipartBody.Part imgFile = MultipartBody.Part.createFormData("files", imageFile.getName(), requestFile);
                communicator.apiSendFeedbackData(imgFile).enqueue(new FeedbackDataCallback(object, context, ld));
            }
        } catch (Exception e) {
            e.printStackTrace();
            ld.dismiss();
        }
    }

    /**
     * Resets the edit and zoom controls to the unselected look; the touch handlers call it first
     * and then highlight the chosen control.
     */
    public final void applyIconStyles() {
        dialog.findViewById(R.id.editImage).setBackgroundResource(R.drawable.ic_edit_white_24dp);
        dialog.findViewById(R.id.zoomImage).setBackgroundResource(R.drawable.ic_zoom_in_black_24dp);
        ((TextView) dialog.findViewById(R.id.editText)).setTextColor(Color.parseColor("#ffffff"));
        ((TextView) dialog.findViewById(R.id.zoomText)).setTextColor(Color.parseColor("#ffffff"));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.edit:
                editMode = true;
                zoomMode = false;
                // A fresh listener replaces the one on markerLayout; all listeners read the outer
                // fields, so none carries its own state.
                markerLayout.setOnTouchListener(new ZoomTouchListener());
                applyIconStyles();
                dialog.findViewById(R.id.editImage).setBackgroundResource(R.drawable.ic_edit_blue_24dp);
                ((TextView) dialog.findViewById(R.id.editText)).setTextColor(Color.parseColor("#0B0F94"));
                break;
            case R.id.zoom:
                // Once a mark is drawn the zoom control does nothing, and the 0.4 alpha set while
                // drawing shows this. Only refresh clears markerDrawn.
                if (!markerDrawn) {
                    zoomMode = true;
                    editMode = false;
                    applyIconStyles();
                    dialog.findViewById(R.id.zoomImage).setBackgroundResource(R.drawable.ic_zoom_in_blue_24dp);
                    ((TextView) dialog.findViewById(R.id.zoomText)).setTextColor(Color.parseColor("#0B0F94"));
                    // Zoom gestures are taken from the screenshot view itself, while drawing
                    // gestures come from markerLayout.
                    screenshotView.setOnTouchListener(new ZoomTouchListener());
                }
                break;
            case R.id.refresh:
                // Removes the drawn line views from the screen.
                markerLayout.removeAllViews();
                isDrawing = false;
                markerDrawn = false;
                zoomMode = false;
                editMode = false;
                startDistance = 1f;
                zoomLayout.setAlpha(1);
                applyIconStyles();
                // A new identity matrix drops any zoom and pan; scaling by 1 keeps it identity,
                // and FIT_XY then stretches the image to fill the view again.
                imageMatrix = new Matrix();
                imageMatrix.postScale(1f, 1f, midPoint.x, midPoint.y);
                screenshotView.setScaleType(ImageView.ScaleType.FIT_XY);
                screenshotView.invalidate();
                break;

        }
        return false;
    }

    /**
     * Inner class that handles both drawing and zoom gestures. It reads and writes the outer
     * dialog's fields and returns true, so its view receives every event of the gesture.
     */
    class ZoomTouchListener implements View.OnTouchListener {

        public ZoomTouchListener() {
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            // Switching to MATRIX scale type before the event is handled lets the matrix applied
            // at the end take effect.
            if (zoomMode) {
                screenshotView.setScaleType(ImageView.ScaleType.MATRIX);
            }
            // Builds a text description of the event from its action and pointers.
            logTouchEvent(motionEvent);
            int action = motionEvent.getAction();
            // Masking strips the pointer index from the action, so a second finger's down or up
            // matches ACTION_POINTER_DOWN or ACTION_POINTER_UP.
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    if (editMode) {
                        downX = (int) motionEvent.getX();
                        downY = (int) motionEvent.getY();
                    } else {
                        if (zoomMode) {
                            screenshotView.setScaleType(ImageView.ScaleType.MATRIX);
                            // A drag starts from the current zoom, not from the one before the
                            // last pinch.
                            savedMatrix.set(imageMatrix);
                            downPoint.set(motionEvent.getX(), motionEvent.getY());
                            touchMode = DRAG;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    // Lifting any finger ends the drag or pinch, so moves by the remaining finger
                    // are ignored until a new ACTION_DOWN.
                    touchMode = NONE;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (editMode) {
                        int upX = (int) motionEvent.getX();
                        int upY = (int) motionEvent.getY();
                        int[][] touchCoordinate = new int[][]{{downX, downY}, {upX, upY}};
                        // Draws one segment from the last point to this one, with the id
                        // ++markerCounter, a black color and a width of scaleSize(8); the segments
                        // chain into a freehand line.
                        markerHelper.drawLine(context, markerLayout, ++markerCounter, touchCoordinate, Color.parseColor("#000000"), DpUtil.scaleSize(8), 90);
                        markerMap.put(markerCounter, new int[][]{{downX, downY}, {upX, upY}});
                        downX = upX;
                        downY = upY;
                        markerDrawn = true;
                        // Dims the zoom control to show that zoom is now blocked.
                        zoomLayout.setAlpha(0.4f);
                    } else if (zoomMode) {
                        if (touchMode == DRAG) {
                            // Drags only move the image after a pinch has set isDrawing, and the
                            // move is the finger's offset from downPoint added to the saved
                            // matrix.
                            if (isDrawing) {
                                imageMatrix.set(savedMatrix);
                                imageMatrix.postTranslate((motionEvent.getX()) - downPoint.x, (motionEvent.getY()) - (downPoint.y));
                            }
                        } else if (touchMode == ZOOM) {
                            isDrawing = true;
                            boolean canScale = false;
                            float[] imgMatx = new float[9];
                            // Spacing of 10 px or less is ignored, so two nearly touching fingers
                            // cannot give a scale close to zero.
                            float newDist = computeSpacing(motionEvent);
                            if (newDist > 10f) {
                                imageMatrix.set(savedMatrix);
                                // Example: a pinch that starts 200 px apart and is now 300 px
                                // apart gives a scale of 1.5 of the saved matrix, around the
                                // midpoint.
                                float scale = (newDist / startDistance);
                                imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                            }
                            imageMatrix.getValues(imgMatx);
                            float currentScaleX = imgMatx[Matrix.MSCALE_X];
                            float currentScaleY = imgMatx[Matrix.MSCALE_Y];
                            // keep the zoom level between the minimum and maximum scale
                            if (currentScaleX <= 0.7f) {
                                // Example: a scale of 0.5 gets a factor of 0.7 / 0.5 = 1.4, which
                                // brings it back to 0.7; above 2.5, a scale of 3.0 gets 2.5 / 3.0
                                // and ends at 2.5.
                                imageMatrix.postScale(0.7f / currentScaleX, 0.7f / currentScaleY, midPoint.x, midPoint.y);
                            } else if (currentScaleX >= 2.5f) {
                                imageMatrix.postScale(2.5f / currentScaleX, 2.5f / currentScaleY, midPoint.x, midPoint.y);
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // The second finger sets the starting spacing, and a pinch begins only if the
                    // fingers are more than 5 px apart.
                    startDistance = computeSpacing(motionEvent);
                    if (startDistance > 5f) {
                        savedMatrix.set(imageMatrix);
                        computeMidpoint(midPoint, motionEvent);
                        touchMode = ZOOM;
                    }
                    break;
                default:
                    break;
            }
            // Until the first pinch the image stays stretched with FIT_XY, and after that the
            // built matrix is applied and the view redrawn on every event.
            if (zoomMode) {
                if (!isDrawing) {
                    screenshotView.setScaleType(ImageView.ScaleType.FIT_XY);
                } else {
                    screenshotView.setImageMatrix(imageMatrix);
                    screenshotView.invalidate();
                }
            }
            return true;
        }
    }

    /**
     * Writes the point halfway between the first two pointers into midPoint, for example (100,200)
     * and (300,400) give (200,300). It needs at least two pointers and is only called on
     * ACTION_POINTER_DOWN.
     */
    public final void computeMidpoint(PointF midPoint, MotionEvent motionEvent) {

        float x = motionEvent.getX(0) + motionEvent.getX(1);
        float y = motionEvent.getY(0) + motionEvent.getY(1);
        midPoint.set(x / 2, y / 2);
    }

    public final void logTouchEvent(MotionEvent event) {
        // The action code indexes this array, so the names follow MotionEvent's codes 0 to 6.
        String names[] = {"DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE", "POINTER_DOWN", "POINTER_UP", "7?", "8?", "9?"};
        StringBuilder sb = new StringBuilder();
        sb.append("event ");
        int action = event.getAction();
        int actionCode = action & MotionEvent.ACTION_MASK;
        sb.append("ACTION_").append(names[actionCode]);
        if (actionCode == MotionEvent.ACTION_POINTER_DOWN || actionCode == MotionEvent.ACTION_POINTER_UP) {
            // For a pointer down or up, the shifted action gives the index of the pointer that
            // changed.
            sb.append("(pid ").append(action >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            sb.append(")");
        }
        sb.append("[");
        // Appends each pointer as "#index(pid id)=x,y", with ";" between them, for example "#0(pid
        // 0)=120,340;#1(pid 1)=400,90".
        for (int i = 0; i < event.getPointerCount(); i++) {
            sb.append("#").append(i);
            sb.append("(pid ").append(event.getPointerId(i));
            sb.append(")=").append((int) event.getX(i));
            sb.append(",").append((int) event.getY(i));
            if (i + 1 < event.getPointerCount()) sb.append(";");
        }
        sb.append("]").toString();
    }

    /**
     * Determine the spacing between the first two fingers
     */
    public final float computeSpacing(MotionEvent event) {
        // Straight-line distance between pointers 0 and 1, for example offsets of 3 and 4 give 5.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Wraps a string as a multipart form-data text part, used for the from, to, subject and text
     * fields of the mail request.
     */
    public static RequestBody createTextBody(String text) {
        return RequestBody.create(MultipartBody.FORM, text);
    }

}

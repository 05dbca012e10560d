/*
 * Checks what MySchoolActivity shows and does after signing in as a teacher, a student or an
 * unknown account: which cards and labels appear, what login stores in Prefs, and how the
 * online-class card opens a store page until the companion package is installed and a deep link
 * after. It also checks how the quiz cards route to the student and teacher quiz screens. The
 * login helper is shared by the other screen tests. Two tests call the LoginTask and
 * LiveClassesTask parsers directly with hand-built JSON.
 */
package com.bradenor.marksharks.myschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import app.TestSupport;
import app.homework.remarks.LiveClass;
import app.homework.remarks.LiveClassesTask;
import app.homework.remarks.LoginTask;
import app.homework.remarks.Subject;

import com.bradenor.marksharks.activity.SchoolQuizActivity;
import com.bradenor.marksharks.cbse.g10.R;
import com.bradenor.marksharks.preference.Prefs;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends TestSupport {
    /**
     * Signs the account in, builds and sets up the dashboard, then blocks until the login answer
     * has been handled; the other test classes start from here.
     */
    public static MySchoolActivity login(String email) throws Exception {
        TestSupport.signIn(RuntimeEnvironment.getApplication(), email);
        MySchoolActivity activity = Robolectric.buildActivity(MySchoolActivity.class).setup().get();
        // An account with no details never fills userDetails, so the online-class card turning
        // GONE is accepted as the other finishing signal.
        TestSupport.await(() -> activity.userDetails.size() > 0 || activity.onlineClassCard.getVisibility() == View.GONE);
        return activity;
    }

    static void installCompanion(MySchoolActivity activity) {
        PackageInfo companion = new PackageInfo();
        companion.packageName = "com.bradenor.marksharksplus";
        // Registering the package with the shadow package manager makes the activity see the
        // companion as installed; before this, the online-class actions fall back to the store
        // page.
        shadowOf(activity.getPackageManager()).installPackage(companion);
    }

    @Test
    public void teacherLoginShowsTeacherCardsAndStoresDetails() throws Exception {
        MySchoolActivity activity = login("teacher@school.example");
        assertEquals(View.VISIBLE, activity.attendanceCard.getVisibility());
        assertEquals("Start Class", activity.onlineClassText.getText().toString());
        assertEquals("Quiz", activity.schoolQuizText.getText().toString());
        assertEquals("Green Valley School-GVS001", activity.toolbar.getSubtitle().toString());
        Prefs prefs = Prefs.getInstance(activity);
        // The default of 0 makes the check fail if login wrote no school_id.
        assertEquals(1, prefs.preferences.getInt("school_id", 0));
        // Class details are kept as a JSON array string; the teacher's one class holds two
        // sections.
        assertEquals(2, new JSONArray(prefs.getClassDetails()).getJSONObject(0).getJSONArray("class_sections").length());
        assertEquals(2, new JSONArray(prefs.getSubjectDetails()).length());
    }

    @Test
    public void studentLoginShowsStudentTexts() throws Exception {
        MySchoolActivity activity = login("student@school.example");
        assertEquals("Join Class", activity.onlineClassText.getText().toString());
        assertEquals("View Quiz", activity.schoolQuizText.getText().toString());
    }

    @Test
    public void unknownUserKeepsOnlyTheQuizCard() throws Exception {
        MySchoolActivity activity = login("nobody@school.example");
        // An unknown account loses the schedule and attendance cards but keeps the quiz card.
        assertEquals(View.GONE, activity.scheduleCard.getVisibility());
        assertEquals(View.GONE, activity.attendanceCard.getVisibility());
        assertEquals(View.VISIBLE, activity.schoolQuizCard.getVisibility());
    }

    @Test
    public void teacherOnlineClassOpensStorePageOrCompanionApp() throws Exception {
        MySchoolActivity activity = login("teacher@school.example");
        activity.findViewById(R.id.ll_onlineclass).performClick();
        // This first tap comes before any companion is installed, so the started intent opens the
        // store page.
        String storePage = shadowOf(activity).getNextStartedActivity().getDataString();
        assertTrue(storePage.startsWith("https://play.google.com/store/apps/details?id=com.bradenor.marksharksplus"));
        // getQueryParameter decodes the referrer, which carries the meeting data as JSON text.
        assertTrue(Uri.parse(storePage).getQueryParameter("referrer").contains("\"zoom_id\":\"zoom-101\""));
        installCompanion(activity);
        // The text view inside the card starts the same action as the card layout.
        activity.findViewById(R.id.txt_onlineclass).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        // Once the companion is installed, a custom-scheme link aimed only at its package is
        // started instead.
        assertTrue(link.getDataString().startsWith("eduapp://"));
        assertEquals("com.bradenor.marksharksplus", link.getPackage());
    }

    @Test
    public void studentJoinsAPickedLiveClassWithItsMeeting() throws Exception {
        MySchoolActivity activity = login("student@school.example");
        activity.findViewById(R.id.ll_onlineclass).performClick();
        // The live-class lookup first shows a progress dialog, which the list dialog replaces when
        // the answer arrives.
        TestSupport.await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, dialog.getListView().getCount());
        assertEquals("Mathematics - Quadratic Equations", dialog.getListView().getAdapter().getItem(0));
        shadowOf(dialog).clickOnItem(0);
        String link = Uri.parse(shadowOf(activity).getNextStartedActivity().getDataString()).getQueryParameter("referrer");
        assertTrue(link.contains("\"zoom_id\":\"81234567890\"") && link.contains("\"zoom_pass\":\"Qz7kL2\""));
        // Ids travel as JSON numbers, not strings.
        assertTrue(link.contains("\"school_id\":1") && link.contains("\"section_id\":1") && link.contains("\"user_id\":201"));
        installCompanion(activity);
        // The same dialog is tapped again after installing, and now yields the companion intent.
        shadowOf(dialog).clickOnItem(0);
        assertEquals("com.bradenor.marksharksplus", shadowOf(activity).getNextStartedActivity().getPackage());
    }

    @Test
    public void studentWithoutRunningClassGetsTheToast() throws Exception {
        MySchoolActivity activity = login("student@school.example");
        synchronized (TestSupport.server) {
            // Making the only meeting inactive leaves the student no running class to join; the
            // edit is made while holding the server object's monitor.
            TestSupport.server.data().getJSONArray("meetings").getJSONObject(0).put("active", false);
        }
        activity.findViewById(R.id.txt_onlineclass).performClick();
        // The toast follows a background request, so wait for it.
        TestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Currently there is no"));
    }

    @Test
    public void studentQuizListsTheQuizzesWithScores() throws Exception {
        MySchoolActivity activity = login("student@school.example");
        activity.findViewById(R.id.ll_schoolquiz).performClick();
        // peek leaves the intent queued, so getNextStartedActivity below still returns it.
        TestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SchoolQuizActivity.class.getName(), intent.getComponent().getClassName());
        SchoolQuizActivity quiz = Robolectric.buildActivity(SchoolQuizActivity.class, intent).setup().get();
        ListView list = quiz.findViewById(R.id.list);
        // Two quizzes are listed: the first taken with a score of 8, the second not taken yet.
        assertEquals(2, list.getCount());
        assertTrue(list.getAdapter().getItem(0).toString().contains("Score: 8"));
        assertTrue(list.getAdapter().getItem(1).toString().contains("Not taken"));
    }

    @Test
    public void teacherQuizListsResults() throws Exception {
        MySchoolActivity activity = login("teacher@school.example");
        activity.findViewById(R.id.txt_schoolquiz).performClick();
        // The teacher's quiz screen starts straight from the tap, so no wait is needed before
        // reading the intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        TeacherSchoolQuizActivity quiz = Robolectric.buildActivity(TeacherSchoolQuizActivity.class, intent).setup().get();
        TestSupport.await(() -> quiz.quizList.getAdapter() != null);
        // The quiz screen loads its results itself and lists each as a student name and a score.
        assertTrue(quiz.quizList.getAdapter().getItem(0).toString().contains("Sam Student: 8"));
    }

    @Test
    public void parseLoginListsAClassOnceWithAllItsSections() throws Exception {
        // Built without setup, the activity only gives the task a context; no parameters are
        // needed for parsing.
        LoginTask task = new LoginTask(Robolectric.buildActivity(MySchoolActivity.class).get(), new HashMap<>());
        // The two entries differ only in section id and name, and share class 10.
        String entry = "{\"user_type\":1,\"school\":{\"id\":4},\"class\":{\"id\":10},\"section\":{\"id\":%d,\"class_section\":{\"section_name\":\"%s\"}}}";
        assertTrue(task.parseLogin("{\"status\":true,\"data\":{\"userData\":[" + String.format(entry, 7, "A") + ","
                + String.format(entry, 8, "B") + "],\"user_assigned_subjects\":[{\"subject_id\":3,\"subject\":{\"subject_name\":\"M\",\"class_id\":10}}]}}"));
        JSONArray classes = new JSONArray(task.userDetails.get("USER_CLASSDETAILS"));
        // Both entries fold into one class whose sections keep input order, so index 1 is B.
        assertEquals(1, classes.length());
        assertEquals("B", classes.getJSONObject(0).getJSONArray("class_sections").getJSONObject(1).getString("section_name"));
        // Subjects are flattened into id, name and class id, and the class id comes out as a
        // string although the input holds a number.
        assertEquals("[{\"subject_id\":3,\"subject_name\":\"M\",\"subjects_classid\":\"10\"}]", task.userDetails.get("USER_SUBJECTDETAILS"));
        // An empty userData array makes parseLogin report failure.
        assertTrue(!task.parseLogin("{\"status\":true,\"data\":{\"userData\":[]}}"));
    }

    @Test
    public void parseMeetingsKeepsActiveKnownMeetingsOnePerUser() throws Exception {
        Subject maths = new Subject();
        maths.setId(1);
        ArrayList<Subject> subjects = new ArrayList<>();
        subjects.add(maths);
        LiveClassesTask task = new LiveClassesTask(Robolectric.buildActivity(MySchoolActivity.class).get(), new HashMap<>(), subjects);
        String meeting = "{\"meeting_status\":\"%s\",\"meeting_password\":\"%s\",\"user_id\":%d,\"subject_id\":%d,\"meeting_id\":\"%s\"}";
        // Five meetings: two active ones for user 1, an inactive one for user 2, one for user 3
        // with that password text, and one for user 4 under unknown subject 9.
        ArrayList<LiveClass> meetings = task.parseMeetings("[" + String.format(meeting, "true", "p", 1, 1, "early") + ","
                + String.format(meeting, "true", "p", 1, 1, "late") + "," + String.format(meeting, "false", "p", 2, 1, "off") + ","
                + String.format(meeting, "true", "MEETING_PASSWORD_PLACEHOLDER", 3, 1, "hidden") + ","
                + String.format(meeting, "true", "p", 4, 9, "unknown") + "]");
        // Only the later of user 1's pair survives, so a repeated user keeps the last meeting
        // seen.
        assertEquals(1, meetings.size());
        assertEquals("late", meetings.get(0).meetingId);
    }
}

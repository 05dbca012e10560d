/*
 * Opens the class schedule, from the dashboard or directly, and checks its rows for a teacher and
 * a student, the snackbar when there is no grade 10 schedule, the offline alert, the notification
 * path that logs in before loading, and how parseSchedule picks lesson names and icons. Times are
 * shown in device time, so every test runs with the default zone set to Asia/Kolkata and restores
 * the earlier zone afterwards.
 */
package com.bradenor.marksharks.myschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import app.TestSupport;
import app.homework.remarks.ScheduleAdapter;

import com.bradenor.marksharks.cbse.g10.R;
import com.bradenor.marksharks.preference.Prefs;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest extends TestSupport {
    /**
     * JUnit makes a new instance for each test, so this holds the zone in force before that test
     * changes it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setZone() {
        // At UTC+5:30 a start of 10:00 UTC shows as 3:30 PM and an end of 10:45 UTC as 4:15 PM.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
    }

    @After
    public void resetZone() {
        TimeZone.setDefault(zone);
    }

    private static ClassScheduleActivity open(String email) throws Exception {
        MySchoolActivity dashboard = DashboardTest.login(email);
        dashboard.findViewById(R.id.ll_Schedule).performClick();
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        ClassScheduleActivity activity = Robolectric.buildActivity(ClassScheduleActivity.class, intent).setup().get();
        // scheduleItems stays null until the schedule answer is parsed.
        TestSupport.await(() -> activity.scheduleItems != null);
        return activity;
    }

    @Test
    public void teacherScheduleListsGrade10ClassesInDeviceTime() throws Exception {
        ClassScheduleActivity activity = open("teacher@school.example");
        assertEquals(2, activity.scheduleList.getAdapter().getItemCount());
        // Start and end are joined by a hyphen with no spaces.
        assertEquals("3:30 PM-4:15 PM", activity.scheduleItems.get(0).time);
        assertEquals("Grade 10 - A", activity.scheduleItems.get(0).gradeLabel);
    }

    @Test
    public void studentScheduleShowsLessonRows() throws Exception {
        ClassScheduleActivity activity = open("student@school.example");
        // Row 1 is taken from the laid-out RecyclerView, so its holder has already been bound.
        ScheduleAdapter.ScheduleHolder row = (ScheduleAdapter.ScheduleHolder) activity.scheduleList.findViewHolderForAdapterPosition(1);
        assertEquals("Lesson 10: Light - Reflection and Refraction", row.lessonName.getText().toString());
        assertEquals("Thu, Dec 17", row.dayDate.getText().toString());
        // The label joins grade and section with the session number.
        assertEquals("Grade 10 - A | Session 2", row.gradeSession.getText().toString());
    }

    @Test
    public void noGrade10ScheduleShowsSnackbarWhoseOkCloses() throws Exception {
        // This account has no grade 10 entries.
        ClassScheduleActivity activity = open("grade9@school.example");
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("No schedule is added for online classes.", text.getText().toString());
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        // Tapping the snackbar action finishes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineShowsTheAlertAndSendsNothing() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network counts as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        ClassScheduleActivity activity = Robolectric.buildActivity(ClassScheduleActivity.class).setup().get();
        assertEquals(activity.getString(R.string.ERR051), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Offline, the screen stops before building its list.
        assertEquals(null, activity.scheduleList);
    }

    @Test
    public void openedFromNotificationLogsInThenLoadsSections() throws Exception {
        TestSupport.signIn(RuntimeEnvironment.getApplication(), "student@school.example");
        // With this extra the screen signs in by itself before asking for the schedule.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassScheduleActivity.class).putExtra("OPENED_FROM_NOTIFICATION", true);
        ActivityController<ClassScheduleActivity> screen = Robolectric.buildActivity(ClassScheduleActivity.class, intent);
        // The reference is taken before setup so the screen can be checked once it loads.
        ClassScheduleActivity activity = screen.get();
        synchronized (server) { // the login answers only after a second has passed
            screen.setup();
            // Moves the main looper's clock forward one second, running anything posted for that
            // span.
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        }
        TestSupport.await(() -> activity.scheduleItems != null);
        // Both ids come from the login the screen ran itself.
        assertEquals("1", activity.requestParams.get("school_id"));
        assertEquals(1, activity.sectionId);
        assertEquals(2, activity.scheduleItems.size());
    }

    @Test
    public void indonesiaTakesCountryLessonsAndMathsSubjectsTakeMathsIcons() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline, setup makes no request, so parseSchedule is driven by hand on a bare screen.
        shadowOf(cm).setActiveNetworkInfo(null);
        ClassScheduleActivity activity = Robolectric.buildActivity(ClassScheduleActivity.class).setup().get();
        Prefs.getInstance(activity).preferences.edit().putString("country", "Indonesia").apply();
        // Matches the class_id of both rows.
        activity.classId = "10";
        // %d fills the subject id and %s an optional country_lessons object.
        String row = "{\"class_id\":10,\"subject_id\":%d,\"start_date\":\"2026-12-16T10:00:00.000Z\",\"end_date\":\"2026-12-16T10:45:00.000Z\","
                + "\"lesson\":{\"lesson_name\":\"Light\",\"lesson_num\":2},%s\"classSection\":{\"class_section\":{\"section_name\":\"A\"}}}";
        activity.parseSchedule("{\"data\":[" + String.format(row, 3, "\"country_lessons\":{\"country_lesson_name\":\"Cahaya\",\"lesson_num\":5},")
                + "," + String.format(row, 2, "") + "]}");
        // With the country set to Indonesia, the country lesson's name and number replace the
        // plain lesson's.
        assertEquals("Cahaya", activity.scheduleItems.get(0).lessonName);
        assertEquals("Lesson 5", activity.scheduleItems.get(0).lessonNumber);
        // Subject 3 takes the maths icon, while subject 2 below takes the science icon.
        assertEquals(R.drawable.ic_lesson_maths, activity.scheduleItems.get(0).iconResId);
        // Without country_lessons, the plain lesson name is kept.
        assertEquals("Light", activity.scheduleItems.get(1).lessonName);
        assertEquals(R.drawable.ic_lesson_science, activity.scheduleItems.get(1).iconResId);
    }
}

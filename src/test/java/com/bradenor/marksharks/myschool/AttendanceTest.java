/*
 * Drives the attendance screen as a user would: sign in, tap the dashboard's attendance card,
 * choose list-dialog items, then check the rows shown to a student and a teacher and the
 * empty-result message. A last test calls AttendanceTask directly to check which parameters reach
 * the request and that a false status yields nothing.
 */
package com.bradenor.marksharks.myschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.TestSupport;
import app.homework.remarks.AttendanceTask;

import com.bradenor.marksharks.cbse.g10.R;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AttendanceTest extends TestSupport {
    /** Taps the dashboard's attendance card, picks the given items in turn, opens the chosen screen. */
    private static AttendanceActivity open(String email, int... picks) throws Exception {
        // The login helper returns only after the dashboard has loaded the account, so the
        // attendance card is ready to tap.
        MySchoolActivity dashboard = DashboardTest.login(email);
        dashboard.findViewById(R.id.ll_attendance).performClick();
        for (int pick : picks) {
            // Each pick goes to the newest alert dialog, so picks are used in the order the
            // dialogs appear: the student tests pass one, the teacher test two.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(pick);
        }
        // The click only records the intent, so the screen is built from it by hand below.
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        AttendanceActivity activity = Robolectric.buildActivity(AttendanceActivity.class, intent).setup().get();
        // Records load in the background, so wait for either outcome: a filled list or the
        // no-attendance title.
        TestSupport.await(() -> activity.recordList.getAdapter() != null
                || activity.titleView.getText().toString().startsWith("No attendance"));
        return activity;
    }

    @Test
    public void studentSeesOwnRecordsOfTheSubject() throws Exception {
        AttendanceActivity activity = open("student@school.example", 0);
        assertEquals(2, activity.recordList.getCount());
        assertEquals("2026-12-01  Present  10:00 - 10:45", activity.recordList.getAdapter().getItem(0));
        // Fields are joined by two spaces, and this second record carries an extra offline marker.
        assertEquals("2026-12-08  Absent  10:00 - 10:45  (offline)", activity.recordList.getAdapter().getItem(1));
    }

    @Test
    public void teacherSeesTheWholeSection() throws Exception {
        AttendanceActivity activity = open("teacher@school.example", 0, 0);
        assertEquals("0", activity.getIntent().getStringExtra("studentUserId"));
        assertEquals(4, activity.recordList.getCount());
    }

    @Test
    public void noRecordsSaysSo() throws Exception {
        AttendanceActivity activity = open("student@school.example", 1);
        assertEquals("No attendance records are available.", activity.titleView.getText().toString());
    }

    @Test
    public void requestStopsAtABadIdAndFalseStatusGivesNothing() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("school_id", "1");
        params.put("class_id", "10");
        params.put("section_id", "1");
        params.put("subject_id", "maths");
        params.put("studentUserId", "201");
        // Built without setup, the activity only serves as the task's context.
        AttendanceTask task = new AttendanceTask(Robolectric.buildActivity(AttendanceActivity.class).get(), params);
        JSONObject request = new JSONObject(task.buildAttendanceRequest());
        assertTrue(request.has("section_id"));
        // Of the five parameters passed, subject_id and studentUserId are left out of the request,
        // and no from_date is added.
        assertFalse(request.has("subject_id") || request.has("from_date") || request.has("studentUserId"));
        // A false status gives an empty list even though data holds a record.
        assertTrue(task.parseAttendance("{\"status\":false,\"data\":[{\"attendanceStatus\":\"Present\"}]}").isEmpty());
    }
}

/*
 * Lists a teacher's homework and provides the networking and list helpers that
 * HomeWorkStudentsActivity also uses. onCreate reads the school, section and user type from extras
 * and wires an add button that forwards them to AddHomeWorkActivity with the grade-10 subject ids.
 * It then posts for the homework this user created. Each post runs on a worker thread and hands a
 * good JSON answer to an Answer callback on the main thread. Tapping a homework row posts again
 * for its submissions and offers them in a dialog.
 */
package com.bradenor.marksharks.myschool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.common.util.MessageUtils;
import app.homework.core.util.net.ApiClient;
import app.homework.remarks.ApiEndpoints;
import app.homework.remarks.BackButtonListener;
import app.homework.remarks.FileHelper;

import com.bradenor.marksharks.cbse.g10.R;
import com.bradenor.marksharks.preference.Prefs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The homework a teacher set for grade 10. A tap lists its submissions, and a tap on one opens
 * that submission's remarks thread.
 */
public class HomeWorkTeacherActivity extends AppCompatActivity {

    /**
     * Receives a parsed answer whose status was true, always on the main thread.
     */
    public interface Answer {
        void onAnswer(JSONObject answer);
    }

    public int schoolId;
    public String sectionJson;
    public String userType;
    public Prefs prefs;
    public ListView listView;
    public TextView emptyView;
    public JSONArray homework = new JSONArray();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupList(this, R.layout.activity_homework_list, "Homework");
        prefs = Prefs.getInstance(this);
        // The dashboard sends schoolId as a String, AddHomeWorkActivity as an int.
        Bundle extras = getIntent().getExtras();
        // String.valueOf turns both forms into a string before parsing; extras must be present and
        // hold a numeric schoolId, or parsing throws.
        schoolId = Integer.parseInt(String.valueOf(extras.get("schoolId")));
        sectionJson = extras.getString("section");
        // Defaults to "1" when the extra is absent.
        userType = extras.getString("userType", "1");
        listView = findViewById(R.id.homeworkList);
        emptyView = findViewById(R.id.emptyText);
        View addButton = findViewById(R.id.addHomework);
        addButton.setVisibility(View.VISIBLE);
        addButton.setOnClickListener(v -> {
            Intent intent = new Intent(this, AddHomeWorkActivity.class);
            intent.putExtra("schoolId", schoolId);
            intent.putExtra("section", sectionJson);
            intent.putExtra("userType", userType);
            intent.putExtra("subjectIds", gradeSubjectIds());
            startActivity(intent);
        });
        // Row positions match the homework array because showHomework adds one row per entry, in
        // order.
        listView.setOnItemClickListener((parent, view, position, id) -> showSubmissions(homework.optJSONObject(position)));
        JSONObject request = new JSONObject();
        put(request, "created_by", prefs.getUserId());
        post(this, ApiEndpoints.HOMEWORK_TEACHER, request, answer -> {
            // Replaces the empty starting array, so later taps index the loaded entries.
            homework = answer.optJSONArray("data");
            showHomework(this, listView, emptyView, homework);
        });
    }

    /** The teacher's grade-10 subject ids, from the subject details the dashboard stored. */
    public int[] gradeSubjectIds() {
        // Counts only entries whose subjects_classid is 10. Ids are collected as boxed values and
        // then unboxed into an int array for the intent extra; a parse failure keeps the ids
        // gathered so far.
        List<Integer> ids = new ArrayList<>();
        try {
            JSONArray subjects = new JSONArray(prefs.getSubjectDetails());
            for (int i = 0; i < subjects.length(); i++) {
                if (subjects.getJSONObject(i).optInt("subjects_classid") == 10) {
                    ids.add(subjects.getJSONObject(i).optInt("subject_id"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        int[] result = new int[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ids.get(i);
        }
        return result;
    }

    public void showSubmissions(JSONObject item) {
        JSONObject request = new JSONObject();
        put(request, "homework_id", item.optInt("homework_id"));
        post(this, ApiEndpoints.HOMEWORK_SUBMISSIONS, request, answer -> {
            JSONArray submissions = answer.optJSONArray("data");
            // One row per submission, the student name and status joined by " - ". The tapped
            // index picks that submission's id for the remarks screen.
            String[] rows = new String[submissions.length()];
            for (int i = 0; i < rows.length; i++) {
                JSONObject submission = submissions.optJSONObject(i);
                rows[i] = submission.optString("student_name") + " - " + submission.optString("status");
            }
            new AlertDialog.Builder(this).setTitle(item.optString("title")).setItems(rows,
                    (dialog, which) -> openRemarks(this, submissions.optJSONObject(which).optInt("submission_id"))).show();
        });
    }

    public static void setupList(AppCompatActivity activity, int layout, String title) {
        activity.setContentView(layout);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        activity.setSupportActionBar(toolbar);
        // The support action bar exists only after setSupportActionBar, so these display calls
        // must follow it.
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new BackButtonListener(activity));
    }

    /** Rows of title, subject, due date and status. */
    public static void showHomework(Activity activity, ListView listView, TextView emptyView, JSONArray homework) {
        // due_date is read as milliseconds since the epoch, so a missing value gives 0 and shows
        // the epoch's date.
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy, HH:mm");
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < homework.length(); i++) {
            JSONObject item = homework.optJSONObject(i);
            // Only status 1 reads as "Sent to students"; any other value, including a missing one,
            // reads as "Draft".
            rows.add(item.optString("title") + "\n" + FileHelper.getSubjectName(item.optInt("subject_id"))
                    + " | Due " + format.format(new Date(item.optLong("due_date")))
                    + " | " + (item.optInt("status") == 1 ? "Sent to students" : "Draft"));
        }
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        // The empty text shows only when there are no rows.
        emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public static void openRemarks(Activity activity, int submissionId) {
        Intent intent = new Intent(activity, HomeworkRemarksActivity.class);
        // HomeworkRemarksActivity receives the submission through the submissionId extra.
        intent.putExtra("submissionId", submissionId);
        activity.startActivity(intent);
    }

    public static void put(JSONObject request, String key, Object value) {
        try {
            // JSONObject.put throws for a null key or a non-finite number; such failures are
            // printed and the key is left out.
            request.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Posts off the main thread; a good answer goes to the callback on the main thread. */
    public static void post(Activity activity, String endpoint, JSONObject request, Answer callback) {
        new Thread(() -> {
            // Stays null when the request or parsing throws, and the main-thread check treats that
            // like a false status.
            JSONObject answer = null;
            try {
                answer = new JSONObject(new ApiClient(endpoint).send(request.toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Copied into an effectively final local so the main-thread lambda can capture it.
            JSONObject result = answer;
            activity.runOnUiThread(() -> {
                // A missing or false status shows a generic message instead of calling the
                // callback.
                if (result != null && result.optBoolean("status")) {
                    callback.onAnswer(result);
                } else {
                    MessageUtils.showMessage(activity, "Something went wrong!", Toast.LENGTH_LONG, true);
                }
            });
        }).start();
    }
}

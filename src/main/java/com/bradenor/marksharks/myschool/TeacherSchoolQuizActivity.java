/*
 * Shows one ListView row per quiz: the quiz and subject name, then one line per student with that
 * student's score. onCreate reads the TOKEN and USER_ID extras and sends them through ApiClient to
 * the teacher-quiz endpoint on a background thread. The raw answer then goes to showQuizzes on the
 * UI thread. Every failure, whether in the request, in parsing or a false "status", ends with the
 * title reading "No quizzes are available.".
 */
package com.bradenor.marksharks.myschool;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.homework.core.util.net.ApiClient;
import app.homework.remarks.ApiEndpoints;

import com.bradenor.marksharks.cbse.g10.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the quizzes of a teacher (TOKEN, USER_ID) with each student's result.
 */
public class TeacherSchoolQuizActivity extends AppCompatActivity {
    public TextView titleView;
    public ListView quizList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        titleView = findViewById(R.id.listTitle);
        quizList = findViewById(R.id.list);
        // The title starts from the USERNAME extra; showQuizzes overwrites it when there is
        // nothing to show.
        titleView.setText("Quiz results of " + getIntent().getStringExtra("USERNAME"));
        final String token = getIntent().getStringExtra("TOKEN");
        final String userId = getIntent().getStringExtra("USER_ID");
        new Thread(() -> {
            // Stays "" when the request throws; showQuizzes cannot parse "" and so shows the
            // no-quizzes title.
            String response = "";
            try {
                JSONObject request = new JSONObject();
                request.put("token", token);
                // USER_ID arrives as a string but is sent as a number; a missing or non-numeric
                // extra throws here and ends in the empty answer.
                request.put("user_id", Integer.parseInt(userId));
                response = new ApiClient(ApiEndpoints.TEACHER_QUIZ).send(request.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            final String answer = response;
            // Views may only be touched on the UI thread, so the result is posted back to it.
            runOnUiThread(() -> showQuizzes(answer));
        }).start();
    }

    public final void showQuizzes(String response) {
        ArrayList<String> rows = new ArrayList<>();
        try {
            JSONObject answer = new JSONObject(response);
            // A missing "status" counts as false, and this path returns before any adapter is set.
            if (!answer.optBoolean("status")) {
                titleView.setText("No quizzes are available.");
                return;
            }
            JSONArray quizzes = answer.getJSONArray("data");
            for (int i = 0; i < quizzes.length(); i++) {
                JSONObject quiz = quizzes.getJSONObject(i);
                StringBuilder row = new StringBuilder(quiz.optString("quiz_name") + " (" + quiz.optString("subject_name") + ")");
                JSONArray results = quiz.getJSONArray("results");
                for (int j = 0; j < results.length(); j++) {
                    // Example: quiz "Algebra" in "Maths" with two results gives "Algebra
                    // (Maths)\nA: 8\nB: 6".
                    row.append('\n').append(results.getJSONObject(j).optString("student_name"))
                            .append(": ").append(results.getJSONObject(j).optInt("score"));
                }
                rows.add(row.toString());
            }
        } catch (Exception e) {
            // Rows built before the failing quiz are kept and still shown under this title.
            titleView.setText("No quizzes are available.");
        }
        // Each quiz is one list item; the newlines inside it split it into lines.
        quizList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}

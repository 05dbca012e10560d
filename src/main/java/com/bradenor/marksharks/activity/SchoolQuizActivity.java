/*
 * Uses the school name from SCHOOL_NAME as the title. Each entry of the data array in the RESPONSE
 * extra's JSON becomes one text row of a plain list.
 */
package com.bradenor.marksharks.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bradenor.marksharks.cbse.g10.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists a student's school quizzes from the server's answer handed over in RESPONSE.
 */
public class SchoolQuizActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        ((TextView) findViewById(R.id.listTitle)).setText(getIntent().getStringExtra("SCHOOL_NAME"));
        ArrayList<String> rows = new ArrayList<>();
        try {
            JSONArray quizzes = new JSONObject(getIntent().getStringExtra("RESPONSE")).getJSONArray("data");
            for (int i = 0; i < quizzes.length(); i++) {
                JSONObject quiz = quizzes.getJSONObject(i);
                // A missing score defaults to -1, and any negative score shows as "Not taken"; a
                // score of 7, for example, shows as "Score: 7".
                int score = quiz.optInt("score", -1);
                rows.add(quiz.optString("quiz_name") + " (" + quiz.optString("subject_name") + ")\n"
                        + quiz.optString("start_date") + " - " + quiz.optString("end_date") + "\n"
                        + (score < 0 ? "Not taken" : "Score: " + score));
            }
        } catch (Exception e) {
            // A parse failure keeps the rows built before it, so a broken entry cuts the list
            // short rather than emptying it.
            e.printStackTrace();
        }
        ((ListView) findViewById(R.id.list)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}

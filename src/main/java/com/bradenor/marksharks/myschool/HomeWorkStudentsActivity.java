/*
 * Reuses HomeWorkTeacherActivity's static helpers to set up the toolbar list, post a request for
 * the student's section homework and render the rows. The homework field holds the last answer's
 * data array, so a tapped row's position indexes the same entry. Rows without a positive
 * submission_id only show a message.
 */
package com.bradenor.marksharks.myschool;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.common.util.MessageUtils;
import app.homework.remarks.ApiEndpoints;

import com.bradenor.marksharks.cbse.g10.R;
import com.bradenor.marksharks.preference.Prefs;

import org.json.JSONArray;
import org.json.JSONObject;

/** The homework given to the student's grade-10 section; a tap opens the student's thread. */
public class HomeWorkStudentsActivity extends AppCompatActivity {
    public Prefs prefs;
    public ListView listView;
    public TextView emptyView;
    /**
     * Starts empty and is replaced by the answer's data array; row positions index into it.
     */
    public JSONArray homework = new JSONArray();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HomeWorkTeacherActivity.setupList(this, R.layout.activity_homework_list, "Homework");
        prefs = Prefs.getInstance(this);
        listView = findViewById(R.id.homeworkList);
        emptyView = findViewById(R.id.emptyText);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            int submissionId = homework.optJSONObject(position).optInt("submission_id");
            if (submissionId > 0) {
                HomeWorkTeacherActivity.openRemarks(this, submissionId);
            } else {
                MessageUtils.showMessage(this, "This homework was not given to you", Toast.LENGTH_LONG, true);
            }
        });
        JSONObject request = new JSONObject();
        // A section id of 0 is sent when no grade-10 section is found.
        HomeWorkTeacherActivity.put(request, "section_id", gradeSectionId());
        HomeWorkTeacherActivity.put(request, "student_id", prefs.getUserId());
        HomeWorkTeacherActivity.post(this, ApiEndpoints.HOMEWORK_SECTION, request, answer -> {
            homework = answer.optJSONArray("data");
            HomeWorkTeacherActivity.showHomework(this, listView, emptyView, homework);
        });
    }

    /** The student's first grade-10 section, from the class details the dashboard stored. */
    public int gradeSectionId() {
        try {
            // Expects a JSON array of classes, each with a class_id and a class_sections array.
            // Only the first section of the first class whose class_id is 10 is used.
            JSONArray classes = new JSONArray(prefs.getClassDetails());
            for (int i = 0; i < classes.length(); i++) {
                if (classes.getJSONObject(i).optInt("class_id") == 10) {
                    return classes.getJSONObject(i).getJSONArray("class_sections").getJSONObject(0).optInt("section_id");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also reached when the stored details are missing or are not valid JSON.
        return 0;
    }
}

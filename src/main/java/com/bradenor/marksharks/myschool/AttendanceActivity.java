/*
 * Builds an attendance request from intent extras and runs AttendanceTask with this activity as
 * its listener. The returned records appear as plain text rows in the shared list layout. When the
 * task reports no attendance, the title is replaced and the list stays empty.
 */
package com.bradenor.marksharks.myschool;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.homework.remarks.AttendanceListener;
import app.homework.remarks.AttendanceRecord;
import app.homework.remarks.AttendanceTask;

import com.bradenor.marksharks.cbse.g10.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the attendance of one subject in one section: a student's own, or with studentUserId 0
 * the whole section's.
 */
public class AttendanceActivity extends AppCompatActivity implements AttendanceListener {
    public TextView titleView;
    public ListView recordList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        titleView = findViewById(R.id.listTitle);
        recordList = findViewById(R.id.list);
        titleView.setText("Attendance");
        HashMap<String, String> params = new HashMap<>();
        for (String key : new String[]{"school_id", "class_id", "section_id", "subject_id", "studentUserId"}) {
            // Each key is read from the extra of the same name, and an absent extra puts null.
            params.put(key, getIntent().getStringExtra(key));
        }
        // Sends empty date bounds and a page of 100 that starts at offset 0.
        params.put("from_date", "");
        params.put("to_date", "");
        params.put("limit", "100");
        params.put("offset", "0");
        new AttendanceTask(this, params).execute();
    }

    @Override
    public void onAttendanceLoaded(ArrayList<AttendanceRecord> records) {
        ArrayList<String> rows = new ArrayList<>();
        for (AttendanceRecord record : records) {
            // A row reads date, status and start - end, with "(offline)" added only when
            // offlineAttendance is 1.
            rows.add(record.attendanceDate + "  " + record.attendanceStatus + "  " + record.startTime + " - "
                    + record.endTime + (record.offlineAttendance == 1 ? "  (offline)" : ""));
        }
        recordList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public void onAttendanceUnavailable() {
        titleView.setText(R.string.no_attendance);
    }
}

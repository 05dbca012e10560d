/*
 * Loads one submission's remark thread, chosen by the "submissionId" intent extra, into a
 * RecyclerView. loadThread posts the id to the homework-remarks endpoint through
 * HomeWorkTeacherActivity.post. Its callback turns each remark into a HomeworkItem and builds a
 * new HomeworkRemarksAdapter from those items, the homework's title, description and file path,
 * and the layout's attachment views. When RemarksListener.onSuccess reports request id 114, the
 * status message is shown and loadThread runs again, so the list is rebuilt from the server;
 * onError only shows a generic message.
 */
package com.bradenor.marksharks.myschool;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.util.MessageUtils;
import app.homework.remarks.ApiEndpoints;
import app.homework.remarks.HomeworkItem;
import app.homework.remarks.HomeworkRemarksAdapter;
import app.homework.remarks.RemarksListener;

import com.bradenor.marksharks.cbse.g10.R;
import com.joanzapata.pdfview.PDFView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** One submission's remarks thread: the homework, then the student's and teacher's remarks. */
public class HomeworkRemarksActivity extends AppCompatActivity implements RemarksListener {
    public int submissionId;
    public RecyclerView recyclerView;
    public HomeworkRemarksAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HomeWorkTeacherActivity.setupList(this, R.layout.activity_homework_remarks, "Remarks");
        // Defaults to 0 when the intent has no such extra; the same id is sent in the request and
        // handed to the adapter.
        submissionId = getIntent().getIntExtra("submissionId", 0);
        recyclerView = findViewById(R.id.remarksList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Each run of loadThread replaces the adapter, so a reload shows the thread exactly as the
        // server now returns it.
        loadThread();
    }

    public void loadThread() {
        JSONObject request = new JSONObject();
        HomeWorkTeacherActivity.put(request, "submission_id", submissionId);
        // The answer must carry a "data" object holding a "homework" object and a "remarks" array;
        // the opt calls give null for a missing key, and the lines below use their results
        // directly.
        HomeWorkTeacherActivity.post(this, ApiEndpoints.HOMEWORK_REMARKS, request, answer -> {
            JSONObject data = answer.optJSONObject("data");
            JSONObject homework = data.optJSONObject("homework");
            JSONArray remarks = data.optJSONArray("remarks");
            ArrayList<HomeworkItem> items = new ArrayList<>();
            for (int i = 0; i < remarks.length(); i++) {
                JSONObject remark = remarks.optJSONObject(i);
                HomeworkItem item = new HomeworkItem();
                // Numeric fields use optInt, so a missing or non-numeric value becomes 0; text
                // fields go through text() so a JSON null becomes "".
                item.remarkType = remark.optInt("remark_type");
                item.remarkedBy = remark.optInt("remarked_by");
                item.studentRemarks = text(remark, "student_remarks");
                item.studentFilePath = text(remark, "student_file");
                item.teacherRemarks = text(remark, "teacher_remarks");
                item.teacherFilePath = text(remark, "teacher_file");
                item.remarkId = remark.optInt("remark_id");
                item.homeworkFileId = remark.optInt("homework_file_id");
                item.homeworkId = remark.optInt("homework_id");
                items.add(item);
            }
            // The same homework path fills both path arguments of the adapter's constructor.
            String filePath = text(homework, "filepath");
            // "given_to" is read from data rather than from homework; the adapter receives the
            // image, web, video and PDF views, their container and the close label, so it can show
            // an attachment in place.
            adapter = new HomeworkRemarksAdapter(this, data.optInt("given_to"), submissionId, items,
                    (ImageView) findViewById(R.id.attachmentImage), 8081, (WebView) findViewById(R.id.attachmentWeb),
                    (RelativeLayout) findViewById(R.id.attachmentViewer), (TextView) findViewById(R.id.closeAttachment),
                    text(homework, "title"), text(homework, "description"), filePath, filePath,
                    homework.optInt("homework_id"), (VideoView) findViewById(R.id.attachmentVideo),
                    (PDFView) findViewById(R.id.attachmentPdf));
            recyclerView.setAdapter(adapter);
        });
    }

    /**
     * isNull is true for both a missing key and a JSON null; optString alone would turn {"title":
     * null} into the text "null", while this returns "".
     */
    public static String text(JSONObject object, String key) {
        return object.isNull(key) ? "" : object.optString(key);
    }

    @Override
    public void onSuccess(String requestStatus, int requestId, int remarkId) {
        // Other request ids are ignored; for 114 the thread is reloaded after the message so the
        // new remark appears.
        if (requestId == 114) {
            MessageUtils.showMessage(this, requestStatus, Toast.LENGTH_LONG, true);
            loadThread();
        }
    }

    @Override
    public void onError() {
        MessageUtils.showMessage(this, "Something went wrong!", Toast.LENGTH_LONG, true);
    }
}

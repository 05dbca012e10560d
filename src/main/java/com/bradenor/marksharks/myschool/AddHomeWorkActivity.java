/*
 * Collects a grade 10 homework entry and posts it to the server. onCreate reads the school id, a
 * JSON list of classes with their sections, and an array of subject ids from the launching intent,
 * then fills the subject, status and multi-select section pickers from them. Choosing a file opens
 * the system document picker, and onActivityResult checks the file's size and uploads it at once
 * through uploadFile. Tapping the add button runs onClick, which validates the form and starts a
 * RemarksPostTask with request id 101. The RemarksListener callback onSuccess then opens the
 * teacher homework list for that id.
 */
package com.bradenor.marksharks.myschool;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import app.common.util.MessageUtils;

import app.homework.remarks.BackButtonListener;
import app.homework.remarks.DateSetListener;
import app.homework.remarks.DateTimePicker;
import app.homework.remarks.FileHelper;
import app.homework.remarks.RemarksListener;
import app.homework.remarks.RemarksPostTask;
import app.homework.remarks.UploadCallback;
import app.homework.remarks.UriHelper;
import app.homework.util.PermissionHelper;

import com.bradenor.marksharks.cbse.g10.R;
import com.bradenor.marksharks.preference.Prefs;
import com.bradenor.marksharks.retrofit.HTTPRequestCommunicator;
import com.bradenor.marksharks.retrofit.HTTPRequestGenerator;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddHomeWorkActivity extends  AppCompatActivity implements
		View.OnClickListener, RemarksListener {

	public int schoolId, sectionId;
	public String sectionJson;

	public Spinner subjectSpinner;
	public Spinner statusSpinner;

	public CardView addHomeworkButton;
	public CardView chooseFileButton;

	/**
	 * Filled in onCreate with section name to section id, stored as a string.
	 */
	public HashMap<String, String> sectionIdByName = new HashMap<>();
	/**
	 * Form values keyed by server field name and handed to RemarksPostTask. Each tap of the add
	 * button overwrites every key, so values from an earlier attempt never linger.
	 */
	public HashMap<String, String> homeworkParams = new HashMap<>();

	/**
	 * Sent as "filepath". It starts empty, so homework with no attachment sends an empty path.
	 */
	public String uploadedFilePath = "";
	public Prefs prefs;

	public TextView dateView;
	/**
	 * Parsed by parseToMillis in onClick, so it must match the pattern
	 * yyyy-MM-dd'T'HH:mm:ss.SSS'Z'.
	 */
	public String dueDateString = "";
	public long dueMillis;
	public int[] subjectIds;
	/**
	 * Parallel to the section spinner items: index j here is the id of item j.
	 */
	public int[] sectionIds;
	public int[] selectedSectionIds;
	public DateTimePicker dateTimePicker;
	public LinearLayout expiryDateLayout;
	public LinearLayout previewLayout;
	public TextView filePathView;
	public MultiSelectSpinnerItem sectionSpinner;
	public TextView gradeView;
	public TextView titleView;
	public TextView descriptionView;

	/**
	 * This metriod is to initialze the view for the layout file
	 *
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_home_work);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		toolbar.setNavigationOnClickListener(new BackButtonListener(this));

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			schoolId = extras.getInt("schoolId");
			sectionJson = extras.getString("section");
			subjectIds = extras.getIntArray("subjectIds");
		}

		prefs = Prefs.getInstance(this);

		subjectSpinner = findViewById(R.id.selectSubject);
		statusSpinner = findViewById(R.id.status);
		addHomeworkButton = findViewById(R.id.addHomeworkButton);
		filePathView = findViewById(R.id.filePath);
		titleView = findViewById(R.id.edtTxtTitle);
		descriptionView = findViewById(R.id.edtTxtDescription);
		chooseFileButton = findViewById(R.id.chooseFile);
		addHomeworkButton.setOnClickListener(this);
		// The grade is fixed at "10". It is used for the label and to pick the matching class out
		// of the section JSON.
		String classId = 10+"";
		gradeView = findViewById(R.id.grade);
		expiryDateLayout = findViewById(R.id.expiryDate);
		dateView = findViewById(R.id.date);
		previewLayout = findViewById(R.id.previewLay);

		// One extra slot holds the "Select subject" placeholder at index 0, so spinner position p
		// shows subjectIds[p - 1]. For example, 3 subject ids give 4 entries.
		String[] subjectArray = new String[subjectIds.length + 1];
		// Position 0 is a placeholder that onClick rejects. Positions 1 and 2 become status codes
		// 1 and 2.
		String[] statusArray = {"Select status", "Send to Student", "Save as draft"};

		gradeView.setText("Grade " + classId);
		previewLayout.setVisibility(View.GONE);
		for (int i = 0; i < subjectIds.length + 1; i++) {
			if (i == 0) {
				subjectArray[i] = "Select subject";
			} else {
				subjectArray[i] = FileHelper.getSubjectName(subjectIds[i - 1]);
			}
		}



				sectionSpinner = findViewById(R.id.selectSection);
		List<String> sectionList = new ArrayList<>();
		try {
			// Only the class whose class_id equals 10 contributes. sectionList and sectionIds are
			// filled in the same loop, so spinner index and id index line up. A JSON error is
			// printed, and the spinner gets whatever names were added before it.
			JSONArray classDetailsArray = new JSONArray(sectionJson);
			for (int i = 0; i < classDetailsArray.length(); i++) {
				JSONObject classDetail = classDetailsArray.optJSONObject(i);
				if (Integer.parseInt(classId) == classDetail.optInt("class_id")) {
					JSONArray sections = classDetail.optJSONArray("class_sections");
					sectionIds = new int[sections.length()];
					for (int j = 0; j < sections.length(); j++) {
						JSONObject section = sections.optJSONObject(j);
						sectionId = section.optInt("section_id");
						sectionIdByName.put(section.optString("section_name"), section.optInt("section_id") + "");
						sectionList.add(section.optString("section_name"));
						sectionIds[j] = section.optInt("section_id");
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		sectionSpinner.setItems(sectionList);
		sectionSpinner.setSelection(0);


		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this,
				android.R.layout.simple_spinner_item, subjectArray);
		spinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		subjectSpinner.setAdapter(spinnerArrayAdapter);

		spinnerArrayAdapter = new ArrayAdapter<>(this,
				android.R.layout.simple_spinner_item, statusArray);
		spinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		statusSpinner.setAdapter(spinnerArrayAdapter);

		/**
		 * onClick  chooseFileButton
		 */
		chooseFileButton.setOnClickListener(v -> {
			// The picker opens only when the storage permission check passes. Otherwise the tap
			// does nothing here.
			if (PermissionHelper.checkStoragePermission(AddHomeWorkActivity.this)) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);

				// The wildcard type plus EXTRA_MIME_TYPES lets the picker offer just the listed
				// types.
				intent.setType("*/*");

				String[] mimeTypes = {"application/pdf",
						"image/png", "image/jpg", "image/jpeg", "image/gif",
						"text/plain", "text/html", "video/mp4"};

				intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);

				// Request code 1 is the value onActivityResult checks for.
				startActivityForResult(intent, 1);
			}
		});

		/**
		 *  onClick select expirydate and show the dateTimePicker
		 */
		expiryDateLayout.setOnClickListener(v -> {
			// A fresh picker is built on every tap, and DateSetListener receives the chosen date
			// and time.
			dateTimePicker = new DateTimePicker(AddHomeWorkActivity.this, new DateSetListener(AddHomeWorkActivity.this));
			dateTimePicker.is24HourView = true;
			dateTimePicker.setDate(Calendar.getInstance());
			// Show the picker with the current date and time, starting on the date tab
			if (!dateTimePicker.dialog.isShowing()) {
				if (dateTimePicker.calendar == null) {
					dateTimePicker.calendar = Calendar.getInstance();
				}
				dateTimePicker.hour = dateTimePicker.calendar.get(Calendar.HOUR_OF_DAY);
				dateTimePicker.minute = dateTimePicker.calendar.get(Calendar.MINUTE);
				dateTimePicker.timePicker.setIs24HourView(dateTimePicker.is24HourView);
				dateTimePicker.timePicker.setCurrentHour(dateTimePicker.hour);
				dateTimePicker.timePicker.setCurrentMinute(dateTimePicker.minute);
				dateTimePicker.datePicker.updateDate(dateTimePicker.calendar.get(Calendar.YEAR),
						dateTimePicker.calendar.get(Calendar.MONTH),
						dateTimePicker.calendar.get(Calendar.DAY_OF_MONTH));
				dateTimePicker.dialog.show();
				dateTimePicker.dateTab.performClick();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// "1" + 0 concatenates to "10", matching the grade used in onCreate.
		homeworkParams.put("class_id", "1" + 0 + "");
		homeworkParams.put("created_by", "" + prefs.getUserId());
		homeworkParams.put("description", descriptionView.getText().toString());
		homeworkParams.put("filepath", uploadedFilePath);
		homeworkParams.put("school_id", "" + schoolId);
		int status = 0;
		// The status equals the spinner position for 1 and 2, and 0 for the placeholder. The
		// checks below reject 0, so only 1 or 2 reach the server.
		if (statusSpinner.getSelectedItemPosition() == 1) {
			status = 1;
		} else if (statusSpinner.getSelectedItemPosition() == 2) {
			status = 2;
		}
		homeworkParams.put("status", "" + status);

		// The subject id is looked up from the displayed name. This runs before validation, so the
		// placeholder text is looked up too.
		homeworkParams.put("subject_id", FileHelper.getSubjectId(subjectSpinner.getSelectedItem().toString()) + "");
		homeworkParams.put("title", titleView.getText().toString());
		String message = "";
		// Hide the keyboard if a view has focus
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(
					INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(),
					0);
		}
		// The checks run in this order, and only the first failing one is reported in the toast.
		if (sectionSpinner.getSelectedIndicies().size() == 0) {
			message = "Please select section";
		} else if (subjectSpinner.getSelectedItemPosition() == 0) {
			message = "Please select subject";
		} else if (titleView.getText().toString().equals("")) {
			message = "Please define title";
		} else if (descriptionView.getText().toString().equals("")) {
			message = "Please define description";
		} else if (dateView.getText().toString().equals("")) {
			message = "Please select expiration date";
		} else if (statusSpinner.getSelectedItemPosition() == 0) {
			message = "Please select status of homework";
		} else {
			// Get the indices of all the selected items
			List<Integer> allselectedIndices = sectionSpinner.getSelectedIndicies();
			// Spinner indices become server ids. For example, indices [0, 2] with sectionIds [11,
			// 12, 13] give [11, 13].
			selectedSectionIds = new int[allselectedIndices.size()];
			for (int i = 0; i < allselectedIndices.size(); i++) {
				selectedSectionIds[i] = sectionIds[allselectedIndices.get(i)];
			}

			dueMillis = parseToMillis(dueDateString);
			// 101 is the request id that onSuccess checks to recognise this post.
			new RemarksPostTask(this, dueMillis, homeworkParams, selectedSectionIds, 101).execute();
			// Returning here skips the error toast below.
			return;
		}
		MessageUtils.showMessage(this, message, Toast.LENGTH_LONG, true);
	}

	public void uploadFile(final Context context, File file) {
		// The dialog cannot be dismissed by the user and is handed to UploadCallback together with
		// the context.
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("Please wait uploading");
		progressDialog.setCancelable(false);
		progressDialog.show();
		try {

			RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
			// The file travels as a multipart part named "files", under its own file name.
			MultipartBody.Part body = MultipartBody.Part.createFormData("files", file.getName(), requestBody);

			HTTPRequestGenerator.getClient().create(HTTPRequestCommunicator.class).uploadFile(body)
					.enqueue(new UploadCallback(this, progressDialog, context));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSuccess(final String requestStatus, final int requestId, int remarkId) {
		// Only request 101 is handled. Any other id is ignored.
		if (requestId == 101) {
			MessageUtils.showMessage(this, "Homework added successfully!", Toast.LENGTH_LONG, true);
			Intent intent = new Intent(this, HomeWorkTeacherActivity.class);
			// The same school id and section JSON are passed on so the next screen gets the extras
			// it reads. Calling finish drops this form from the back stack.
			intent.putExtra("schoolId", schoolId);
			intent.putExtra("section", sectionJson);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onError() {
		MessageUtils.showMessage(this, "Something went wrong!", Toast.LENGTH_LONG, true);
	}

	/**
	 * The 'T' and 'Z' are quoted literals, so the text is read in the device's default time zone.
	 * The result is epoch milliseconds.
	 */
	public static Long parseToMillis(String millis) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		Date d = null;
		try {
			d = f.parse(String.valueOf(millis));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return d.getTime();
	}




	//.get file path from URI
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		super.onActivityResult(requestCode, resultCode, resultData);
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				Uri uri = resultData.getData();

				String fileNameChosen = UriHelper.getFileName(this, uri);

				String path = UriHelper.getPath(this, uri);
				File file = new File(path);

				// 5 * 1024 * 1024 = 5,242,880 bytes. A file of 5,242,881 bytes is refused with a
				// message and is not uploaded; exactly 5,242,880 passes.
				if (file.length() > 5 * 1024 * 1024) {
					MessageUtils.showMessage(this, "File size is too large (Max file size is 5 MB)", Toast.LENGTH_LONG, true);
				} else {
					uploadFile(this, file);
					// Shows the display name from UriHelper.getFileName, not the resolved path.
					filePathView.setText(fileNameChosen);
				}
			}
		}
	}
}

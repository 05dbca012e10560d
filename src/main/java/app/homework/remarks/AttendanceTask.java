/*
 * Fetches a student's attendance records on a background thread and reports them to the Context
 * that started it, which must implement AttendanceListener. onPreExecute shows a progress dialog
 * that cannot be cancelled. doInBackground checks for a connected network, sends the JSON from
 * buildAttendanceRequest to the attendance endpoint and fills records through parseAttendance.
 * onPostExecute dismisses the dialog and calls either onAttendanceLoaded or
 * onAttendanceUnavailable. The records and success fields are written on the worker thread and
 * read on the main thread after it finishes, and an empty result list counts as failure.
 */
package app.homework.remarks;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import app.homework.core.util.net.ApiClient;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttendanceTask extends AsyncTask<JSONObject, Void, Boolean> {


    public Context context;
    public AttendanceListener listener;
    public ProgressDialog progressDialog;
    public HashMap<String, String> params;
    public String responseText = "";
    public boolean success = false;
    public ArrayList<AttendanceRecord> records = new ArrayList<>();

    public AttendanceTask(Context context, HashMap<String, String> params) {
        this.context = context;
        // The cast happens here, so a Context that does not implement AttendanceListener fails
        // with ClassCastException at construction, before any dialog is shown.
        listener = (AttendanceListener) this.context;
        this.params = params;
    }

    @Override
    public void onPreExecute() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait while we are fetching your attendance records");
        progressDialog.setCancelable(false);
        progressDialog.show();
        super.onPreExecute();
    }

    @Override
    public Boolean doInBackground(JSONObject... jobj) {
        try {
            records.clear();
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean isConnected = false;
            if (cm != null) {
                NetworkInfo[] netInfo = cm.getAllNetworkInfo();
                if (netInfo != null) {
                    // Any one network in the CONNECTED state is enough; with no such network no
                    // request is sent and the method returns false.
                    for (int i = 0; i < netInfo.length; i++) {
                        if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                            isConnected = true;
                            break;
                        }
                    }
                }
            }
            if (isConnected) {
                String request = buildAttendanceRequest();
                ApiClient apiClient = new ApiClient(ApiEndpoints.ATTENDANCE);
                responseText = apiClient.send(request);
                // The field is replaced by the parsed list rather than filled, so the list handed
                // to the listener is the one returned here.
                records = parseAttendance(responseText);
                // An empty data array, or a response without a true status, yields an empty list
                // and so reports failure, the same as a network error.
                if (records.size() > 0) {
                    success = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    @Override
    public void onPostExecute(Boolean fetched) {
        try {
            progressDialog.dismiss();
            if (fetched) {
                listener.onAttendanceLoaded(records);
            } else {
                listener.onAttendanceUnavailable();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPostExecute(fetched);
    }

    public ArrayList<AttendanceRecord> parseAttendance(String response) {
        ArrayList<AttendanceRecord> records = new ArrayList<>();
        try {
            JSONObject jobj = new JSONObject(response);
            // optBoolean gives false when status is missing or not a boolean, so such a response
            // returns an empty list without reading data.
            if (jobj.optBoolean("status")) {
                JSONArray jarr = jobj.optJSONArray("data");
                if (jarr != null && jarr.length() > 0) {
                    for (int i = 0; i < jarr.length(); i++) {
                        JSONObject jsonObject = jarr.optJSONObject(i);
                        AttendanceRecord aRecord = new AttendanceRecord();
                        // Missing fields default to 0 for the int and an empty string for the text
                        // fields; an exception inside the loop returns the records added before
                        // it.
                        aRecord.offlineAttendance = jsonObject.optInt("offlineAttendance");
                        aRecord.attendanceStatus = jsonObject.optString("attendanceStatus");
                        aRecord.attendanceDate = jsonObject.optString("attendanceDate");
                        aRecord.startTime = jsonObject.optString("startTime");
                        aRecord.endTime = jsonObject.optString("endTime");
                        records.add(aRecord);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return records;
    }

    public final String buildAttendanceRequest() {
        JSONObject object = new JSONObject();
        try {
            JSONArray schoolId = new JSONArray();
            // Each id is parsed as an int and wrapped in a one-element array, so school_id "12" is
            // sent as [12]; a missing or non-numeric value throws, and the keys after it are left
            // out of the returned string.
            schoolId.put(Integer.parseInt(params.get("school_id")));
            object.put("school_id", schoolId);

            JSONArray classId = new JSONArray();
            classId.put(Integer.parseInt(params.get("class_id")));
            object.put("class_id", classId);

            JSONArray sectionId = new JSONArray();
            sectionId.put(Integer.parseInt(params.get("section_id")));
            object.put("section_id", sectionId);

            JSONArray subjectId = new JSONArray();
            subjectId.put(Integer.parseInt(params.get("subject_id")));
            object.put("subject_id", subjectId);

            object.put("from_date", params.get("from_date"));
            object.put("to_date", params.get("to_date"));
            object.put("studentUserId", Integer.parseInt(params.get("studentUserId")));
            object.put("limit", Integer.parseInt(params.get("limit")));
            object.put("offset", Integer.parseInt(params.get("offset")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }

}

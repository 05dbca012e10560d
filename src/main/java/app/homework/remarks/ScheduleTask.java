/*
 * Fetches a schedule for one user (userType "1") or for a class and hands the raw reply text to a
 * Context that implements ScheduleListener. When DpUtil.isOnline() reports true, doInBackground
 * picks the request body by the userType in params and sends it to the schedule endpoint. It marks
 * success on any non-null reply. onPostExecute dismisses the progress dialog and calls
 * onScheduleLoaded or onScheduleFailed; the reply is never parsed here, so the listener gets it as
 * a string.
 */
package app.homework.remarks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import app.homework.core.util.net.ApiClient;
import app.util.DpUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleTask extends AsyncTask<JSONObject, Void, Boolean> {


    public Context context;
    public ScheduleListener listener;
    public ProgressDialog progressDialog;
    public HashMap<String, String> params;
    public String responseText = "";
    public boolean success = false;

    public ScheduleTask(Context context, HashMap<String, String> params) {
        this.context = context;
        listener = (ScheduleListener) this.context;
        this.params = params;
    }

    @Override
    public void onPreExecute() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait loading schedule");
        progressDialog.setCancelable(false);
        progressDialog.show();
        super.onPreExecute();
    }

    @Override
    public Boolean doInBackground(JSONObject... jobj) {
        try {
            if (DpUtil.isOnline()) {
                String request;
                ApiClient apiClient;
                // userType must be present in params: a missing key throws here, which is caught
                // and reported as failure. Both branches use the same endpoint; only the body
                // differs.
                if (params.get("userType").equals("1")) {
                    apiClient = new ApiClient(ApiEndpoints.SCHEDULE);
                    request = buildUserRequest();
                } else {
                    apiClient = new ApiClient(ApiEndpoints.SCHEDULE);
                    request = buildClassRequest();
                }
                responseText = apiClient.send(request);
                // Any non-null reply counts, even an empty string, because the text is not checked
                // here.
                if (responseText != null) {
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
                listener.onScheduleLoaded(responseText);
            } else {
                listener.onScheduleFailed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPostExecute(fetched);
    }


    public final String buildClassRequest() {
        JSONObject object = new JSONObject();
        try {
            JSONArray schoolId = new JSONArray();
            // Example: school_id "5", class_id "2" and section_id "1" become [5], [2] and [1];
            // dates pass through as the strings given, and limit and offset as plain integers.
            schoolId.put(Integer.parseInt(params.get("school_id")));
            object.put("school_id", schoolId);

            JSONArray classId = new JSONArray();
            classId.put(Integer.parseInt(params.get("class_id")));
            object.put("class_id", classId);

            JSONArray sectionId = new JSONArray();
            sectionId.put(Integer.parseInt(params.get("section_id")));
            object.put("section_id", sectionId);

            object.put("from_date", params.get("from_date"));
            object.put("to_date", params.get("to_date"));
            object.put("limit", Integer.parseInt(params.get("limit")));
            object.put("offset", Integer.parseInt(params.get("offset")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    public final String buildUserRequest() {
        JSONObject object = new JSONObject();
        try {
            JSONArray userId = new JSONArray();
            // Only the user id is sent as a filter, wrapped in a one-element array, so userId "7"
            // becomes "user_id":[7]; a non-numeric value leaves the later keys out.
            userId.put(Integer.parseInt(params.get("userId")));
            object.put("user_id", userId);
            object.put("from_date", params.get("from_date"));
            object.put("to_date", params.get("to_date"));
            object.put("limit", Integer.parseInt(params.get("limit")));
            object.put("offset", Integer.parseInt(params.get("offset")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }

}

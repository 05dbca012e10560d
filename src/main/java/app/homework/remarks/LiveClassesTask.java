/*
 * Loads the live class sessions now running for a school, class and section and passes them to a
 * Context that implements DashboardListener. The worker thread checks for a connected network,
 * posts the JSON from buildRequest to the live classes endpoint and turns the reply into LiveClass
 * objects with parseMeetings. parseMeetings uses the subjects list given to the constructor to
 * keep only meetings of known subjects. onPostExecute dismisses the progress dialog, then hands
 * the list to onLiveClassesLoaded or shows a long toast when nothing was found.
 */
package app.homework.remarks;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.widget.Toast;

import app.homework.core.util.net.ApiClient;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveClassesTask extends AsyncTask<JSONObject, Void, Boolean> {


    public Context context;
    public DashboardListener listener;
    public ProgressDialog progressDialog;
    public HashMap<String, String> params;
    public String responseText = "";
    public boolean success = false;
    public ArrayList<LiveClass> meetings = new ArrayList<>();
    public ArrayList<Subject> subjects = new ArrayList<>();


    public LiveClassesTask(Context context, HashMap<String, String> params, ArrayList<Subject> subjects) {
        this.context = context;
        listener = (DashboardListener) this.context;
        this.params = params;
        // parseMeetings reads this list on the worker thread; a null list makes the subject lookup
        // throw, which ends parsing with whatever was added so far.
        this.subjects = subjects;
    }

    @Override
    public void onPreExecute() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait while we are fetching list of on-going Live Classes");
        progressDialog.setCancelable(false);
        progressDialog.show();
        super.onPreExecute();
    }

    @Override
    public Boolean doInBackground(JSONObject... jobj) {
        try {
            meetings.clear();
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean isConnected = false;
            if (cm != null) {
                NetworkInfo[] netInfo = cm.getAllNetworkInfo();
                if (netInfo != null) {
                    // Any network in the CONNECTED state counts as online; otherwise no request is
                    // sent and onPostExecute shows the toast.
                    for (int i = 0; i < netInfo.length; i++) {
                        if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                            isConnected = true;
                            break;
                        }
                    }
                }
            }
            if (isConnected) {
                String request = buildRequest();
                ApiClient apiClient = new ApiClient(ApiEndpoints.LIVE_CLASSES);
                responseText = apiClient.send(request);
                meetings = parseMeetings(responseText);
                // Success depends only on at least one meeting passing the filters in
                // parseMeetings.
                if (meetings.size() > 0) {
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
                listener.onLiveClassesLoaded(meetings);
            } else {
                Toast.makeText(context, "Currently there is no Brightboard sessions were on going.", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPostExecute(fetched);
    }

    public ArrayList<LiveClass> parseMeetings(String response) {
        ArrayList<LiveClass> meetings = new ArrayList<>();
        try {
            // The reply is expected to be a bare JSON array; an object or non-JSON text throws
            // here and yields an empty list.
            JSONArray jarr = new JSONArray(response);
            if (jarr.length() > 0) {
                for (int i = 0; i < jarr.length(); i++) {
                    // meeting_status must read as the string "true"; a JSON boolean true also
                    // passes, since optString converts it to "true".
                    JSONObject jobj = jarr.optJSONObject(i);
                    // meetings using this password are skipped
                    if (jobj.optString("meeting_status").equals("true") && !jobj.optString("meeting_password").equals("MEETING_PASSWORD_PLACEHOLDER")) {
                        // one entry per user: drop an earlier meeting of the same user
                        for (LiveClass cls : meetings) {
                            // Removing and then breaking at once leaves the for-each loop before
                            // it can step over the changed list. The earlier entry is dropped even
                            // if the current one is then not listed for lack of a matching
                            // subject.
                            if (cls.userId == jobj.optInt("user_id")) {
                                meetings.remove(cls);
                                break;
                            }
                        }
                        LiveClass lClass = new LiveClass();
                        lClass.userId = jobj.optInt("user_id");
                        lClass.meetingId = jobj.optString("meeting_id");
                        lClass.meetingPassword = jobj.optString("meeting_password");
                        lClass.message = jobj.optString("message");
                        lClass.subjectId = jobj.optInt("subject_id");
                        lClass.scheduleId= jobj.optInt("schedule_id");
                        // only meetings of a known subject are listed
                        for (int j = 0; j < subjects.size(); j++) {
                            Subject subject = subjects.get(j);
                            // Example: with subjects 4 and 9, a meeting with subject_id 9 gets
                            // that Subject attached and is added; one with subject_id 5 is left
                            // out.
                            if (subject.subjectId == jobj.optInt("subject_id")) {
                                lClass.subject = subject;
                                meetings.add(lClass);
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return meetings;
    }

    public final String buildRequest() {
        JSONObject object = new JSONObject();
        try {
            // Here the ids are sent as plain integers, not one-element arrays; a missing or
            // non-numeric value stops the object at the keys already put.
            object.put("school_id", Integer.parseInt(params.get("school_id")));
            object.put("class_id", Integer.parseInt(params.get("class_id")));
            object.put("section_id", Integer.parseInt(params.get("section_id")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }

}

/*
 * Signs a user in by email and collects the account's profile, classes, sections and subjects into
 * a map of strings for a Context that implements DashboardListener. doInBackground checks for a
 * connected network, sends {"username": EMAIL} to the login endpoint and lets parseLogin fill
 * userDetails. onPostExecute dismisses the progress dialog and passes that map to
 * onUserDetailsLoaded, or calls onLoadFailed. Class and subject details are stored as JSON array
 * strings under USER_CLASSDETAILS and USER_SUBJECTDETAILS, so readers must parse them again.
 */
package app.homework.remarks;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import app.homework.core.util.net.ApiClient;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginTask  extends AsyncTask<JSONObject, Void, Boolean> {

    public Context context;
    public DashboardListener listener;
    public ProgressDialog progressDialog;
    /**
     * userDetails is created empty in the constructor and filled only by parseLogin on the worker
     * thread, before onPostExecute reads it.
     */
    public HashMap<String, String> params, userDetails;
    public String responseText = "";
    public boolean success = false;

    public LoginTask(Context context, HashMap<String, String> params) {
        this.context =  context;
        this.listener = (DashboardListener)this.context;
        this.userDetails = new HashMap<String, String>();
        this.params = params;
    }

    @Override
    public void onPreExecute() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait preparing your school dashboard");
        progressDialog.setCancelable(false);
        progressDialog.show();
        super.onPreExecute();
    }

    @Override
    public Boolean doInBackground(JSONObject... jobj) {
        try{
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean isConnected = false;
            if(cm != null){
                NetworkInfo[] netInfo = cm.getAllNetworkInfo();
                if(netInfo != null){
                    // The first network in the CONNECTED state ends the scan; with none, success
                    // stays false and onLoadFailed is called without a request.
                    for(int i =0; i<netInfo.length ; i++){
                        if(netInfo[i].getState() == NetworkInfo.State.CONNECTED){
                            isConnected = true;
                            break;
                        }
                    }
                }
            }

            if(isConnected){
                JSONObject request =  new JSONObject();
                try {
                    // Only the EMAIL entry of params is sent.
                    request.accumulate("username", params.get("EMAIL"));
                }
                catch (Exception e) {e.printStackTrace();}
                String requestContent = request.toString();
                ApiClient apiClient = new ApiClient(ApiEndpoints.LOGIN);
                responseText = apiClient.send(requestContent);
                // success becomes exactly what parseLogin returns, so a reply with a true status
                // but an empty userData array still counts as a failed login.
                success = parseLogin(responseText);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return success;
    }

    @Override
    public void onPostExecute(Boolean loggedIn) {
        try {
            progressDialog.dismiss();
            if(loggedIn){
                listener.onUserDetailsLoaded(userDetails);
            }
            else{
                listener.onLoadFailed();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        super.onPostExecute(loggedIn);
    }

    /**
     * Keys put before a failure stay in userDetails. success is set after the userData loop, so
     * an exception in that loop, such as a missing "school" or "class" object, returns false.
     */
    public final boolean parseLogin(String response){
        boolean success = false;
        try{
            JSONObject jobj = new JSONObject(response);
            boolean status = jobj.optBoolean("status");
            // A missing or non-boolean status leaves success false and userDetails empty.
            if(status){
                JSONObject jobjData = jobj.optJSONObject("data");
                // A true status without a data object makes jobjData null, and the
                // NullPointerException here returns false with userDetails still empty.
                userDetails.put("USER_ZOOMID", jobjData.optString("zoom_id"));
                userDetails.put("USER_ZOOMPASS", jobjData.optString("zoom_pass"));
                userDetails.put("USER_TOKEN", jobjData.optString("token"));
                userDetails.put("USERNAME", jobjData.optString("username"));
                userDetails.put("USER_CONTACT", jobjData.optString("contactNumber"));
                userDetails.put("USER_EMAIL", jobjData.optString("email"));
                JSONArray jarrClasses = new JSONArray();
                JSONArray jarr = jobjData.optJSONArray("userData");
                if(jarr != null && jarr.length() > 0){
                    // class ids already added, comma separated
                    String addedClasses = "";
                    for(int i = 0; i <jarr.length(); i++){
                        JSONObject jobjUserData = jarr.optJSONObject(i);
                        int userType = jobjUserData.optInt("user_type");
                        // Type 1 maps to Teacher and every other value, including a missing
                        // user_type read as 0, maps to Student. These keys and the school keys are
                        // overwritten by each entry, so the last entry in userData wins.
                        if(userType == 1){
                            userDetails.put("USER_TYPEID", userType + "");
                            userDetails.put("USER_TYPENAME", "Teacher");
                        }
                        else{
                            userDetails.put("USER_TYPEID", userType + "");
                            userDetails.put("USER_TYPENAME", "Student");
                        }
                        JSONObject jobjSchool = jobjUserData.optJSONObject("school");
                        userDetails.put("USER_SCHOOLID", jobjSchool.optInt("id") + "");
                        userDetails.put("USER_SCHOOLNAME", jobjSchool.optString("school_name") + "");
                        userDetails.put("USER_SCHOOLCODE", jobjSchool.optString("school_code") + "");
                        JSONObject jobjClass = jobjUserData.optJSONObject("class");
                        int classId = jobjClass.optInt("id");
                        // Wrapping both sides in commas matches whole ids only: with addedClasses
                        // "3,12", the test for class 1 looks for ",1," in ",3,12," and fails, so
                        // class 1 is added.
                        if(!("," + addedClasses + ",").contains("," + classId + ",")){
                            if(addedClasses.length() > 0){
                                addedClasses += ",";
                            }
                            addedClasses += classId ;
                            String className = jobjClass.optString("class_name");
                            JSONObject jobjKidClass =  new JSONObject();
                            jobjKidClass.accumulate("class_id", classId);
                            jobjKidClass.accumulate("class_name", className);
                            JSONArray jarrKidClassSections = new JSONArray();
                            // A second pass over all entries gathers every section of this class,
                            // so entries for class 3 section A and class 3 section B yield one
                            // class with two sections, and later entries for class 3 are skipped
                            // by the check above.
                            for(int j = 0; j <jarr.length(); j++){
                                JSONObject jobjSecData = jarr.optJSONObject(j);
                                JSONObject jobjClassSec = jobjSecData.optJSONObject("class");
                                if(jobjClassSec.optInt("id") == classId){
                                    JSONObject jobjSection = jobjSecData.optJSONObject("section");
                                    // section_id comes from the section object itself while the
                                    // name comes from its nested class_section object; a missing
                                    // class_section throws and ends the parse.
                                    JSONObject jobjClassSection = jobjSection.optJSONObject("class_section");
                                    int sectionId = jobjSection.optInt("id");
                                    String sectionName = jobjClassSection.optString("section_name");
                                    JSONObject jobjKidSection =  new JSONObject();
                                    jobjKidSection.accumulate("section_id", sectionId);
                                    jobjKidSection.accumulate("section_name", sectionName);
                                    jarrKidClassSections.put(jobjKidSection);
                                }
                            }
                            jobjKidClass.accumulate("class_sections", jarrKidClassSections);
                            jarrClasses.put(jobjKidClass);
                        }
                    }
                    userDetails.put("USER_CLASSDETAILS", jarrClasses.toString());
                    // This is the only place success turns true; once it is set, an exception in
                    // the subject loop below still returns true, leaving out USER_SUBJECTDETAILS
                    // and USER_COUNTRY.
                    success = true;
                }
                JSONArray jarrSubjects = new JSONArray();
                JSONArray jarrUserAssignedSubjects = jobjData.optJSONArray("user_assigned_subjects");
                if(jarrUserAssignedSubjects != null && jarrUserAssignedSubjects.length() > 0){
                    for(int i = 0; i < jarrUserAssignedSubjects.length(); i++){
                        JSONObject jobjAssignedSubj = jarrUserAssignedSubjects.optJSONObject(i);
                        JSONObject jobjKidSubject =  new JSONObject();
                        jobjKidSubject.accumulate("subject_id",  jobjAssignedSubj.optInt("subject_id"));
                        JSONObject jobjClassSubj = jobjAssignedSubj.optJSONObject("subject");
                        jobjKidSubject.accumulate("subject_name", jobjClassSubj.optString("subject_name"));
                        // class_id is copied as a string under subjects_classid, while subject_id
                        // stays an integer.
                        jobjKidSubject.accumulate("subjects_classid",  jobjClassSubj.optString("class_id"));
                        jarrSubjects.put(jobjKidSubject);
                    }
                    userDetails.put("USER_SUBJECTDETAILS", jarrSubjects.toString());
                }
                // country is read from the top-level response, not from data, and is stored even
                // when userData was empty.
                userDetails.put("USER_COUNTRY", jobj.optString("country"));
            }
        }
        catch (Exception e){e.printStackTrace();}
        return success;
    }

}

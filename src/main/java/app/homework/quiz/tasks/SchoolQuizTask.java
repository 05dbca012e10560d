/*
 * Runs the quiz request in the background. It shows a progress dialog, posts the params as one
 * JSON object to the school-quiz endpoint and reads the status flag. It then closes the dialog and
 * passes the flag and the raw reply to the context as a LoginListener.
 */
package app.homework.quiz.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import app.homework.core.util.net.ApiClient;
import app.homework.listeners.LoginListener;
import app.homework.remarks.ApiEndpoints;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Asks the school server for the student's quizzes. The context must implement LoginListener.
 */
public class SchoolQuizTask extends AsyncTask<JSONObject, Void, Boolean> {
    public Context context;
    public LoginListener listener;
    public ProgressDialog progressDialog;
    public HashMap<String, String> params;
    public String responseText = "";

    public SchoolQuizTask(Context context, HashMap<String, String> params) {
        this.context = context;
        // A context that is not a LoginListener throws ClassCastException here, before execute is
        // ever called.
        this.listener = (LoginListener) context;
        this.params = params;
    }

    @Override
    public void onPreExecute() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait loading your quizzes");
        // The dialog is not cancelable, so the user waits until onPostExecute closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public Boolean doInBackground(JSONObject... jobj) {
        try {
            responseText = new ApiClient(ApiEndpoints.SCHOOL_QUIZ).send(new JSONObject(params).toString());
            // A missing status reads as false. If the reply is not JSON, responseText still holds
            // it and the result is false.
            return new JSONObject(responseText).optBoolean("status");
        } catch (Exception e) {
            e.printStackTrace();
            // A network failure leaves responseText as the empty string.
            return false;
        }
    }

    @Override
    public void onPostExecute(Boolean success) {
        progressDialog.dismiss();
        listener.onSchoolQuizResponse(success, responseText);
    }
}

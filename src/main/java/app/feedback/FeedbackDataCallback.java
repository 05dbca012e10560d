/*
 * Handles the answer to the feedback image upload. When the server reports success, it copies the
 * stored file path into the feedback record and posts the record to the feedback-data endpoint on
 * a background thread. The loading dialog is closed first on every outcome.
 */
package app.feedback;

import android.content.Context;

import org.json.JSONObject;

import app.homework.core.util.net.ApiClient;
import app.homework.remarks.ApiEndpoints;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * After the feedback image upload, adds the uploaded file's path to the feedback record and sends
 * the record to the feedback-data address.
 */
public class FeedbackDataCallback implements Callback<ResponseBody> {
    /**
     * The feedback record. onResponse adds file_path to this same object before sending it.
     */
    public JSONObject object;
    public Context context;
    public LoadingDialog loadingDialog;

    public FeedbackDataCallback(JSONObject object, Context context, LoadingDialog loadingDialog) {
        this.object = object;
        this.context = context;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        loadingDialog.dismiss();
        try {
            // A missing body or non-JSON text throws here and ends in the catch below, so nothing
            // is sent.
            JSONObject answer = new JSONObject(response.body().string());
            if (!answer.optBoolean("status")) return;
            object.put("file_path", answer.getJSONObject("data").getString("filepath"));
            // ApiClient.send blocks on the network, so it runs on its own thread. Its answer is
            // not read.
            new Thread(() -> {
                try {
                    new ApiClient(ApiEndpoints.FEEDBACK_DATA).send(object.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        loadingDialog.dismiss();
    }
}

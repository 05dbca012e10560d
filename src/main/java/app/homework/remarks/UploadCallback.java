/*
 * Handles the server's answer to an attachment upload for AddHomeWorkActivity. A good answer
 * stores the returned file path on the activity and reveals its preview layout, and anything else
 * ends in the failure path. The progress dialog is dismissed in both branches.
 */
package app.homework.remarks;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import app.common.util.MessageUtils;

import com.bradenor.marksharks.myschool.AddHomeWorkActivity;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Keeps the uploaded attachment's server path in the form and shows its preview row. */
public class UploadCallback implements Callback<ResponseBody> {
    public final AddHomeWorkActivity activity;
    public final ProgressDialog dialog;
    public final Context context;

    public UploadCallback(AddHomeWorkActivity activity, ProgressDialog dialog, Context context) {
        this.activity = activity;
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        dialog.dismiss();
        try {
            // Reading the body throws if it is null or unreadable, and getString throws when data
            // or filepath is missing. Each of these cases falls through to onFailure.
            JSONObject answer = new JSONObject(response.body().string());
            String path = answer.getJSONObject("data").getString("filepath");
            if (answer.optBoolean("status") && !path.isEmpty()) {
                activity.uploadedFilePath = path;
                activity.previewLayout.setVisibility(View.VISIBLE);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when status is false, the path is empty or parsing threw; onFailure never reads
        // the null Throwable.
        onFailure(call, null);
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        dialog.dismiss();
        MessageUtils.showMessage(context, "File upload failed", Toast.LENGTH_LONG, true);
    }
}

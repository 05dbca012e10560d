/*
 * Receives an attachment download. A successful status hands the response to ResponseToFileTask.
 * Any other status is treated like a network failure: the progress dialog closes and a centered
 * Download failed toast appears.
 */
package app.homework.remarks;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import app.common.util.MessageUtils;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PdfDownloadCallback implements Callback<ResponseBody> {
    public final Context context;
    public final HomeworkRemarksAdapter adapter;
    public final ProgressDialog progressDialog;

    public PdfDownloadCallback(HomeworkRemarksAdapter homeworkRemarksAdapter, Context context, ProgressDialog progressDialog) {
        this.adapter = homeworkRemarksAdapter;
        this.context = context;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (response.isSuccessful()) {
            new ResponseToFileTask(this, response).execute();
        } else {
            // The error is null here, since an HTTP error status carries no Throwable.
            onFailure(call, null);
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable error) {
        progressDialog.dismiss();
        MessageUtils.showMessage(context, "Download failed", Toast.LENGTH_LONG, true);
    }
}

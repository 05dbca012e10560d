package app.homework.remarks;

import android.app.ProgressDialog;
import android.content.Context;

import app.util.AppLogger;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * On a 2xx response this hands the body to ResponseSaveTask, which dismisses the dialog and
 * notifies the handler. A failed download does both here, with no saved file.
 */
public class DownloadCallback implements Callback<ResponseBody> {

    public final DownloadHandler listener;
    public final Context context;
    public final ProgressDialog dialog;

    public DownloadCallback(DownloadHandler listener, Context context, ProgressDialog dialog) {
        this.context = context;
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (response.isSuccessful()) {
            // Retrofit on Android delivers this callback on the main thread, where
            // AsyncTask.execute must be called. Writing the body happens in the task's background
            // step.
            new ResponseSaveTask(this, response).execute();
        } else {
            AppLogger.logResponse(response, new StringBuilder("failure"), " error response, no access to resource?");
            onFailure(call, null);
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        dialog.dismiss();
        listener.onDownloadSaved(null);
    }

}

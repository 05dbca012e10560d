/*
 * Writes a PDF download's body to storage on a background thread through the callback's adapter.
 * Back on the main thread, it then dismisses the callback's progress dialog and asks the adapter
 * to show its homework file.
 */
package app.homework.remarks;

import android.os.AsyncTask;

import okhttp3.ResponseBody;

import retrofit2.Response;

/** Saves a downloaded PDF off the main thread, then dismisses the dialog and shows the PDF. */
public class ResponseToFileTask extends AsyncTask<Void, Void, Void> {

    public final Response<ResponseBody> response;
    public final PdfDownloadCallback callback;

    public ResponseToFileTask(PdfDownloadCallback callback, Response<ResponseBody> response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public Void doInBackground(Void[] params) {
        callback.adapter.savePdfResponse(callback.context, response.body());
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        // Runs only after doInBackground has returned, so the save has finished before the file is
        // shown.
        callback.progressDialog.dismiss();
        callback.adapter.showPdf(callback.adapter.homeworkFile);
    }
}

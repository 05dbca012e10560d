/*
 * Passes a successful download's body to the handler's saveResponse on a worker thread. Back on
 * the main thread, it then dismisses the callback's dialog and calls onDownloadSaved with the
 * handler's downloadTarget field.
 */
package app.homework.remarks;

import android.os.AsyncTask;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class ResponseSaveTask extends AsyncTask<Void, Void, Void> {

    public final Response<ResponseBody> response;
    public final DownloadCallback callback;

    public ResponseSaveTask(DownloadCallback callback, Response<ResponseBody> response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public Void doInBackground(Void[] params) {
        callback.listener.saveResponse(callback.context, this.response.body());
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        super.onPostExecute(result);
        this.callback.dialog.dismiss();
        // downloadTarget is read only after saveResponse has returned.
        this.callback.listener.onDownloadSaved(this.callback.listener.downloadTarget);
    }

}

/*
 * Ends the feedback mail request. Both callbacks close the loading dialog and then show a short
 * toast. Only an HTTP success status counts as sent, so an error status and a network failure give
 * the same message.
 */
package app.feedback;

import android.content.Context;
import android.widget.Toast;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Answers the feedback mail request: closes the loading dialog and tells the user the outcome.
 */
public class FeedbackMailCallback implements Callback<ResponseBody> {
    public Context context;
    public LoadingDialog loadingDialog;

    public FeedbackMailCallback(Context context, LoadingDialog loadingDialog) {
        this.context = context;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        loadingDialog.dismiss();
        // isSuccessful is true only for status codes 200 to 299.
        Toast.makeText(context, response.isSuccessful() ? "Feedback sent" : "Feedback could not be sent", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        loadingDialog.dismiss();
        Toast.makeText(context, "Feedback could not be sent", Toast.LENGTH_SHORT).show();
    }
}

package app.homework.remarks;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Web client of the attachment viewer: closes the adapter's loading dialog when the page is in. */
public class ZoomWebClient extends WebViewClient {
    public final HomeworkRemarksAdapter adapter;

    public ZoomWebClient(HomeworkRemarksAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (adapter.loadingDialog != null) {
            adapter.loadingDialog.dismiss();
        }
        super.onPageFinished(view, url);
    }
}

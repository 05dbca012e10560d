package app.homework.remarks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.common.util.MessageUtils;
import app.feedback.LoadingDialog;
import app.homework.util.PermissionHelper;
import app.util.DpUtil;

import com.joanzapata.pdfview.PDFView;
import com.bradenor.marksharks.cbse.g10.R;
import com.bradenor.marksharks.retrofit.HTTPRequestCommunicator;
import com.bradenor.marksharks.retrofit.HTTPRequestGenerator;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import okhttp3.ResponseBody;

public class HomeworkRemarksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Activity activity;
    public List<HomeworkItem> items;
    public int givenTo;
    public int submissionId;
    public WebView webView;
    public String descriptionHtml;
    public int serverPort = 8081;
    public ImageView imageView;
    public RelativeLayout contentLayout;
    public File homeworkFile;
    public String htmlContent;
    public VideoView videoView;
    public String attachmentPath;
    public LoadingDialog loadingDialog;
    public PDFView pdfView;
    public HashMap<String, String> remarkParams = new HashMap<>();

    private class SentViewHolder extends RecyclerView.ViewHolder {
        public TextView attachmentNameView;
        public TextView viewFileButton;
        public WebView sentText;
        public TextView remarksText;
        public CardView attachmentCard;
        public ImageView attachmentTypeIcon;
        public ImageView attachmentIcon;
        public TextView sendStatusView;
        public RelativeLayout sentRoot;
        public WebView descriptionView;
        public LinearLayout previewLayout;
        public LinearLayout downloadButton;
        public TextView viewTextButton;

        public RelativeLayout descriptionLayout;
        public RelativeLayout remarksLayout;
        public TextView titleView;

        public SentViewHolder(View view) {
            super(view);

            this.sentText = this.itemView.findViewById(R.id.sent_text_message);
            this.remarksText = this.itemView.findViewById(R.id.sent_message_remarks);
            this.attachmentIcon = this.itemView.findViewById(R.id.attachmentSent);
            this.titleView = this.itemView.findViewById(R.id.title);
            this.descriptionView = this.itemView.findViewById(R.id.description);
            this.downloadButton = this.itemView.findViewById(R.id.downloadButton);
            this.descriptionLayout = this.itemView.findViewById(R.id.descriptionLay);
            this.remarksLayout = this.itemView.findViewById(R.id.remarksLay);
            this.sendStatusView = this.itemView.findViewById(R.id.sendStatus);
            this.sentRoot = this.itemView.findViewById(R.id.sentRoot);
            this.viewTextButton = this.itemView.findViewById(R.id.viewText);
            this.previewLayout = this.itemView.findViewById(R.id.previewLay);
            this.attachmentCard = this.itemView.findViewById(R.id.attachmentLay);
            this.attachmentNameView = this.itemView.findViewById(R.id.attachmentName);
            this.attachmentTypeIcon = this.itemView.findViewById(R.id.attachmentType);
            this.viewFileButton = this.itemView.findViewById(R.id.viewFile);
        }
    }

    private class ReceivedViewHolder extends RecyclerView.ViewHolder {
        public TextView attachmentNameView;
        public TextView viewFileButton;
        public WebView receivedText;
        public TextView remarksText;
        public ImageView attachmentTypeIcon;
        public TextView sendStatusView;
        public TextView editButton;
        public ImageView attachmentIcon;

        public CardView attachmentCard;

        public ReceivedViewHolder(View view) {
            super(view);

            this.receivedText = this.itemView.findViewById(R.id.text_message_received);
            this.remarksText = this.itemView.findViewById(R.id.received_message_remarks);
            this.attachmentIcon = this.itemView.findViewById(R.id.attachmentReceived);
            this.sendStatusView = this.itemView.findViewById(R.id.sendStatusReceived);
            this.editButton = this.itemView.findViewById(R.id.editReceived);
            this.attachmentCard = this.itemView.findViewById(R.id.receivedAttachmentLay);
            this.attachmentTypeIcon = this.itemView.findViewById(R.id.attachmentTypeReceived);
            this.viewFileButton = this.itemView.findViewById(R.id.viewReceivedFile);
            this.attachmentNameView = this.itemView.findViewById(R.id.receivedAttachmentName);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        } else if (this.items.get(position - 1).remarkType == 0) {
            return 1;
        } else {
            return 2;
        }
    }

    public final void showPdf(File file) {
        try {
            contentLayout.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            pdfView.setVisibility(View.VISIBLE);
            PDFView.Configurator configurator = pdfView.fromFile(file);
            configurator.f = true;
            configurator.load();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showAttachment(String path) {
        String fileExtension = path.substring(path.lastIndexOf("."));
        if (!fileExtension.equalsIgnoreCase(".png") &&
                !fileExtension.equalsIgnoreCase(".jpeg") &&
                !fileExtension.equalsIgnoreCase(".jpg") &&
                !fileExtension.equalsIgnoreCase(".gif")) {
            if (!fileExtension.equalsIgnoreCase(".txt") &&
                    !fileExtension.equalsIgnoreCase(".text")) {
                if (!fileExtension.equalsIgnoreCase(".htm") &&
                        !fileExtension.equalsIgnoreCase(".html")) {
                    if (fileExtension.equalsIgnoreCase(".mp4")) {
                        contentLayout.setVisibility(View.VISIBLE);
                        imageView.setVisibility(View.GONE);
                        webView.setVisibility(View.GONE);
                        pdfView.setVisibility(View.GONE);
                        videoView.setVisibility(View.VISIBLE);
                        if (DpUtil.canPlayVideo()) {
                            final ProgressDialog mp = new ProgressDialog(activity);
                            mp.setMessage("Loading...");
                            mp.setCancelable(false);
                            mp.show();
                            videoView.setVideoPath(path);
                            MediaController m = new MediaController(activity);
                            m.setAnchorView(videoView);
                            videoView.setMediaController(m);
                            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public final void onPrepared(MediaPlayer it) {
                                    mp.dismiss();
                                }
                            });
                            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                @Override
                                public final boolean onError(MediaPlayer it, int what, int extra) {
                                    mp.dismiss();
                                    return false;
                                }
                            });
                            videoView.start();

                        } else {
                            MessageUtils.showMessage(activity, activity.getString(R.string.ERR049), Toast.LENGTH_LONG, true);

                        }

                    }
                    else if (fileExtension.equalsIgnoreCase(".pdf")) {
                        if (PermissionHelper.checkStoragePermission(activity)) {
                            try {

                                final ProgressDialog mp = new ProgressDialog(activity);
                                mp.setMessage("Loading...");
                                mp.setCancelable(false);
                                mp.show();

                                HTTPRequestGenerator
                                        .getInstance()
                                        .create(HTTPRequestCommunicator.class)
                                        .downloadFileWithDynamicUrlSync(path)
                                        .enqueue(new PdfDownloadCallback(this, activity, mp));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

				} else {
                    contentLayout.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.GONE);
                    pdfView.setVisibility(View.GONE);
                    WebSettings webSettings = webView.getSettings();
                    webSettings.setJavaScriptEnabled(true);
                    webView.loadUrl(path);
                    webView.setWebViewClient((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? new ZoomWebClient(this) : new ToolbarHidingWebClient());
                }
            } else {
                contentLayout.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.GONE);
                pdfView.setVisibility(View.GONE);
                loadingDialog = new LoadingDialog(activity, "Loading...");
                loadingDialog.setCancelable(false);
                if (loadingDialog != null) {
                    loadingDialog.show();
                }
                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setDomStorageEnabled(true);

                webSettings.getAllowContentAccess();
                webSettings.getAllowUniversalAccessFromFileURLs();

                webView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + path);
                webView.setWebViewClient(new ToolbarHidingWebClient());


            }
        } else {
            imageView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            pdfView.setVisibility(View.GONE);
            Picasso.get().load(path).into(imageView);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            SentViewHolder descriptionHolder = (SentViewHolder) holder;
            descriptionHolder.sentRoot.setVisibility(View.VISIBLE);
            descriptionHolder.descriptionLayout.setVisibility(View.VISIBLE);
            descriptionHolder.remarksLayout.setVisibility(View.GONE);
            descriptionHolder.titleView.setText(Html.fromHtml(this.descriptionHtml));
            this.loadHtmlIntoView(this.htmlContent, descriptionHolder.descriptionView);

            if (this.attachmentPath.equals("")) {
                descriptionHolder.previewLayout.setVisibility(View.GONE);
            }
            else {
                descriptionHolder.previewLayout.setVisibility(View.VISIBLE);
                descriptionHolder.downloadButton.setOnClickListener(view -> {
                    int slashIndex = this.attachmentPath.lastIndexOf('/');
                    String fileName = this.attachmentPath.substring(slashIndex + 1);

                    FileHelper.downloadFile(this.activity, this.attachmentPath, fileName, 1);
                });
                descriptionHolder.viewTextButton.setOnClickListener(view -> this.showAttachment(this.attachmentPath));
            }
        } else {
            HomeworkItem item = this.items.get(position - 1);
            int viewType = holder.getItemViewType();
            switch (viewType) {
                case 1:
                    SentViewHolder sentHolder = (SentViewHolder) holder;

                    if (item.remarkedBy == 1) {
                        sentHolder.sentRoot.setVisibility(View.VISIBLE);
                        sentHolder.sendStatusView.setVisibility(View.INVISIBLE);
                        this.loadHtmlIntoView(item.studentRemarks, sentHolder.sentText);

                        sentHolder.remarksText.setText("Student remarks");
                        if (item.studentFilePath.equals("")) {
                            sentHolder.attachmentCard.setVisibility(View.GONE);
                        } else {
                            String filePath = item.studentFilePath;
                            String fileName = filePath.substring(filePath.lastIndexOf('/') + 1);

                            sentHolder.attachmentNameView.setText(fileName);
                            sentHolder.attachmentCard.setVisibility(View.VISIBLE);

                            FileHelper.setFileTypeIcon(sentHolder.attachmentTypeIcon, fileName);

                            sentHolder.attachmentIcon.setOnClickListener(view -> FileHelper.downloadFile(this.activity, filePath, fileName, 0));

                            sentHolder.viewFileButton.setOnClickListener(view -> {
                                this.showAttachment(item.studentFilePath);
                            });
                        }

                        sentHolder.descriptionLayout.setVisibility(View.GONE);
                        sentHolder.remarksLayout.setVisibility(View.VISIBLE);
                    } else {
                        sentHolder.sentRoot.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    ReceivedViewHolder receivedHolder = (ReceivedViewHolder) holder;
                    this.loadHtmlIntoView(item.teacherRemarks, receivedHolder.receivedText);

                    receivedHolder.remarksText.setText("Teacher remarks");
                    if (item.remarkedBy == 2) {
                        receivedHolder.sendStatusView.setVisibility(View.VISIBLE);
                        receivedHolder.editButton.setVisibility(View.VISIBLE);

                        receivedHolder.sendStatusView.setOnClickListener(view -> {
                            this.remarkParams.put("remarkId", "" + item.remarkId);
                            this.remarkParams.put("homeworkFileId", "" + item.homeworkFileId);
                            this.remarkParams.put("filepath", "" + item.teacherFilePath);

                            this.remarkParams.put("given_to", "" + this.givenTo);
                            this.remarkParams.put("homework_id", "" + item.homeworkId);
                            this.remarkParams.put("remarks", "" + Html.fromHtml(item.teacherRemarks));

                            this.remarkParams.put("submission_id", "" + this.submissionId);
                            this.remarkParams.put("status", "1");

                            new RemarksPostTask(this.activity, this.remarkParams, 114).execute();
                        });

                        receivedHolder.editButton.setOnClickListener(view -> {
                            String message = "Please go to web app to edit homework ";

                            MessageUtils.showMessage(this.activity, message, Toast.LENGTH_LONG, true);
                        });
                    } else {
                        receivedHolder.sendStatusView.setVisibility(View.GONE);
                        receivedHolder.editButton.setVisibility(View.GONE);
                    }

                    if (item.teacherFilePath.equals("")) {
                        receivedHolder.attachmentCard.setVisibility(View.GONE);
                    } else {
                        receivedHolder.attachmentCard.setVisibility(View.VISIBLE);

                        String remarkFile = item.teacherFilePath;
                        String fileName = remarkFile.substring(remarkFile.lastIndexOf('/') + 1);

                        FileHelper.setFileTypeIcon(receivedHolder.attachmentTypeIcon, fileName);

                        receivedHolder.attachmentNameView.setText(fileName);

                        receivedHolder.attachmentIcon.setOnClickListener(view -> FileHelper.downloadFile(this.activity, remarkFile, fileName, 0));

                        receivedHolder.viewFileButton.setOnClickListener(view -> {
                            this.showAttachment(item.teacherFilePath);
                        });
                    }
                    break;
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        if (viewType == 2) {
            View receivedView = LayoutInflater.from(context).inflate(R.layout.homework_remarks_received_item, parent, false);
            return new ReceivedViewHolder(receivedView);
        }

        View sentView = LayoutInflater.from(context).inflate(R.layout.homework_remarks_sent_item, parent, false);
        return new SentViewHolder(sentView);
    }

    @Override
    public int getItemCount() {
        int count = 1;
        if (this.items.size() > 0) {
            count = this.items.size() + 1;
        }

        return count;
    }

    public void savePdfResponse(Context context, ResponseBody body) {

        try {

            String filename;
            filename = context.getExternalFilesDir(null).toString() + "/msdata/";
            this.homeworkFile = new File(filename);
            this.homeworkFile.mkdirs();

            this.homeworkFile = new File(this.homeworkFile + "/_hw.pdf");
            this.homeworkFile.createNewFile();

            byte[] fileReader = new byte[4096];

            try (InputStream inputStream = body.byteStream();
                 FileOutputStream outputStream = new FileOutputStream(this.homeworkFile)) {
                while (true) {
                    int read = inputStream.read(fileReader);
                    if (read == -1) {
                        outputStream.flush();
                        outputStream.close();
                        return;
                    }

                    outputStream.write(fileReader, 0, read);
                }
            }

        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    public final void loadHtmlIntoView(String value, WebView view) {
        int randomNumber = (new Random()).nextInt(10000);

        String fileName = "index_homework_" + randomNumber;
        String html = Html.fromHtml(value).toString()
                .replaceAll("\u0000", "")
                .replaceAll("\ufffd", "")
                .replaceAll("<p>", "")
                .replaceAll("</p>", "")
                .replaceAll("&nbsp;", "")
                .replaceAll("<table", "<table border=\"1\"");
        FileHelper.saveHtmlFile(this.activity, html, this.serverPort, fileName);

        view.setOnLongClickListener(ConsumeLongClick.INSTANCE);
        view.setLongClickable(false);
        view.setHapticFeedbackEnabled(false);

        WebSettings webSettings1 = view.getSettings();
        webSettings1.setDomStorageEnabled(true);
        webSettings1.setAppCacheEnabled(true);
        webSettings1.setLoadsImagesAutomatically(true);
        webSettings1.setPluginState(WebSettings.PluginState.ON);
        webSettings1.setLoadWithOverviewMode(true);
        webSettings1.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings1.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings1.setCacheMode(WebSettings.LOAD_DEFAULT);

        webSettings1.setSupportZoom(true);
        webSettings1.setBuiltInZoomControls(true);
        webSettings1.setDisplayZoomControls(false);
        webSettings1.setAllowFileAccess(true);
        webSettings1.setJavaScriptEnabled(true);
        webSettings1.setDefaultTextEncodingName("UTF-8");

        view.setFocusable(false);
        view.setFocusableInTouchMode(false);
        view.setHorizontalScrollBarEnabled(false);
        view.setWebChromeClient(new WebChromeClient());
        view.setPadding(0, 0, 0, 0);
        view.requestFocus();
        webSettings1.setUseWideViewPort(false);
        String url = "http://127.0.0.1:" + this.serverPort + '/' + fileName + ".html";

        view.loadUrl(url);

    }

    private class ToolbarHidingWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            view.loadUrl("javascript:(function() { " +
                    "document.querySelector('[role=\"toolbar\"]').remove();" +
                    "})()");

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            view.loadUrl("javascript:(function() { " +
                    "document.querySelector('[role=\"toolbar\"]').remove();})()");
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            super.onPageFinished(view, url);
        }
    }

    public HomeworkRemarksAdapter(Activity activity, int givenTo, int submissionId, List<HomeworkItem> items, ImageView imageView, int serverPort, WebView webView, RelativeLayout remarksWebLayout, TextView backButton, String description, String value, String attachmentFile, String filePath, int taskId, VideoView videoView, PDFView pdfView) {
        super();
        this.activity = activity;
        this.items = items;
        this.webView = webView;
        this.contentLayout = remarksWebLayout;
        this.attachmentPath = attachmentFile;
        this.descriptionHtml = description;
        this.htmlContent = value;
        this.givenTo = givenTo;
        this.submissionId = submissionId;
        this.imageView = imageView;
        this.serverPort = serverPort;
        this.videoView = videoView;
        this.pdfView = pdfView;
            backButton.setOnClickListener(view -> {
                webView.clearHistory();
                webView.clearCache(true);
                remarksWebLayout.setVisibility(View.GONE);
                if (videoView.isPlaying()) {
                    videoView.stopPlayback();
                }
            });

            ProgressDialog progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Please wait loading homework");
            progressDialog.setCancelable(false);
            progressDialog.show();

            try {
                Handler h = new Handler();
                // The Runnable will be executed after the given delay time
                h.postDelayed(new DelayedDismiss(this, progressDialog), 4000L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
}

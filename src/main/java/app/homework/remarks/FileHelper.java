package app.homework.remarks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.ImageView;

import com.bradenor.marksharks.cbse.g10.R;
import com.bradenor.marksharks.retrofit.HTTPRequestCommunicator;
import com.bradenor.marksharks.retrofit.HTTPRequestGenerator;

import fi.iki.elonen.SimpleWebServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/** Subject names, attachment icons, downloads and the local web server of the homework pages. */
public class FileHelper {

    /** Subject ids of the school server: 1, 3, 5 and 7 are the maths set. */
    public static final String[] SUBJECTS = {"Select subject", "Mathematics", "Science",
            "Mathematics (Hindi)", "Science (Hindi)", "Mathematics (Marathi)", "Science (Marathi)",
            "Mathematics (Gujarati)", "Science (Gujarati)"};

    public static SimpleWebServer webServer;
    public static File webRoot;

    public static String getSubjectName(int subjectId) {
        return subjectId > 0 && subjectId < SUBJECTS.length ? SUBJECTS[subjectId] : "";
    }

    /** The placeholder "Select subject" and unknown names give 0. */
    public static int getSubjectId(String subjectName) {
        for (int i = 1; i < SUBJECTS.length; i++) {
            if (SUBJECTS[i].equals(subjectName)) {
                return i;
            }
        }
        return 0;
    }

    public static void setFileTypeIcon(ImageView imageView, String fileName) {
        String type = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
        int icon = R.drawable.ic_file_other;
        if (type.equals("pdf")) {
            icon = R.drawable.ic_file_pdf;
        } else if (type.matches("png|jpe?g|gif")) {
            icon = R.drawable.ic_file_image;
        } else if (type.matches("txt|text")) {
            icon = R.drawable.ic_file_text;
        } else if (type.matches("html?")) {
            icon = R.drawable.ic_file_html;
        } else if (type.equals("mp4")) {
            icon = R.drawable.ic_file_video;
        }
        imageView.setImageResource(icon);
    }

    /** Homework (mode 1) and remark (mode 0) attachments are saved alike, in the download folder. */
    public static void downloadFile(Activity activity, String url, String fileName, int mode) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage("Please wait downloading");
        dialog.setCancelable(false);
        dialog.show();
        HTTPRequestGenerator.getInstance().create(HTTPRequestCommunicator.class)
                .downloadFileWithDynamicUrlSync(url)
                .enqueue(new DownloadCallback(new DownloadHandler(activity, fileName), activity, dialog));
    }

    /**
     * Writes <filesDir>/www/<fileName>.html and serves that folder on 127.0.0.1:port. The server starts
     * once; another port or files folder (a fresh app in tests) restarts it.
     */
    public static synchronized void saveHtmlFile(Activity activity, String html, int port, String fileName) {
        File root = new File(activity.getFilesDir(), "www");
        root.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(root, fileName + ".html"))) {
            out.write(html.getBytes(StandardCharsets.UTF_8));
            if (webServer != null && (!root.equals(webRoot) || webServer.getListeningPort() != port)) {
                webServer.stop();
                webServer = null;
            }
            if (webServer == null) {
                webRoot = root;
                webServer = new SimpleWebServer("127.0.0.1", port, root, true);
                webServer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

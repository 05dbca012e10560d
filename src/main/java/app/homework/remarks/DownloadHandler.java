/*
 * Copies a response body into a file named fileName in the app's external downloads folder. The
 * file is recorded in downloadTarget only once the copy finishes. A centered toast then shows the
 * saved path or a failure message.
 */
package app.homework.remarks;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import app.common.util.MessageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

/** Saves a downloaded attachment in the app's download folder and tells the user where it is. */
public class DownloadHandler {
    public final Context context;
    public final String fileName;
    public File downloadTarget;

    public DownloadHandler(Context context, String fileName) {
        this.context = context;
        this.fileName = fileName;
    }

    /**
     * Uses the context argument, not the field, to find the folder.
     */
    public void saveResponse(Context context, ResponseBody body) {
        File target = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
        target.getParentFile().mkdirs();
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[4096];
            // Copies 4096-byte chunks until read returns -1 at the end of the stream.
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
            // Set only after the whole body is written. On an exception it keeps its earlier
            // value, which is null if it was never set.
            downloadTarget = target;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onDownloadSaved(File target) {
        // A null target gives the failure message.
        MessageUtils.showMessage(context, target == null ? "Download failed" : "File saved to " + target.getPath(), Toast.LENGTH_LONG, true);
    }
}

/*
 * Turns a document-picker Uri into a display name and a readable filesystem path. getFileName asks
 * the content resolver for the display name, and getPath copies content Uris into the cache folder
 * under that name.
 */
package app.homework.remarks;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Name and local path of a file the document picker returned. */
public class UriHelper {

    public static String getFileName(Context context, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // Falls back to the Uri's last path segment when the cursor is null or empty or has no
            // display-name column. Try-with-resources closes the cursor.
            try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int column = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (column >= 0) {
                        return cursor.getString(column);
                    }
                }
            }
        }
        return uri.getLastPathSegment();
    }

    /** A file URI gives its path; a content URI is copied into the cache folder first. */
    public static String getPath(Context context, Uri uri) {
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Taking getName of the display name drops any directory parts, so the copy stays directly
        // in the cache folder. Picking another file with the same name overwrites the earlier
        // copy.
        File copy = new File(context.getCacheDir(), new File(getFileName(context, uri)).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            // A failed copy is only printed, and the cache path below is returned either way.
            e.printStackTrace();
        }
        return copy.getPath();
    }
}

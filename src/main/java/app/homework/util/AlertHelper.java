/*
 * Shows a titled message dialog on an activity with a single OK button; its null listener means
 * the button only closes the dialog.
 */
package app.homework.util;

import android.app.Activity;
import android.app.AlertDialog;

public final class AlertHelper {
    private AlertHelper() {
    }

    public static void showAlert(Activity activity, String message, String title) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}

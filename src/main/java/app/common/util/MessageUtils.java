package app.common.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public final class MessageUtils {
    private MessageUtils() {
    }

    /** Shows the message as a toast of the given duration, in the middle of the screen if asked. */
    public static void showMessage(Context context, String message, int duration, boolean centered) {
        Toast toast = Toast.makeText(context, message, duration);
        if (centered) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }
}

package app.util;

import android.util.Log;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import retrofit2.Response;

/**
 * Log lines of the app, and the libGDX configuration of content screens.
 */
public final class AppLogger {
    private static final String TAG = "AppLogger";

    private AppLogger() {
    }

    public static void logResponse(Response<?> response, StringBuilder builder, String text) {
        Log.w(TAG, builder.append(' ').append(response.code()).append(text).toString());
    }

    /** Adds the content screen's inflated libGDX layout to its view and gives the engine's settings. */
    public static AndroidApplicationConfiguration createConfiguration(FrameLayout view, RelativeLayout root) {
        view.addView(root);
        return new AndroidApplicationConfiguration();
    }
}

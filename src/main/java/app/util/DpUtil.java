package app.util;

import android.app.ActivityThread;
import android.content.Context;
import android.content.res.Resources;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Screen sizes and device checks.
 */
public final class DpUtil {
    /** Set from bool/isTablet by the screens that lay out for tablets. */
    public static boolean isTablet = false;

    private DpUtil() {
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** A size given for a medium-density screen, on this screen. */
    public static int scaleSize(int size) {
        return dpToPx(size);
    }

    /** Whether the device has a decoder for the mp4 (H.264) videos that homework carries. */
    public static boolean canPlayVideo() {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 640, 360);
        return new MediaCodecList(MediaCodecList.ALL_CODECS).findDecoderForFormat(format) != null;
    }

    public static boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) ActivityThread.currentApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}

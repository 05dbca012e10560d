package com.bradenor.marksharks.util;

public final class MSConstants {
    /** Key of the feedback mail service's account; the service checks it. */
    public static final String MAIL_API_KEY = "school-feedback";

    /** True while a libGDX content screen is shown. */
    public static boolean gdxScreenActive = false;

    private MSConstants() {
    }

    /** Two-digit lesson number, as lesson labels show it: 3 gives "03". */
    public static String formatLessonNumber(int lessonNumber) {
        return String.format(java.util.Locale.US, "%02d", lessonNumber);
    }
}

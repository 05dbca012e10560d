/*
 * Reads and writes one private SharedPreferences file, "ms_prefs", and every getter falls back to
 * a default when its key is absent. The profile is spread over five keys that are written together
 * in one apply and read back into a new UserProfile. getUserId and getUserEmail therefore rebuild
 * the whole profile. Class and subject details are kept as JSON text whose default is the empty
 * array "[]".
 */
package com.bradenor.marksharks.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and the signed-in user's profile, kept in SharedPreferences.
 */
public class Prefs {
    public final SharedPreferences preferences;

    /**
     * Using the application context means the stored preferences object does not hold the activity
     * or service that created this Prefs.
     */
    private Prefs(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("ms_prefs", Context.MODE_PRIVATE);
    }

    public static Prefs getInstance(Context context) {
        // Each call builds a new Prefs, but SharedPreferences returns the same shared object for a
        // given name, so all instances see the same values.
        return new Prefs(context);
    }

    public String getCountry() {
        return preferences.getString("country", "");
    }

    public UserProfile getUserProfile() {
        // With no stored profile, this gives id 0 and empty strings.
        return new UserProfile(preferences.getInt("user_id", 0), preferences.getString("first_name", ""),
                preferences.getString("last_name", ""), preferences.getString("email", ""),
                preferences.getString("phone", ""));
    }

    public void setUserProfile(UserProfile profile) {
        // apply updates the in-memory values at once and writes to disk later, so a getUserProfile
        // right after already sees the new profile.
        preferences.edit().putInt("user_id", profile.getId()).putString("first_name", profile.getFirstName())
                .putString("last_name", profile.getLastName()).putString("email", profile.getEmail())
                .putString("phone", profile.getPhoneNumber()).apply();
    }

    public int getUserId() {
        return getUserProfile().getId();
    }

    public String getUserEmail() {
        return getUserProfile().getEmail();
    }

    /** The lesson number shown for a lesson id; a lesson without its own number shows its id. */
    public String getLessonNumber(int lessonId) {
        // Keys are "lesson_number_" followed by the id, for example "lesson_number_111".
        return preferences.getString("lesson_number_" + lessonId, "" + lessonId);
    }

    public String getClassDetails() {
        // The "[]" default lets callers parse an unset value as an empty JSON array.
        return preferences.getString("class_details", "[]");
    }

    public void setClassDetails(String classDetails) {
        preferences.edit().putString("class_details", classDetails).apply();
    }

    public String getSubjectDetails() {
        return preferences.getString("subject_details", "[]");
    }

    public void setSubjectDetails(String subjectDetails) {
        preferences.edit().putString("subject_details", subjectDetails).apply();
    }

    public void setSchoolId(int schoolId) {
        preferences.edit().putInt("school_id", schoolId).apply();
    }
}

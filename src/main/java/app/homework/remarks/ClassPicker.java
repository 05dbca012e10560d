/*
 * Builds chains of list dialogs from the user's class and subject JSON. Each label array is filled
 * in step with a parallel list of ids or objects, and showChoice hands the picked index back
 * through Choice so the next step can look up the same entry. Each chain ends by opening
 * AttendanceActivity with string extras, or by firing a view intent that carries a JSON payload
 * for the companion app. joinClass and showSubjects print parse errors and open nothing, and
 * findClass throws when the grade is absent.
 */
package app.homework.remarks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.bradenor.marksharks.myschool.AttendanceActivity;
import com.bradenor.marksharks.preference.Prefs;
import com.bradenor.marksharks.preference.UserProfile;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The dashboard's choices: which live class to join, and whose attendance to see.
 */
public class ClassPicker {
    public final Activity activity;

    public ClassPicker(Activity activity) {
        this.activity = activity;
    }

    /** Lists the running classes; picking one opens it in the companion app, as for a teacher. */
    public void showLiveClasses(final ArrayList<LiveClass> liveClasses, final HashMap<String, String> userDetails) {
        // Labels line up with liveClasses by index, so the picked position selects the matching
        // class.
        String[] labels = new String[liveClasses.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = liveClasses.get(i).subject.name + " - " + liveClasses.get(i).message;
        }
        showChoice("Live classes", labels, which -> joinClass(liveClasses.get(which), userDetails));
    }

    public final void joinClass(LiveClass liveClass, HashMap<String, String> userDetails) {
        try {
            // The grade is always 10, and only the first section is used. If the user has no class
            // with class_id 10, findClass throws and the catch below opens nothing.
            JSONObject gradeClass = findClass(userDetails.get("USER_CLASSDETAILS"), 10);
            JSONObject section = gradeClass.getJSONArray("class_sections").getJSONObject(0);
            UserProfile profile = Prefs.getInstance(activity).getUserProfile();
            JSONObject payload = new JSONObject();
            // On a fresh object each accumulate adds one new key, so it acts like put.
            payload.accumulate("from", "EduLearnApp");
            payload.accumulate("user_typename", userDetails.get("USER_TYPENAME"));
            // A missing or non-numeric school id throws NumberFormatException, which the catch
            // below handles.
            payload.accumulate("school_id", Integer.parseInt(userDetails.get("USER_SCHOOLID")));
            payload.accumulate("school_name", userDetails.get("USER_SCHOOLNAME"));
            payload.accumulate("class_id", gradeClass.optInt("class_id"));
            payload.accumulate("class_name", gradeClass.optString("class_name"));
            payload.accumulate("section_id", section.optInt("section_id"));
            payload.accumulate("section_name", section.optString("section_name"));
            payload.accumulate("subject_id", liveClass.subjectId);
            payload.accumulate("subject_name", liveClass.subject.name);
            payload.accumulate("user_id", profile.getId());
            payload.accumulate("user_name", profile.getFirstName() + " " + profile.getLastName());
            payload.accumulate("zoom_id", liveClass.meetingId);
            payload.accumulate("zoom_pass", liveClass.meetingPassword);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The companion app takes the class through its deep link; without it, its store page.
            try {
                // This throws NameNotFoundException when the app is not installed, which selects
                // the store link instead.
                activity.getPackageManager().getPackageInfo("com.bradenor.marksharksplus", 0);
                // Uri.encode percent-escapes the JSON, so its braces and quotes survive as one
                // query value.
                intent.setData(Uri.parse("eduapp://www.edulearn.example/edulearnlive?data=" + Uri.encode(payload.toString())));
                intent.setPackage("com.bradenor.marksharksplus");
            } catch (PackageManager.NameNotFoundException e) {
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.bradenor.marksharksplus&hl=en&referrer=" + Uri.encode(payload.toString())));
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A teacher picks one of the class-sections, then one of that class's subjects, and sees the
     * attendance of the whole section. The purpose 2 is attendance, the only one there is.
     */
    public void showClassSelection(int purpose, String classDetailsJson, final HashMap<String, String> userDetails) throws Exception {
        JSONArray classes = new JSONArray(classDetailsJson);
        final ArrayList<JSONObject> choices = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        for (int i = 0; i < classes.length(); i++) {
            JSONObject gradeClass = classes.getJSONObject(i);
            JSONArray sections = gradeClass.getJSONArray("class_sections");
            for (int j = 0; j < sections.length(); j++) {
                // The section is copied from its text, so adding class_id leaves the parsed array
                // untouched.
                JSONObject choice = new JSONObject(sections.getJSONObject(j).toString());
                choice.put("class_id", gradeClass.optInt("class_id"));
                choices.add(choice);
                // Example: for classes named 9 (sections A and B) and 10 (section A), the labels
                // are 9 - A, 9 - B and 10 - A. Picking index 2 gives choices.get(2), whose
                // class_id is that of class 10.
                labels.add(gradeClass.optString("class_name") + " - " + choice.optString("section_name"));
            }
        }
        showChoice("Select class", labels.toArray(new String[0]), which -> {
            JSONObject choice = choices.get(which);
            showSubjects(userDetails.get("USER_SUBJECTDETAILS"), choice.optInt("class_id"), subjectId ->
                    openAttendance(userDetails.get("USER_SCHOOLID"), choice.optInt("class_id"),
                            choice.optInt("section_id"), subjectId, 0));
        });
    }

    /** A student picks a subject and sees their own attendance in grade 10, first section. */
    public void showStudentAttendance(final HashMap<String, String> userDetails) throws Exception {
        final JSONObject section = findClass(userDetails.get("USER_CLASSDETAILS"), 10)
                .getJSONArray("class_sections").getJSONObject(0);
        final int userId = Prefs.getInstance(activity).getUserId();
        // A classId of 0 turns off the class filter, so every subject in the stored details is
        // listed.
        showSubjects(Prefs.getInstance(activity).getSubjectDetails(), 0, subjectId ->
                openAttendance(userDetails.get("USER_SCHOOLID"), 10, section.optInt("section_id"), subjectId, userId));
    }

    /** Lists the subjects, those of one class unless classId is 0, and hands on the picked id. */
    public final void showSubjects(String subjectDetailsJson, int classId, final Choice onSubject) {
        try {
            JSONArray subjects = new JSONArray(subjectDetailsJson);
            final ArrayList<Integer> ids = new ArrayList<>();
            ArrayList<String> labels = new ArrayList<>();
            for (int i = 0; i < subjects.length(); i++) {
                JSONObject subject = subjects.getJSONObject(i);
                // subjects_classid is compared as text, so class 10 matches only the exact string
                // "10".
                if (classId == 0 || subject.optString("subjects_classid").equals("" + classId)) {
                    ids.add(subject.optInt("subject_id"));
                    labels.add(subject.optString("subject_name"));
                }
            }
            // With no matching subjects the dialog still opens, with nothing to pick.
            showChoice("Select subject", labels.toArray(new String[0]), which -> onSubject.picked(ids.get(which)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every id goes in as a string extra, so classId 10 becomes "10".
     */
    public final void openAttendance(String schoolId, int classId, int sectionId, int subjectId, int studentUserId) {
        Intent intent = new Intent(activity, AttendanceActivity.class);
        intent.putExtra("school_id", schoolId);
        intent.putExtra("class_id", "" + classId);
        intent.putExtra("section_id", "" + sectionId);
        intent.putExtra("subject_id", "" + subjectId);
        intent.putExtra("studentUserId", "" + studentUserId);
        activity.startActivity(intent);
    }

    public static JSONObject findClass(String classDetailsJson, int classId) throws Exception {
        JSONArray classes = new JSONArray(classDetailsJson);
        for (int i = 0; i < classes.length(); i++) {
            // optInt gives 0 for a missing class_id, so such entries never match a positive grade.
            // The first match wins.
            if (classes.getJSONObject(i).optInt("class_id") == classId) {
                return classes.getJSONObject(i);
            }
        }
        // Callers either catch this or let it reach their own caller.
        throw new IllegalStateException("not registered with grade " + classId);
    }

    public final void showChoice(String title, String[] labels, final Choice choice) {
        new AlertDialog.Builder(activity).setTitle(title)
                .setItems(labels, (DialogInterface dialog, int which) -> choice.picked(which)).show();
    }

    /**
     * Receives the index of the picked row, or, when called from showSubjects, the picked subject
     * id.
     */
    public interface Choice {
        void picked(int which);
    }
}

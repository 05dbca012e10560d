/*
 * Loads a content screen by reflection from its name and places it in the screen container, with a
 * feedback button. The feedback button parses the digits out of the same name to build a
 * FeedbackDialog, looking up the lesson title in the content database.
 */
package com.bradenor.marksharks.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import app.db.helper.ContentDbHelper;
import app.feedback.FeedbackDialog;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.bradenor.marksharks.cbse.g10.R;

/**
 * Hosts the content screen named by the "SCREEN" extra, e.g. g10.s01.l11.t02.sc06 (grade 10,
 * subject 1, lesson 11, topic 2, screen 6): its package's ViewGenerator.getView(this) where there
 * is one, else its CustomView(this).
 */
public class ScreenBrowseActivity extends AndroidApplication {
    public String screenName;
    public View contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_browse);
        screenName = getIntent().getStringExtra("SCREEN");
        contentView = loadScreen("com.bradenor.marksharks.interaction." + screenName);
        ((FrameLayout) findViewById(R.id.screenContainer)).addView(contentView);
        findViewById(R.id.feedbackButton).setOnClickListener(v -> openFeedback());
    }

    private View loadScreen(String pkg) {
        try {
            Class<?> generator;
            try {
                generator = Class.forName(pkg + ".ViewGenerator");
            } catch (ClassNotFoundException e) {
                // Reached only when ViewGenerator is missing; the CustomView class must have a
                // public constructor that takes this activity.
                return (View) Class.forName(pkg + ".CustomView").getConstructor(ScreenBrowseActivity.class).newInstance(this);
            }
            Object instance = generator.getConstructor().newInstance();
            return (View) generator.getMethod("getView", ScreenBrowseActivity.class).invoke(instance, this);
        } catch (ReflectiveOperationException e) {
            // Any reflective failure, including a missing CustomView or an exception thrown inside
            // getView, is wrapped so the activity fails with the package name.
            throw new IllegalArgumentException("No content screen " + pkg, e);
        }
    }

    /** Called by engine screens before initializeForView. */
    public void onPrepareGdxScreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void openFeedback() {
        String[] parts = screenName.split("\\.");
        int[] n = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // Non-digits are stripped from each part, so g10.s01.l11.t02.sc06 gives 10, 1, 11, 2,
            // 6. A name with fewer than five parts, or a part with no digits, throws.
            n[i] = Integer.parseInt(parts[i].replaceAll("\\D", ""));
        }
        // Passes the screen number less one, so sc06 becomes 5.
        new FeedbackDialog(this, lessonName(n[0], n[1], n[2]), n[2], n[3], n[4] - 1, contentView, n[1], "content", 1, "content screen");
    }

    private String lessonName(int grade, int subject, int lesson) {
        ContentDbHelper helper = new ContentDbHelper(this);
        try (Cursor c = helper.getReadableDatabase().rawQuery(
                "SELECT title FROM lesson WHERE grade = ? AND subject_id = ? AND lesson_num = ?",
                new String[]{"" + grade, "" + subject, "" + lesson})) {
            return c.moveToFirst() ? c.getString(0) : "Lesson " + lesson;
        } finally {
            // Try-with-resources closes the cursor first, and then the helper closes here whether
            // the query succeeded or threw.
            helper.close();
        }
    }
}

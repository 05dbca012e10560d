/*
 * Robolectric tests that open ScreenBrowseActivity with a SCREEN extra and inspect what it puts
 * into screenContainer. Eight practice-question screens must each show their numbered question
 * text. An engine screen must host one view tagged with its TransferOfHeat app and sized to the
 * container. The feedback dialog's lesson details must take the lesson title from the content
 * database when a row exists and fall back to the lesson number otherwise.
 */
package com.bradenor.marksharks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import app.db.helper.ContentDbHelper;

import com.bradenor.marksharks.cbse.g10.R;
import com.bradenor.marksharks.interaction.g07.s02.l04.t04.sc12.CustomView;
import com.bradenor.marksharks.interaction.g07.s02.l04.t04.sc12.TransferOfHeat;
import com.bradenor.marksharks.interaction.g10.s01.l11.t01.sc03.CustomViewActivityL11;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreenBrowseActivityTest {

    /**
     * setup() runs create, start, resume and makes the activity visible, so its views are laid out
     * before the asserts.
     */
    private static ScreenBrowseActivity open(String screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScreenBrowseActivity.class)
                .putExtra("SCREEN", screen);
        return Robolectric.buildActivity(ScreenBrowseActivity.class, intent).setup().get();
    }

    @Test
    public void eachGeneratorScreenShowsItsQuestion() {
        // texts[n - 6] is the string for screen n; screen 9's string is the one without the g10_
        // prefix.
        int[] texts = {R.string.g10_prac_ques_t2screen6, R.string.g10_prac_ques_t2screen7,
                R.string.g10_prac_ques_t2screen8, R.string.prac_ques_t2screen9, R.string.g10_prac_ques_t2screen10,
                R.string.g10_prac_ques_t2screen11, R.string.g10_prac_ques_t2screen12, R.string.g10_prac_ques_t2screen13};
        for (int n = 6; n <= 13; n++) {
            // %02d pads the screen number, so 6 gives "g10.s01.l11.t02.sc06".
            ScreenBrowseActivity activity = open(String.format("g10.s01.l11.t02.sc%02d", n));
            ViewGroup shown = activity.findViewById(R.id.screenContainer);
            assertTrue(shown.getChildAt(0) instanceof CustomViewActivityL11);
            // The question is the first child of the generator view.
            TextView question = (TextView) ((ViewGroup) shown.getChildAt(0)).getChildAt(0);
            // The text is 200 + n, a period and the question, so screen 6 starts with "206. ".
            assertEquals((200 + n) + ". " + activity.getString(texts[n - 6]), question.getText().toString());
        }
    }

    @Test
    public void engineScreenHoldsTheEngineView() {
        ScreenBrowseActivity activity = open("g07.s02.l04.t04.sc12");
        CustomView screen = (CustomView) ((ViewGroup) activity.findViewById(R.id.screenContainer)).getChildAt(0);
        ViewGroup engineHolder = screen.findViewById(R.id.rollingvsslidingactivity);
        assertEquals(1, engineHolder.getChildCount());
        assertTrue(engineHolder.getChildAt(0).getTag() instanceof TransferOfHeat);
        // == checks that the tag is the very app object the CustomView holds, not an equal copy.
        assertTrue(engineHolder.getChildAt(0).getTag() == screen.app);
        assertTrue(engineHolder.getChildAt(0).getHeight() > 0);
        // A height above 0 shows layout ran, and the engine view fills the container's full
        // height.
        assertEquals(activity.findViewById(R.id.screenContainer).getHeight(), engineHolder.getChildAt(0).getHeight());
    }

    private static String feedbackLessonDetails(ScreenBrowseActivity activity) {
        activity.findViewById(R.id.feedbackButton).performClick();
        // Reads the dialog that Robolectric saw shown most recently, which is the one this click
        // opened.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.feedbackLessonDetails)).getText().toString();
    }

    @Test
    public void feedbackNamesTheLessonFromTheDatabaseElseByNumber() {
        ScreenBrowseActivity activity = open("g10.s01.l11.t02.sc06");
        // With no lesson row, the details end with the lesson number, " - Lesson 11".
        assertTrue(feedbackLessonDetails(activity).endsWith(" - Lesson 11"));
        ContentValues lesson = new ContentValues();
        lesson.put("id", 111);
        lesson.put("subject_id", 1);
        lesson.put("lesson_num", 11);
        lesson.put("grade", 10);
        lesson.put("title", "Numbers, Practice");
        // A lesson row with id 111 and lesson_num 11 is written to the content database, with a
        // comma in its title.
        new ContentDbHelper(activity).getWritableDatabase().insert("lesson", null, lesson);
        // The second click builds a new dialog, which reads the title from the row just inserted.
        assertTrue(feedbackLessonDetails(activity).endsWith(" - Numbers, Practice"));
    }
}

package com.bradenor.marksharks.interaction.g10.s01.l11.t01.sc03;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.bradenor.marksharks.activity.ScreenBrowseActivity;

/** A content screen showing one practice question: its number and its text. */
public class CustomViewActivityL11 extends FrameLayout {

	public CustomViewActivityL11(ScreenBrowseActivity activity, int questionNumber, int stringRes) {
		super(activity);
		TextView question = new TextView(activity);
		question.setText(questionNumber + ". " + activity.getString(stringRes));
		addView(question);
	}
}

package com.bradenor.marksharks.interaction.g10.s01.l11.t01.sc03;

import android.widget.TextView;

import com.bradenor.marksharks.activity.ScreenBrowseActivity;

import common.layout.app.module.view.HomeworkItem;

/** A content screen showing one practice question: its number and its text. */
public class CustomViewActivityL11 extends HomeworkItem {

	public CustomViewActivityL11(ScreenBrowseActivity activity, int questionNumber, int stringRes) {
		super(activity);
		TextView question = new TextView(activity);
		question.setText(questionNumber + ". " + activity.getString(stringRes));
		addView(question);
	}
}

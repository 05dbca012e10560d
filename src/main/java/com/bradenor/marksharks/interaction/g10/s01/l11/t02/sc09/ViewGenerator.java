/*
 * Supplies the view for this screen by building a shared question view with the calling activity,
 * the number 209 and a string resource.
 */
package com.bradenor.marksharks.interaction.g10.s01.l11.t02.sc09;

import android.view.View;

import com.bradenor.marksharks.activity.ScreenBrowseActivity;
import com.bradenor.marksharks.cbse.g10.R;
import com.bradenor.marksharks.interaction.g10.s01.l11.t01.sc03.CustomViewActivityL11;

public class ViewGenerator {

	/**
	 * The string resource here is named without the prefix the sibling screens use; each call
	 * returns a fresh instance as a View.
	 */
	public View getView(final ScreenBrowseActivity activity){
		CustomViewActivityL11 activityL11 = new CustomViewActivityL11(activity, 209, R.string.prac_ques_t2screen9);
		return activityL11;
	}
}

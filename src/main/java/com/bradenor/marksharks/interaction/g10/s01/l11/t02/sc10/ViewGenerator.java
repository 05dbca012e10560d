/*
 * Supplies the view for this screen by building a shared question view with the calling activity,
 * the number 210 and a string resource.
 */
package com.bradenor.marksharks.interaction.g10.s01.l11.t02.sc10;

import android.view.View;

import com.bradenor.marksharks.activity.ScreenBrowseActivity;
import com.bradenor.marksharks.cbse.g10.R;
import com.bradenor.marksharks.interaction.g10.s01.l11.t01.sc03.CustomViewActivityL11;

public class ViewGenerator {

	/**
	 * A new instance is built on every call and returned as a View, so nothing is kept between
	 * calls.
	 */
	public View getView(final ScreenBrowseActivity activity){
		CustomViewActivityL11 activityL11 = new CustomViewActivityL11(activity, 210, R.string.g10_prac_ques_t2screen10);
		return activityL11;
	}
}

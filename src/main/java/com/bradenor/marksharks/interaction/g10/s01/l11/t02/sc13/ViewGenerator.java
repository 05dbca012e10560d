/*
 * Supplies the view for this screen by building a shared question view with the calling activity,
 * the number 213 and a string resource.
 */
package com.bradenor.marksharks.interaction.g10.s01.l11.t02.sc13;

import android.view.View;

import com.bradenor.marksharks.activity.ScreenBrowseActivity;
import com.bradenor.marksharks.cbse.g10.R;
import com.bradenor.marksharks.interaction.g10.s01.l11.t01.sc03.CustomViewActivityL11;

public class ViewGenerator {

	/**
	 * A new instance is created on each call and returned as a View; the number and string
	 * resource are fixed for this screen.
	 */
	public View getView(final ScreenBrowseActivity activity){
		CustomViewActivityL11 activityL11 = new CustomViewActivityL11(activity, 213, R.string.g10_prac_ques_t2screen13);
		return activityL11;
	}
}

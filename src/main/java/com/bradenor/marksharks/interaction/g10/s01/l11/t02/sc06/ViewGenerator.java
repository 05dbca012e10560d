/*
 * Supplies the view for this screen by building a shared question view with the calling activity,
 * a fixed number and a string resource.
 */
package com.bradenor.marksharks.interaction.g10.s01.l11.t02.sc06;

import android.view.View;

import com.bradenor.marksharks.activity.ScreenBrowseActivity;
import com.bradenor.marksharks.cbse.g10.R;
import com.bradenor.marksharks.interaction.g10.s01.l11.t01.sc03.CustomViewActivityL11;

public class ViewGenerator {

	/**
	 * Each call constructs a new instance, which is returned as a View, so the same object is
	 * never reused between calls.
	 */
	public View getView(final ScreenBrowseActivity activity){
		CustomViewActivityL11 activityL11 = new CustomViewActivityL11(activity, 206, R.string.g10_prac_ques_t2screen6);
		return activityL11;
	}
}

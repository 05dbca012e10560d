package common.layout.app.module.view;

import android.content.Context;
import android.widget.FrameLayout;

/** The base view of content screens: a screen adds its own views to it. */
public class HomeworkItem extends FrameLayout {

	public HomeworkItem(Context context) {
		super(context);
	}
}

/*
 * Turns a click on any view into the held activity's back action.
 */
package app.homework.remarks;

import android.app.Activity;
import android.view.View;

public class BackButtonListener implements View.OnClickListener {
   public final Activity activity;

    public BackButtonListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View it) {
       // The clicked view is ignored.
       this.activity.onBackPressed();
    }
}

package app.homework.remarks;

import android.view.View;

import com.bradenor.marksharks.myschool.HomeWorkTeacherActivity;

public class BackButtonListener implements View.OnClickListener {
   public final HomeWorkTeacherActivity activity;

    public BackButtonListener(HomeWorkTeacherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View it) {
       this.activity.onBackPressed();
    }
}

package app.homework.remarks;

import com.bradenor.marksharks.myschool.ClassScheduleActivity;

/**
 * Loads the schedule's sections once the login started from a notification had time to answer.
 */
public class DelayedRefresh implements Runnable {
    public final ClassScheduleActivity activity;

    public DelayedRefresh(ClassScheduleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ClassScheduleActivity.refreshSections(activity);
    }
}

package app.homework.remarks;

import com.bradenor.marksharks.myschool.AddHomeWorkActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Writes the picked due time into the homework form. */
public class DateSetListener {
    public final AddHomeWorkActivity activity;

    public DateSetListener(AddHomeWorkActivity activity) {
        this.activity = activity;
    }

    /** The same pattern that AddHomeWorkActivity.parseToMillis reads. */
    public void onDateTimeSet(Calendar calendar) {
        activity.dueDateString = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(calendar.getTime());
        activity.dateView.setText(new SimpleDateFormat("dd MMM yyyy, HH:mm").format(calendar.getTime()));
    }
}

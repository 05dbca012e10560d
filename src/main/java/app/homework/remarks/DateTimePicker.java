/*
 * Wires up a dialog built from the date_time_picker layout. The two tabs switch which picker is
 * visible. The Set button combines both pickers into one Calendar, passes it to the
 * DateSetListener and closes the dialog.
 */
package app.homework.remarks;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.bradenor.marksharks.cbse.g10.R;

import java.util.Calendar;

/** A dialog with a date tab, a time tab and a Set button that hands the pick to the listener. */
public class DateTimePicker {
    public Dialog dialog;
    public View dateTab;
    public View timeTab;
    public DatePicker datePicker;
    public TimePicker timePicker;
    /**
     * Replaced with a fresh instance each time Set is pressed.
     */
    public Calendar calendar;
    public int hour;
    public int minute;
    public boolean is24HourView;

    public DateTimePicker(Activity activity, DateSetListener listener) {
        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.date_time_picker);
        dateTab = dialog.findViewById(R.id.dateTab);
        timeTab = dialog.findViewById(R.id.timeTab);
        datePicker = dialog.findViewById(R.id.datePicker);
        timePicker = dialog.findViewById(R.id.timePicker);
        dateTab.setOnClickListener(v -> showTab(true));
        timeTab.setOnClickListener(v -> showTab(false));
        dialog.findViewById(R.id.setDate).setOnClickListener(v -> {
            calendar = Calendar.getInstance();
            // getMonth is 0-based, which is what Calendar.set expects, so no adjustment is needed.
            // Seconds are set to 0.
            calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                    timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
            // Zeroing the millis makes the formatted due string end in .000 rather than in the
            // current millisecond.
            calendar.set(Calendar.MILLISECOND, 0);
            listener.onDateTimeSet(calendar);
            dialog.dismiss();
        });
    }

    public void setDate(Calendar calendar) {
        this.calendar = calendar;
    }

    /**
     * true shows the date picker and hides the time picker, and false does the reverse. The
     * matching tab is marked selected.
     */
    public void showTab(boolean date) {
        datePicker.setVisibility(date ? View.VISIBLE : View.GONE);
        timePicker.setVisibility(date ? View.GONE : View.VISIBLE);
        dateTab.setSelected(date);
        timeTab.setSelected(!date);
    }
}

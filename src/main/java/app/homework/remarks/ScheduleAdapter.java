/*
 * Binds a list of ScheduleItem values to item_schedule rows in a RecyclerView. onCreateViewHolder
 * inflates a row, and its holder caches the five child views; onBindViewHolder fills those views
 * from the item at that position. The item count is the list's current size. The adapter keeps the
 * caller's list by reference, so a caller that changes it must notify the adapter.
 */
package app.homework.remarks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bradenor.marksharks.cbse.g10.R;

import java.util.ArrayList;

/**
 * Shows each scheduled online class: day and date, time, lesson, grade-section and session.
 */
public class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.ScheduleHolder> {
    public final Context context;
    public final ArrayList<ScheduleItem> items;

    public ScheduleAdapter(Context context, ArrayList<ScheduleItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Looks up each child view once per inflated row, so binding a recycled row reuses the stored
     * references.
     */
    public static class ScheduleHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView dayDate, time, lessonName, gradeSession;

        public ScheduleHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.lessonIcon);
            dayDate = view.findViewById(R.id.dayDate);
            time = view.findViewById(R.id.time);
            lessonName = view.findViewById(R.id.lessonName);
            gradeSession = view.findViewById(R.id.gradeSession);
        }
    }

    @Override
    public ScheduleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false means the inflater uses parent only for layout parameters, and
        // RecyclerView attaches the row itself.
        return new ScheduleHolder(LayoutInflater.from(context).inflate(R.layout.item_schedule, parent, false));
    }

    @Override
    public void onBindViewHolder(ScheduleHolder holder, int position) {
        ScheduleItem item = items.get(position);
        // An icon id of -1 (lesson number past the icon array) leaves the icon empty.
        if (item.iconResId > 0) {
            holder.icon.setImageResource(item.iconResId);
        }
        holder.dayDate.setText(item.day + ", " + item.date);
        holder.time.setText(item.time);
        // Joins fields into display text. For example, lessonNumber "11" and lessonName "Light"
        // give "11: Light", and the next line joins grade and session with " | ".
        holder.lessonName.setText(item.lessonNumber + ": " + item.lessonName);
        holder.gradeSession.setText(item.gradeLabel + " | " + item.session);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}

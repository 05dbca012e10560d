package app.homework.remarks;

/**
 * Answers of ScheduleTask: the raw response text, or a failure.
 */
public interface ScheduleListener {
    void onScheduleLoaded(String response);

    void onScheduleFailed();
}

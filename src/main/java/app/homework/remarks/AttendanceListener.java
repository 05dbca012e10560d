/*
 * Receives loaded attendance records, or word that none are available.
 */
package app.homework.remarks;

import java.util.ArrayList;

/**
 * Answers of AttendanceTask.
 */
public interface AttendanceListener {
    void onAttendanceLoaded(ArrayList<AttendanceRecord> records);

    void onAttendanceUnavailable();
}

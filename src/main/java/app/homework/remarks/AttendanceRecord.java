/*
 * One attendance entry: its status, date, start and end times.
 */
package app.homework.remarks;

public class AttendanceRecord {
    public int offlineAttendance;
    public String attendanceStatus;
    public String attendanceDate;
    public String startTime;
    public String endTime;
}

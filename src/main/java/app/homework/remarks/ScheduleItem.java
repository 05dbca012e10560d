/*
 * Plain data for one scheduled class row; ScheduleAdapter shows iconResId only when it is above
 * zero.
 */
package app.homework.remarks;

public class ScheduleItem {
    public String gradeLabel;
    public String lessonName;
    public String lessonNumber;
    public int iconResId;
    public String subjectId;
    public String day;
    public String date;
    public String time;
    public String session;
}

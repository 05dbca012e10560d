package app.homework.remarks;

/**
 * One running live class, as LiveClassesTask.parseMeetings reads it.
 */
public class LiveClass {
    public int userId;
    public String meetingId;
    public String meetingPassword;
    public String message;
    public int subjectId;
    public int scheduleId;
    public Subject subject;
}

package app.homework.remarks;

/** One remark of a homework thread, as the remarks screen reads it from the school server. */
public class HomeworkItem {
    public int remarkType;
    public int remarkedBy;
    public String studentRemarks = "";
    public String studentFilePath = "";
    public String teacherRemarks = "";
    public String teacherFilePath = "";
    public int remarkId;
    public int homeworkFileId;
    public int homeworkId;
}

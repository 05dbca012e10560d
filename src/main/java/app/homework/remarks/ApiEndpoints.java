package app.homework.remarks;

/**
 * The school server's addresses. Each is relative to baseUrl, the one setting that points the app
 * at its server; runs and tests set it to the stand-in server on this machine.
 */
public final class ApiEndpoints {
    public static String baseUrl = System.getProperty("school.baseUrl", "http://127.0.0.1:8090/");

    public static final String LOGIN = "api/login";
    public static final String LIVE_CLASSES = "api/live-classes";
    public static final String SCHEDULE = "api/schedule";
    public static final String ATTENDANCE = "api/attendance";
    public static final String SCHOOL_QUIZ = "api/school-quiz";
    public static final String TEACHER_QUIZ = "api/teacher-quiz";
    public static final String ADD_HOMEWORK = "api/homework/add";
    public static final String HOMEWORK_TEACHER = "api/homework/teacher";
    public static final String HOMEWORK_SECTION = "api/homework/section";
    public static final String HOMEWORK_SUBMISSIONS = "api/homework/submissions";
    public static final String HOMEWORK_REMARKS = "api/homework/remarks";
    public static final String REMARK_STATUS = "api/homework/remark-status";
    public static final String FEEDBACK_DATA = "api/feedback-data";

    private ApiEndpoints() {
    }
}

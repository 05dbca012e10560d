package app.homework.listeners;

/**
 * Answer of SchoolQuizTask: whether the quiz request succeeded, and the response text.
 */
public interface LoginListener {
    void onSchoolQuizResponse(boolean success, String response);
}

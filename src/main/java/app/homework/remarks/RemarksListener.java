package app.homework.remarks;

/**
 * Answers of RemarksPostTask: 101 adds homework, 114 posts a remark's status.
 */
public interface RemarksListener {
    void onSuccess(String requestStatus, int requestId, int remarkId);

    void onError();
}

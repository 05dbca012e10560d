package app.homework.remarks;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Answers of LoginTask and LiveClassesTask to the screen that started them.
 */
public interface DashboardListener {
    void onUserDetailsLoaded(HashMap<String, String> userDetails);

    void onLoadFailed();

    void onLiveClassesLoaded(ArrayList<LiveClass> liveClasses);
}

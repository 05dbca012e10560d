/*
 * Runs the app inside Robolectric from a JUnit test and picks its mode from the start.arg system
 * property. Both modes use the server that TestSupport starts, and the finally block stops it on
 * every exit, including the early return and any thrown exception. The print helper walks each
 * built view tree depth-first and writes its visible text and leaf views to standard output.
 */
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.TestSupport;

import com.bradenor.marksharks.activity.ScreenBrowseActivity;
import com.bradenor.marksharks.myschool.MySchoolActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start on this machine (see README): the stand-in school server on a loopback port, the
 * signed-in profile of the given email, then the dashboard as the launcher opens it, printed once
 * the login has answered. Given a content-screen name instead, that screen. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        String arg = System.getProperty("start.arg", "teacher@school.example");
        TestSupport.startServer();
        try {
            // String.matches needs the whole argument to fit, so "g10.science" opens a content
            // screen and the default email signs in; an email such as "g7.a@b" would also match
            // and open a screen.
            if (arg.matches("g\\d+\\..+")) {
                Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScreenBrowseActivity.class);
                intent.putExtra("SCREEN", arg);
                ScreenBrowseActivity screen = Robolectric.buildActivity(ScreenBrowseActivity.class, intent).setup().get();
                System.out.println("== content screen " + arg);
                print(screen.getWindow().getDecorView(), "");
                return;
            }
            TestSupport.signIn(RuntimeEnvironment.getApplication(), arg);
            MySchoolActivity dashboard = Robolectric.buildActivity(MySchoolActivity.class).setup().get();
            // The wait ends on either outcome: the dashboard holds user details, or its
            // online-class card has been set to GONE.
            TestSupport.await(() -> dashboard.userDetails.size() > 0 || dashboard.onlineClassCard.getVisibility() == View.GONE);
            System.out.println("== dashboard of " + arg);
            System.out.println("title: " + dashboard.toolbar.getTitle());
            System.out.println("subtitle: " + dashboard.toolbar.getSubtitle());
            for (CardView card : new CardView[]{dashboard.onlineClassCard, dashboard.schoolQuizCard,
                    dashboard.attendanceCard, dashboard.scheduleCard, dashboard.findViewById(com.bradenor.marksharks.cbse.g10.R.id.cv_homework)}) {
                System.out.println("card " + card.getResources().getResourceEntryName(card.getId())
                        + (card.getVisibility() == View.VISIBLE ? " (visible)" : " (hidden)"));
                print(card, "  ");
            }
        } finally {
            TestSupport.server.stop();
        }
    }

    /**
     * The indent is passed down unchanged, so every line under a card gets the same two spaces,
     * whatever its depth.
     */
    private static void print(View view, String indent) {
        // An INVISIBLE or GONE view skips its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (!(view instanceof TextView) && (!(view instanceof ViewGroup) || ((ViewGroup) view).getChildCount() == 0)) {
            System.out.println(indent + "[" + view.getClass().getSimpleName() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}

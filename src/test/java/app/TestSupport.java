package app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.homework.remarks.ApiEndpoints;

import com.bradenor.marksharks.preference.Prefs;
import com.bradenor.marksharks.preference.UserProfile;

import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

import standin.school.SchoolServer;

/**
 * Starts the stand-in school server and seeds the signed-in profile, as the start command does. A
 * test class that extends it has the server running around each test.
 */
public class TestSupport {
    public static SchoolServer server;

    @Before
    public void startServerForTest() throws Exception {
        startServer();
    }

    @After
    public void stopServerForTest() {
        server.stop();
    }

    /** A copy of what the stand-in holds under the key. */
    public static JSONArray stored(String key) {
        synchronized (server) {
            try {
                return new JSONArray(server.data().optJSONArray(key).toString());
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static SchoolServer startServer() throws Exception {
        server = SchoolServer.start(0);
        ApiEndpoints.baseUrl = server.baseUrl();
        return server;
    }

    /** Stores the profile that the app's sign-in would leave for this user of the stand-in's data. */
    public static void signIn(Context context, String email) throws Exception {
        JSONArray users = server.data().getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("email").equals(email)) {
                Prefs.getInstance(context).setUserProfile(new UserProfile(user.getInt("id"),
                        user.getString("first_name"), user.getString("last_name"), email, user.getString("phone")));
                return;
            }
        }
        Prefs.getInstance(context).setUserProfile(new UserProfile(0, "", "", email, ""));
    }

    /** Runs the main looper until the condition holds; background tasks run on real threads. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in 10 s");
    }
}

/*
 * Drives the app through its real screens against a local ApiServer. The server starts once per
 * test class and prints into printed, which printedAfter searches for links and codes; each test
 * then points baseUrl at it, so a test that switches to unreachable() affects no other. Helpers
 * chain as launch or signIn, then type and click or send, then next and the assert methods.
 */
package com.evnovo.evnovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import com.facebook.internal.FacebookInitProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.ApiServer;

/** Starts the API stand-in for a test class and runs the app as a user does, from the launcher. */
public abstract class AppTest {

    static ApiServer api;
    static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @BeforeClass
    public static void startApi() throws IOException {
        // Port 0 lets the system pick any free port, so test classes do not collide.
        api = new ApiServer(0, new PrintStream(printed, true, StandardCharsets.UTF_8));
    }

    @AfterClass
    public static void stopApi() {
        api.stop();
    }

    @Before
    public void pointAtApi() {
        postRequest.baseUrl = api.url();
    }

    /** Starts the app as Android does: its providers, then the launcher's activity. */
    static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // The provider is set up by hand before the activity, as Android would do at process
        // start, so FacebookInitProvider has run before the launcher's activity is created.
        Robolectric.setupContentProvider(FacebookInitProvider.class, app.getPackageName() + ".FacebookInitProvider");
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try {
            // The launcher activity is found from the manifest's launch intent rather than named,
            // so a change of start screen is picked up; setup() takes it from create to resume.
            return Robolectric.buildActivity(Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class), main)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The activity that from started last, run as Android would run it. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        // Takes the intent off the shadow's queue, so each started activity is consumed only once,
        // and fails if it is not the expected class.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        waitForAnswer(activity);
    }

    /**
     * Clicks a button that sends a request: the request runs on another thread, so the progress bar
     * shows at once, before the answer.
     */
    static <T extends Activity> T send(T activity, int button, int progressBar) {
        activity.findViewById(button).performClick();
        assertTrue(activity.findViewById(progressBar).isShown());
        waitForAnswer(activity);
        return activity;
    }

    static void waitFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Lets up to 5 s pass while a progress bar of activity shows, for the request that runs on another
     * thread to answer on the main one, unless activity has started its next screen or finished.
     */
    static void waitForAnswer(Activity activity) {
        // At most 100 rounds of 50 ms, about 5 s of real time, since the background request needs
        // real time to finish while the main looper stays paused.
        for (int i = 0; i < 100 && busy(activity); i++) LockSupport.parkNanos(50_000_000);
    }

    private static boolean busy(Activity activity) {
        // Runs main-looper tasks that are due, such as a result a background thread posted, before
        // the state is checked.
        waitFor(0);
        if (activity.isFinishing() || shadowOf(activity).peekNextStartedActivity() != null) return false;
        for (int id : new int[] {R.id.progress_bar, R.id.progress_bar_step_one, R.id.progress_bar_step_two,
                R.id.progress_bar_step_three}) {
            View bar = activity.findViewById(id);
            if (bar != null && bar.isShown()) return true;
        }
        return false;
    }

    /** The last value that the API stand-in printed after the given words. */
    static String printedAfter(String words) {
        Matcher matcher = Pattern.compile(Pattern.quote(words) + " : (\\S+)").matcher(printed.toString(StandardCharsets.UTF_8));
        String last = null;
        while (matcher.find()) last = matcher.group(1);
        return last;
    }

    static void signup(String id, String password, boolean validate) throws IOException {
        assertEquals(200, (int) new postRequest().register("moba/signup", id, "mail", password).getCode());
        // The link is opened by plain GET, as a user following the e-mail would.
        if (validate) open(printedAfter("Lien de validation pour " + id));
    }

    static void open(String link) throws IOException {
        try (InputStream in = new URL(link).openStream()) {
            in.readAllBytes();
        }
    }

    static Activity signIn(String id, String password) {
        Activity login = launch();
        type(login, R.id.id, id);
        type(login, R.id.password, password);
        return send(login, R.id.login_btn, R.id.progress_bar);
    }

    static void assertSignedIn(Activity login) {
        MainActivity main = next(login, MainActivity.class);
        String token = main.getIntent().getStringExtra("token");
        assertNotNull(token);
        // The token passed to MainActivity must equal the stored one, tying storage.setAccessToken
        // to the sign-in.
        assertEquals(token, login.getSharedPreferences(storage.PREFERENCES, Context.MODE_PRIVATE)
                .getString(storage.ACCESS_TOKEN, null));
        assertTrue(login.isFinishing());
    }

    static void assertError(Activity activity, int errorId, String message) {
        TextView error = activity.findViewById(errorId);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(message, error.getText().toString());
        // Lets 1.5 s of looper time pass, by which the error text must have been hidden again.
        waitFor(1500);
        assertEquals(View.GONE, error.getVisibility());
    }

    static String unreachable() throws IOException {
        // Binding port 0 yields a free port; closing the socket before returning leaves nothing
        // listening there, so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }
}

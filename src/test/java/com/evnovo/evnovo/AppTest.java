package com.evnovo.evnovo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;


import com.facebook.internal.FacebookInitProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.time.Duration;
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
        api = new ApiServer(0, new PrintStream(printed, true, "UTF-8"));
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
        Robolectric.setupContentProvider(FacebookInitProvider.class, app.getPackageName() + ".FacebookInitProvider");
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try {
            return Robolectric.buildActivity(Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class), main)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The activity that from started last, run as Android would run it. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The last value that the API stand-in printed after the given words. */
    static String printedAfter(String words) {
        Matcher matcher = Pattern.compile(Pattern.quote(words) + " : (\\S+)").matcher(printed.toString());
        String last = null;
        while (matcher.find()) last = matcher.group(1);
        return last;
    }
}

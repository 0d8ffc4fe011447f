/*
 * Runs as a JUnit test so Robolectric can host the app, whether started from main or a test
 * runner. run starts ApiServer, launches the app through AppTest.launch, then reads standard input
 * line by line; after each step it follows any activity the screen started and calls show, which
 * renders the decor view to a bitmap and prints the visible views. The current screen is the only
 * state carried between steps.
 */
package com.evnovo.evnovo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.ApiServer;
import stubs.FacebookService;
import stubs.GoogleSignInService;

/**
 * The app's start (./start): the API stand-in on this machine, then the app from its launcher in
 * Robolectric, pointed at it. After each step the screen is written to a PNG and its visible texts
 * are printed. Each line read is a step: "VIEW_ID text" types into a field, "VIEW_ID" clicks a
 * view and waits for the answer of a request that it sends, "wait MILLISECONDS" lets time pass;
 * "google EMAIL GOOGLE_ID" and "facebook FACEBOOK_ID NAME" answer the sign-in screen that
 * google_btn or facebook_btn started, through the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static void main(String[] args) {
        // JUnitCore runs the class under RobolectricTestRunner, so main gets the same Android
        // environment as the tests.
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        // Exit status 0 only if run passed, failures having been printed with their traces.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // The port comes from the api.port system property, 8080 if unset, and the server's output
        // goes straight to the console.
        ApiServer api = new ApiServer(Integer.getInteger("api.port", 8080), System.out);
        System.out.println("API stand-in: " + api.url());
        postRequest.baseUrl = api.url();
        Activity screen = AppTest.launch();
        show(screen);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split(" ", 2);
            if (words[0].equals("wait")) {
                AppTest.waitFor(Long.parseLong(words[1]));
            } else if (words[0].equals("google") || words[0].equals("facebook")) {
                // The rest splits once more, so a Facebook name may hold spaces: "1000000001 Nom
                // Facebook" gives 1000000001 and "Nom Facebook".
                String[] account = words[1].split(" ", 2);
                if (words[0].equals("google")) GoogleSignInService.signIn(screen, account[0], account[1]);
                else FacebookService.logIn(screen, account[0], account[1]);
                AppTest.waitForAnswer(screen);
            } else {
                // getIdentifier returns 0 for an unknown name; a known id may still be absent from
                // the current layout, and either way the line is skipped without a new screen
                // shot.
                int id = screen.getResources().getIdentifier(words[0], "id", screen.getPackageName());
                if (id == 0 || screen.findViewById(id) == null) {
                    System.out.println("No view " + words[0] + " on this screen");
                    continue;
                }
                if (words.length > 1) AppTest.type(screen, id, words[1]);
                else AppTest.click(screen, id);
            }
            Intent next = shadowOf(screen).getNextStartedActivity();
            // Only activities of the app's own package are built here; any other started activity
            // is only reported.
            if (next != null && next.getComponent() != null
                    && next.getComponent().getClassName().startsWith(screen.getPackageName() + ".")) {
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
            } else if (next != null) {
                System.out.println("Started " + next + ", which is not run here");
            }
            show(screen);
        }
        api.stop();
    }

    private static void show(Activity screen) throws IOException {
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The same file, from the screen system property or target/screen.png, is overwritten at
        // every step.
        String file = System.getProperty("screen", "target/screen.png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finished)" : "")
                + ", written to " + file);
        print(root);
    }

    private static void print(View view) {
        // A hidden view hides its whole subtree from the listing.
        if (view.getVisibility() != View.VISIBLE) return;
        // Text views print their id name, text and any error; other leaf views with an id print
        // only the name; groups are walked without a line of their own.
        if (view instanceof TextView && view.getId() != View.NO_ID) {
            TextView text = (TextView) view;
            System.out.println("  " + view.getResources().getResourceEntryName(view.getId()) + ": " + text.getText()
                    + (text.getError() == null ? "" : "  [" + text.getError() + "]"));
        } else if (view.getId() != View.NO_ID && view.getId() > 0 && !(view instanceof ViewGroup)) {
            System.out.println("  " + view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}

/*
 * Checks the app's starting state and its generated view bindings. opensOnTheLoginForm compares
 * view visibility on launch; the two binding tests inflate the forget-password and load-screen
 * layouts, once to see every field filled and once with a view removed to see bind fail naming
 * that view.
 */
package com.evnovo.evnovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;


import com.evnovo.evnovo.databinding.ActivityForgetPasswordBinding;
import com.evnovo.evnovo.databinding.ActivityLoadScreenBinding;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    @Test
    public void opensOnTheLoginForm() {
        Activity login = launch();
        assertTrue(login instanceof LoginActivity);
        // Everything the user needs is visible from the start.
        for (int id : new int[] {R.id.id, R.id.password, R.id.login_btn, R.id.register_btn, R.id.google_btn,
                R.id.facebook_btn, R.id.forget_password_btn, R.id.continue_msg}) {
            assertEquals(View.VISIBLE, login.findViewById(id).getVisibility());
        }
        // Error, resend button and progress bar stay gone until a request answers.
        for (int id : new int[] {R.id.error, R.id.resend_verfification, R.id.progress_bar}) {
            assertEquals(View.GONE, login.findViewById(id).getVisibility());
        }
    }

    @Test
    public void bindingsSetEveryField() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
        for (Object binding : new Object[] {ActivityForgetPasswordBinding.inflate(inflater),
                ActivityLoadScreenBinding.inflate(inflater)}) {
            for (Field field : binding.getClass().getDeclaredFields()) {
                // Static fields are skipped; only instance fields hold views.
                if (Modifier.isStatic(field.getModifiers())) continue;
                field.setAccessible(true);
                // The field name is the assertion message, so a failure names the unset view.
                assertNotNull(field.getName(), field.get(binding));
            }
        }
    }

    @Test
    public void bindingNamesTheMissingView() {
        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
        View forget = inflater.inflate(R.layout.activity_forget_password, null);
        // Taking out a view that the binding requires makes bind throw.
        remove(forget.findViewById(R.id.live));
        try {
            ActivityForgetPasswordBinding.bind(forget);
            fail();
        } catch (NullPointerException e) {
            // The message gives the full resource name of the missing id.
            assertEquals("Missing required view with ID: com.evnovo.evnovo:id/live", e.getMessage());
        }
        View load = inflater.inflate(R.layout.activity_load_screen, null);
        remove(load.findViewById(R.id.progress_bar));
        try {
            ActivityLoadScreenBinding.bind(load);
            fail();
        } catch (NullPointerException e) {
            assertEquals("Missing required view with ID: com.evnovo.evnovo:id/progress_bar", e.getMessage());
        }
    }

    /**
     * Detaches the view from its parent, which must be a ViewGroup.
     */
    private static void remove(View view) {
        ((ViewGroup) view.getParent()).removeView(view);
    }
}

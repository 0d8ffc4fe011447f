/*
 * Exercises the three-step password reset screen: identifier, e-mailed code, new password. Each
 * step shows one panel with its own button, progress bar and error text, and a success hides that
 * panel and shows the next; codes are taken from what ApiServer printed, and the last step returns
 * to LoginActivity, after which only the new password signs in.
 */
package com.evnovo.evnovo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest extends AppTest {

    /**
     * Reaches the screen as a user does, through the login screen's forget-password button.
     */
    static ForgetPasswordActivity open() {
        Activity login = launch();
        click(login, R.id.forget_password_btn);
        return next(login, ForgetPasswordActivity.class);
    }

    /**
     * click also waits out any request the button sends, so the following assertions see the
     * answer.
     */
    static void step(Activity forget, int field, String text, int button) {
        type(forget, field, text);
        click(forget, button);
    }

    /**
     * Reads the inline field error, null when the field has none.
     */
    static String error(Activity activity, int field) {
        CharSequence error = ((TextView) activity.findViewById(field)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void threeStepsChangeThePassword() throws IOException {
        signup("oubli@exemple.fr", "ancien", true);
        ForgetPasswordActivity forget = open();
        type(forget, R.id.id, "oubli@exemple.fr");
        send(forget, R.id.validate_step_one, R.id.progress_bar_step_one);
        assertEquals(View.GONE, forget.findViewById(R.id.step_one).getVisibility());
        assertEquals(View.VISIBLE, forget.findViewById(R.id.step_two).getVisibility());
        type(forget, R.id.code, printedAfter("Code de réinitialisation pour oubli@exemple.fr"));
        send(forget, R.id.validate_step_two, R.id.progress_bar_step_two);
        assertEquals(View.GONE, forget.findViewById(R.id.step_two).getVisibility());
        assertEquals(View.VISIBLE, forget.findViewById(R.id.step_three).getVisibility());
        type(forget, R.id.password, "nouveau");
        type(forget, R.id.password_confirm, "nouveau");
        send(forget, R.id.validate_step_three, R.id.progress_bar_step_three);
        // Step three ends by starting LoginActivity; next fails if another screen starts.
        next(forget, LoginActivity.class);

        assertSignedIn(signIn("oubli@exemple.fr", "nouveau"));
        // The old password now gets the server's rejection.
        assertError(signIn("oubli@exemple.fr", "ancien"), R.id.error, "Identifiant ou mot de passe incorrect");
    }

    @Test
    public void serverErrorsShowInTheirStep() throws IOException {
        signup("code@exemple.fr", "ancien", true);
        ForgetPasswordActivity forget = open();
        step(forget, R.id.id, "inconnu@exemple.fr", R.id.validate_step_one);
        // After the server's error the step's button is shown again, so the user can retry.
        assertEquals(View.VISIBLE, forget.findViewById(R.id.validate_step_one).getVisibility());
        assertError(forget, R.id.error_step_one, "Aucun compte ne correspond à cet identifiant");

        step(forget, R.id.id, "code@exemple.fr", R.id.validate_step_one);
        // Picks a code that differs from the one sent: "111111" if the printed code is "000000",
        // "000000" otherwise.
        String wrong = printedAfter("Code de réinitialisation pour code@exemple.fr").equals("000000") ? "111111" : "000000";
        step(forget, R.id.code, wrong, R.id.validate_step_two);
        assertEquals(View.VISIBLE, forget.findViewById(R.id.validate_step_two).getVisibility());
        assertError(forget, R.id.error_step_two, "Code non valide");

        // The second step has its own return button, leading back to login.
        click(forget, R.id.return_btn_step_two);
        next(forget, LoginActivity.class);
    }

    @Test
    public void inputChecksStayOnTheirField() throws IOException {
        signup("saisie@exemple.fr", "ancien", true);
        ForgetPasswordActivity forget = open();
        // "abc" fails the local identifier check, so nothing is sent and the error stays on the
        // field.
        step(forget, R.id.id, "abc", R.id.validate_step_one);
        assertEquals("Téléphone / Adresse e-mail non valide", error(forget, R.id.id));
        step(forget, R.id.id, "saisie@exemple.fr", R.id.validate_step_one);
        // Five digits fail the local check, so the screen stays on step two.
        step(forget, R.id.code, "12345", R.id.validate_step_two);
        assertEquals("Code non valide", error(forget, R.id.code));
        assertEquals(View.VISIBLE, forget.findViewById(R.id.step_two).getVisibility());
        step(forget, R.id.code, printedAfter("Code de réinitialisation pour saisie@exemple.fr"), R.id.validate_step_two);
        step(forget, R.id.password, "abc", R.id.validate_step_three);
        assertEquals("Ce champ contient au minimum 4 caractères !", error(forget, R.id.password));
        type(forget, R.id.password, "nouveau");
        step(forget, R.id.password_confirm, "nouvelle", R.id.validate_step_three);
        assertEquals("Les mots de passe ne correspondent pas !", error(forget, R.id.password_confirm));
        assertEquals(View.VISIBLE, forget.findViewById(R.id.step_three).getVisibility());

        // A fresh screen, to check the first step's return button.
        forget = open();
        click(forget, R.id.return_btn);
        next(forget, LoginActivity.class);
    }
}

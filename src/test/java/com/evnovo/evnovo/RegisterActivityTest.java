/*
 * Drives the register screen reached from login: a new address shows a success screen and then
 * login, after which the printed link validates the account; a known address gets the server's
 * message; local checks block bad input before any request.
 */
package com.evnovo.evnovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends AppTest {

    /**
     * Fills all three fields on a fresh register screen each time, so earlier errors do not carry
     * over.
     */
    static RegisterActivity register(String email, String password, String passwordConfirm) {
        Activity login = launch();
        click(login, R.id.register_btn);
        RegisterActivity register = next(login, RegisterActivity.class);
        type(register, R.id.email, email);
        type(register, R.id.password, password);
        type(register, R.id.password_confirm, passwordConfirm);
        return register;
    }

    @Test
    public void newAccountRegistersThenSignsIn() throws IOException {
        RegisterActivity register = send(register("nouveau@exemple.fr", "secret", "secret"),
                R.id.create_account_btn, R.id.progress_bar);
        assertEquals(View.GONE, register.findViewById(R.id.register_form).getVisibility());
        assertEquals(View.VISIBLE, register.findViewById(R.id.success_sreen).getVisibility());
        assertEquals("Nous vous avons envoyé un lien de validation sur votre adresse e-mail nouveau@exemple.fr",
                ((TextView) register.findViewById(R.id.success_msg)).getText().toString());
        // 2.5 s of looper time for the success screen to give way to LoginActivity.
        waitFor(2500);
        next(register, LoginActivity.class);

        open(printedAfter("Lien de validation pour nouveau@exemple.fr"));
        assertSignedIn(signIn("nouveau@exemple.fr", "secret"));
    }

    @Test
    public void knownEmailGetsTheServersMessageAndIsEmptied() throws IOException {
        // An existing, unvalidated account is enough to make the address known.
        signup("connu@exemple.fr", "secret", false);
        RegisterActivity register = send(register("connu@exemple.fr", "secret", "secret"),
                R.id.create_account_btn, R.id.progress_bar);
        assertEquals(View.VISIBLE, register.findViewById(R.id.create_account_btn).getVisibility());
        assertError(register, R.id.error, "Un compte existe déjà avec cet identifiant");
        assertEquals("", ((TextView) register.findViewById(R.id.email)).getText().toString());
    }

    @Test
    public void inputChecksSendNothing() throws IOException {
        // Nothing listens at this address, so any request sent would end in the toast asserted
        // absent below.
        postRequest.baseUrl = unreachable();
        // Eight digits pass the login screen's identifier check but not this e-mail check.
        RegisterActivity register = register("12345678", "secret", "secret");
        click(register, R.id.create_account_btn);
        assertEquals("Adresse e-mail non valide", ((TextView) register.findViewById(R.id.email)).getError());
        register = register("nom@exemple.fr", "abc", "abc");
        click(register, R.id.create_account_btn);
        assertEquals("Ce champ contient au minimum 4 caractères !",
                ((TextView) register.findViewById(R.id.password)).getError());
        register = register("nom@exemple.fr", "secret", "secrets");
        click(register, R.id.create_account_btn);
        assertEquals("Mot de passe non identique !",
                ((TextView) register.findViewById(R.id.password_confirm)).getError());
        assertNull(ShadowToast.getLatestToast());

        // The return button leads back to login without a request.
        click(register, R.id.return_btn);
        next(register, LoginActivity.class);
    }
}

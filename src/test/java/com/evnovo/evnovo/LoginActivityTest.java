/*
 * Covers sign-in from the launcher: password accounts, the unvalidated-account path with its
 * resend button, Google and Facebook sign-in through GoogleSignInService and FacebookService,
 * cancellation, local input checks and an unreachable server. Successful paths end in
 * assertSignedIn, which needs MainActivity started with the token that was stored.
 */
package com.evnovo.evnovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.FacebookService;
import stubs.GoogleSignInService;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTest {

    @Test
    public void validatedAccountSignsIn() throws IOException {
        signup("valide@exemple.fr", "secret", true);
        assertSignedIn(signIn("valide@exemple.fr", "secret"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws IOException {
        signup("mauvais@exemple.fr", "secret", true);
        Activity login = signIn("mauvais@exemple.fr", "autre");
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_btn).getVisibility());
        // A wrong password is not the unvalidated case, so the resend button stays hidden.
        assertEquals(View.GONE, login.findViewById(R.id.resend_verfification).getVisibility());
        assertError(login, R.id.error, "Identifiant ou mot de passe incorrect");
    }

    @Test
    public void accountNotValidatedGets401AndResendsTheLink() throws IOException {
        // Not validated, so signing in reaches the resend path.
        signup("attente@exemple.fr", "secret", false);
        // The first link is kept to show that resending prints a different one.
        String first = printedAfter("Lien de validation pour attente@exemple.fr");
        Activity login = signIn("attente@exemple.fr", "secret");
        assertEquals(View.VISIBLE, login.findViewById(R.id.resend_verfification).getVisibility());
        assertError(login, R.id.error, "Votre compte n'est pas encore validé");

        // Resending is itself a request, shown with the same progress bar.
        send(login, R.id.resend_verfification, R.id.progress_bar);
        String second = printedAfter("Lien de validation pour attente@exemple.fr");
        assertNotEquals(first, second);
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_btn).getVisibility());
        open(second);
        // The same login screen, still holding the typed fields, signs in once the second link has
        // validated the account.
        click(login, R.id.login_btn);
        assertSignedIn(login);
    }

    @Test
    public void googleAccountSignsIn() throws JSONException {
        Activity login = launch();
        click(login, R.id.google_btn);
        // The click started Google's sign-in screen; GoogleSignInService answers it for the
        // activity, and waitForAnswer covers the app's request that follows.
        GoogleSignInService.signIn(login, "nom@gmail.com", "108000000000000000001");
        waitForAnswer(login);
        assertSignedIn(login);
        // The account is new on the server, which prints its e-mail.
        assertEquals("nom@gmail.com", printedAfter("Nouveau compte google"));
    }

    @Test
    public void facebookUserSignsIn() {
        Activity login = launch();
        click(login, R.id.facebook_btn);
        FacebookService.logIn(login, "1000000001", "Nom Facebook");
        waitForAnswer(login);
        assertSignedIn(login);
        assertEquals("1000000001", printedAfter("Nouveau compte facebook"));
    }

    @Test
    public void cancelledGoogleOrFacebookSignInBringsTheFormBack() {
        Activity login = launch();
        click(login, R.id.google_btn);
        assertEquals(View.GONE, login.findViewById(R.id.google_btn).getVisibility());
        // A cancelled result from the started sign-in screen must bring the Google button back.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, login.findViewById(R.id.google_btn).getVisibility());

        click(login, R.id.facebook_btn);
        assertEquals(View.GONE, login.findViewById(R.id.facebook_btn).getVisibility());
        FacebookService.cancel(login);
        assertEquals(View.VISIBLE, login.findViewById(R.id.facebook_btn).getVisibility());
    }

    @Test
    public void inputChecksSendNothing() throws IOException {
        // No server listens there, so any request that slipped past the checks would show the
        // error toast that the end asserts absent.
        postRequest.baseUrl = unreachable();
        Activity login = launch();
        type(login, R.id.id, "pas-un-mail");
        type(login, R.id.password, "secret");
        click(login, R.id.login_btn);
        assertEquals("Téléphone / Adresse e-mail non valide", ((TextView) login.findViewById(R.id.id)).getError());
        type(login, R.id.id, "nom@exemple.fr");
        type(login, R.id.password, "");
        click(login, R.id.login_btn);
        assertEquals("Mot de passe non valide", ((TextView) login.findViewById(R.id.password)).getError());
        // No toast shows that no request was made.
        assertNull(ShadowToast.getLatestToast());

        // Restored for the last sign-in, which must reach the server.
        postRequest.baseUrl = api.url();
        // A phone number of 8 characters passes the check and reaches the server.
        assertError(signIn("12345678", "secret"), R.id.error, "Identifiant ou mot de passe incorrect");
    }

    @Test
    public void unreachableServerShowsAToast() throws IOException {
        postRequest.baseUrl = unreachable();
        Activity login = signIn("nom@exemple.fr", "secret");
        // An IOException from postRequest shows this toast, and the form comes back with the
        // progress bar hidden.
        assertEquals("Un erreur s'est produite. veuillez réessayer plus tard!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_btn).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.progress_bar).getVisibility());
    }
}

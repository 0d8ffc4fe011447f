/*
 * Stand-in for Google's sign-in service (Play services on a phone), which can't be had here. The
 * real play-services-auth SDK runs in the app; this answers the sign-in screen it starts
 * (SignInHubActivity) as Play services does once the user has picked an account: it saves the
 * account where GoogleSignIn.getLastSignedInAccount reads it, and returns it with a success status.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.Status;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;

public final class GoogleSignInService {

    /** Signs the Google account with this e-mail and Google id in on the screen that activity started. */
    public static void signIn(Activity activity, String email, String googleId) throws JSONException {
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        if (screen == null || !screen.intent.getComponent().getClassName().endsWith(".SignInHubActivity")) {
            throw new IllegalStateException("No Google sign-in screen was started");
        }
        shadowOf(activity).getNextStartedActivity(); // the screen is answered here, not run
        // Unlike Play services, the account given back has no display name or ID token even when
        // the app's options request them, and it is stored under DEFAULT_SIGN_IN whatever options
        // the app asked for.
        GoogleSignInAccount account = GoogleSignInAccount.zab(new JSONObject()
                .put("id", googleId)
                .put("email", email)
                .put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600))
                .put("obfuscatedIdentifier", googleId)
                .put("grantedScopes", new JSONArray().put("profile").put("email"))
                .toString());
        Storage.getInstance(activity).saveDefaultGoogleSignInAccount(account, GoogleSignInOptions.DEFAULT_SIGN_IN);
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, new Intent()
                .putExtra("googleSignInAccount", account)
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
    }
}

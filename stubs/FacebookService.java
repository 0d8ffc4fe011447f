/*
 * Stand-in for Facebook's login and Graph services, which can't be had here. The real Facebook SDK
 * runs in the app; this answers the login screen it starts (FacebookActivity) with an access token,
 * as Facebook does once the user has logged in, and answers the SDK's Graph requests: the JVM's
 * https handler is pointed at it, and /me for a token it gave answers that user's id, name and a
 * link. Any other Graph request gets Graph's error; no other https host is reached.
 * Like Android's network stack, and unlike the JDK's, it takes a GET in chunked mode as a GET.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;

public final class FacebookService {

    /** Each access token given, to its user's id and name. */
    private static final Map<String, String[]> users = new ConcurrentHashMap<>();

    static {
        URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                if (!url.getHost().equals("graph.facebook.com")) throw new IOException("No network here: " + url);
                // Unlike the JDK's https handler, which opens an HttpsURLConnection, this gives a
                // plain HttpURLConnection subclass, so code that casts the connection to
                // HttpsURLConnection fails here.
                return new GraphConnection(url);
            }
        });
    }

    /** Logs the Facebook user with this id and name in on the login screen that activity started. */
    public static void logIn(Activity activity, String facebookId, String name) {
        ShadowActivity.IntentForResult screen = loginScreen(activity);
        Bundle extra = screen.intent.getBundleExtra(LoginFragment.REQUEST_KEY);
        extra.setClassLoader(LoginClient.Request.class.getClassLoader());
        LoginClient.Request request = extra.getParcelable(LoginFragment.EXTRA_REQUEST);
        String token = UUID.randomUUID().toString();
        users.put(token, new String[] {facebookId, name});
        AccessToken accessToken = new AccessToken(token, request.getApplicationId(), facebookId,
                request.getPermissions(), new ArrayList<>(), new ArrayList<>(), AccessTokenSource.WEB_VIEW,
                new Date(System.currentTimeMillis() + 3_600_000), new Date(), null);
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, new Intent().putExtra(
                LoginFragment.RESULT_KEY, LoginClient.Result.Companion.createTokenResult(request, accessToken)));
    }

    /** The user leaves the login screen that activity started without logging in. */
    public static void cancel(Activity activity) {
        shadowOf(activity).receiveResult(loginScreen(activity).intent, Activity.RESULT_CANCELED, null);
    }

    private static ShadowActivity.IntentForResult loginScreen(Activity activity) {
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        if (screen == null || !screen.intent.getComponent().getClassName().equals("com.facebook.FacebookActivity")) {
            throw new IllegalStateException("No Facebook login screen was started");
        }
        shadowOf(activity).getNextStartedActivity(); // the screen is answered here, not run
        return screen;
    }

    /** One Graph request, answered here when it is sent. */
    private static final class GraphConnection extends HttpURLConnection {
        private final ByteArrayOutputStream body = new ByteArrayOutputStream();
        private byte[] reply;

        GraphConnection(URL url) {
            super(url);
        }

        /**
         * The chunk length is ignored and nothing checks that the request is still unsent, unlike
         * HttpURLConnection, which throws IllegalStateException once connected.
         */
        @Override
        public void setChunkedStreamingMode(int chunkLength) {
        }

        /**
         * Bytes written here are kept but never read, so a request body changes nothing in the
         * answer, and no doOutput check is made, whereas the JDK's connection throws
         * ProtocolException when doOutput is false.
         */
        @Override
        public OutputStream getOutputStream() {
            return body;
        }

        @Override
        public void connect() throws IOException {
            if (reply != null) return;
            connected = true;
            Map<String, String> query = new HashMap<>();
            for (String pair : String.valueOf(url.getQuery()).split("&")) {
                String[] nameValue = pair.split("=", 2);
                if (nameValue.length == 2) query.put(nameValue[0], URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
            }
            String[] user = users.get(query.getOrDefault("access_token", ""));
            try {
                JSONObject json;
                if (!url.getPath().matches("(/v[0-9.]+)?/me")) {
                    responseCode = 400;
                    json = error("Unsupported request", "GraphMethodException", 100);
                } else if (user == null) {
                    responseCode = 400;
                    json = error("Invalid OAuth access token.", "OAuthException", 190);
                } else {
                    responseCode = 200;
                    json = new JSONObject().put("id", user[0]).put("name", user[1])
                            .put("link", "https://www.facebook.com/app_scoped_user_id/" + user[0] + "/");
                }
                reply = json.toString().getBytes(StandardCharsets.UTF_8);
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }

        private static JSONObject error(String message, String type, int code) throws JSONException {
            return new JSONObject().put("error", new JSONObject().put("message", message).put("type", type).put("code", code));
        }

        @Override
        public int getResponseCode() throws IOException {
            connect();
            return responseCode;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            if (getResponseCode() >= 400) throw new IOException("Graph answered " + responseCode);
            return new ByteArrayInputStream(reply);
        }

        @Override
        public InputStream getErrorStream() {
            return responseCode >= 400 ? new ByteArrayInputStream(reply) : null;
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }
    }
}

/*
 * Sends form-encoded POSTs and turns each reply into an apiData. The public methods differ only in
 * the field names they pass; each goes through post, which encodes the pairs, opens a new
 * connection to baseUrl plus path, reads the status and the matching body stream, and parses that
 * body as JSON. baseUrl is a mutable static, so every instance uses whatever value was set last.
 */
package com.evnovo.evnovo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Blocking POST requests to the API. Each sends its fields as a form and returns the HTTP status
 * with the JSON reply; an unreachable server, or a reply that is not JSON, throws IOException.
 */
public class postRequest {

    /** The API's address, the one setting of the app's server. */
    public static String baseUrl = "http://localhost:8080/";

    public apiData login(String path, String id, String password) throws IOException {
        return post(path, "id", id, "password", password);
    }

    public apiData sociallogin(String path, String id, String password, String provider) throws IOException {
        return post(path, "id", id, "password", password, "provider", provider);
    }

    public apiData register(String path, String id, String type, String password) throws IOException {
        return post(path, "id", id, "type", type, "password", password);
    }

    public apiData forgetPassword(String path, String id) throws IOException {
        return post(path, "id", id);
    }

    public apiData verifPasscode(String path, String id, String passcode) throws IOException {
        return post(path, "id", id, "passcode", passcode);
    }

    public apiData changePassword(String path, String id, String password, String passwordConfirm) throws IOException {
        return post(path, "id", id, "password", password, "password_confirm", passwordConfirm);
    }

    /** fields holds names and values in turn. */
    private apiData post(String path, String... fields) throws IOException {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            if (form.length() > 0) form.append('&');
            form.append(fields[i]).append('=')
                    .append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Below 400 the body is on the input stream; for error statuses HttpURLConnection
            // keeps it on the error stream, which may be null when the server sent none.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // A missing body leaves the buffer empty, and parsing "" then fails, so a reply with
            // no body surfaces as IOException.
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = stream.read(buffer)) > 0; ) body.write(buffer, 0, n);
                }
            }
            return new apiData(code, new JSONObject(body.toString("UTF-8")));
        } catch (JSONException e) {
            throw new IOException("The server's reply is not JSON", e);
        } finally {
            // Runs on success and on every exception, so no connection is left open.
            connection.disconnect();
        }
    }
}

/*
 * Saves the access token under access_token in the private preferences file evnovo; apply() writes
 * in the background, and the tests read both constants back.
 */
package com.evnovo.evnovo;

import android.content.Context;

/**
 * Keeps the user's data in the app's SharedPreferences.
 */
public class storage {

    static final String PREFERENCES = "evnovo";
    static final String ACCESS_TOKEN = "access_token";

    public static void setAccessToken(Context context, String token) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(ACCESS_TOKEN, token).apply();
    }
}

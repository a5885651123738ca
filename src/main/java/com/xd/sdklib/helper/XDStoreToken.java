/*
 * Keeps one string under the key "token" in a private SharedPreferences file. getToken falls back
 * to "" when nothing is stored.
 */
package com.xd.sdklib.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The login token kept between runs.
 */
public class XDStoreToken {
    private static final String PREFS_NAME = "XDStoreTokenPrefsFile";
    private static final String KEY = "token";

    private final SharedPreferences prefs;

    public XDStoreToken(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The stored token, or "" when none is stored. */
    public String getToken() {
        return prefs.getString(KEY, "");
    }

    public void setToken(String token) {
        // apply writes to disk in the background, but later reads on these prefs already see the
        // new value.
        prefs.edit().putString(KEY, token).apply();
    }

    public void cleanToken() {
        prefs.edit().remove(KEY).apply();
    }
}

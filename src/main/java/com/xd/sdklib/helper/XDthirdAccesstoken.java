package com.xd.sdklib.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.xd.xdsdk.XDPlatform;

/**
 * The token of a third-party login, kept between runs; while one is kept, login uses it.
 */
public class XDthirdAccesstoken {
    private static final String PREFS_NAME = "XDThirdTokenPrefsFile";
    private static final String KEY = "token";

    private final SharedPreferences prefs;

    public XDthirdAccesstoken(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean isTokenValidate() {
        return !prefs.getString(KEY, "").isEmpty();
    }

    /** Logs in again with the kept token, reporting to the SDK's listener. */
    public void check() {
        new XDLoginService().getUserByToken(XDPlatform.getLis(), prefs.getString(KEY, ""));
    }

    public void cleanToken() {
        prefs.edit().remove(KEY).apply();
    }
}

package com.soldevel.passport.xdsdk;

import android.app.Activity;

public class GameInfo {

    /** The partner-one server's error text, as the game shows it: the server already words it for the user. */
    public static String getXdLanguage(Activity ctx, String serverError) {
        return serverError;
    }
}

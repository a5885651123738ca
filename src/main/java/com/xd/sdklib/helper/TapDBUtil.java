package com.xd.sdklib.helper;

import android.app.Activity;

/**
 * The game's analytics (TapDB): no analytics SDK is linked here, so nothing is reported.
 */
public class TapDBUtil {

    public static void setServer(String server) {
    }

    public static void setLevel(int level) {
    }

    public static void setName(String name) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }
}

package com.xd.sdklib.helper;

import android.app.Activity;
import android.util.Log;

/**
 * Forwards to the TapDB analytics module by reflection, so each method does nothing when that
 * module is not packaged.
 */
public class TapDBUtil {

    private static void call(String name, Class<?> type, Object arg) {
        try {
            Class.forName("com.tapdb.sdk.TapDB").getMethod(name, type).invoke(null, arg);
        } catch (Exception e) {
            Log.d("TapDB", " NOT HAVE TAPDB MODEL: " + name);
        }
    }

    public static void setServer(String server) {
        call("setServer", String.class, server);
    }

    public static void setLevel(int level) {
        call("setLevel", int.class, level);
    }

    public static void setName(String name) {
        call("setName", String.class, name);
    }

    public static void onResume(Activity activity) {
        call("onResume", Activity.class, activity);
    }

    public static void onStop(Activity activity) {
        call("onStop", Activity.class, activity);
    }
}

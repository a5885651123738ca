// Stand-in for the TyrantDB game analytics tracker, which is not in this build: there is no analytics
// service here, so each call it gets is written to the log (tag "TyrantDB") and goes no further.
package com.xindong.tyrantdb;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;

public class TyrantdbGameTracker {
    private static final String TAG = "TyrantDB";

    public static void init(Activity activity, String appId, String channel) {
        Log.i(TAG, "init " + appId + " channel " + channel);
    }

    public static void setServer(String server) {
        Log.i(TAG, "server " + server);
    }

    public static void setLevel(int level) {
        Log.i(TAG, "level " + level);
    }

    public static void trackEvent(String name) {
        Log.i(TAG, "event " + name);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "permissions " + requestCode + " " + Arrays.toString(permissions) + " " + Arrays.toString(grantResults));
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "resume " + activity.getClass().getSimpleName());
    }

    public static void onStop(Activity activity) {
        Log.i(TAG, "stop " + activity.getClass().getSimpleName());
    }
}

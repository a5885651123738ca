package com.soldevel.passport.xdsdk.utils;

import android.util.Log;

/**
 * The passport's log: debug lines only while {@link #isOutLog} is on, errors always.
 */
public class LogUtil {
    public static boolean isOutLog = false;

    public static void d(String tag, String msg) {
        if (isOutLog) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /** Lines that may hold account data (urls with ids, replies): written at the same switch as d. */
    public static void d_permission(String tag, String msg) {
        if (isOutLog) {
            Log.d(tag, msg);
        }
    }
}

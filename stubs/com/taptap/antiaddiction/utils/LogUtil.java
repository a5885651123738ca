// Stand-in for TapTap's anti-addiction kit (not served here): its debug log.
package com.taptap.antiaddiction.utils;

import android.util.Log;

public final class LogUtil {
    private LogUtil() {
    }

    public static void logd(String tag, String msg) {
        Log.d(tag, msg);
    }
}

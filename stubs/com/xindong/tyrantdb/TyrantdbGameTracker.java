// Stand-in for the TyrantDB game analytics tracker, which is not in this build: there is no analytics
// service here, so each call does nothing.
package com.xindong.tyrantdb;

import android.app.Activity;

public class TyrantdbGameTracker {

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }
}

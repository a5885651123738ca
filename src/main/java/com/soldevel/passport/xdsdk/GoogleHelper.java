package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.content.Intent;

/** Google sign-in. Issue 9 (third-party sign-in) gives it its work. */
public class GoogleHelper {

    /** The Google sign-in path on the passport host: host and api go in its two %s. */
    public static String getGoogleApi(Activity ctx) {
        return "https://%s/%s/google";
    }

    public static void getUsername(Activity ctx) {
    }

    public static void geteEmail(Activity ctx) {
    }

    public static void logout(Activity ctx) {
    }

    public static void onActivityResult(Activity ctx, int requestCode, int resultCode, Intent data) {
    }
}

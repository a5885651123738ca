/*
 * Small device helpers: whether a package is installed, the app's label, immersive full-screen
 * mode, and whether the first-guest prompt is still due.
 */
package com.soldevel.passport.xdsdk.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.Window;

import com.soldevel.passport.xdsdk.Constants;

public class Utils {

    public static boolean isInstalled(Activity ctx, String packageName) {
        try {
            // Only whether this lookup succeeds matters; NameNotFoundException means the package
            // is absent.
            ctx.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getAppName(Activity ctx) {
        return String.valueOf(ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()));
    }

    public static void setHideVirtualKey(Window window) {
        // STICKY lets a swipe show the bars for a while before they hide again.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /** True until a guest has signed in on this device: the first guest sign-in is asked about first. */
    public static boolean alertGuest(Activity ctx) {
        return !SP.getBoolean(ctx, Constants.IS_ALERT_GUEST_LOGIN, false);
    }
}

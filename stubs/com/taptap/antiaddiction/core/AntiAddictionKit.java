// Stand-in for TapTap's anti-addiction kit (not served here): it keeps the platform hooks it runs no
// play-time rules, so it never calls the hooks it is given.
package com.taptap.antiaddiction.core;

import android.app.Activity;

import com.taptap.antiaddiction.uiinterface.AntiAddictionPlatformInter;

public final class AntiAddictionKit {

    public interface AntiAddictionCallback {
        void onAntiAddictionResult(int resultCode, String message);
    }

    private AntiAddictionKit() {
    }

    public static void init(Activity activity, AntiAddictionCallback callback, boolean useSdkRealName,
                            boolean useSdkPaymentLimit, AntiAddictionPlatformInter platform) {
    }

    public static void gameStarted() {
    }

    public static void gameStoped() {
    }

    public static void logout() {
    }

    public static void onResume() {
    }

    public static void onStop() {
    }
}

// Stand-in for TapTap's anti-addiction kit (not served here): it runs no play-time rules. It keeps
// the callback and the platform hooks the game SDK gives init; platform() hands the hooks to what
// plays the kit's part (a test), so the kit's prompts reach the SDK's code through them.
package com.taptap.antiaddiction.core;

import android.app.Activity;

import com.taptap.antiaddiction.uiinterface.AntiAddictionPlatformInter;

public final class AntiAddictionKit {

    public interface AntiAddictionCallback {
        void onAntiAddictionResult(int resultCode, String message);
    }

    private static AntiAddictionCallback callback;
    private static AntiAddictionPlatformInter platform;

    private AntiAddictionKit() {
    }

    public static void init(Activity activity, AntiAddictionCallback callback, boolean useSdkRealName,
                            boolean useSdkPaymentLimit, AntiAddictionPlatformInter platform) {
        AntiAddictionKit.callback = callback;
        AntiAddictionKit.platform = platform;
    }

    /** The platform hooks given to init, through which the kit's prompts are shown. */
    public static AntiAddictionPlatformInter platform() {
        return platform;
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

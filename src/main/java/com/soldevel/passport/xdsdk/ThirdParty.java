package com.soldevel.passport.xdsdk;

import android.app.Activity;

import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

/**
 * The game's platform and its analytics events. The analytics services the events are meant for are
 * not in this build: each event is written to the log and goes no further.
 */
public class ThirdParty {
    private static final String TAG = "SDK ThirdParty";

    /** The platform the game is set up for (meta-data txwysdk_platform: "xindong", "wegames"; unset: the passport's own). */
    public static boolean isPlatform(Activity ctx, String platform) {
        return XDHelper.getThirdParty(ctx, "txwysdk_platform").equals(platform);
    }

    public static boolean hasTyrantdbID(Activity ctx) {
        return !XDHelper.getThirdParty(ctx, "txwysdk_tyrant").isEmpty();
    }

    public static void startUp(Activity ctx, String fuid) {
        LogUtil.d(TAG, "startUp fuid:" + fuid);
    }

    public static void didSignIn(Activity ctx) {
        LogUtil.d(TAG, "didSignIn uid:" + SP.getInt(ctx, Constants.UID, 0));
    }

    public static void trackAccount(Activity ctx, String svrId, Integer level) {
        LogUtil.d(TAG, "trackAccount svrId:" + svrId + " level:" + level);
    }

    public static void eventCompletedTutorial(Activity ctx) {
        LogUtil.d(TAG, "eventCompletedTutorial");
    }

    public static void eventUnlockedAchievement(Activity ctx) {
        LogUtil.d(TAG, "eventUnlockedAchievement");
    }

    public static void evtTrack(Activity ctx, String evtName) {
        LogUtil.d(TAG, "evtTrack:" + evtName);
    }
}

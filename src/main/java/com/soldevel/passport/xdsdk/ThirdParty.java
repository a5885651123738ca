package com.soldevel.passport.xdsdk;

import android.app.Activity;

import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;
import com.xindong.tyrantdb.TyrantdbGameTracker;

/**
 * The game's platform and its analytics events: each event is written to the log and, when the game
 * has a TyrantDB id (meta-data txwysdk_tyrant), goes to the TyrantDB tracker.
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
        if (hasTyrantdbID(ctx)) {
            TyrantdbGameTracker.init(ctx, XDHelper.getThirdParty(ctx, "txwysdk_tyrant"), fuid);
        }
    }

    public static void didSignIn(Activity ctx) {
        LogUtil.d(TAG, "didSignIn uid:" + SP.getInt(ctx, Constants.UID, 0));
    }

    public static void trackAccount(Activity ctx, String svrId, Integer level) {
        LogUtil.d(TAG, "trackAccount svrId:" + svrId + " level:" + level);
        if (hasTyrantdbID(ctx)) {
            TyrantdbGameTracker.setServer(svrId);
            TyrantdbGameTracker.setLevel(level);
        }
    }

    public static void eventCompletedTutorial(Activity ctx) {
        evtTrack(ctx, "CompletedTutorial");
    }

    public static void eventUnlockedAchievement(Activity ctx) {
        evtTrack(ctx, "UnlockedAchievement");
    }

    public static void evtTrack(Activity ctx, String evtName) {
        LogUtil.d(TAG, "evtTrack:" + evtName);
        if (hasTyrantdbID(ctx)) {
            TyrantdbGameTracker.trackEvent(evtName);
        }
    }
}

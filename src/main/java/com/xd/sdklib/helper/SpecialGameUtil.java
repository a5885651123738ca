/*
 * Picks per-game-type resources and behaviour from the static XDCore.mGametype value: layout
 * names, a main colour, login and guest endpoint URLs, and which real-name verification dialog to
 * open or check with. Each method reads the game type at call time, so results follow any change
 * to it and nothing is cached. TapTap games get GameAuthDialog and their own layouts, while every
 * other type uses RealNameAndPhoneDialog. For most endpoint URLs, TapTap and Moment share the
 * newer path version and other types take the older one. The nested BackPressListener lets callers
 * pass one back handler that is adapted to whichever dialog's own listener type is used.
 */
package com.xd.sdklib.helper;

import android.content.Context;

import com.xd.sdk.privacy.GameAuthDialog;
import com.xd.sdk.privacy.RealNameAndPhoneDialog;
import com.xd.xdsdk.OnResultListener;
import com.xd.xdsdk.XDCore;

import org.json.JSONObject;

public class SpecialGameUtil {

    public static boolean isTapTapGame() {
        return XDCore.mGametype == XDCore.XDGameType.XDGameTypeTapTap;
    }

    public static boolean isMomentGame() {
        return XDCore.mGametype == XDCore.XDGameType.XDGameTypeMoment;
    }

    /**
     * Only TapTap takes the first colour; Moment falls into the else branch like any other game
     * type.
     */
    public static String getMainColor() {
        return isTapTapGame() ? "#00B9C8" : "#FF6600";
    }

    /**
     * The layout getters split on TapTap alone, so a Moment game gets the same names as a game of
     * any other type.
     */
    public static String getAlertLayout() {
        return isTapTapGame() ? "alert_container_taptap" : "alert_container";
    }

    public static String getUserCenterLayout() {
        return isTapTapGame() ? "usercenter_new" : "usercenter";
    }

    public static String getGameLimitLayout() {
        return isTapTapGame() ? "game_limit_tip" : "dialog_guest_tip";
    }

    public static String getRealNameLayout() {
        return isTapTapGame() ? "gameauth" : "viewpage_name_phone_container";
    }

    /**
     * TapTap and Moment both use the v3 path and any other type uses v2; the three login getters
     * below follow the same split.
     */
    public static String getTapTapLoginUrl() {
        return isTapTapGame() || isMomentGame()
                ? "https://api-sdk.example/v3/authorizations/taptap" : "https://api-sdk.example/v2/authorizations/taptap";
    }

    public static String getAppleLoginUrl() {
        return isTapTapGame() || isMomentGame()
                ? "https://api-sdk.example/v3/authorizations/apple" : "https://api-sdk.example/v2/authorizations/apple";
    }

    public static String getQQLoginUrl() {
        return isTapTapGame() || isMomentGame()
                ? "https://api-sdk.example/v3/authorizations/qq" : "https://api-sdk.example/v2/authorizations/qq";
    }

    public static String getWXLoginUrl() {
        return isTapTapGame() || isMomentGame()
                ? "https://api-sdk.example/v3/authorizations/weixin" : "https://api-sdk.example/v2/authorizations/weixin";
    }

    /**
     * Guest endpoints split the same way but one version lower: v2 for TapTap and Moment, v1
     * otherwise.
     */
    public static String getCreateGuestUrl() {
        return isTapTapGame() || isMomentGame()
                ? "https://api-sdk.example/v2/user/create_tmpuser" : "https://api-sdk.example/v1/user/create_tmpuser";
    }

    public static String getGuestBindUrl() {
        return isTapTapGame() || isMomentGame()
                ? "https://api-sdk.example/v2/user/bind_tmpuser" : "https://api-sdk.example/v1/user/bind_tmpuser";
    }

    public static String getUserInfoUrl() {
        // Same for every game type; the string ends with the access_token key, so the caller must
        // append the token value.
        return "https://api-sdk.example/v2/user?access_token=";
    }

    /**
     * Each overload forwards to the overload of the same shape on one of the two dialog classes.
     */
    public static void openRealNameDialog() {
        if (isTapTapGame()) {
            GameAuthDialog.openGameAuthDialog();
        } else {
            RealNameAndPhoneDialog.openRealNameAndPhoneDialog();
        }
    }

    public static void openRealNameDialog(int hour) {
        if (isTapTapGame()) {
            GameAuthDialog.openGameAuthDialog(hour);
        } else {
            RealNameAndPhoneDialog.openRealNameAndPhoneDialog(hour);
        }
    }

    public static void openRealNameDialog(OnResultListener onResultListener, int hour) {
        if (isTapTapGame()) {
            GameAuthDialog.openGameAuthDialog(onResultListener, hour);
        } else {
            RealNameAndPhoneDialog.openRealNameAndPhoneDialog(onResultListener, hour);
        }
    }

    public static void openRealNameDialog(final OnResultListener onResultListener, final int hour, final BackPressListener listener) {
        // Defaults isCanCancel to true.
        openRealNameDialog(onResultListener, hour, listener, true);
    }

    public static void openRealNameDialog(final OnResultListener onResultListener, final int hour, final BackPressListener backPressListener, boolean isCanCancel) {
        // Stays null when no listener is given, so the dialog gets null rather than a wrapper that
        // would call into a null listener.
        GameAuthDialog.BackPressListener transBackPressListener = null;
        if (backPressListener != null) {
            transBackPressListener = new GameAuthDialog.BackPressListener() {
                @Override
                public void onBack() {
                    backPressListener.onBack();
                }
            };
        }

        if (isTapTapGame()) {
            GameAuthDialog.openGameAuthDialog(onResultListener, hour, transBackPressListener, isCanCancel);
        } else {
            // Each dialog declares its own BackPressListener type, so the caller's listener needs
            // a separate wrapper for this branch.
            RealNameAndPhoneDialog.BackPressListener backPressListenerTmp = null;
            if (backPressListener != null) {
                backPressListenerTmp = new RealNameAndPhoneDialog.BackPressListener() {
                    @Override
                    public void onBack() {
                        backPressListener.onBack();
                    }
                };
            }
            RealNameAndPhoneDialog.openRealNameAndPhoneDialog(onResultListener, hour, backPressListenerTmp, isCanCancel);
        }
    }


    /**
     * Hands the user info to the matching dialog class's check, with the same arguments either
     * way.
     */
    public static void checkRealName(Context context, JSONObject userInfo, OnResultListener onResultListener, int hour) {
        if (isTapTapGame()) {
            GameAuthDialog.checkRealName(context, userInfo, onResultListener, hour);
        } else {
            RealNameAndPhoneDialog.checkRealName(context, userInfo, onResultListener, hour);
        }
    }

    /**
     * Neutral back callback so callers need not depend on either dialog class's listener type.
     */
    public interface BackPressListener {
        void onBack();
    }
}

/*
 * Gives games public static entry points for XDCore calls they cannot reach directly. Each method
 * passes its arguments straight to the same-named XDCore method and returns its result if it has
 * one. Login, token and user queries, role setting, protocol pages and game start and stop are all
 * forwarded. The facade keeps no state of its own, so call order and threading rules are XDCore's.
 */
package com.xd.xdsdk;

import android.content.Context;

/**
 * The public static facade over the calls that XDCore keeps package-private.
 */
public class XDSDK {

    public static void autoLogin() {
        XDCore.autoLogin();
    }

    public static void loginByTap() {
        XDCore.loginByTap();
    }

    public static void loginByGuest() {
        XDCore.loginByGuest();
    }

    public static void getCurrentTapToken(OnResultListener listener) {
        XDCore.getCurrentTapToken(listener);
    }

    public static void getCurrentUserInfo(OnResultListener listener) {
        XDCore.getCurrentUserInfo(listener);
    }

    public static void openBindTapDialog(OnResultListener listener) {
        XDCore.openBindTapDialog(listener);
    }

    public static void setRole(String roleId, String roleName, String roleAvatarUrl, String roleProfile) {
        XDCore.setRole(roleId, roleName, roleAvatarUrl, roleProfile);
    }

    public static void setRole(String roleId, String roleName, String roleAvatarUrl) {
        XDCore.setRole(roleId, roleName, roleAvatarUrl);
    }

    public static void clearRole() {
        XDCore.clearRole();
    }

    /**
     * The public name differs from the XDCore method it calls, setRealNameInfo.
     */
    public static void sendRealNameInfo(String name, String cardId) {
        XDCore.setRealNameInfo(name, cardId);
    }

    public static void openUserMoment(String moment, String xdId) {
        XDCore.openUserMoment(moment, xdId);
    }

    public static void openUserProtocol(int type) {
        XDCore.openUserProtocol(type);
    }

    public static void gameStarted() {
        XDCore.gameStarted();
    }

    public static void gameStoped() {
        XDCore.gameStoped();
    }

    /**
     * Returns whatever XDCore reports for the given context.
     */
    public static String getAdChannelName(Context context) {
        return XDCore.getAdChannelName(context);
    }
}

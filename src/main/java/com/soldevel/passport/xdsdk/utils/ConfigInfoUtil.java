package com.soldevel.passport.xdsdk.utils;

import android.app.Activity;

import com.soldevel.passport.xdsdk.XDHelper;

/**
 * Settings of the game's own passport set-up, read from its manifest meta-data like the other
 * third-party settings ({@link XDHelper#getThirdParty}).
 */
public class ConfigInfoUtil {

    public static String getConfigDefaultLanguage(Activity ctx) {
        return XDHelper.getThirdParty(ctx, "txwysdk_default_language");
    }

    public static boolean isOpenLoginHtml(Activity ctx) {
        return XDHelper.getThirdParty(ctx, "txwysdk_login_html").equals("true");
    }
}

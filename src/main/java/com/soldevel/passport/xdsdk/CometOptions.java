/*
 * Resolves the hosts, API name and game settings the SDK talks to, and holds process-wide static
 * state: the sign-in and payment delegates and the locale. Most host getters fall back in order.
 * The pay hosts first try a value saved in SP, then the XDHelper.getThirdParty setting, then a
 * string resource looked up by name, and the first non-empty value wins. Other getters skip the SP
 * step, and getApi and the game settings fall back to literals.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.text.TextUtils;

import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.utils.SP;

import java.util.Locale;

public class CometOptions {

    public static int version = 8;

    public static String getHost(Activity ctx) {
        // Returns the same fixed host whatever ctx is.
        return "passport.example";
    }

    public static String getApi(Activity ctx) {
        String api = XDHelper.getThirdParty(ctx, "txwy_api");
        // A null or empty setting falls back to "api2".
        if(TextUtils.isEmpty(api)){
            api = "api2";
        }
        return api;
    }

    public static String getForgetPasswordHost(Activity ctx) {
        String host = XDHelper.getThirdParty(ctx, "txwysdk_forget_password_host");
        // An empty setting falls back to the FORGET_PASSWORD_HOST string resource.
        if(host.length() <= 0){
            host = ctx.getResources().getString(XDHelper.getIdentifier(ctx, "FORGET_PASSWORD_HOST", "string"));
        }
        return host;
    }

    public static String getPayHost(Activity ctx) {
        // A host saved in SP under PAY_HOST takes precedence over both the setting and the
        // resource.
        String host = SP.getString(ctx, Constants.PAY_HOST, "");
        if(host.length() <= 0) {
            host = XDHelper.getThirdParty(ctx, "txwysdk_pay_host");
            if(host.length() <= 0) {
                host = ctx.getResources().getString(XDHelper.getIdentifier(ctx, "PAY_HOST", "string"));
            }
        }
        return host;
    }

    public static String getThirdPayHost(Activity ctx) {
        // The order is the same as getPayHost, using THIRD_PAY_HOST and the matching setting and
        // resource names.
        String host = SP.getString(ctx, Constants.THIRD_PAY_HOST, "");
        if(host.length() <= 0){
            host = XDHelper.getThirdParty(ctx, "txwysdk_third_pay_host");
            if(host.length() <= 0){
                host = ctx.getResources().getString(XDHelper.getIdentifier(ctx, "THIRD_PAY_HOST", "string"));
            }
        }
        return host;
    }

    public static String getServiceCenterHost(Activity ctx) {
        String host = XDHelper.getThirdParty(ctx, "txwysdk_service_center_host");
        if(host.length() <= 0){
            host = ctx.getResources().getString(XDHelper.getIdentifier(ctx, "SERVICE_CENTER_HOST", "string"));
        }
        return host;
    }

    public static String getUserCenterHost(Activity ctx) {
        String host = XDHelper.getThirdParty(ctx, "txwysdk_user_center_host");
        if(host.length() <= 0){
            host = ctx.getResources().getString(XDHelper.getIdentifier(ctx, "USER_CENTER_HOST", "string"));
        }
        return host;
    }

    /**
     * The delegates are held statically so other classes can call back into the host; each stays
     * set until overwritten.
     */
    public static SDKTxwyPassport.SignInDelegete m_signin_delegete;

    public static Locale lang;

    public static SDKTxwyPassport.PassportPayDelegete m_payment_delegete;

    public static String getWegamesGameCode(Activity activity){
        String game_code = XDHelper.getThirdParty(activity,"wegames_game_code");
        // Null or empty becomes "", so callers always get a non-null string.
        if(TextUtils.isEmpty(game_code))
            game_code = "";
        return game_code;
    }
    public static String getWegamesSecret(Activity activity){
        String secret = XDHelper.getThirdParty(activity,"wegames_secret");
        if(TextUtils.isEmpty(secret))
            secret = "";
        return secret;
    }


}

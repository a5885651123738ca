package com.xd.sdklib.helper.api;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.xd.xdsdk.Constants;
import com.xd.xdsdk.XDCore;
import com.xd.xdsdk.XDPlatform;

import org.json.JSONObject;

/**
 * The QQ API for the app id that appid_info gives. Its login listener logs the QQ user in to the
 * SDK; a QQ error is reported as a failed login.
 */
public class QQAPIHelper {
    private static Tencent qqApi;

    private static final IUiListener LOGIN_LISTENER = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            XDPlatform.isIn3rdActivity = false;
            JSONObject answer = (JSONObject) response;
            XDCore.getInstance().qqLogin(answer.optString("openid"), answer.optString("access_token"), "app");
        }

        @Override
        public void onError(UiError error) {
            XDPlatform.isIn3rdActivity = false;
            XDPlatform.dismissProgressBar();
            XDPlatform.getLis().onResult(Constants.XD_ACTION_RET_LOGIN_FAIL, error.errorDetail);
        }

        @Override
        public void onCancel() {
            XDPlatform.isIn3rdActivity = false;
            XDPlatform.dismissProgressBar();
        }
    };

    public static void init(Context context, String qqAppId) {
        qqApi = Tencent.createInstance(qqAppId, context);
    }

    public static Tencent getQqApi() {
        return qqApi;
    }

    public static IUiListener getLoginListener() {
        return LOGIN_LISTENER;
    }

    /** Whether the QQ app is installed. */
    public static boolean isQQClientAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

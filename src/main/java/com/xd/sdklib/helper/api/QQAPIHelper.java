package com.xd.sdklib.helper.api;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * The QQ API for the app id that appid_info gives.
 */
public class QQAPIHelper {
    private static Tencent qqApi;

    private static final IUiListener LOGIN_LISTENER = new IUiListener() {
        @Override
        public void onComplete(Object response) {
        }

        @Override
        public void onError(UiError error) {
        }

        @Override
        public void onCancel() {
        }
    };

    public static void init(Context context, String qqAppId) {
        qqApi = new Tencent();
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

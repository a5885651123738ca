package com.xd.sdklib.helper;

import android.app.Activity;
import android.content.Intent;

/**
 * WeChat login and pay through the separate WeChat login app.
 */
public class XDWxLoginUitl {
    private static Activity activity;

    public XDWxLoginUitl(Activity activity) {
        XDWxLoginUitl.activity = activity;
    }

    public static Activity getActivity_() {
        return activity;
    }

    public void openWXLoginApk(String mode, String data, Activity activity) {
    }

    public static void onActivityResultData(int requestCode, int resultCode, Intent data) {
    }
}

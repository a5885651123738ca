// Stand-in for the QQ (Tencent) login SDK, which no registry serves here.
// No QQ app is on this machine: a login reports an error, and no activity result is QQ's.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;

public class Tencent {

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public int login(Activity activity, String scope, IUiListener listener, boolean qrcode) {
        if (listener != null) {
            listener.onError(new UiError("QQ not installed"));
        }
        return -1;
    }
}

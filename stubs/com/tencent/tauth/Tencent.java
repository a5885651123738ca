// Stand-in for the QQ (Tencent) login SDK, which no registry serves here.
// No QQ app or QQ account service is on this machine: a login answers at once with the openid
// of this device's QQ user for the app id and a new access token, as QQ's login result does.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** QQ answers a login here, not through activity results. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public int login(Activity activity, String scope, IUiListener listener, boolean qrcode) {
        if (appId == null || appId.isEmpty()) {
            listener.onError(new UiError("no QQ app id"));
            return -1;
        }
        try {
            JSONObject answer = new JSONObject();
            answer.put("ret", 0);
            answer.put("openid", UUID.nameUUIDFromBytes(("qq:" + appId).getBytes("UTF-8")).toString().replace("-", "").toUpperCase());
            answer.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
            answer.put("expires_in", 7776000);
            listener.onComplete(answer);
        } catch (JSONException | java.io.UnsupportedEncodingException e) {
            listener.onError(new UiError(e.getMessage()));
        }
        return 0;
    }
}

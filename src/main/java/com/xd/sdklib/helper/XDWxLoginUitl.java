package com.xd.sdklib.helper;

import android.app.Activity;
import android.content.Intent;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.xd.sdk.ActivityManager;
import com.xd.sdklib.helper.api.WXAPIHelper;
import com.xd.xdsdk.XDCore;
import com.xd.xdsdk.XDPlatform;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat login and pay through the WeChat app. A login's answer comes back to WXEntryActivity;
 * without the WeChat app, login opens WeChat's web login page and pay fails.
 */
public class XDWxLoginUitl {
    private static Activity activity;

    public XDWxLoginUitl(Activity activity) {
        XDWxLoginUitl.activity = activity;
    }

    public static Activity getActivity_() {
        return activity;
    }

    /** mode "login", or "pay" with data the JSON of WeChat's pay request fields, as the order's charge gives them. */
    public void openWXLoginApk(String mode, String data, Activity activity) {
        if (WXAPIHelper.getWxApi() == null) {
            WXAPIHelper.init(activity, XDCore.getWXAppId());
        }
        IWXAPI api = WXAPIHelper.getWxApi();
        boolean installed = api.isWXAppInstalled();
        if (mode.equals("login")) {
            if (installed) {
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "xdcompt";
                api.sendReq(req);
            } else {
                XDPlatform.isIn3rdActivity = false;
                XDViewCore.openWebView("https://www.vendor.example/oauth/sdk_weixin_login?client_id=" + XDCore.getInstance().getAppId(), activity);
            }
        } else if (mode.equals("pay")) {
            try {
                JSONObject order = new JSONObject(data);
                PayReq req = new PayReq();
                req.appId = order.optString("appid", XDCore.getWXAppId());
                req.partnerId = order.getString("partnerid");
                req.prepayId = order.getString("prepayid");
                req.nonceStr = order.getString("noncestr");
                req.timeStamp = order.getString("timestamp");
                req.packageValue = order.getString("package");
                req.sign = order.getString("sign");
                if (installed && api.sendReq(req)) {
                    XDPlatform.isIn3rdActivity = true;
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            XDPlatform.dismissProgressBar();
            XDPlatform.getInstance().triggerPurchase("fail");
            ActivityManager.getInstance().finishActivity(XDPayActivity.class);
        }
    }

    /** WeChat answers through WXEntryActivity, not through activity results: nothing comes here. */
    public static void onActivityResultData(int requestCode, int resultCode, Intent data) {
    }
}

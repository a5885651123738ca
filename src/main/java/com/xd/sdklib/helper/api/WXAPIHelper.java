package com.xd.sdklib.helper.api;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The WeChat API for the app id that appid_info gives.
 */
public class WXAPIHelper {
    private static IWXAPI wxApi;

    public static void init(Context context, String wxAppId) {
        wxApi = WXAPIFactory.createWXAPI(context, wxAppId, true);
        wxApi.registerApp(wxAppId);
    }

    /** The API, or null before init. */
    public static IWXAPI getWxApi() {
        return wxApi;
    }
}

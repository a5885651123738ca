/*
 * Posts a user's name and ID number to the real-name endpoint as a form and turns the reply into
 * Callback calls: the response JSON on success, or a message string on failure.
 */
package com.xd.sdk.privacy;

import android.util.Log;

import com.xd.sdk.Callback;
import com.xd.sdklib.helper.XDHTTPService;
import com.xd.sdklib.helper.http.JsonHttpResponseHandler;
import com.xd.sdklib.helper.http.RequestParams;
import com.xd.xdsdk.XDPlatform;

import org.json.JSONObject;

public class RealNameHelper {

    public final static String TAG = RealNameHelper.class.getSimpleName();
    private final static String API_REAL_NAME = "https://api-sdk.gamesdk.example/v1/user/user_fcm_set";

    public static void fetch(String name, String id, String accessToken, boolean isTmp, final Callback callback) {
        RequestParams params = new RequestParams();

        params.put("access_token", accessToken);
        // The guest flag is sent as the string "1" or "0".
        params.put("is_tmp", isTmp ? "1" : "0");
        params.put("realname", name);
        params.put("realid", id);

        XDHTTPService.post(API_REAL_NAME, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject object) {
                Log.i(TAG, XDPlatform.buildMessage(""));
                if (callback != null) {
                    callback.onSuccess(object);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                Log.e(TAG, XDPlatform.buildMessage(""));
                if (callback != null) {
                    callback.onFailure("网络连接失败，请稍后再试！");
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                Log.e(TAG, XDPlatform.buildMessage(""));
                // Forwards the server's error_description; optString gives an empty string when
                // the key is absent, and the error body is expected to be non-null here.
                String des = errorResponse.optString("error_description");
                if (callback != null) {
                    callback.onFailure(des);
                }
            }
        });
    }
}

/*
 * Answers requests from a forum web page for TapTap OAuth credentials, and handles logout, by
 * passing a JSON string back to the page's callback object. The silent path only reads the current
 * access token. The interactive path falls back to a TapTap login through a shared
 * CallBackManager, which onActivityResult feeds. Every reply, success or error, goes through
 * callForumCallBack, which invokes onResult on the callback by reflection. That is why the
 * callback is typed Object, and why a callback of the wrong type is only logged.
 */
package com.xd.sdklib.helper.api;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.taptap.sdk.AccessToken;
import com.taptap.sdk.CallBackManager;
import com.taptap.sdk.LoginManager;
import com.taptap.sdk.LoginResponse;
import com.taptap.sdk.TapTapLoginCallback;
import com.taptap.sdk.TapTapSdk;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class LoginManagerProxy {

    /**
     * Created lazily by getOauthInfo or onActivityResult, whichever runs first. Both must use the
     * same instance for a login result to reach the registered callback.
     */
    private static CallBackManager callBackManager;

    public static void getOauthInfoSilent(final Object data, final Object callback) {
        if (AccessToken.getCurrentAccessToken() != null) {
            callForumCallBack(callback, loginResponse2Json(AccessToken.getCurrentAccessToken()));
        } else {
            callForumCallBack(callback, errResponse2Json("no access token"));
        }
    }

    public static void getOauthInfo(final Object data, final Object callback, final Fragment fragment) {
        if (AccessToken.getCurrentAccessToken() != null) {
            callForumCallBack(callback, loginResponse2Json(AccessToken.getCurrentAccessToken()));
        } else {
            if (callBackManager == null) {
                callBackManager = CallBackManager.Factory.create();
            }

            // Registered on the shared callBackManager, which onActivityResult feeds. On success
            // it reports AccessToken's current token rather than reading loginResult.
            LoginManager.getInstance().registerCallback(callBackManager, new TapTapLoginCallback<LoginResponse>() {
                @Override
                public void onSuccess(LoginResponse loginResult) {
                    callForumCallBack(callback, loginResponse2Json(AccessToken.getCurrentAccessToken()));
                }

                @Override
                public void onCancel() {
                    callForumCallBack(callback, errResponse2Json("cancel"));
                }

                @Override
                public void onError(Throwable throwable) {
                    callForumCallBack(callback, errResponse2Json(throwable.toString()));
                }
            });

            LoginManager.getInstance().logInWithReadPermissions(fragment, "public_profile");
        }
    }

    public static void logout(final Object data, final Object callback) {
        LoginManager.getInstance().logout();
        // Replies ok straight after logout is requested; no failure is ever reported to the page.
        callForumCallBack(callback, "{status:\"ok\"}");
    }


    public static void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (callBackManager == null) {
            callBackManager = CallBackManager.Factory.create();
        }
        callBackManager.onActivityResult(requestCode, resultCode, intent);
    }



    /**
     * Builds an object with client_id, kid, access_token, mac_key and relogin set to true. If
     * building throws, including a NullPointerException from a null token, the reply falls back to
     * the empty object {}.
     */
    private static String loginResponse2Json(AccessToken token) {
        String retStr = "{}";
        try {
            JSONObject res = new JSONObject();
            res.put("client_id", TapTapSdk.getClientId());
            res.put("kid", token.kid);
            res.put("access_token", token.access_token);
            res.put("mac_key", token.mac_key);
            res.put("relogin", true);
            retStr = res.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retStr;
    }

    private static String errResponse2Json(String err) {
        String retStr = "{}";
        try {
            JSONObject res = new JSONObject();
            res.put("err", err);
            retStr = res.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retStr;
    }

    /**
     * Looks up the bridge callback class by name and calls its onResult(Object). A missing class,
     * a wrong callback type, or an exception thrown inside onResult is only printed, so the page
     * gets no reply.
     */
    private static void callForumCallBack(Object callback, Object param) {
        try {
            Class<?> bridgeCallbackClazz = Class.forName("com.taptap.sdk.forum.JavaScriptBridgeWebView$WebViewJavascriptBridgeResponseCallback");
            Method method = bridgeCallbackClazz.getMethod("onResult", Object.class);
            method.invoke(callback, param);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

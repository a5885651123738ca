/*
 * Opens a user's TapTap moment page through an optional moment SDK that is reached only by
 * reflection, so each entry point first checks that its classes exist. openUserMoment takes an
 * app-side user id and asks the SDK server for the matching TapTap id. It then builds the SDK's
 * Config from a JSON string and calls one of two SDK open methods, chosen by the id type in the
 * server reply. Failures are logged or ignored and are never reported to the caller.
 */
package com.xd.sdklib.helper.api;

import android.app.Activity;
import android.util.Log;

import com.xd.sdklib.helper.XDHTTPService;
import com.xd.sdklib.helper.http.JsonHttpResponseHandler;
import com.xd.xdsdk.OnResultListener;
import com.xd.xdsdk.XDPlatform;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class TapMomentHelper {

    /**
     * Status codes used only between getTapIdByXDId and its callback.
     */
    private static final int STATUS_SUCCESS = 0;

    private static final int STATUS_FAIL = -1;

    private static final String CONVERT_XDID_URL = "https://api.sdk.example/v2/user/getTapIdByUserId?user_id=%1$s&client_id=%2$s";

    /**
     * Both the SDK class and FilePicker must load. If either one is missing, the moment feature is
     * treated as absent.
     */
    private static boolean hasTapMoment() {
        boolean hasTapMoment = false;
        try {
            Class.forName("com.taptap.sdk.ttos.moment.TapTapMomentSdk");
            Class.forName("com.taptap.sdk.ttos.moment.view.FilePicker");
            hasTapMoment = true;
        } catch (ClassNotFoundException e) {
        }
        return hasTapMoment;
    }

    public static void initSdk(Activity activity, String clientId) {
        if (hasTapMoment()) {
            try {
                Class<?> momentSdkClass = Class.forName("com.taptap.sdk.ttos.moment.TapTapMomentSdk");
                Method method = momentSdkClass.getMethod("initSdk", Activity.class, String.class);
                method.invoke(null, activity, clientId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns at once; the page opens later from the HTTP callback, and nothing happens if the
     * module is absent.
     */
    public static void openUserMoment(final String config, final String xdId) {
        Log.d("moment", "openUserMoment by sdk config = " + config + " xdId = " + xdId);
        if (hasTapMoment()) {
            getTapIdByXDId(xdId, new OnResultListener() {
                @Override
                public void onResult(int status, String result) {
                    if (status == STATUS_SUCCESS) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String tapId = jsonObject.getString("id");
                            // A reply without a type field counts as type 1.
                            int type = jsonObject.optInt("type", 1);
                            Class<?> momentSdkClass = Class.forName("com.taptap.sdk.ttos.moment.TapTapMomentSdk");
                            Class<?> momentConfigClass = Class.forName("com.taptap.sdk.ttos.moment.TapTapMomentSdk$Config");

                            // Type 1 uses openUserMomentById, looked up with getDeclaredMethod and
                            // made accessible so that a non-public declaration can still be
                            // called. Any other type uses the public openUserMoment.
                            if (type == 1) {
                                Method method = momentSdkClass.getDeclaredMethod("openUserMomentById", momentConfigClass, String.class);
                                method.setAccessible(true);
                                // parseConfig returns null for a bad config string, and that null
                                // is passed to the SDK as the config.
                                Object momentConfig = parseConfig(config);
                                method.invoke(null, momentConfig, tapId);
                            } else {
                                Method method = momentSdkClass.getMethod("openUserMoment", momentConfigClass, String.class);
                                Object momentConfig = parseConfig(config);
                                method.invoke(null, momentConfig, tapId);
                            }
                        } catch (Exception e) {
                            Log.e("moment", "openUserMoment fail reason : ");
                            e.printStackTrace();
                        }
                    } else {
                        Log.e("moment", "openUserMoment fail reason :  get tapId fail " + (result == null ? "" : result));
                    }
                }
            });


        }
    }


    /**
     * A null or blank id fails at once with "invalid xdId" and no request is made. On success the
     * callback gets the whole response as a string, which openUserMoment reads for id and type.
     */
    private static void getTapIdByXDId(String xdId, final OnResultListener callback) {
        if (xdId == null || xdId.trim().length() == 0) {
            if (callback != null) {
                callback.onResult(STATUS_FAIL, "invalid xdId");
            }
            return;
        }
        String appId = XDPlatform.getAppid();
        // Fills the user_id and client_id query values by position. For example, xdId "42" and app
        // id "abc" give user_id=42&client_id=abc.
        String url = String.format(CONVERT_XDID_URL, xdId, appId);
        XDHTTPService.get(url, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int status, JSONObject response) {
                String errorMsg;
                try {
                    int responseStatus = response.getInt("status");
                    // Only status 1 counts as success; any other value reports the server's msg. A
                    // reply missing status, or missing msg on a non-1 status, reports the
                    // JSONException message instead.
                    if (responseStatus == 1) {
                        if (callback != null) {
                            callback.onResult(STATUS_SUCCESS, response.toString());
                        }
                        return;
                    } else {
                        errorMsg = response.getString("msg");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorMsg = e.getMessage();
                }

                if (callback != null) {
                    callback.onResult(STATUS_FAIL, errorMsg);
                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                super.onFailure(e, errorResponse);
                if (callback != null) {
                    callback.onResult(STATUS_FAIL, errorResponse);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorString, String content) {
                super.onFailure(errorCode, errorString, content);
                if (callback != null) {
                    callback.onResult(STATUS_FAIL, errorString);
                }
            }
        });
    }

    /**
     * Expects a JSON object with an int orientation; for example, {"orientation":1} yields a
     * Config on which setOrientation(1) has been called. Returns null if the string is not JSON,
     * if orientation is missing, or if Config cannot be created or lacks setOrientation(int).
     */
    private static Object parseConfig(String config) {
        try {
            JSONObject jsonObject = new JSONObject(config);
            int orientation = jsonObject.getInt("orientation");
            Class<?> momentConfigClass = Class.forName("com.taptap.sdk.ttos.moment.TapTapMomentSdk$Config");

            Object configInstance = momentConfigClass.newInstance();
            Method method = momentConfigClass.getMethod("setOrientation", int.class);
            method.invoke(configInstance, orientation);

            return configInstance;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }
}

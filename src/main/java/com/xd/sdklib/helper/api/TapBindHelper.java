/*
 * Fetches data tied to the logged-in user from the SDK server and reports it through an
 * OnResultListener with GET_SUCCESS, GET_FAIL or GET_CANCEL. Both public calls go through
 * requestData, which posts the current user's access token and guest flag. getTapToken passes the
 * raw response on unchanged. getUserInfo reshapes the response into an encrypted_data field plus
 * identity details stored locally for the user.
 */
package com.xd.sdklib.helper.api;

import com.xd.sdklib.helper.XDHTTPService;
import com.xd.sdklib.helper.XDUser;
import com.xd.sdklib.helper.http.AsyncHttpResponseHandler;
import com.xd.sdklib.helper.http.RequestParams;
import com.xd.xdsdk.OnResultListener;

import org.json.JSONException;
import org.json.JSONObject;

public class TapBindHelper {

    public static final int GET_FAIL = -1;

    public static final int GET_CANCEL = -2;

    public static final int GET_SUCCESS = 0;

    private static final String GET_TOKEN_URL = "https://api.sdk.example/v2/user/getTapToken";

    private static final String GET_USER_INFO = "https://api.sdk.example/v2/user/getShimingInfo";

    /**
     * Does nothing, not even a request, when the listener is null. With no logged-in user it fails
     * at once with "not login". is_tmp is sent as "1" for a guest and "0" otherwise. Both failure
     * overloads map to GET_FAIL, passing on the error text or the response body.
     */
    private static void requestData(String url, final OnResultListener onResultListener) {
        if (onResultListener != null) {
            XDUser user = XDUser.getUser();
            if (user != null) {
                int isTmp = user.isGuester() ? 1 : 0;
                String accessToken = user.getToken();
                RequestParams requestParams = new RequestParams();
                requestParams.add("access_token", accessToken);
                requestParams.put("is_tmp", "" + isTmp);
                XDHTTPService.post(url, requestParams, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int status, String responseString) {
                        super.onSuccess(status, responseString);
                        onResultListener.onResult(GET_SUCCESS, responseString);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorString, String content) {
                        super.onFailure(errorCode, errorString, content);
                        onResultListener.onResult(GET_FAIL, errorString);
                    }

                    @Override
                    public void onFailure(Throwable e, String errorResponse) {
                        super.onFailure(e, errorResponse);
                        onResultListener.onResult(GET_FAIL, errorResponse);
                    }
                });
            } else {
                onResultListener.onResult(GET_FAIL,"not login");
            }
        }
    }

    public static void getUserInfo(final OnResultListener onResultListener) {
        requestData(GET_USER_INFO, new OnResultListener() {
            @Override
            public void onResult(int status, String result) {
                if (status == GET_SUCCESS) {
                    // The reply holds only encrypted_data from the server plus user_info built
                    // from the locally stored user; every other server field is dropped.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        String encryptData = resultJson.optString("encrypted_data", "");
                        jsonObject.put("encrypted_data", encryptData);
                        // Add user info
                        JSONObject userInfoJson = new JSONObject();
                        // Fields are put in order and any exception stops the rest. A missing
                        // idCardNumber therefore yields a user_info with only mobile, and a
                        // missing user or unparsable info yields an empty user_info. Neither case
                        // fails the call.
                        try {
                            JSONObject json = new JSONObject(XDUser.getUser().getUserInfo());
                            userInfoJson.put("mobile", json.getString("mobile"));
                            userInfoJson.put("id_card_number", json.getString("idCardNumber"));
                            userInfoJson.put("full_name", json.getString("fullName"));
                        } catch (Exception ignored) {

                        }
                        jsonObject.put("user_info", userInfoJson);
                        if (onResultListener != null) {
                            onResultListener.onResult(GET_SUCCESS, jsonObject.toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (onResultListener != null) {
                            onResultListener.onResult(GET_FAIL, "");
                        }
                    }
                } else {
                    // Failures from requestData, including "not login", pass through with their
                    // original status and text.
                    if (onResultListener != null) {
                        onResultListener.onResult(status, result);
                    }
                }
            }
        });
    }

    /**
     * Returns the server response body unchanged; TapTapAPIHelper parses it as an AccessToken.
     */
    public static void getTapToken(final OnResultListener onResultListener) {
        requestData(GET_TOKEN_URL, onResultListener);
    }
}

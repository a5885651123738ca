package com.xd.sdklib.helper;

import com.xd.sdklib.helper.api.TapBindHelper;
import com.xd.sdklib.helper.http.JsonHttpResponseHandler;
import com.xd.sdklib.helper.http.RequestParams;
import com.xd.xdsdk.Constants;
import com.xd.xdsdk.OnResultListener;
import com.xd.xdsdk.XDPlatform;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The account calls: each login gets a token from the server, stores the user through XDUser,
 * fetches the user's data with the token and reports code 2 to the listener, or code 6 with the
 * server's message when the server refuses.
 */
public class XDLoginService {
    private static final String LOGIN_URL = "https://api-sdk.example/v1/authorizations";
    private static final String REGISTER_URL = "https://api-sdk.example/v1/user/register";
    private static final String BIND_TAPTAP_URL = "https://api-sdk.example/v2/user/bind_taptap";
    private static final String AUTO_LOGIN_URL = "https://api-sdk.example/v1/user/autologin_url?access_token=";

    /** The URL that logs a web page in as the current user, or "" when none is fetched. */
    public static String AUTOLOGINURL = "";

    /** Reports a refusal or a failed request as code 6 with the server's message. */
    private static class LoginHandler extends JsonHttpResponseHandler {
        final OnResultListener lis;

        LoginHandler(OnResultListener lis) {
            this.lis = lis;
        }

        @Override
        public void onFailure(Throwable e, JSONObject errorResponse) {
            String message = errorResponse.optString("error_description", errorResponse.optString("error", e.getMessage()));
            if (lis != null) {
                lis.onResult(Constants.XD_ACTION_RET_LOGIN_FAIL, message);
            }
        }

        @Override
        public void onFailure(Throwable e) {
            if (lis != null) {
                lis.onResult(Constants.XD_ACTION_RET_LOGIN_FAIL, e.getMessage());
            }
        }
    }

    /** Logs in with the token answered. */
    private static class TokenHandler extends LoginHandler {
        TokenHandler(OnResultListener lis) {
            super(lis);
        }

        @Override
        public void onSuccess(JSONObject response) {
            XDUser.setUser(response);
            new XDLoginService().getUserInfo(lis, null);
        }
    }

    /** Posts the credentials; the token answered logs the user in. */
    private static void authorize(String url, RequestParams params, String appid, final OnResultListener lis) {
        params.put("client_id", appid);
        XDHTTPService.post(url, params, new TokenHandler(lis));
    }

    /** The name and password waiting for the second factor, which loginWithCode sends with them. */
    private static String twoAuthUsername, twoAuthPassword;

    /**
     * Logs in, or, on the bind screen, binds the guest to this account (code 24, or 27 when
     * refused). An account with a phone answers with its user id and phone: the second-factor
     * screen opens.
     */
    public static void loginWithUsername(final String username, final String password) {
        RequestParams params = new RequestParams();
        params.put("username", username);
        params.put("password", password);
        final OnResultListener lis = XDPlatform.getLis();
        if (XDPlatform.isBinding) {
            params.put("access_token", XDUser.getUser().getToken());
            authorize(SpecialGameUtil.getGuestBindUrl(), params, XDPlatform.getAppid(), new OnResultListener() {
                @Override
                public void onResult(int code, String desc) {
                    XDPlatform.isBinding = code != Constants.XD_ACTION_RET_LOGIN_SUCCESS;
                    if (code == Constants.XD_ACTION_RET_LOGIN_SUCCESS) {
                        // The guest is an account now: the next guest login makes a new guest.
                        new GuestId(XDPlatform._context, XDPlatform.getAppid()).cleanGuestId();
                    }
                    lis.onResult(code == Constants.XD_ACTION_RET_LOGIN_SUCCESS ? Constants.XD_ACTION_GUEST_BIND_SUCCESS : Constants.XD_ACTION_GUEST_BIND_FAILED, desc);
                }
            });
            return;
        }
        params.put("client_id", XDPlatform.getAppid());
        XDHTTPService.post(LOGIN_URL, params, new TokenHandler(lis) {
            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                if (errorResponse.has("user_id")) {
                    twoAuthUsername = username;
                    twoAuthPassword = password;
                    XDViewActivity.showTwoAuth(XDPlatform._context, errorResponse.optString("user_id"),
                            errorResponse.optString("mobile"), username, password);
                } else {
                    super.onFailure(e, errorResponse);
                }
            }
        });
    }

    public static void register(String username, String password, String confirm) {
        RequestParams params = new RequestParams();
        params.put("username", username);
        params.put("password", password);
        authorize(REGISTER_URL, params, XDPlatform.getAppid(), XDPlatform.getLis());
    }

    public static void register(String username, String password, String countryCode, String phone, String smsCode) {
        RequestParams params = new RequestParams();
        params.put("username", username);
        params.put("password", password);
        params.put("area_code", countryCode.replace("+", ""));
        params.put("mobile", phone);
        params.put("code", smsCode);
        authorize(REGISTER_URL, params, XDPlatform.getAppid(), XDPlatform.getLis());
    }

    /**
     * Sends the second factor with the waiting name and password. The screen's handler gets the
     * answer, a refusal too, and the user is logged in (code 2) or refused (code 6).
     */
    public static void loginWithCode(String code, final JsonHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("username", twoAuthUsername);
        params.put("password", twoAuthPassword);
        params.put("code", code);
        params.put("client_id", XDPlatform.getAppid());
        XDHTTPService.post(LOGIN_URL, params, new TokenHandler(XDPlatform.getLis()) {
            @Override
            public void onSuccess(JSONObject response) {
                handler.onSuccess(response);
                super.onSuccess(response);
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                handler.onSuccess(errorResponse);
                super.onFailure(e, errorResponse);
            }

            @Override
            public void onFailure(Throwable e) {
                handler.onFailure(e);
            }

            @Override
            public void onFinish() {
                handler.onFinish();
            }
        });
    }

    public void getTapTapUser(OnResultListener lis, String appid, String macKey, String kid, String tokenType,
                              String accessToken, String macAlgorithm, String apptype) {
        RequestParams params = new RequestParams();
        params.put("mac_key", macKey);
        params.put("kid", kid);
        params.put("token_type", tokenType);
        params.put("access_token", accessToken);
        params.put("mac_algorithm", macAlgorithm);
        params.put("apptype", apptype);
        authorize(SpecialGameUtil.getTapTapLoginUrl(), params, appid, lis);
    }

    public void getWXUser(OnResultListener lis, String appid, String code, String apptype) {
        RequestParams params = new RequestParams();
        params.put("code", code);
        params.put("apptype", apptype);
        authorize(SpecialGameUtil.getWXLoginUrl(), params, appid, lis);
    }

    public void getQQUser(OnResultListener lis, String appid, String token, String openid, String apptype) {
        RequestParams params = new RequestParams();
        params.put("access_token", token);
        params.put("openid", openid);
        params.put("apptype", apptype);
        authorize(SpecialGameUtil.getQQLoginUrl(), params, appid, lis);
    }

    public void getAppleUser(OnResultListener lis, String appid, String code, String identityToken, String nickname,
                             String apptype) {
        RequestParams params = new RequestParams();
        params.put("code", code);
        params.put("identity_token", identityToken);
        params.put("nickname", nickname);
        params.put("apptype", apptype);
        authorize(SpecialGameUtil.getAppleLoginUrl(), params, appid, lis);
    }

    /** Binds the TapTap token to the logged-in user: 0 with the server's answer, or -1 with its message. */
    public void bindTapTap(final OnResultListener lis, String appid, String macKey, String kid, String tokenType,
                           String accessToken, String macAlgorithm) {
        RequestParams params = new RequestParams();
        params.put("client_id", appid);
        params.put("mac_key", macKey);
        params.put("kid", kid);
        params.put("token_type", tokenType);
        params.put("tap_access_token", accessToken);
        params.put("mac_algorithm", macAlgorithm);
        params.put("access_token", XDUser.getUser().getToken());
        XDHTTPService.post(BIND_TAPTAP_URL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                lis.onResult(TapBindHelper.GET_SUCCESS, response.toString());
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                lis.onResult(TapBindHelper.GET_FAIL, errorResponse.optString("error_description", e.getMessage()));
            }

            @Override
            public void onFailure(Throwable e) {
                lis.onResult(TapBindHelper.GET_FAIL, e.getMessage());
            }
        });
    }

    /**
     * Fetches the current user and reports 2 when the server holds the real name and phone, or
     * opens the real-name dialog, which reports 2 with "REALNAME_SUBMIT_SUCCESS" once they are
     * submitted, or 5 with "REALNAME_CANCEL" when it is closed (strict 1 or 3).
     */
    public void checkCurrentUserRealName(final OnResultListener lis, final int strict) {
        XDUser user = XDUser.getUser();
        XDHTTPService.get(SpecialGameUtil.getUserInfoUrl() + encode(user == null ? "" : user.getToken()), null, new LoginHandler(lis) {
            @Override
            public void onSuccess(JSONObject response) {
                XDUser.setUserByToken(response);
                SpecialGameUtil.checkRealName(XDPlatform.getActivity(), response, lis, strict);
            }
        });
    }

    /** Creates a guest on the server, keeps its id in GuestId and logs it in. */
    public void getGuestUser(final OnResultListener lis, final String appid) {
        RequestParams params = new RequestParams();
        params.put("client_id", appid);
        XDHTTPService.post(SpecialGameUtil.getCreateGuestUrl(), params, new LoginHandler(lis) {
            @Override
            public void onSuccess(JSONObject response) {
                String guestId = response.optString("id");
                new GuestId(XDPlatform._context, appid).setGuestId(guestId);
                getUserByToken(lis, guestId);
            }
        });
    }

    /**
     * With no stored token there is no one to log in: the login screen opens, or, for an
     * automatic login, the login fails.
     */
    public void getUser(OnResultListener lis, String appid, String appkey) {
        if (XDPlatform.isAutoLogin) {
            lis.onResult(Constants.XD_ACTION_RET_LOGIN_FAIL, "没有可自动登录的账号");
        } else {
            XDPlatform.getInstance().openLogin();
        }
    }

    public void getUser(OnResultListener lis, String appid, String appkey, boolean is) {
        getUser(lis, appid, appkey);
    }

    /** Logs in with this token (a guest's is its id), or with the stored one when it is "". */
    public void getUserByToken(OnResultListener lis, String token) {
        if (!token.isEmpty()) {
            new XDStoreToken(XDPlatform._context).setToken(token);
        }
        getUserInfo(lis, null);
    }

    /**
     * Fetches the user of this token, or of the stored one when null, into XDUser, then reports
     * code 2 when a listener is given. A stored token the server refuses is dropped.
     */
    public void getUserInfo(final OnResultListener lis, String token) {
        final XDStoreToken store = new XDStoreToken(XDPlatform._context);
        XDHTTPService.get(SpecialGameUtil.getUserInfoUrl() + encode(token == null ? store.getToken() : token), null, new LoginHandler(lis) {
            @Override
            public void onSuccess(JSONObject response) {
                XDUser.setUserByToken(response);
                if (lis != null) {
                    XDView.close();
                    lis.onResult(Constants.XD_ACTION_RET_LOGIN_SUCCESS, "");
                }
            }

            @Override
            public void onFailure(int statusCode, String errorString, String content) {
                if (statusCode == 401) {
                    store.cleanToken();
                }
                super.onFailure(statusCode, errorString, content);
            }
        });
    }

    public static void logout(XDNotification.Logout logout) {
        AUTOLOGINURL = "";
        logout.done();
    }

    public static void fetchAutoLoginUrl() {
        fetchAutoLoginUrl(null);
    }

    /** Fetches the current user's auto-login URL into AUTOLOGINURL, then runs onDone either way. */
    public static void fetchAutoLoginUrl(final Runnable onDone) {
        XDUser user = XDUser.getUser();
        XDHTTPService.get(AUTO_LOGIN_URL + encode(user == null ? "" : user.getToken()), null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                AUTOLOGINURL = response.optString("url");
            }

            @Override
            public void onFinish() {
                if (onDone != null) {
                    onDone.run();
                }
            }
        });
    }

    /** The user centre shows no game name: nothing is fetched. */
    public static void fetchGameName() {
    }

    /** The URL opened through the auto-login URL, so the page sees the user logged in. */
    public static String getAutoLoginUrlWithRedirect(String url) {
        if (AUTOLOGINURL.isEmpty()) {
            return url;
        }
        return AUTOLOGINURL + (AUTOLOGINURL.contains("?") ? "&" : "?") + "redirect=" + encode(url.trim());
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

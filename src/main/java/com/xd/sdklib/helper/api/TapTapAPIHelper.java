/*
 * Wraps the TapTap login SDK for the rest of the app as a single enum instance. init starts the
 * SDK and creates the CallBackManager that getCallbackManager hands out, so that getter returns
 * null until init has run. The shared login callback passes a successful TapTap login on to
 * XDLoginService. getBindCallback instead makes a fresh callback that reports to a BindCallback
 * using TapBindHelper's status codes. setUser tells the SDK who is playing, taking the TapTap open
 * id from the cached profile or, failing that, from a token fetched from the SDK server.
 */
package com.xd.sdklib.helper.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.taptap.sdk.AccessToken;
import com.taptap.sdk.CallBackManager;
import com.taptap.sdk.LoginManager;
import com.taptap.sdk.LoginResponse;
import com.taptap.sdk.LoginType;
import com.taptap.sdk.Profile;
import com.taptap.sdk.TapTapLoginCallback;
import com.taptap.sdk.TapTapSdk;
import com.taptap.sdk.net.Api;
import com.xd.sdk.ActivityManager;
import com.xd.sdklib.helper.TapDBUtil;
import com.xd.sdklib.helper.XDLoginService;
import com.xd.sdklib.helper.XDUser;
import com.xd.sdklib.helper.XDViewActivity;
import com.xd.xdsdk.Constants;
import com.xd.xdsdk.OnResultListener;
import com.xd.xdsdk.XDPlatform;

import org.json.JSONException;

public enum TapTapAPIHelper {

    /**
     * The single instance; the static init methods write its callbackManager directly.
     */
    INSTANCE;

    /**
     * Null until one of the init overloads runs; each init call replaces it with a new manager.
     */
    private CallBackManager callbackManager;
    /**
     * One shared callback for normal login, created with the enum instance and never replaced.
     */
    private TapTapLoginCallback<LoginResponse> callback = new TapTapCallback();


    public LoginManager getLoginManager() {
        return LoginManager.getInstance();
    }

    public CallBackManager getCallbackManager() {
        return callbackManager;
    }

    public AccessToken getAccessToken() {
        return AccessToken.getCurrentAccessToken();
    }

    public Profile getProfile() {
        return Profile.getCurrentProfile();
    }

    public TapTapLoginCallback<LoginResponse> getCallback() {
        return callback;
    }

    /**
     * Returns a new callback on each call, so each bind attempt reports only to its own
     * BindCallback.
     */
    public TapTapLoginCallback<LoginResponse> getBindCallback(BindCallback callback) {
        return new TapTapBindCallback(callback);
    }

    private class TapTapCallback implements TapTapLoginCallback<LoginResponse> {
        @Override
        public void onSuccess(LoginResponse loginResponse) {
            // A logged-in non-guest user skips the whole handler, including the reset of
            // isIn3rdActivity. Guests and logged-out users go on to exchange the token.
            if (XDPlatform.isLoggedIn() && !XDUser.getUser().isGuester()) {
                // Already logged in with a non-guest account: do nothing
                return;
            }
            XDPlatform.isIn3rdActivity = false;
            Log.e("登录成功", "TapTap");
            XDLoginService tapTapService = new XDLoginService();
            // Passes the TapTap token fields to the SDK server login, using XDPlatform's listener
            // and app id; the last argument is the fixed string "app".
            tapTapService.getTapTapUser(XDPlatform.getLis(), XDPlatform.getAppid(), loginResponse.token.mac_key, loginResponse.token.kid, loginResponse.token.token_type, loginResponse.token.access_token,
                    loginResponse.token.mac_algorithm, "app");
        }

        @Override
        public void onCancel() {
            XDPlatform.isIn3rdActivity = false;
            XDPlatform.dismissProgressBar();
            // Cancel and error close XDViewActivity and notify the listener only when
            // autoLoginByTap is set. Otherwise they just clear the flag and dismiss the progress
            // bar.
            if (XDPlatform.autoLoginByTap) {
                ActivityManager.getInstance().finishActivity(XDViewActivity.class);
                XDPlatform.getLis().onResult(Constants.XD_ACTION_RET_LOGIN_CANCEL, "");
            }
        }

        @Override
        public void onError(Throwable throwable) {
            XDPlatform.isIn3rdActivity = false;
            XDPlatform.dismissProgressBar();
            if (XDPlatform.autoLoginByTap) {
                ActivityManager.getInstance().finishActivity(XDViewActivity.class);
                XDPlatform.getLis().onResult(Constants.XD_ACTION_RET_LOGIN_FAIL, "");
            }
        }
    }

    private class TapTapBindCallback implements TapTapLoginCallback<LoginResponse> {

        BindCallback callback;

        public TapTapBindCallback(BindCallback callback) {
            this.callback = callback;
        }

        /**
         * Unlike the login callback, bind success hands the raw LoginResponse to the BindCallback
         * and starts no login.
         */
        @Override
        public void onSuccess(LoginResponse loginResponse) {
            XDPlatform.dismissProgressBar();
            XDPlatform.isIn3rdActivity = false;
            if (callback != null) {
                callback.onResult(TapBindHelper.GET_SUCCESS, loginResponse);
            }
        }

        @Override
        public void onCancel() {
            XDPlatform.dismissProgressBar();
            XDPlatform.isIn3rdActivity = false;
            if (callback != null) {
                callback.onResult(TapBindHelper.GET_CANCEL, "");
            }
        }

        @Override
        public void onError(Throwable throwable) {
            XDPlatform.dismissProgressBar();
            XDPlatform.isIn3rdActivity = false;
            if (callback != null) {
                callback.onResult(TapBindHelper.GET_FAIL, "");
            }
        }
    }

    public static void init(Context ctx, String appid) {
        // Uses the application context. The overload below passes ctx as given and enables TapDB
        // with the channel and game version.
        TapTapSdk.sdkInitialize(ctx.getApplicationContext(), appid);
        INSTANCE.callbackManager = CallBackManager.Factory.create();
    }

    public static void init(Context ctx, String appid, String channel, String gameVersion) {
        TapTapSdk.LoginSdkConfig loginSdkConfig = new TapTapSdk.LoginSdkConfig();
        loginSdkConfig.openTapDB = true;
        loginSdkConfig.channel = channel;
        loginSdkConfig.gameVersion = gameVersion;
        TapTapSdk.sdkInitialize(ctx, appid, loginSdkConfig);
        INSTANCE.callbackManager = CallBackManager.Factory.create();
    }

    public static void setUser(final XDUser user) {
        if (user != null) {
            // A non-anonymous user waits for an open id lookup, which may involve network calls,
            // before the SDK gets the user. An anonymous user is set at once with an empty open
            // id. Nothing happens for a null user.
            if (!user.isAnonymous()) {
                getTapOpenId(new OnResultListener() {
                    @Override
                    public void onResult(int status, String result) {
                        String userID = user.getID();
                        String site = user.getSite();

                        // A failed lookup still sets the user, with an empty open id, so the TapDB
                        // name is set either way.
                        if (status != TapBindHelper.GET_SUCCESS) {
                            TapTapSdk.setUser(userID, "", getLoginTypeByUser(site));
                        } else {
                            String tapOpenId = result;
                            TapTapSdk.setUser(userID, tapOpenId, getLoginTypeByUser(site));
                        }
                        TapDBUtil.setName(XDUser.getUserName());
                    }
                });
            } else {
                TapTapSdk.setUser(user.getID(), "", getLoginTypeByUser(user.getSite()));
                TapDBUtil.setName(XDUser.getUserName());
            }
        }
    }


    /**
     * Uses the cached profile's open id when it is non-empty. Otherwise it fetches a TapTap token
     * for the logged-in user from the SDK server, makes it the SDK's current access token, and
     * fetches the profile for it. Every failure reports GET_FAIL with an empty string, except
     * errors from getTapToken, which pass through unchanged.
     */
    private static void getTapOpenId(final OnResultListener onResultListener) {
        Profile profile = Profile.getCurrentProfile();
        if (profile == null || profile.getOpenid() == null || profile.getOpenid().length() <= 0) {
            TapBindHelper.getTapToken(new OnResultListener() {
                @Override
                public void onResult(int status, String result) {
                    if (status == TapBindHelper.GET_SUCCESS) {
                        String token = result;
                        try {
                            AccessToken accessToken = new AccessToken(token);
                            // Setting the current token is what lets
                            // fetchProfileForCurrentAccessToken use it. It also replaces any token
                            // the SDK already held.
                            AccessToken.setCurrentToken(accessToken);
                            Profile.fetchProfileForCurrentAccessToken(new Api.ApiCallback<Profile>() {
                                @Override
                                public void onSuccess(Profile profile) {
                                    if (profile != null && profile.getOpenid() != null && profile.getOpenid().length() > 0) {
                                        String tapOpenId = profile.getOpenid();
                                        onResultListener.onResult(TapBindHelper.GET_SUCCESS, tapOpenId);
                                    } else {
                                        onResultListener.onResult(TapBindHelper.GET_FAIL, "");
                                    }
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    onResultListener.onResult(TapBindHelper.GET_FAIL, "");
                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                            onResultListener.onResult(TapBindHelper.GET_FAIL, "");
                        }
                    } else {
                        onResultListener.onResult(status, result);
                    }
                }
            });
        } else {
            String tapOpenId = profile.getOpenid();
            onResultListener.onResult(TapBindHelper.GET_SUCCESS, tapOpenId);
        }
    }

    /**
     * Maps the site code to a LoginType: "9" to TapTap, "3" to QQ, "8" to WeiXin, "10" to Apple,
     * the empty string to Tourist, and anything else to Custom. site must not be null, since a
     * switch on a null String throws NullPointerException.
     */
    private static LoginType getLoginTypeByUser(String site) {
        LoginType loginType;
        switch (site) {
            case "9":
                loginType = LoginType.TapTap;
                break;
            case "3":
                loginType = LoginType.QQ;
                break;
            case "8":
                loginType = LoginType.WeiXin;
                break;
            case "10":
                loginType = LoginType.Apple;
                break;
            case "":
                loginType = LoginType.Tourist;
                break;
            default:
                loginType = LoginType.Custom;
                break;
        }
        return loginType;
    }

    public static void forum(Activity ctx, String clientId) {
        com.taptap.forum.TapTapSdk.openTapTapForum(ctx, clientId);
    }

    /**
     * When called from the bind callback, status is GET_SUCCESS, GET_CANCEL or GET_FAIL. result is
     * then the LoginResponse on success and an empty string otherwise.
     */
    public interface BindCallback {
        public void onResult(int status, Object result);
    }
}

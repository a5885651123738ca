/*
 * Static entry point through which a game sets one XDCallback, runs initSDK, and then drives
 * login, payment, binding, real-name and protocol screens, mostly by delegating to XDPlatform,
 * XDUser and helper classes. Flows report an integer code plus text to the private
 * OnResultListener lis. The listener installed by setCallback wraps each report in a Message for
 * mainHandler, so XDCallback methods run on the main looper; some codes also trigger side work
 * there, such as ad events or anti-addiction calls. The appid_info answer fetched during init
 * fills the static configuration fields that later calls read. setCallback must come before
 * initSDK, and several open* methods check for init and login first.
 */
package com.xd.xdsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.pingplusplus.android.Pingpp;
import com.taptap.antiaddiction.core.AntiAddictionKit;
import com.taptap.antiaddiction.uiinterface.AccountLimitTipEnum;
import com.taptap.antiaddiction.uiinterface.AntiAddictionPlatformInter;
import com.taptap.antiaddiction.uiinterface.StrictTypeEnum;
import com.taptap.antiaddiction.utils.LogUtil;
import com.taptap.sdk.TapTapSdk;
import com.xd.sdk.ActivityManager;
import com.xd.sdk.privacy.BindMobileDialog;
import com.xd.sdk.privacy.GameAuthDialog;
import com.xd.sdk.privacy.PrivacyData;
import com.xd.sdk.privacy.PrivacyDialog;
import com.xd.sdk.privacy.RealNameAndPhoneDialog;
import com.xd.sdk.privacy.RealNameHelper;
import com.xd.sdk.ui.AccountLimitTip;
import com.xd.sdklib.helper.AdSdkUtill;
import com.xd.sdklib.helper.GuestId;
import com.xd.sdklib.helper.SpecialGameUtil;
import com.xd.sdklib.helper.TapDBUtil;
import com.xd.sdklib.helper.XDHTTPService;
import com.xd.sdklib.helper.XDLoginService;
import com.xd.sdklib.helper.XDNotification;
import com.xd.sdklib.helper.XDUser;
import com.xd.sdklib.helper.XDView;
import com.xd.sdklib.helper.XDViewActivity;
import com.xd.sdklib.helper.XDViewCore;
import com.xd.sdklib.helper.XDWebView;
import com.xd.sdklib.helper.api.QQAPIHelper;
import com.xd.sdklib.helper.api.TapBindHelper;
import com.xd.sdklib.helper.api.TapFriendsHelper;
import com.xd.sdklib.helper.api.TapMomentHelper;
import com.xd.sdklib.helper.api.TapTapAPIHelper;
import com.xd.sdklib.helper.api.WXAPIHelper;
import com.xd.sdklib.helper.http.JsonHttpResponseHandler;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class XDCore {

    /**
     * Copied into Pingpp.DEBUG while initSDK runs on the UI thread.
     */
    public static final boolean DEBUG_MODE = true;

    private static String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private static final int REQUEST_EXTERNAL_STORAGE = 99;

    /**
     * Log tag used by most error logs in this class; some checks log under the literal "XDSDK"
     * instead.
     */
    public static final String TAG = XDCore.class.getSimpleName();

    // 自定义参数
    public static final String gameName = "js";
    public static final String gameNameClient = "jsandroid";
    public static final String gameDisplayName = "将神";
    public static final String ucentWeb_text = "将神官网";
    public  static final String ucentWeb_src = "http://game.vendor.example/";
    public  static final String ucentBbs_text = "将神论坛";
    public  static final String ucentBbs_src = "http://bbs.vendor.example/forum.php";
    public  static final String SOURCE = "";

    /**
     * getSiteURL appends the path to this base with no separator, so a path such as "/x" must
     * carry its own leading slash.
     */
    public static final String HOST = "http://www.vendor.example";
    /**
     * Only OAUTHHOST_V3 is read in this class, to build the appid_info request that initSDK sends.
     */
    public static final String OAUTHHOST = "https://api.vendor.example/v1";
    public static final String OAUTHHOST_V2 = "https://api.vendor.example/v2";
    public static final String OAUTHHOST_V3 = "https://api.vendor.example/v3";
    /**
     * openReport appends the kf_app value from the init answer to this prefix.
     */
    public static final String SERVICE_URL = "http://www.vendor.example/service/form/";

    /**
     * Volatile so the double-checked locking in getInstance cannot hand out a reference that is
     * not yet fully published.
     */
    protected static volatile XDCore platform;

    protected static boolean showWelcome = true;

    public static String getSiteURL(String path) {
        return HOST + path;
    }

    /**
     * Empty until the init answer supplies wx_appid; passed to WXAPIHelper.init and
     * TapFriendsHelper.init, and an empty value from the answer hides the WX entry.
     */
    private static String wxAppId = "";
    /**
     * Empty until the init answer supplies a qq_appid other than "null" or "0".
     */
    private static String qqAppId = "";

    public static void setWXAppId(String wxAppId) {
        XDCore.wxAppId = wxAppId;
    }

    public static String getWXAppId() {
        return wxAppId;
    }

    public static String getQqAppId() {
        return qqAppId;
    }

    public static void setQqAppId(String qqAppId) {
        XDCore.qqAppId = qqAppId;
    }

    /**
     * Filled from taptap_client_id in the init answer and passed to TapTapAPIHelper.init on both
     * of its init paths.
     */
    private static String taptapId = "";
    public static String getTaptapId() {
        return taptapId;
    }
    public static void setTaptapId(String taptapId) {
        XDCore.taptapId = taptapId;
    }

    /**
     * Written from pingpp_appid during init; the answer's value is stored as given.
     */
    private static String pingppAppId = "";
    public static String getPingppAppId() {
        return pingppAppId;
    }
    public static void setPingppAppId(String pingppAppId) {
        XDCore.pingppAppId = pingppAppId;
    }

    /**
     * Unlike most string fields here this starts as null; init writes apple_client_id through
     * optString with null as the fallback.
     */
    private static String appleClientId = null;
    public static void setAppleClientId(String appleClientId) {
        XDCore.appleClientId = appleClientId;
    }
    public static String getAppleClientId() {
        return appleClientId;
    }

    /** The init answer's privacy_agreement object, which the privacy dialog shows. */
    private static JSONObject privacyAgreement;

    /**
     * The three protocol URLs come from the privacy_agreement object of the init answer.
     * openUserProtocol picks one by type and treats an empty or blank value as invalid.
     */
    private static String privacyProtocol = "";
    public static void setPrivacyProtocol(String privacyProtocol) {
        XDCore.privacyProtocol = privacyProtocol;
    }
    public static String getPrivacyProtocol() {
        return privacyProtocol;
    }

    private static String gameProtocol = "";
    public static void setGameProtocol(String gameProtocol) {
        XDCore.gameProtocol = gameProtocol;
    }
    public static String getGameProtocol() {
        return gameProtocol;
    }

    private static String userProtocol = "";
    public static void setUserProtocol(String userProtocol) {
        XDCore.userProtocol = userProtocol;
    }
    public static String getUserProtocol() {
        return userProtocol;
    }

    private static String alipayEname = "";
    public static String getAlipayEname() {
        return alipayEname;
    }
    public static void setAlipayEname(String alipayEname) {
        XDCore.alipayEname = alipayEname;
    }

    private static String wxQrcodeAppid = "";
    public static String getWxQrcodeAppid() {
        return wxQrcodeAppid;
    }
    public static void setWxQrcodeAppid(String wxQrcodeAppid) {
        XDCore.wxQrcodeAppid = wxQrcodeAppid;
    }

    /**
     * Protected, unlike its neighbours; openReport reads it to build the service page address.
     */
    private static String kfApp = "";
    protected static String getKfApp() {
        return kfApp;
    }
    protected static void setKfApp(String kfApp) {
        XDCore.kfApp = kfApp;
    }


    private static String kfLink = "";
    public static String getKfLink() {
        return kfLink;
    }
    public static void setKfLink(String kfLink) {
        XDCore.kfLink = kfLink;
    }

    /**
     * Stored as the raw text of relation_confirmed; this class only stores and returns it.
     */
    private static String relationConfirmed = "";
    public static String getRelationConfirmed() {
        return relationConfirmed;
    }
    public static void setRelationConfirmed(String relationConfirmed) {
        XDCore.relationConfirmed = relationConfirmed;
    }

    /**
     * Only written on the TapDB branch of init, so it stays empty when TapDB is off. The empty
     * check after parsing relies on that to pick the TapTapAPIHelper init without channel and
     * version.
     */
    private static String tapdbAppid = "";
    public static String getTapdbAppid() {
        return tapdbAppid;
    }
    public static void setTapdbAppid(String tapdbAppid) {
        XDCore.tapdbAppid = tapdbAppid;
    }

    /**
     * The four need_* integers keep these defaults unless the init answer has the matching key.
     * getInt throws on a non-numeric value, which aborts the parsing and reports init failure.
     */
    private static int needLoginShiming = 2;
    public static int getNeedLoginShiming() {
        return needLoginShiming;
    }
    public static void setNeedLoginShiming(int needLoginShiming) {
        XDCore.needLoginShiming = needLoginShiming;
    }

    private static int needChargeShiming = 1;
    public static int getNeedChargeShiming() {
        return needChargeShiming;
    }
    public static void setNeedChargeShiming(int needChargeShiming) {
        XDCore.needChargeShiming = needChargeShiming;
    }

    private static int needRegisterShiming = 1;
    public static int getNeedRegisterShiming() {
        return needRegisterShiming;
    }
    public static void setNeedRegisterShiming(int needRegisterShiming) {
        XDCore.needRegisterShiming = needRegisterShiming;
    }

    private static int needBindMobile = 0;
    public static int getNeedBindMobile() {
        return needBindMobile;
    }
    public static void setNeedBindMobile(int needBind) {
        XDCore.needBindMobile = needBind;
    }

    /**
     * Filled from contract_url.url, with its lastUpdated value stored in privacyUrlTime. Both keys
     * must exist when contract_url is present, or parsing fails.
     */
    private static String privacyUrl = null;
    public static void setPrivacyUrl(String privacyUrl) {
        XDCore.privacyUrl = privacyUrl;
    }
    public static String getPrivacyUrl() {
        return privacyUrl;
    }

    private static long privacyUrlTime = 0;
    public static long getPrivacyUrlTime() {
        return privacyUrlTime;
    }
    public static void setPrivacyUrlTime(long privacyUrlTime) {
        XDCore.privacyUrlTime = privacyUrlTime;
    }

    /**
     * Set true by accountSwitch and reset only on its branch where an account stays logged in.
     */
    private static boolean isAccountSwitch = false;

    private static boolean isPaying = false;

    public static boolean isInited() {
        return isInited;
    }

    /**
     * Read from XDPlatform's progress dialog state, not from the isPaying field. pay refuses to
     * start while the dialog is showing.
     */
    public static boolean isPaying() {
        return XDPlatform.getInstance().isProgressDialogShowing();
    }

    /**
     * Set true only when a successful init answer is handled; both failure handlers set it back to
     * false, so initSDK may be called again after a failed attempt.
     */
    private static boolean isInited = false;

    /**
     * Only setEmulatorPay writes this, and only to true.
     */
    private static boolean isAlipayEmulator = false;

    private static EmulatorPayType emulatorPayType = EmulatorPayType.XD_EMULATOR_WITH_PAY;

    private static boolean openCircleTest = false; //测试用，是否开启全民皆兵

    private static boolean isBundleIdError = false;

    /**
     * 获取将神单例
     */
    public static XDCore getInstance() {
        // Double-checked locking: the unsynchronized test skips the lock once the instance exists,
        // and the second test inside the lock stops two racing threads from each creating one.
        if (null == platform) {
            synchronized (XDCore.class) {
                if (null == platform) {
                    platform = new XDCore();
                }
            }
        }
        return platform;
    }

    public static boolean isLogined() {
        return XDUser.hasLoggedin() ;
    }
    public static boolean isLoggedIn() {
        return isLogined();
    }

    private boolean forceLogin = true;

    /**
     * Set once by the public setCallback; mainHandler drops every message while it is null.
     */
    private static XDCallback xdCallback = null;

    /**
     * Sink for every flow result in this class. It stays null until setCallback runs, after which
     * each report is forwarded to mainHandler.
     */
    private static OnResultListener lis;

    /**
     * Private overload that only swaps the listener; the public overload wraps the game's
     * XDCallback and calls it.
     */
    private static void setCallback(OnResultListener lis) {
        XDCore.lis = lis;
    }

    /**
     * The first callback wins: a second call logs an error and leaves both the listener and
     * xdCallback unchanged.
     */
    public static void setCallback(XDCallback xdCallback) {
        if (XDCore.xdCallback != null) {
            Log.e(TAG, "已经设置过callback。");
            return;
        }
        setCallback(new OnResultListener() {

            @Override
            public void onResult(int code, String desc) {
                // Code goes into what and text into obj. Posting to the main-looper handler moves
                // the game callback onto the UI thread, whatever thread the report came from.
                Message msg = new Message();
                msg.what = code;
                msg.obj = desc;
                mainHandler.sendMessage(msg);
            }
        });

        XDCore.xdCallback = xdCallback;
    }

    /**
     * Turns result codes into XDCallback calls on the main thread. Codes without a case, such as
     * the exit, platform-enter and account-switch codes sent elsewhere in this class, are silently
     * dropped.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (xdCallback == null) {
                return;
            }
            switch (msg.what) {
                // The game hears of success first. The moment and friends helpers then start with
                // the ids loaded during init, so they depend on the activity XDPlatform holds.
                case Constants.XD_ACTION_RET_INIT_SUCCESS:
                    xdCallback.onInitSucceed();

                    TapMomentHelper.initSdk(XDPlatform.getActivity(), TapTapSdk.getClientId());

                    TapFriendsHelper.init(XDPlatform.getActivity(), XDCore.getWXAppId(), XDCore.getQqAppId());
                    break;
                case Constants.XD_ACTION_RET_INIT_FAIL:
                    // Fallback text used when the failure report carries no description.
                    String error = "未知错误";
                    if (msg.obj != null) {
                        error = (String) msg.obj;
                    }
                    xdCallback.onInitFailed(error);
                    break;
                // On login the TapDB user and ad events are sent only when init enabled them.
                // Anti-addiction timing then starts, and the game receives the token last.
                case Constants.XD_ACTION_RET_LOGIN_SUCCESS:
                    if (XDPlatform.getInstance().isEnableTapdb()){
                        TapTapAPIHelper.setUser(XDUser.getUser());
                    }
                    if (XDPlatform.getInstance().isEnableAdAction()) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("userUniqueId", XDUser.getUser().getID());
                            AdSdkUtill.sendEvent(AdSdkUtill.EVENT_UNIQUE_ID, jsonObject.toString());
                            String userSiteStr = "Guest";
                            // Maps the user's site code to an ad label, for example "8" gives
                            // "WeiXin" and "9" gives "TapTap". Any code not listed keeps "Guest".
                            switch (XDUser.getUser().getSite()) {
                                case "0":
                                    userSiteStr = "VC";
                                    break;
                                case "1":
                                    userSiteStr = "XinDong";
                                    break;
                                case "3":
                                    userSiteStr = "QQ";
                                    break;
                                case "8":
                                    userSiteStr = "WeiXin";
                                    break;
                                case "9":
                                    userSiteStr = "TapTap";
                                    break;
                                default:
                                    break;
                            }
                            // The register event is sent after the unique-id event, inside the
                            // same try, so a JSONException skips both.
                            AdSdkUtill.sendRegisterEventWithUniqueId(XDPlatform.getActivity(), XDUser.getUser().getID(), userSiteStr);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    AntiAddictionKit.gameStarted();
                    xdCallback.onLoginSucceed(XDUser.getUser().getToken());
                    break;
                case Constants.XD_ACTION_GUEST_BIND_SUCCESS:
                    // Clears the flag openUserBindView sets before it shows the bind screen; the
                    // failure case below clears it too.
                    XDPlatform.isNeedBindCallback = false;
                    XDPlatform.dismissCountTimePopByLoginStateChange();
                    xdCallback.onGuestBindSucceed(XDUser.getUser().getToken());
                    break;
                case Constants.XD_ACTION_GUEST_BIND_FAILED:
                    XDPlatform.isNeedBindCallback = false;
                    xdCallback.onGuestBindFailed((String) msg.obj);
                    break;

                // The game is told of the cancel first, then the session is torn down on three
                // layers. Anything thrown by XDPlatform.logout is only printed, so the handler
                // still finishes.
                case Constants.XD_ACTION_RET_LOGIN_CANCEL:
                    xdCallback.onLoginCanceled();
                    AntiAddictionKit.logout();
                    XDUser.logout();
                    try {
                        XDPlatform.getInstance().logout(new XDNotification.Logout() {

                            @Override
                            public void done() {
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case Constants.XD_ACTION_RET_LOGIN_FAIL:
                    xdCallback.onLoginFailed((String) msg.obj);
                    break;
                // Both codes end in onLogoutSucceed. The logout completion picks FAIL when an
                // account such as a guest is still logged in, so the game hears of a logout either
                // way and the countdown pop is closed for logout.
                case Constants.XD_ACTION_RET_LOGOUT_SUCCESS:
                case Constants.XD_ACTION_RET_LOGOUT_FAIL:
                    AntiAddictionKit.logout();
                    xdCallback.onLogoutSucceed();
                    XDPlatform.dismissCountTimePop(true);
                    break;
                case Constants.XD_PAYRESULT_SUCCESS:
                    xdCallback.onPayCompleted();
                    break;
                case Constants.XD_PAYRESULT_FAIL:
                    xdCallback.onPayFailed((String) msg.obj);
                    break;
                case Constants.XD_PAYRESULT_CANCEL:
                    xdCallback.onPayCanceled();
                    break;
                case Constants.XD_ACTION_RET_REALNAME_SUCCESS:
                    XDPlatform.dismissCountTimePopByLoginStateChange();
                    xdCallback.onRealNameSucceed();
                    break;
                case Constants.XD_ACTION_RET_REALNAME_FAILED:
                    xdCallback.onRealNameFailed((String) msg.obj);
                    break;
                case Constants.XD_ACTION_BIND_TAP_RESULT:
                    // msg.obj must be JSON text with an integer "code" and an optional "result". A
                    // parse failure or a missing code is printed and the listener is not called,
                    // and nothing happens when openBindTapDialog set no listener.
                    if (tapBindListener != null) {
                        try {
                            JSONObject jsonResult = new JSONObject((String) msg.obj);
                            tapBindListener.onResult(jsonResult.getInt("code"), jsonResult.optString("result"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case Constants.XD_ACTION_AGREE_PROTOCOL:
                    xdCallback.onProtocolAgreed();
                    break;
                case Constants.XD_ACTION_OPEN_PROTOCOL_SUCCESS:
                    xdCallback.onProtocolOpenSucceed();
                    break;
                case Constants.XD_ACTION_OPEN_PROTOCOL_FAIL:
                    xdCallback.onProtocolOpenFailed((String) msg.obj);
                    break;
            }
        }
    };

    /**
     * Empty until goonInitSDK stores the value inside initSDK's UI-thread task; every instance
     * login method sends it, so they need a finished init step.
     */
    private static String appid = "";

    private String currentSid;
    private String currentServerName;
    private String currentApp;

    /**
     * Instance accessor for the static appid, so every XDCore instance returns the same value.
     */
    public String getAppId() {
        return appid;
    }


    // 上次请求所用微信授权码的片段，用于过滤重复请求
    private static String wxAntiRepeat = "";


    /**
     * The fingerprint is characters 3 to 8 of the code, so the code needs at least nine
     * characters; for example "0a1b2c3d4e" gives "b2c3d4". The login result reaches the game
     * through lis.
     */
    public void wxLogin(String wxCode, String apptype) {
        XDLoginService login = new XDLoginService();
        // 微信请求时，反复调用，只请求第一次
        String wxUniqueStr = wxCode.substring(3, 9);
        // wxAntiRepeat keeps only the most recent fingerprint. A code can therefore be requested
        // again once a different code has been seen in between.
        if (!wxUniqueStr.equals(wxAntiRepeat)) {
            // The fingerprint is recorded before the request goes out, so a repeat call arriving
            // while the first is still pending is already filtered.
            wxAntiRepeat = wxUniqueStr;
            login.getWXUser(lis, appid, wxCode, apptype);
        }

    }

    /**
     * Result is reported through lis by XDLoginService, like the other login paths.
     */
    public void appleLogin(String code, String identityToken, String nickname, String apptype) {
        XDLoginService login = new XDLoginService();
        login.getAppleUser(lis, appid, code, identityToken, nickname, apptype);
    }

    public void qqLogin(String openid, String token, String apptype) {
        XDLoginService login = new XDLoginService();
        login.getQQUser(lis, appid, token, openid, apptype);
    }

    /**
     * Forwards with null channel and version and TapDB off, so the TapDB argument check in the
     * static overload cannot fail from here.
     */
    public void initSDK(Activity activity, String appid, String appkey, String secretKey, int aOrientation) {
        initSDK(activity, appid, null, null, false, aOrientation);
    }

    /**
     * Order matters: anti-addiction is initialised first, then argument checks, ad SDK start and
     * lifecycle registration, and finally, on the UI thread, the platform set-up and the
     * appid_info request. Only that request's success handler marks the SDK initialised and
     * reports it.
     */
    @SuppressLint("InlinedApi")
    public static void initSDK(final Activity activity, String appid, String channel, String version, boolean isEnableTapdb, int aOrientation) {
        // The flag turns true only after a successful answer, so calls made while a request is
        // still pending pass this guard; the second check in the success handler covers that case.
        if (isInited) {
            Log.e(TAG, "已经进行过初始化");
            return;
        }
        AntiAddictionKit.init(activity, new AntiAddictionKit.AntiAddictionCallback() {
            public void onAntiAddictionResult(int resultCode, String message) {
                // Only result code 500 is acted on and is reported as login success through lis;
                // all other codes are ignored.
                if (resultCode == 500) {
                    lis.onResult(Constants.XD_ACTION_RET_LOGIN_SUCCESS, "");
                }
            }
        }, true, true, new AntiAddictionPlatformInter() {
            @Override
            public void showAuthTipProgress() {

            }

            @Override
            public void dismissProgress() {
            }

            @Override
            public boolean hasTipDialogShow() {
                return false;
            }

            @Override
            public void showAccountTip(int strictType, String content) {

            }

            @Override
            public void showAccountTip(AccountLimitTipEnum accountLimitTipEnum, StrictTypeEnum strictTypeEnum, String content, String button, com.taptap.antiaddiction.OnResultListener onResultListener) {

            }

            @Override
            public void dismissCountTimePop(boolean isLogout) {
                // The kit's countdown show and dismiss requests are forwarded to XDPlatform; most
                // other UI hooks in this adapter do nothing.
                XDPlatform.dismissCountTimePop(isLogout);
            }

            @Override
            public void showCountTimePop(String title, String desc, int seconds, int strict) {
                XDPlatform.showCountTimePop(desc, title, seconds, strict);
            }

            @Override
            public void dismissCountTimePopByLoginStateChange() {
            }

            @Override
            public void openRealNameAndPhoneDialog(int strict, com.taptap.antiaddiction.OnResultListener onResultListener) {

            }

            // Translates the kit's account state into an integer tip type for AccountLimitTip. For
            // example STATE_QUIT_TIP gives 2 and STATE_PAY_LIMIT gives 6, while a state not listed
            // leaves -1 and nothing is shown.
            @Override
            public void showAccountLimitTip(AccountLimitTipEnum stateType, String title, String content, int strict, com.taptap.antiaddiction.OnResultListener onResultListener) {
                int tipType = -1;
                LogUtil.logd("devlog", "state:" + stateType + " title:" + title + " strict:" + strict);
                if (stateType == AccountLimitTipEnum.STATE_PAY_LIMIT) {
                    tipType = 6;
                } else if (stateType == AccountLimitTipEnum.STATE_CHILD_ENTER_STRICT) {
                    tipType = 4;
                } else if (stateType == AccountLimitTipEnum.STATE_ENTER_LIMIT) {
                    tipType = 1;
                } else if (stateType == AccountLimitTipEnum.STATE_ENTER_NO_LIMIT) {
                    tipType = 0;
                } else if (stateType == AccountLimitTipEnum.STATE_CHILD_ENTER_NO_LIMIT) {
                    tipType = 7;
                } else if (stateType == AccountLimitTipEnum.STATE_CHILD_QUIT_TIP) {
                    tipType = 5;
                } else if (stateType == AccountLimitTipEnum.STATE_QUIT_TIP) {
                    tipType = 2;
                }
                if (tipType != -1) {
                    // For the quit tip, an open real-name dialog or game auth dialog, checked in
                    // that order, is made non-closable instead of stacking a second tip on top.
                    if (tipType == 2) {
                        if (RealNameAndPhoneDialog.currentIsShowing()) {
                            RealNameAndPhoneDialog.setCloseUnable();
                            return;
                        } else if (GameAuthDialog.currentIsShowing()) {
                            GameAuthDialog.setCloseUnable();
                            return;
                        }
                    }
                    AccountLimitTip.showAccountLimitTip(tipType, title, content, lis, strict);
                }
            }

            @Override
            public void showAccountLimitTip(AccountLimitTipEnum stateType, String title, String content, com.taptap.antiaddiction.OnResultListener authChange, int strict, boolean isStrictGameType) {

            }
        });
        LogUtil.logd("devlog", "initSDK");
        // The checks run in this order: callback, then null appid, then empty appid. Each failure
        // stops init; with no callback there is no listener, so only that one is not reported
        // as code 1.
        if (null == xdCallback) {
            Log.e(TAG, "没有设置callback");
            return;
        } else if (appid == null) {
            lis.onResult(Constants.XD_ACTION_RET_INIT_FAIL, "没有设置appID");
            Log.e(TAG, "没有设置appID");
            return;
        } else if (appid.isEmpty()) {
            lis.onResult(Constants.XD_ACTION_RET_INIT_FAIL, "appID不能为空");
            Log.e(TAG, "appID不能为空");
            return;
        }
        String validChannel = null;
        // When the ad SDK starts, the channel name it returns replaces the caller's channel.
        // Otherwise the channel argument is used. With TapDB enabled, both the resulting channel
        // and the version must be non-null.
        String adChannelName = AdSdkUtill.initAdSdk(activity, appid);
        if (adChannelName != null) {
            // Enables the ad events that mainHandler sends on login success.
            XDPlatform.getInstance().setEnableAdAction(true);
            validChannel = adChannelName;
        } else {
            validChannel = channel;
        }
        // Example: TapDB on, no ad channel, channel "x" and version null fails here before any UI
        // work is scheduled.
        if (isEnableTapdb && (validChannel == null || version == null)) {
            lis.onResult(Constants.XD_ACTION_RET_INIT_FAIL, "channel 或 version 不能为空");
            Log.e(TAG, "channel 或 version 不能为空");
            return;
        }
        // Copied into a final local because the anonymous classes below capture it.
        final String finalValidChannel = validChannel;
        // Registered on every initSDK call that gets this far, so repeated attempts add more
        // lifecycle callbacks.
        setActivityCallback(activity);
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Runs on the UI thread because it creates the platform for this activity and sets
                // its orientation. A value of 0 picks sensor landscape, and any other value, for
                // example 1, picks sensor portrait.
                XDPlatform.initFlags();
                XDPlatform.set(lis, appid);
                XDPlatform.setActivity(activity);
                if (aOrientation == 0) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
                XDPlatform.getInstance(activity, aOrientation == 0);
                // Stores appid in the static field before the request is sent, so the instance
                // login methods can use it even if the request later fails.
                goonInitSDK(appid, aOrientation);
                Pingpp.DEBUG = DEBUG_MODE;

                //v3/sdk/appid_info接口隐私协议数据
                XDPlatform.showProgressBar(ActivityManager.getInstance()
                        .currentActivity());
                // The appid goes into the query string as given, without URL encoding.
                String url = OAUTHHOST_V3 + "/sdk/appid_info?client_id="
                        + appid;
                XDHTTPService.get(url, null, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(final JSONObject response) {
                        XDPlatform.dismissProgressBar();
                        try {
                            // Each string field is applied only when the key exists and its text
                            // is not "null", which is how getString renders a JSON null. A missing
                            // key leaves the earlier value in place.
                            if (response.has("pingpp_appid")
                                    && !response.getString("pingpp_appid")
                                    .equals("null")) {
                                XDCore.setPingppAppId(response
                                        .getString("pingpp_appid"));
                            }

                            if (response.has("wx_appid")
                                    && !response.getString("wx_appid")
                                    .equals("null")) {
                                XDCore.setWXAppId(response
                                        .getString("wx_appid"));
                                // An empty wx_appid hides the WX entry, but an absent or "null"
                                // key leaves the entry as it was.
                                if (TextUtils.isEmpty(XDCore
                                        .getWXAppId())) {
                                    XDCore.hideWX();
                                }
                            }
                            // Besides "null", the text "0" is also skipped for the QQ id.
                            if (response.has("qq_appid")
                                    && !response.getString("qq_appid")
                                    .equals("null")
                                    && !response.getString("qq_appid")
                                    .equals("0")) {
                                XDCore.setQqAppId(response
                                        .getString("qq_appid"));
                                if (TextUtils.isEmpty(XDCore
                                        .getQqAppId())) {
                                    XDCore.hideQQ();
                                }
                            }

                            if (response.has("alipay_ename")
                                    && !response.getString("alipay_ename").equals("null")) {
                                XDCore.setAlipayEname(response.getString("alipay_ename"));
                            }

                            if (response.has("wx_qrcode_appid") && !response.getString("wx_qrcode_appid").equals("null")) {
                                XDCore.setWxQrcodeAppid(response.getString("wx_qrcode_appid"));
                            }

                            if (response.has("kf_app")
                                    && !response.getString("kf_app")
                                    .equals("null")) {
                                XDCore.setKfApp(response
                                        .getString("kf_app"));
                            }

                            if (response.has("relation_confirmed")
                                    && !response
                                    .getString("relation_confirmed")
                                    .equals("null")) {
                                XDCore.setRelationConfirmed(response
                                        .getString("relation_confirmed"));
                            }

                            if (response.has("taptap_client_id")
                                    && !response
                                    .getString("taptap_client_id")
                                    .equals("null")) {
                                XDCore.setTaptapId(response
                                        .getString("taptap_client_id"));
                            }
                            if (response.has("kefu_link")
                                    && !response
                                    .getString("kefu_link")
                                    .equals("null")) {
                                XDCore.setKfLink(response
                                        .getString("kefu_link"));
                            }
                            // The need_* integers are read with getInt, so a value that is not a
                            // number throws and lands in the catch below.
                            if (response.has("need_login_shiming")) {
                                XDCore.setNeedLoginShiming(response.getInt("need_login_shiming"));
                            }
                            if (response.has("need_charge_shiming")) {
                                XDCore.setNeedChargeShiming(response.getInt("need_charge_shiming"));
                            }
                            if (response.has("need_register_shiming")) {
                                XDCore.setNeedRegisterShiming(response.getInt("need_register_shiming"));
                            }
                            if (response.has("need_bind_mobile")) {
                                XDCore.setNeedBindMobile(response.getInt("need_bind_mobile"));
                            }
                            // Unlike the string fields above, no "null" text check is made here.
                            if (response.has("apple_client_id")) {
                                XDCore.setAppleClientId(response.optString("apple_client_id", null));
                            }
                            // contract_url must hold both url and lastUpdated; a missing one
                            // throws and fails init.
                            if (response.has("contract_url")) {
                                JSONObject jsonObject = response.getJSONObject("contract_url");
                                XDCore.setPrivacyUrl(jsonObject.getString("url"));
                                XDCore.setPrivacyUrlTime(jsonObject.getLong("lastUpdated"));
                            }
                            // setGameType maps the integer, with unknown values falling back to
                            // the TapTap type.
                            if (response.has("game_type")) {
                                XDCore.setGameType(response.getInt("game_type"));
                            }
                            if (response.has("anti_addiction")) {
                                // Anti-addiction is enabled only for the value 1; any other
                                // number, for example 0 or 2, disables it.
                                XDPlatform.getInstance().setEnableAntiAddiction(response.getInt("anti_addiction") == 1);
                            }
                            // TapDB needs both the caller's flag and a tapdb_appid that is
                            // non-empty and not "null". On that branch TapTapAPIHelper gets the
                            // channel and version that were checked earlier.
                            if (isEnableTapdb && response.has("tapdb_appid")
                                    && !response.getString("tapdb_appid").equals("null")
                                    && !response.getString("tapdb_appid").equals("")) {
                                XDPlatform.getInstance().setEnableTapdb(true);
                                XDCore.setTapdbAppid(response.getString("tapdb_appid"));
                                TapTapAPIHelper.init(XDPlatform._context, XDCore.getTaptapId(), finalValidChannel, version);
                            } else {
                                XDPlatform.getInstance().setEnableTapdb(false);
                            }
                            if (response.has("privacy_agreement")) {
                                JSONObject agreementJson = response.getJSONObject("privacy_agreement");
                                // The whole object is kept for openPrivacyDialog; the three URLs
                                // inside it feed openUserProtocol.
                                privacyAgreement = agreementJson;
                                if (agreementJson.has("user_protocol")) {
                                    XDCore.setUserProtocol(agreementJson.getString("user_protocol"));
                                }
                                if (agreementJson.has("game_protocol")) {
                                    XDCore.setGameProtocol(agreementJson.getString("game_protocol"));
                                }
                                if (agreementJson.has("privacy_protocol")) {
                                    XDCore.setPrivacyProtocol(agreementJson.getString("privacy_protocol"));
                                }
                            }
                        } catch (Exception e) {
                            // Any parse error reports init failure with the exception's message
                            // and returns before the WX, QQ and TapTap helpers start, leaving
                            // isInited false.
                            lis.onResult(Constants.XD_ACTION_RET_INIT_FAIL, e.getMessage());
                            return;
                        }

                        // The helpers start with whatever ids parsing produced, which may still be
                        // empty defaults.
                        WXAPIHelper.init(XDPlatform._context, XDCore.getWXAppId());
                        QQAPIHelper.init(XDPlatform._context, XDCore.getQqAppId());
                        // tapdbAppid is written only on the TapDB branch above, so this call
                        // covers a TapDB-off init and TapTapAPIHelper is started once in either
                        // case.
                        if (XDCore.getTapdbAppid() == null || XDCore.getTapdbAppid().trim().length() == 0) {
                            TapTapAPIHelper.init(XDPlatform._context, XDCore.getTaptapId());
                        }
                        // Guards against two initSDK calls that both passed the entry check: the
                        // first answer to arrive marks success and the second reports an internal
                        // error.
                        if (!isInited) {
                            lis.onResult(Constants.XD_ACTION_RET_INIT_SUCCESS, "");
                            isInited = true;
                        } else {
                            lis.onResult(Constants.XD_ACTION_RET_INIT_FAIL, "内部错误");
                        }
                    }

                    // A network failure also shows a short toast, which the overload below does
                    // not.
                    @Override
                    public void onFailure(Throwable e) {
                        XDPlatform.dismissProgressBar();
                        lis.onResult(Constants.XD_ACTION_RET_INIT_FAIL, e.getMessage());
                        Toast.makeText(XDPlatform._context, "网络连接失败，请稍后再试",
                                Toast.LENGTH_SHORT).show();
                        isInited = false;
                    }

                    @Override
                    public void onFailure(Throwable e,
                                          JSONObject errorResponse) {
                        XDPlatform.dismissProgressBar();
                        lis.onResult(Constants.XD_ACTION_RET_INIT_FAIL, e.getMessage());
                        isInited = false;
                    }

                });
            }
        });
    }

    /**
     * Hooks the application so that when XDPlatform's own activity resumes, its
     * onWindowFocusChanged(true) is invoked by hand; other activities are ignored.
     */
    private static void setActivityCallback(Activity activity) {
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (activity == XDPlatform.getActivity()) {
                    activity.onWindowFocusChanged(true);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /**
     * 保存初始化时传入的appid
     */
    private static void goonInitSDK(String appid, int aOrientation) {
        // Only stores the appid; the orientation was already applied by the caller.
        XDCore.appid = appid;
    }

    /**
     * 获取当前登录的用户的id，未登录则返回空
     */
    public static String getUserId() {
        // Returns "" rather than null when nobody is logged in.
        return (isLogined()) ? XDUser.getUser().getID() : "";
    }

    /**
     * Logs when no one is logged in but still runs the full logout. The completion reports FAIL
     * when an account such as a guest stays logged in and SUCCESS otherwise, and mainHandler
     * treats both as a logout.
     */
    public static void logout() {
        if (!isLogined()) {
            Log.e(TAG, "尚未登录");
        }
        XDUser.logout();
        // Clears XDPlatform's binding flag and closes any open XDView before the platform logout
        // starts.
        XDPlatform.isBinding = false;
        XDView.close();
        XDPlatform.getInstance().logout(new XDNotification.Logout() {

            @Override
            public void done() {
                if (XDUser.hasLoggedin()) {// 退登陆到游客
                    lis.onResult(Constants.XD_ACTION_RET_LOGOUT_FAIL, "");
                } else {// 最后一个账号也退出
                    lis.onResult(Constants.XD_ACTION_RET_LOGOUT_SUCCESS, "");
                }
            }
        });
    }

    /**
     * Both arguments are ignored.
     */
    @Deprecated
    public void logout(Context context, int gravity) {
        logout();
    }

    @Deprecated
    private void enterPlatform(Context context) {
        openUserCenter();
    }

    /**
     * After logout, if an account is still logged in the switch reports ACCOUNTSWITCH_FAIL, a code
     * mainHandler has no case for; otherwise the login screen opens and isAccountSwitch stays
     * true.
     */
    @Deprecated
    /**
     * 切换用户
     */
    private void accountSwitch(Context context) {
        isAccountSwitch = true;
        XDUser.logout();
        XDPlatform.getInstance().logout(new XDNotification.Logout() {

            @Override
            public void done() {
                if (XDUser.hasLoggedin()) {// 退登陆到游客
                    isAccountSwitch = false;
                    lis.onResult(Constants.XD_ACTION_RET_ACCOUNTSWITCH_FAIL, "");
                } else {// 最后一个账号也退出
                    XDPlatform.getInstance().openLogin();
                }
            }
        });
    }

    private void showToolBar(int place) {
    }

    private void hideToolBar() {
    }

    /**
     * 游戏主动的退出接口
     */
    public void exit(Context context) {
        // The exit code has no case in mainHandler, so the game gets no callback. The context must
        // be an Activity or the cast throws before finish.
        lis.onResult(Constants.XD_ACTION_RET_EXIT_PAGE, "游戏退出");
        ((Activity) context).finish();
    }

    public void pause() {
    }

    public void onDestroy(Context context) {
    }

    /**
     * Needs init first because it uses XDPlatform's activity. Login flags are reset on the UI
     * thread before checkLoginUser picks a path.
     */
    public static void login() {
        XDPlatform.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                XDPlatform.initFlags();
                XDPlatform.getInstance().checkLoginUser();
            }
        });
    }


    public static EmulatorPayType getEmulatorPayType() {
        return emulatorPayType;
    }

    public static void setEmulatorPayType(EmulatorPayType emulatorPayType) {
        XDCore.emulatorPayType = emulatorPayType;
    }

    /**
     * Same as login, but sets isAutoLogin between the flag reset and the check, so the reset
     * cannot clear it.
     */
    static void autoLogin() {

        XDPlatform.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                XDPlatform.initFlags();
                XDPlatform.isAutoLogin = true;
                XDPlatform.getInstance().checkLoginUser();
            }
        });
    }

    /**
     * Unlike login and autoLogin, this runs on the caller's thread, not inside runOnUiThread.
     */
    static void loginByTap() {
        XDPlatform.initFlags();
        XDPlatform.autoLoginByTap = true;
        XDViewActivity.invokeTapLogin(XDPlatform.getActivity());
    }

    static void loginByGuest() {
        XDPlatform.initFlags();

        // 自动游客登陆
        GuestId guester = new GuestId(XDPlatform.getActivity(),
                XDPlatform.getAppid());
        // 获取游客id
        String guestId = guester.getGuestId();
        // An empty stored guest id means none is saved yet, so a new guest user is requested;
        // otherwise the stored id is checked with the platform.
        if (guestId.equals("")) {
            XDLoginService login = new XDLoginService();
            login.getGuestUser(XDPlatform.getLis(), XDPlatform.getAppid());
        } else {
            XDPlatform.getInstance().checkGuester(guestId);
        }
    }

    @Deprecated
    public void Login(Context context, int gravity) {
        login();
    }

    /**
     * Random UUID with dashes removed, giving 32 hexadecimal characters.
     */
    public static String getOrderId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Returns true once the request is handed to XDPlatform; the payment outcome arrives later as
     * a XD_PAYRESULT code. A payment already in progress returns false with no callback, while
     * other refusals also report XD_PAYRESULT_FAIL.
     */
    public static boolean pay(Map<String, String> payInfo) {
        boolean res = true;
        if (isPaying()) {
            Log.e(TAG, "正在进行支付流程");
            return false;
        }
        if (!XDUser.hasLoggedin()) {
            lis.onResult(Constants.XD_PAYRESULT_FAIL, "login first");
            Log.v("XDSDK::payForProduct", "login first");
            return false;
        }
        try {
            // Product_Price must be a whole positive number of the smallest unit: "600" passes as
            // amount "600", "0" fails the check below, and "6.00" or a missing price throws
            // NumberFormatException, caught at the end.
            int price = Integer.valueOf(payInfo.get("Product_Price"));
            if (price <= 0) {
                lis.onResult(Constants.XD_PAYRESULT_FAIL, "参数错误");
                return false;
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("amount", String.valueOf(price));
            params.put("appid", appid);
            // A caller without OrderId gets a fresh random id from getOrderId.
            if (null == payInfo.get("OrderId")) {
                params.put("orderid", getOrderId());
            } else {
                params.put("orderid", payInfo.get("OrderId"));
            }
            // Optional fields are copied under lower-case keys only when present, so absent values
            // are left out rather than sent as null.
            if (payInfo.get("EXT") != null) {
                params.put("ext", payInfo.get("EXT"));
            }
            if (payInfo.get("Sid") != null) {
                params.put("sid", payInfo.get("Sid"));
            }
            if (payInfo.get("Role_Id") != null) {
                params.put("role_id", payInfo.get("Role_Id"));
            }

            if (payInfo.get("Product_Id") != null) {
                params.put("product_id", payInfo.get("Product_Id"));
            }

            if (payInfo.get("Product_Name") != null) {
                params.put("product_name", payInfo.get("Product_Name"));
            }

            // The payment is started on whatever activity ActivityManager reports as current.
            XDPlatform.getInstance().Pay(ActivityManager.getInstance().currentActivity(), params);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            lis.onResult(Constants.XD_PAYRESULT_FAIL, "参数错误");
            res = false;
        }

        return res;
    }

    @Deprecated
    public void payForProduct(Map<String, String> payInfo) {
        pay(payInfo);
    }

    public static String getAccessToken() {
        return (isLogined()) ? XDUser.getUser().getToken() : "";
    }

    public static String getSDKVersion() {
        return "4.3.2";
    }

    /**
     * With a null listener or no login nothing is called, so the listener never hears back.
     */
    static void getCurrentTapToken(OnResultListener listener) {
        if (null != listener && XDCore.isLogined()) {
            TapBindHelper.getTapToken(listener);
        }
    }

    static void getCurrentUserInfo(OnResultListener listener) {
        if (null != listener && XDCore.isLogined()) {
            TapBindHelper.getUserInfo(listener);
        }
    }

    /**
     * Read by mainHandler for the bind-tap result code and replaced on every openBindTapDialog
     * call, even one made while logged out.
     */
    private static OnResultListener tapBindListener;

    static void openBindTapDialog(OnResultListener listener) {
        tapBindListener = listener;
        if (XDCore.isLogined()) {
            XDPlatform.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    XDPlatform.getInstance().openTapBindDialog();
                }

            });
        }
    }

    /**
     * The four-argument form also passes the profile to the friends helper; XDUser keeps only id,
     * name and avatar in both forms.
     */
    static void setRole(String roleId, String roleName, String roleAvatarUrl, String roleProfile) {
        XDUser.setRole(roleId, roleName, roleAvatarUrl);
        TapFriendsHelper.setRole(roleId, roleName, roleAvatarUrl, roleProfile);
    }

    static void setRole(String roleId, String roleName, String roleAvatarUrl) {
        XDUser.setRole(roleId, roleName, roleAvatarUrl);
        TapFriendsHelper.setRole(roleId, roleName, roleAvatarUrl);
    }

    static void clearRole() {
        XDUser.clearRole();
        TapFriendsHelper.clearRole();
    }

    /**
     * Does nothing when logged out. On success the local auth state becomes 1, user info is
     * refreshed and REALNAME_SUCCESS is reported; the failure callback is empty, so no
     * REALNAME_FAILED comes from here.
     */
    static void setRealNameInfo(String name, String cardid) {
        if (isLogined()) {
            XDUser user = XDUser.getUser();
            RealNameHelper.fetch(name, cardid, user.getToken(), false, new com.xd.sdk.Callback() {

                @Override
                public void onSuccess(Object... data) {
                    XDUser.setAuthoriz_state(1);
                    XDLoginService login = new XDLoginService();
                    login.getUserInfo(null, null);

                    XDPlatform.getLis().onResult(Constants.XD_ACTION_RET_REALNAME_SUCCESS, "");
                }

                @Override
                public void onFailure(Object... data) {
                }
            });
        }
    }

    public static final boolean isEmulatorPay() {
        return isAlipayEmulator;
    }

    /**
     * Passing null turns emulator pay on but keeps the earlier type, which defaults to
     * XD_EMULATOR_WITH_PAY.
     */
    public void setEmulatorPay(EmulatorPayType emulatorPayType) {
        isAlipayEmulator = true;
        if (null != emulatorPayType) {
            setEmulatorPayType(emulatorPayType);
        }
    }

    public void loginWithGuester() {
        XDPlatform.getInstance().loginWithGuester();
    }

    public void loginWithWX(Activity activity) {
        XDPlatform.getInstance().loginWithWX(activity);
    }

    /**
     * The host activity forwards its onActivityResult here so XDPlatform can handle results of
     * screens it started.
     */
    public static void onActivityResultData(int requestCode, int resultCode, Intent data) {
        XDPlatform.onActivityResultData(requestCode, resultCode, data);
    }

    public void loginWithQQ() {
        XDPlatform.getInstance().loginWithQQ();
    }

    public void loginWithXD() {
        XDPlatform.getInstance().openLoginView();
    }

    /**
     * Only a logged-in guest gets the bind screen. isNeedBindCallback makes the outcome come back
     * as a guest-bind code, and mainHandler clears it on either result.
     */
    public static void openUserBindView() {
        try {
            if (isLoggedIn() && XDUser.getUser().isGuester()) {
                XDPlatform.isNeedBindCallback = true;
                XDViewActivity.showBind(XDPlatform._context, false);
            } else {
                lis.onResult(Constants.XD_ACTION_GUEST_BIND_FAILED, "Wrong user status.");
            }
        } catch (Exception e) {
            // Any exception while opening, including one from the login checks, is reported as
            // bind failure rather than thrown to the game.
            lis.onResult(Constants.XD_ACTION_GUEST_BIND_FAILED, "Internal error");
        }
    }

    public boolean isBinded() {
        if (!isLogined()) {
            return false;
        }
        return XDUser.getUser().isBinded();
    }

    /**
     * These switches change XDPlatform's login-entry flags directly; a later setLoginEntries call
     * overwrites all of them except the VC flag.
     */
    public static void hideWX() {
        XDPlatform.getInstance().setHideWX(true);
    }

    public static void hideQQ() {
        XDPlatform.getInstance().setHideQQ(true);
    }

    public static void hideApple() {
        XDPlatform.getInstance().setHideApple(true);
    }

    public static void showVC() {
        XDPlatform.getInstance().setHideVC(false);
    }

    public static void hideGuest() {
        XDPlatform.getInstance().setHideGuester(true);
    }

    public static void setWXWeb() {
        XDPlatform.getInstance().setUseWXWeb(true);
    }

    public static void setQQWeb() {
        XDPlatform.getInstance().setUseQQWeb(true);
    }

    /**
     * A null or blank id is ignored without any callback.
     */
    static void openUserMoment(String moment, String xdId) {
        if (xdId == null || xdId.trim().length() == 0) {
            return;
        }
        TapMomentHelper.openUserMoment(moment, xdId);
    }

    /**
     * Both buttons only call the game's callback, which must not be null when clicked; neither one
     * finishes the activity.
     */
    public static void exit(ExitCallback exitCallback) {
        final ExitCallback callback = exitCallback;
        XDView.alert(ActivityManager.getInstance().currentActivity(),
                "是否确定退出？", "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onConfirm();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onCancle();
                    }
                }, "确定", "取消");
    }

    public static void hideTapTap() {
        XDPlatform.getInstance().setUseTapTap(false);
    }

    /**
     * Names are matched exactly, case included. For example {"WX_LOGIN","GUEST_LOGIN"} shows WX
     * and guest, hides QQ and Apple and turns TapTap off. A null array shows all of them and keeps
     * TapTap on.
     */
    public static void setLoginEntries(String[] entries) {
        XDPlatform.getInstance().setLoginEntriesArray(entries);
        if (entries == null) {
            XDPlatform.getInstance().setHideWX(false);
            XDPlatform.getInstance().setHideQQ(false);
            XDPlatform.getInstance().setHideGuester(false);
            XDPlatform.getInstance().setHideApple(false);
            XDPlatform.getInstance().setUseTapTap(true);
            return;
        }
        List<String> entryList = Arrays.asList(entries);
        XDPlatform.getInstance().setHideWX(!entryList.contains("WX_LOGIN"));
        XDPlatform.getInstance().setHideQQ(!entryList.contains("QQ_LOGIN"));
        XDPlatform.getInstance().setHideGuester(!entryList.contains("GUEST_LOGIN"));
        XDPlatform.getInstance().setUseTapTap(entryList.contains("TAPTAP_LOGIN"));
        XDPlatform.getInstance().setHideApple(!entryList.contains("APPLE_LOGIN"));
    }

    /**
     * Logs out the current user before the register screen opens.
     */
    public void openRegisterView() {
        XDUser.logout();
        XDPlatform.getInstance().openRegisterView();
    }

    /**
     * The wrapper reads the static lis on each call, so it follows a listener set after it was
     * created.
     */
    public final OnResultListener getRetInfo() {
        return new OnResultListener() {

            @Override
            public void onResult(int code, String desc) {
                lis.onResult(code, desc);
            }
        };
    }

    /**
     * Returns false, without any callback, when no one is logged in. Otherwise the center opens on
     * the UI thread and PLATFORM_ENTER is reported, a code mainHandler has no case for.
     */
    public static boolean openUserCenter() {
        boolean res = true;
        if (isLogined()) {
            XDPlatform.getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    XDPlatform.initFlags();
                    XDPlatform.getInstance().openUserCenter_();
                    lis.onResult(Constants.XD_ACTION_RET_PLATFORM_ENTER, "");
                }
            });
        } else {
            res = false;
        }
        return res;
    }

    public static void openReport() {
        if (!isInited) {
            Log.e("XDSDK", "Please init first");
            return;
        }
        if (!isLoggedIn()) {
            Log.e("XDSDK", "Please login first");
            return;
        }

        // A guest is only offered the bind screen; the report page does not open in this case.
        // "现在就去" sets isNeedCallback, a different flag from the one openUserBindView uses.
        if (XDUser.getUser() != null && XDUser.getUser().isGuester()) {
            XDView.alert(
                    XDPlatform._context,
                    "当前为游客账号，为防止游戏记录丢失，请尽快到用户中心升级为正式账号!",
                    "", new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            XDPlatform.isNeedCallback = true;
                            XDViewActivity.showBind(XDPlatform._context, false);
                        }
                    }, new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                        }
                    }, "现在就去", "回到游戏");
            return;
        }

        // If the init answer had no kf_app, the bare prefix is opened.
        XDViewCore.openReport(SERVICE_URL + getKfApp());
    }

    public static void openPrivacyDialog() {
        if (!isInited) {
            Log.e("XDSDK", "Please init first");
            return;
        }
        if (XDUser.getUser() == null) {
            Log.e(XDCore.class.getSimpleName(), "You have not logged in.");
            return;
        }
        // Uses the privacy_agreement object saved during init; when conversion yields null the
        // dialog is not shown.
        final PrivacyData data = PrivacyData.getPrivacyDataFromJson(privacyAgreement);
        if (data == null) {
            Log.e("XDSDK", "No privacy agreement");
            return;
        }

        XDPlatform.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                new PrivacyDialog(XDPlatform.getActivity(), data, null).show();
            }
        });
    }

    /**
     * Same init and login checks as the other open* methods, then hands off to BindMobileDialog.
     */
    public static void openBindMobile() {

        if (!XDCore.isInited) {
            Log.e(XDCore.class.getSimpleName(), "SDK should have been initialized first.");
            return;
        }

        if (XDUser.getUser() == null) {
            Log.e(XDCore.class.getSimpleName(), "You have not logged in.");
            return;
        }

        BindMobileDialog.openBindMobile();
    }

    public static void openRealName() {
        if (!XDCore.isInited) {
            Log.e(XDCore.class.getSimpleName(), "SDK should have been initialized first.");
            return;
        }

        if (XDUser.getUser() == null) {
            Log.e(XDCore.class.getSimpleName(), "You have not logged in.");
            return;
        }

        SpecialGameUtil.openRealNameDialog();
    }

    /**
     * Runs the same checks and opens the same dialog as openRealName.
     */
    public static void openRealNameAndPhoneView() {
        if (!XDCore.isInited) {
            Log.e(XDCore.class.getSimpleName(), "SDK should have been initialized first.");
            return;
        }

        if (XDUser.getUser() == null) {
            Log.e(XDCore.class.getSimpleName(), "You have not logged in.");
            return;
        }

        SpecialGameUtil.openRealNameDialog();
    }

    public enum EmulatorPayType {
        XD_EMULATOR_WITH_PAY,
        XD_EMULATOR_NO_PAY;

    }

    /**
     * Default TapTap type; setGameType maps 1 to Moment, 0 to Normal, and any other value, for
     * example 5, back to TapTap.
     */
    public static XDGameType mGametype = XDGameType.XDGameTypeTapTap;
    public static void setGameType(int gameType) {
        if (gameType == XDGameType.XDGameTypeMoment.toInt()) {
            mGametype = XDGameType.XDGameTypeMoment;
        } else if (gameType == XDGameType.XDGameTypeNormal.toInt()) {
            mGametype = XDGameType.XDGameTypeNormal;
        } else {
            mGametype = XDGameType.XDGameTypeTapTap;
        }
    }

    public static void setOpenCircleTest(boolean flag) {
        openCircleTest = flag;
    }

    public static boolean isOpenCircleTest() {
        return openCircleTest;
    }


    /**
     * setServer and setLevel do nothing unless the init answer enabled TapDB.
     */
    public static void setServer(String serverName) {
        if (XDPlatform.getInstance().isEnableTapdb()){
            TapDBUtil.setServer(serverName);
        }
    }

    public static void setLevel(int level) {
        if (XDPlatform.getInstance().isEnableTapdb()){
            TapDBUtil.setLevel(level);
        }
    }

    /**
     * Meant for the host activity's onResume; only the TapDB call is conditional, while the ad
     * session event and anti-addiction resume always run.
     */
    public static void onResume(Activity activity) {
        if (XDPlatform.getInstance().isEnableTapdb()){
            TapDBUtil.onResume(activity);
        }
        AdSdkUtill.sendSessionEvent(AdSdkUtill.EVENT_ON_RESUME, activity);
        LogUtil.logd("devlog", "on Resume");
        AntiAddictionKit.onResume();
    }

    public static void onStop(Activity activity) {
        // The countdown pop is dismissed with false first, marking it as not a logout, before the
        // session calls.
        XDPlatform.dismissCountTimePop(false);
        if (XDPlatform.getInstance().isEnableTapdb()){
            TapDBUtil.onStop(activity);
        }
        AdSdkUtill.sendSessionEvent(AdSdkUtill.EVENT_ON_PAUSE, activity);
        AntiAddictionKit.onStop();
    }

    public static String getAdChannelName(Context context) {
        return AdSdkUtill.getChannelName(context);
    }

    static void gameStarted() {
        AntiAddictionKit.gameStarted();
    }

    static void gameStoped() {
        AntiAddictionKit.gameStoped();
    }

    /**
     * The integers here are the ones setGameType compares against the init answer's game_type.
     */
    public static enum XDGameType {
        XDGameTypeNormal(0),
        XDGameTypeMoment(1),
        XDGameTypeTapTap(2);

        int value;

        XDGameType(int value) {
            this.value = value;
        }

        public int toInt() {
            return value;
        }
    }

    /**
     * Reports FAIL before init or when the chosen URL is empty or blank; an unknown type leaves
     * url null and fails too. SUCCESS is sent before the web view starts, so it means the URL was
     * valid, not that the page loaded.
     */
    static void openUserProtocol(int type)  {
        if (!XDCore.isInited) {
            if (lis != null) {
                lis.onResult(Constants.XD_ACTION_OPEN_PROTOCOL_FAIL, " XDSDK NOT INIT");
            }
            return;
        }
        String url = null;
        switch (type){
            case Constants.XD_PROTOCOL_TYPE_USER:
                url = XDCore.getUserProtocol();
                break;
            case Constants.XD_PROTOCOL_TYPE_GAME:
                url = XDCore.getGameProtocol();
                break;
            case Constants.XD_PROTOCOL_TYPE_PRIVACY:
                url = XDCore.getPrivacyProtocol();
                break;
        }

        if (url == null || url.trim().length() <= 0) {
            if (lis != null) {
                lis.onResult(Constants.XD_ACTION_OPEN_PROTOCOL_FAIL, " invalid protocol url");
            }
            return;
        }

        if (lis != null) {
            lis.onResult(Constants.XD_ACTION_OPEN_PROTOCOL_SUCCESS, "");
        }

        Intent intent = new Intent(XDPlatform.getActivity(), XDWebView.class);
        intent.putExtra("url", url);
        // The web view receives the URL plus a showPrivacyData flag set to true, and is started
        // from XDPlatform's activity.
        intent.putExtra("showPrivacyData", true);
        XDPlatform.getActivity().startActivity(intent);
    }
}

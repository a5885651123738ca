/*
 * Serves as the single entry point the game calls for login, payment, account dialogs and the
 * play-time countdown popup. Configuration and login-state flags live in static fields that the
 * one instance from getInstance shares. Login calls choose between stored-token, guest and
 * third-party paths, then hand off to XDLoginService or start SDK activities on the stored
 * context. Payment first passes an optional real-name check, then posts the order to a main-looper
 * handler that opens the pay activity. Progress dialogs and the countdown popup change only
 * through messages to alert_mHandler, so callers on any thread can request them while the views
 * change on the main thread.
 */
package com.xd.xdsdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.taptap.antiaddiction.core.AntiAddictionKit;
import com.tencent.tauth.Tencent;
import com.xd.sdk.ActivityManager;
import com.xd.sdk.Device;
import com.xd.sdk.ui.AccountLimitTip;
import com.xd.sdk.ui.Res;
import com.xd.sdk.ui.XDAlert;
import com.xd.sdklib.helper.GuestId;
import com.xd.sdklib.helper.SpecialGameUtil;
import com.xd.sdklib.helper.XDHTTPService;
import com.xd.sdklib.helper.XDLoginService;
import com.xd.sdklib.helper.XDNotification;
import com.xd.sdklib.helper.XDPayActivity;
import com.xd.sdklib.helper.XDProgressDialogInfo;
import com.xd.sdklib.helper.XDStartView;
import com.xd.sdklib.helper.XDStoreToken;
import com.xd.sdklib.helper.XDUser;
import com.xd.sdklib.helper.XDView;
import com.xd.sdklib.helper.XDViewActivity;
import com.xd.sdklib.helper.XDWxLoginUitl;
import com.xd.sdklib.helper.XDthirdAccesstoken;
import com.xd.sdklib.helper.api.QQAPIHelper;
import com.xd.sdklib.helper.api.TapTapAPIHelper;
import com.xd.sdklib.helper.http.AsyncHttpResponseHandler;
import com.xd.sdklib.helper.http.RequestParams;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class XDPlatform extends XDCore {

    private String loginMethod = "login";
    public boolean forceLogin = true;


    /**
     * Volatile so that the double-checked creation in both getInstance overloads publishes a fully
     * built object to other threads.
     */
    protected volatile static XDPlatform platform;
    /**
     * Shared view helper for in-dialog screens such as QQ login, phone binding and the QR payment
     * page. getInstance(Context, Boolean) rebuilds it whenever it is null or bound to another
     * context.
     */
    protected static XDView rootDialog;
    protected static XDStartView startDialog;

    /**
     * Context and activity used to start SDK activities and to inflate and place the countdown
     * popup; they are set through getInstance(Context, Boolean) and setActivity.
     */
    public static Context _context;
    public static Activity _activity;
    private static String appid = "";
    private static String appkey = "";
    /**
     * Listener that receives the login, real-name and pay results reported from this class; set by
     * set or setLis.
     */
    private static OnResultListener lis;
    private static Boolean isLandscape = false;
    /**
     * At most one progress dialog exists, because each SHOW_PROGRESSBAR dismisses the previous one
     * before building a new one, and only the main-thread handler writes this field.
     */
    private static ProgressDialog mProgressDialog;
    private static XDWxLoginUitl wxLoginUtil;

    /**
     * Delay in milliseconds before the auth or pay timeout message is handled, so the check runs
     * three seconds after it is requested.
     */
    private static final long THIRD_ACTIVITY_TIMEOUT = 3000;

    /**
     * Message codes handled by alert_mHandler; every value is distinct, so its switch can tell
     * them apart.
     */
    public static final int DISMISS_PROGRESSBAR = 1000102;
    public static final int SHOW_PROGRESSBAR = 1000101;
    public static final int DISMISS_PROGRESSBAR_AUTH_TIMEOUT = 100103;
    public static final int DISMISS_PROGRESSBAR_PAY_TIMEOUT = 100104;
    public static final int SHOW_COUNT_TIME_POP = 100105;
    public static final int DISMISS_COUNT_TIME_POP = 100106;
    public static final int CHANGE_COUNT_TIME_POP = 100107;
    public static final int DISMISS_COUNT_TIME_POP_SIMPLE = 100108;

    //倒计时
    private static volatile int currentTimerTime = 0;
    /**
     * Timer that ticks through the last 60 seconds of a countdown. initCountTimePop creates it
     * only when none exists, and DISMISS_COUNT_TIME_POP handling clears it, which lets the next
     * countdown start a new one.
     */
    private static Timer countTimeTimer;
    private static PopupWindow mCountTimePop;

    //是否开启pingxx微信支付
    public static Handler pingxxHandler;
    public static Boolean pingpp_wx_status = true;

    /**
     * These switches are static, so a setter called through any instance changes what every getter
     * returns.
     */
    private static boolean useTapTap = true;
    private static boolean hideVC = true;
    private static boolean hideWX = false;
    private static boolean useWXWeb = false;
    private static boolean useQQWeb = false;
    private static boolean hideQQ = false;
    private static boolean hideApple = false;
    private static boolean hideGuester = false;
    
    private static boolean enableTapdb = false;

    private static boolean enableAdAction = false;

    public static boolean enableAntiAddiction = false;

    //登录方式选项
    private static String[] loginEntries = null;

    public String currentSid;
    public String currentApp;
    public String currentServerName;

    //标识登录的状态
    public static Boolean isBinding = false;
    public static Boolean isNeedCallback = true;
    public static Boolean isNeedBindCallback = false;
    /**
     * Set while a third-party app handles login or payment. The delayed timeout messages act only
     * while it is still true, and the timeout handling clears it.
     */
    public static Boolean isIn3rdActivity = false;
    public static Boolean isRegistering = false;
    public static Boolean isAutoLogin = false;
    public static Boolean autoLoginByTap = false;


    /**
     * Resets the login-state flags, leaving isNeedBindCallback as it is. It closes the countdown
     * popup without the logout flag, so the protection-time tip is not forced closed, and stops
     * the anti-addiction trigger.
     */
    public static void initFlags() {
        isBinding = false;
        isNeedCallback = true;
        isIn3rdActivity = false;
        isRegistering = false;
        isAutoLogin = false;
        autoLoginByTap = false;
        dismissCountTimePop(false);
        AntiAddictionKit.gameStoped();//关闭防沉迷的触发器
    }

    public String[] getLoginEntries() {
        return loginEntries;
    }

    public void setLoginEntriesArray(String[] entries) {
        this.loginEntries = entries;
    }

    public void setHideGuester(boolean isHide) {
        hideGuester = isHide;
    }

    public boolean isHideGuester() {
        return hideGuester;
    }

    public void setHideVC(boolean isHide) {
        this.hideVC = isHide;
    }

    public boolean isHideVC() {
        return hideVC;
    }

    public boolean isHideWX() {
        return hideWX;
    }

    public void setHideWX(boolean hideWX) {
        this.hideWX = hideWX;
    }

    public boolean isUseWXWeb() {
        return useWXWeb;
    }

    public void setUseWXWeb(boolean useWXWeb) {
        this.useWXWeb = useWXWeb;
    }

    public boolean isUseQQWeb() {
        return useQQWeb;
    }

    public void setUseQQWeb(boolean useQQWeb) {
        this.useQQWeb = useQQWeb;
    }

    public boolean isHideQQ() {
        return hideQQ;
    }

    public void setHideQQ(boolean hideQQ) {
        this.hideQQ = hideQQ;
    }

    public boolean isHideApple() {
        return this.hideApple;
    }

    public void setHideApple(boolean hide) {
        this.hideApple = hide;
    }

    public boolean isEnableTapdb() {
        return this.enableTapdb;
    }

    public void setEnableAntiAddiction(boolean enabled) {
        this.enableAntiAddiction = enabled;
    }

    public boolean isEnableAntiAddiction() {
        return enableAntiAddiction;
    }

    public void setEnableTapdb(boolean enableTapdb) {
        this.enableTapdb = enableTapdb;
    }

    public boolean isEnableAdAction() {
        return enableAdAction;
    }

    public void setEnableAdAction(boolean enableAdAction) {
        this.enableAdAction = enableAdAction;
    }

    public boolean isUseTapTap() {
        return useTapTap;
    }

    public void setUseTapTap(boolean useTapTap) {
        this.useTapTap = useTapTap;
    }

    /**
     * Lazily creates the shared instance; unlike the two-argument overload, it stores no context
     * and builds no root dialog.
     */
    public static XDPlatform getInstance() {
        if (platform == null) {
            synchronized (XDPlatform.class) {
                if (platform == null) {
                    platform = new XDPlatform();
                }
            }
        }

        return platform;
    }

    public static XDPlatform getInstance(Context context, Boolean landscape) {

        if (platform == null) {
            synchronized (XDPlatform.class) {
                if (platform == null) {
                    platform = new XDPlatform();
                }
            }
        }

        // Overwrites the stored context and orientation on every call, even when the instance
        // already exists, so the last caller's context wins.
        _context = context;
        isLandscape = landscape;
        // The root dialog is rebuilt only when it is missing or when XDView reports a different
        // context, which keeps one dialog per context across repeated calls.
        if (rootDialog == null || rootDialog.isContextChanged(context)) {
            Log.i("XDView", "rootDialog inistall");
            rootDialog = new XDView(context, landscape);
        }
        return platform;
    }


    public static Activity getActivity() {
        return _activity;
    }

    /**
     * Also registers the activity as ActivityManager's default, so code that goes through
     * ActivityManager sees the same activity that getActivity returns.
     */
    public static void setActivity(Activity _activity) {
        XDPlatform._activity = _activity;

        //这里同步到ActivityManager
        ActivityManager.getInstance();
        ActivityManager.setDefaultActivity(_activity);
    }

    public static void set(OnResultListener lis, String appId) {
        setLis(lis);
        setAppid(appId);
    }

    /**
     * A still-valid third-party token is checked through XDthirdAccesstoken; otherwise checkUser
     * falls back to the stored SDK token or to the app credentials.
     */
    public void checkLoginUser() {

        XDthirdAccesstoken thirdtoken = new XDthirdAccesstoken(_context);
        if (thirdtoken.isTokenValidate()) {
            thirdtoken.check();
        } else {
            checkUser(getLis());
        }

    }

    public void checkUser() {

        checkUser(getLis());
    }

    public void checkUser(boolean is) {
        XDLoginService service = new XDLoginService();
        service.getUser(getLis(), getAppid(), appkey, is);
    }

    /**
     * An empty stored token, or a bind in progress, forces a fresh lookup with the app id and key.
     * Otherwise the stored token is used, with an empty guest id.
     */
    public void checkUser(OnResultListener lis) {
        XDLoginService service = new XDLoginService();
        XDStoreToken token = new XDStoreToken(_context);
        if (token.getToken().equals("") || isBinding) {
            service.getUser(lis, appid, appkey);
        } else {
            service.getUserByToken(lis, "");
        }
    }

    public void checkGuester(String guestId) {
        XDLoginService service = new XDLoginService();
        service.getUserByToken(getLis(), guestId);
    }

    /**
     * Before starting the login activity, the stored SDK and third-party tokens are cleared, so
     * the start view begins without any stored session. An already logged-in user gets
     * XD_ACTION_RET_LOGIN_NO_NEED instead.
     */
    public void openLogin(OnResultListener lis) {
        if (!XDUser.hasLoggedin()) {
            XDStoreToken token = new XDStoreToken(_context);
            token.cleanToken();
            XDthirdAccesstoken thirdToken = new XDthirdAccesstoken(_context);
            thirdToken.cleanToken();
            Intent intent = new Intent(_context, XDStartView.class);
            _context.startActivity(intent);
        } else {
            lis.onResult(Constants.XD_ACTION_RET_LOGIN_NO_NEED, "");
        }

    }

    public void openUserCenter_() {
        XDViewActivity.openUserCenter(_context);
    }

    public void openTapBindDialog() {
        XDViewActivity.openTapBind(_context);
    }


    /**
     * Shows phone binding only for a logged-in user; otherwise a non-null callback gets onFailure
     * at once.
     */
    public void openBindPhone(com.xd.sdk.Callback callback) {
        if (XDUser.hasLoggedin()) {
            rootDialog.showBindPhone(callback);
        } else {
            if (callback != null) {
                callback.onFailure();
            }
        }
    }

    /**
     * Posts a progress-dialog dismiss before switching the root dialog to the QR payment page for
     * this order.
     */
    public void gotoAlipayQRcode(String orderId) {
        dismissProgressBar();
        rootDialog.gotoAlipayQRcode(orderId);
    }

    /**
     * Forces the countdown popup closed with the logout flag, which also cancels its timer and
     * force-closes the protection-time tip. It then calls userNotice.done once XDLoginService
     * finishes logging out, so userNotice must not be null.
     */
    public void logout(final XDNotification.Logout userNotice) {
        dismissCountTimePop(true);
        XDLoginService.logout(new XDNotification.Logout() {
            @Override
            public void done() {
                userNotice.done();
            }
        });

    }

    public void closeRootDialog() {
        rootDialog.dismiss();
    }

    /**
     * Maps a payment result string onto the pay result codes and reports it to the listener from
     * XDCore.getInstance().getRetInfo(), not to the static listener. "9000" and "success" mean
     * success and "cancel" means cancel. "8000" is a failure that carries "8000" as its
     * description, and any other string is a failure with an empty description.
     */
    public void triggerPurchase(String data) {
        OnResultListener lis = XDCore.getInstance().getRetInfo();

        if (data.equals("9000")) {
            lis.onResult(Constants.XD_PAYRESULT_SUCCESS, "");
        } else if (data.equals("8000")) {
            lis.onResult(Constants.XD_PAYRESULT_FAIL, "8000");
        } else if (data.equals("success")) {
            lis.onResult(Constants.XD_PAYRESULT_SUCCESS, "");
        } else if (data.equals("cancel")) {
            lis.onResult(Constants.XD_PAYRESULT_CANCEL, "");
        } else {
            lis.onResult(Constants.XD_PAYRESULT_FAIL, "");
        }
    }


    /**
     * Unlike openLogin(OnResultListener), this starts the login activity without clearing stored
     * tokens, and it does nothing when the user is already logged in.
     */
    public void openLogin() {
        if (!XDUser.hasLoggedin()) {
            Intent intent = new Intent(_context, XDStartView.class);
            _context.startActivity(intent);
        }

    }

    /**
     * Starts the pay activity only for a logged-in user, passing the order as JSON text in the
     * "orderInfo" extra; otherwise the call is dropped without any callback.
     */
    public void openPayActivity(JSONObject orderInfo) {
        if (XDUser.hasLoggedin()) {

            Intent intent = new Intent(_context, XDPayActivity.class);
            intent.putExtra("orderInfo", orderInfo.toString());
            _context.startActivity(intent);
        }
    }

    public void openLoginView() {
        XDViewActivity.showLogin(_context);
    }

    @Override
    public void openRegisterView() {
        XDViewActivity.showRegister(_context);
    }

    public void openLoginViewAndQQ() {
        if (!XDUser.hasLoggedin()) {
            rootDialog.showQQLoginDirect(true);
        }
    }

    public void openWechatQRCode() {
        if (!XDUser.hasLoggedin()) {
            rootDialog.showWechatQRCode(true);
        }
    }

    public void showTwoAuth(String userId, String mobile, String username, String password) {
        rootDialog.showTwoAuth(userId, mobile, username, password);
    }

    /**
     * The work runs on the current activity's UI thread. If getNeedChargeShiming returns 0, the
     * order goes straight to pay_mHandler. Otherwise checkCurrentUserRealName runs first, with
     * mode 3 when the value is 1 and mode 0 for any other value.
     */
    public void Pay(final Context ctx, final Map<String, String> info) {
        ActivityManager.getInstance().currentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Builds the root dialog from the given context if none exists yet, keeping the
                // last stored orientation.
                if (rootDialog == null) {
                    XDPlatform.getInstance(ctx, isLandscape);
                }

                if (getNeedChargeShiming() == 0) {

                    Message msg = new Message();
                    msg.obj = new JSONObject(info);
                    pay_mHandler.sendMessage(msg);

                } else {
                    XDLoginService xdLoginService = new XDLoginService();
                    xdLoginService.checkCurrentUserRealName(new OnResultListener() {
                        @Override
                        public void onResult(int code, String desc) {
                            if (code == Constants.XD_ACTION_RET_LOGIN_SUCCESS) {

                                // A real-name submission during the check is reported as
                                // XD_ACTION_RET_REALNAME_SUCCESS before the payment continues.
                                if (desc.equals("REALNAME_SUBMIT_SUCCESS")) {
                                    getLis().onResult(Constants.XD_ACTION_RET_REALNAME_SUCCESS, "");
                                }

                                Message msg = new Message();
                                msg.obj = new JSONObject(info);
                                pay_mHandler.sendMessage(msg);
                            } else {

                                String reason = desc;
                                // A cancelled real-name step is reported with the pay failure
                                // reason "PAY_REALNAME_FAIL"; any other failure passes its
                                // description through unchanged.
                                if (desc.equals("REALNAME_CANCEL")) {
                                    reason = "PAY_REALNAME_FAIL";
                                }
                                getLis().onResult(Constants.XD_PAYRESULT_FAIL, reason);
                            }
                        }
                    }, getNeedChargeShiming() == 1 ? 3 : 0);
                }
            }
        });

    }

    /**
     * Runs on the main looper, so openPayActivity starts the activity from the main thread;
     * msg.obj must hold the order as a JSONObject.
     */
    private final static Handler pay_mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            JSONObject info = (JSONObject) msg.obj;
            getInstance().openPayActivity(info);

        }

    };


    //将用户当前设备信息添加到json
    public static void addDeviceInformation(JSONStringer js) {

        // Writes nothing when no context is stored. The stringer must already be inside an open
        // object, since each step writes a key. The system value joins "android" and SDK_INT, for
        // example "android30". If a JSONException occurs, the keys written before it stay in the
        // stringer.
        if (_context != null) {
            try {
                js.key("did").value(Device.instance().getId());
                js.key("system").value("android" + Integer.toString(Build.VERSION.SDK_INT));
                js.key("sdk_version").value(XDCore.getSDKVersion());
                js.key("model").value(Build.MANUFACTURER + " " + Build.MODEL);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies each top-level key into a string map, and getString turns non-string values into
     * text, so 5 becomes "5". A JSONException stops the loop and returns the entries copied so
     * far.
     */
    public static Map<String, String> jsonToMap(JSONObject jObject) {
        HashMap<String, String> map = new HashMap<>();
        Iterator<?> keys = jObject.keys();
        try {
            while (keys.hasNext()) {
                String key = (String) keys.next();
                String value = jObject.getString(key);
                map.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    public static String getAppid() {
        return appid;
    }

    public static void setAppid(String appid) {
        XDPlatform.appid = appid;
    }

    public static OnResultListener getLis() {
        return lis;
    }

    public static void setLis(OnResultListener lis) {
        XDPlatform.lis = lis;
    }

    /**
     * One main-looper handler carries out every progress-dialog and countdown-popup change, so
     * code posting from any thread never touches the views directly. Any exception from a case is
     * caught and printed, leaving the handler working for later messages.
     */
    private final static Handler alert_mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case SHOW_PROGRESSBAR:
                        XDProgressDialogInfo xdProgressDialogInfo = (XDProgressDialogInfo) msg.obj;
                        // Dismissing before creating keeps only one dialog on screen; the new
                        // dialog uses the context the caller packed into XDProgressDialogInfo.
                        checkProgressDialog();
                        mProgressDialog = new ProgressDialog(xdProgressDialogInfo.getContext());
                        mProgressDialog.setMessage(xdProgressDialogInfo.getContent());
                        mProgressDialog.setCancelable(xdProgressDialogInfo.isCancelable());
                        if (xdProgressDialogInfo.isReturnButtonShow()) {
                            // The negative button has an empty listener, so pressing it only
                            // closes the dialog, as AlertDialog buttons do after a click.
                            mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "返回",
                                    new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            });
                        }
                        mProgressDialog.show();
                        break;
                    case DISMISS_PROGRESSBAR:
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {

                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                        break;
                    case DISMISS_PROGRESSBAR_AUTH_TIMEOUT:
                        // Acts only if the third-party flow is still marked active when the
                        // delayed message arrives; if isIn3rdActivity was cleared during the
                        // delay, the dialog is left as it is.
                        if (mProgressDialog != null && mProgressDialog.isShowing() && isIn3rdActivity) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                            isIn3rdActivity = false;
                        }
                        break;
                    // Makes the same check as the auth timeout, but on expiry it also finishes the
                    // pay activity and reports a pay failure with the text "支付超时".
                    case DISMISS_PROGRESSBAR_PAY_TIMEOUT:
                        if (mProgressDialog != null && mProgressDialog.isShowing() && isIn3rdActivity) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                            isIn3rdActivity = false;
                            //关闭支付页面，回到游戏中
                            ActivityManager.getInstance().finishActivity(XDPayActivity.class);
                            getLis().onResult(Constants.XD_PAYRESULT_FAIL, "支付超时");
                        }
                        break;
                    case SHOW_COUNT_TIME_POP:
                        // arg1 holds the remaining seconds from showCountTimePop, and the three
                        // texts come from the JSON it built; a missing key aborts the show through
                        // the caught exception.
                        int time = msg.arg1;
                        int strict = msg.arg2;
                        try {
                            JSONObject content = (JSONObject) msg.obj;
                            String title_ = content.getString("title");
                            String desc_ = content.getString("desc");
                            String finalDesc_ = content.getString("finalDesc");
                            initCountTimePop(title_, desc_, time, finalDesc_);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case DISMISS_COUNT_TIME_POP:
                        if (mCountTimePop != null && mCountTimePop.isShowing()) {
                            mCountTimePop.dismiss();
                        }

                        try {
                            // Cancelling and clearing the timer lets a later initCountTimePop
                            // start a fresh one-second ticker.
                            if (countTimeTimer != null) {
                                countTimeTimer.purge();
                                countTimeTimer.cancel();
                                countTimeTimer = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // arg1 > 0 marks a close caused by a logout, or by a login-state change
                        // while the user holds a token. Only in that case is the protection-time
                        // tip forced closed.
                        boolean forceCloseTip = false;
                        if (msg.arg1 > 0) {
                            forceCloseTip = true;
                        }

                        if (forceCloseTip) { // 如果已经登录了
                            try {
                                // 强制关闭保护时间退出游戏的弹框
                                AccountLimitTip.forceClose();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (msg.obj != null) {
                            try {
                                JSONObject jsonObject = (JSONObject) msg.obj;
                                jsonObject.optString("title");
                                jsonObject.optString("desc");
                                XDUser.getUser();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    // Only hides the popup and leaves the timer running. Its CHANGE messages do
                    // nothing while the popup is hidden, and at the end the timer still posts its
                    // own dismiss.
                    case DISMISS_COUNT_TIME_POP_SIMPLE:
                        if (mCountTimePop != null && mCountTimePop.isShowing()) {
                            mCountTimePop.dismiss();
                        }
                        break;
                    // arg1 is the new second count posted by the timer task.
                    case CHANGE_COUNT_TIME_POP:
                        int second = msg.arg1;
                        changeCountTimePop(second);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Reports whether the shared progress dialog is on screen; any exception from the check counts
     * as not showing.
     */
    public boolean isProgressDialogShowing() {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    private static void checkProgressDialog() {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开启/更新倒计时弹框
     */
    public static void showCountTimePop(String desc, String title, int remainTime, int strict) {
        // Nothing is shown without a logged-in user or with strict level 0.
        XDUser user = XDUser.getUser();
        if (user == null) { // 还没登录，直接return
            return;
        } else if (user != null && strict == 0) {
            return;
        }
        // Any current XDAlert is dismissed before the popup changes.
        XDAlert.dismissCurrentAlert();
        String finalDesc = desc;

        // When a countdown of a minute or less is already on screen and the new time is also
        // between 1 and 60, the call is ignored so the running ticker keeps its own count. For
        // example, a popup showing 30 with a new remainTime of 28 changes nothing, while a
        // remainTime of 120 rebuilds the popup.
        if (!(remainTime > 0 && remainTime <= 60 && mCountTimePop != null && mCountTimePop.isShowing() && currentTimerTime > 0 && currentTimerTime <= 60)) {
            // A positive time shows or rebuilds the popup; zero or less ends it with the final
            // description instead.
            if (remainTime > 0) {
                Message message = alert_mHandler.obtainMessage();
                message.arg1 = remainTime;
                message.arg2 = strict;
                JSONObject content = new JSONObject();
                String showDesc = " ";
                try {
                    // Strict level 2 picks the trial text when authoriz_state is 0 and the
                    // daily-limit text otherwise; level 1 uses the protection-time text. Above 60
                    // seconds each uses a fixed 15-minute wording, and at 60 or fewer it names the
                    // seconds, so remainTime 45 at level 1 gives "距离健康保护时间还剩余 45 秒，请注意适当休息。". Any
                    // other level keeps the single-space text.
                    if (strict == 2) {
                        if (XDUser.getUser().getAuthoriz_state() == 0) {
                            if (remainTime > 60) {
                                showDesc = "您的游戏体验时间还剩余 15 分钟，登记实名信息后可深度体验。";
                            } else {
                                showDesc = "您的游戏体验时间还剩余 " + remainTime + " 秒，登记实名信息后可深度体验。";
                            }
                        } else {
                            if (remainTime > 60) {
                                showDesc = "您今日游戏时间还剩余 15 分钟，请注意适当休息。";
                            } else {
                                showDesc = "您今日游戏时间还剩余 " + remainTime + " 秒，请注意适当休息。";
                            }
                        }
                    } else if (strict == 1) {
                        if (remainTime > 60) {
                            showDesc = "距离健康保护时间还剩余 15 分钟，请注意适当休息。";
                        } else {
                            showDesc = "距离健康保护时间还剩余 " + remainTime + " 秒，请注意适当休息。";
                        }
                    }
                    content.put("desc", showDesc);
                    content.put("title", title);
                    content.put("finalDesc", finalDesc);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                message.obj = content;
                message.what = SHOW_COUNT_TIME_POP;
                alert_mHandler.sendMessage(message);
            } else {
                // Stores the time, then posts a dismiss carrying the title and final text. arg1
                // stays 0, so the timer is cancelled but the protection-time tip is not
                // force-closed.
                currentTimerTime = remainTime;
                dismissCountTimePop(title, finalDesc);
            }
        }
    }

    /**
     * 关闭倒计时弹框
     *
     * @param isLogout 是否伴随游戏登出
     */
    public static void dismissCountTimePop(boolean isLogout) {
        // The isLogout flag travels in arg1 as 1 or 0; only 1 makes the handler force-close the
        // protection-time tip.
        Log.d("CountTimePop", " dismissCountTimePop isLogout= " + isLogout);
        Message message = alert_mHandler.obtainMessage();
        message.arg1 = isLogout ? 1 : 0;
        message.what = DISMISS_COUNT_TIME_POP;
        alert_mHandler.sendMessage(message);
    }

    /**
     * 在登录状态发生变化的时候会关闭弹框
     */
    public static void dismissCountTimePopByLoginStateChange() {
        // A user with a non-empty token gets the forced close, the same as on logout; anyone else
        // gets the quiet close, which only hides the popup.
        XDUser xdUser = XDUser.getUser();
        if (xdUser != null && xdUser.getToken() != null && xdUser.getToken().length() > 0) {
            Message message = alert_mHandler.obtainMessage();
            message.arg1 = 1;
            message.what = DISMISS_COUNT_TIME_POP;
            alert_mHandler.sendMessage(message);
        } else {
            dismissCountTimePopSimple();
        }
    }

    /**
     * 安静的关闭弹框
     */
    public static void dismissCountTimePopSimple() {
        Log.d("CountTimePop", "dismissCountTimePopSimple");
        Message message = alert_mHandler.obtainMessage();
        message.what = DISMISS_COUNT_TIME_POP_SIMPLE;
        alert_mHandler.sendMessage(message);
    }

    /**
     * Used both when showCountTimePop receives a non-positive time and when the ticker runs past
     * zero; arg1 is left at 0, and msg.obj holds the title and text.
     */
    private static void dismissCountTimePop(String title, String desc) {
        Message message = alert_mHandler.obtainMessage();
        message.what = DISMISS_COUNT_TIME_POP;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("title", title);
            jsonObject.put("desc", desc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.obj = jsonObject;
        alert_mHandler.sendMessage(message);
    }

    /**
     * Must run on the main thread, with an activity set through setActivity. The popup view is
     * inflated once, on first use, and sized by orientation: 350 by 65 dp in portrait and 520 by
     * 41 dp in landscape. Later calls reuse it, hiding it first if it is showing.
     */
    private static void initCountTimePop(String title, String content, int seconds, String finalDesc) {
        if (mCountTimePop == null) {
            mCountTimePop = new PopupWindow();
            View view = LayoutInflater.from(getActivity()).inflate(Res.layout("pop_count_time"), null);
            mCountTimePop.setContentView(view);
            mCountTimePop.setOutsideTouchable(false);
            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                mCountTimePop.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 350, getActivity().getResources().getDisplayMetrics()));
                mCountTimePop.setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, getActivity().getResources().getDisplayMetrics()));
            } else {
                mCountTimePop.setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 41, getActivity().getResources().getDisplayMetrics()));
                mCountTimePop.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 520, getActivity().getResources().getDisplayMetrics()));
            }
        } else {
            if (mCountTimePop.isShowing()) mCountTimePop.dismiss();
        }

        // Seeds the shared count that the ticker decrements; a ticker still running from an
        // earlier call continues from this new value, since no second ticker is created.
        currentTimerTime = seconds;

        View view = mCountTimePop.getContentView();
        TextView tv_content = (TextView) view.findViewById(Res.id("tv_pop_count_content"));
        // LinkMovementMethod lets the clickable real-name phrase in the text receive taps.
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        ImageButton ib_close = (ImageButton) view.findViewById(Res.id("ib_pop_count_close"));
        ib_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCountTimePop.dismiss();
            }
        });
        tv_content.setText(getSpannableString(content, false, seconds));
        // Only the last minute ticks: a popup opened with 120 seconds shows fixed text and starts
        // no timer, while one opened with 45 seconds counts down every second.
        if (seconds <= 60) {
            if (countTimeTimer == null) {
                countTimeTimer = new Timer();
                final Timer timer = countTimeTimer;
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // This runs on the Timer thread, so the UI is updated by posting
                        // CHANGE_COUNT_TIME_POP to the main-thread handler. When the count goes
                        // below zero, the timer stops itself and asks for the popup to close with
                        // the final description; that close, on the main thread, clears
                        // countTimeTimer, which only the main thread writes.
                        currentTimerTime--;
                        if (currentTimerTime >= 0) {
                            Message message = alert_mHandler.obtainMessage();
                            message.what = CHANGE_COUNT_TIME_POP;
                            message.arg1 = currentTimerTime;
                            alert_mHandler.sendMessage(message);
                        } else {
                            timer.purge();
                            timer.cancel();
                            dismissCountTimePop(title, finalDesc);
                        }
                    }
                };
                // The first tick comes one second after scheduling and then once a second.
                // Starting from 45, the popup shows 44 down to 0, and the tick after 0 closes it.
                countTimeTimer.schedule(timerTask, 1000, 1000);
            }
        }

        // Places the popup at top centre, 100 dp down in portrait and 40 dp in landscape,
        // converted to pixels with the display metrics.
        int yOffset = getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 100 : 40;
        mCountTimePop.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, yOffset, getActivity().getResources().getDisplayMetrics()));
    }

    private static void changeCountTimePop(int seconds) {
        if (mCountTimePop != null && mCountTimePop.isShowing()) {
            try {
                View view = mCountTimePop.getContentView();
                TextView tv_content = (TextView) view.findViewById(Res.id("tv_pop_count_content"));
                tv_content.setText(getSpannableString(tv_content.getText().toString(), true, seconds));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Rebuilds the text with each run of digits coloured and the phrase "登记实名信息" made clickable.
     * With replaceNum set, the first number is replaced by seconds, so text reading 45 seconds
     * becomes the same text reading 44. A null content gives an empty builder.
     */
    private static SpannableStringBuilder getSpannableString(String content, boolean replaceNum, int seconds) {
        if (content == null) {
            return new SpannableStringBuilder("");
        }
        Pattern pattern = Pattern.compile("\\d+");
        String[] strArray = pattern.split(content);
        // Splitting on digits gives the text pieces, and splitting on non-digits gives the
        // numbers. When the text starts with a non-digit, numArray[0] is an empty string and text
        // piece i is followed by number i+1. For "还剩余 45 秒，" the pieces are "还剩余 " and " 秒，", and
        // the numbers are "" and "45".
        String[] numArray = content.split("\\D+");
        if (numArray.length > 1 && replaceNum) {
            numArray[1] = seconds + "";
        }
        int length = 0;
        // Each number gets its own wrapper of this colour span, since a single span object set
        // twice on one spannable only moves to the new range.
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#ff6600"));
        // Opens the real-name dialog and hides the popup when tapped; it is drawn orange without
        // an underline.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                SpecialGameUtil.openRealNameDialog(3);
                mCountTimePop.dismiss();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#ff6600"));
                ds.setUnderlineText(false);
            }
        };
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        for (int i = 0, len = strArray.length; i < len; i++) {
            int sublength = strArray[i].length();
            spannableStringBuilder.append(strArray[i]);
            // The clickable range is six characters, the length of "登记实名信息", offset by the
            // characters appended before this piece.
            if (strArray[i].contains("登记实名信息")) {
                int start = strArray[i].indexOf("登记实名信息");
                spannableStringBuilder.setSpan(clickableSpan, length + start, length + start + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            if (numArray.length > i + 1) {
                int numLength = numArray[i + 1].length();
                spannableStringBuilder.append(numArray[i + 1]);
                // length counts the characters appended so far, so each span starts at length plus
                // the offset inside the current piece. With the 4-character piece "还剩余 ", "45"
                // spans characters 4 to 6.
                spannableStringBuilder.setSpan(CharacterStyle.wrap(foregroundColorSpan), length + sublength, length + sublength + numLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                length += sublength + numLength;
            } else {
                length += sublength;
            }
        }
        return spannableStringBuilder;
    }

    public final static void showProgressBar(Context context) {
        showProgressBar(context, "  载入中  ", false, false);
    }

    /**
     * Packs the options into an XDProgressDialogInfo and posts them, so callers need not be on the
     * main thread.
     */
    public final static void showProgressBar(Context context, String content, boolean isCancelable, boolean isReturnButtonShow) {


        Message msg = new Message();
        msg.what = SHOW_PROGRESSBAR;
        XDProgressDialogInfo xdProgressDialogInfo = new XDProgressDialogInfo();
        xdProgressDialogInfo.setContext(context);
        xdProgressDialogInfo.setContent(content);
        xdProgressDialogInfo.setCancelable(isCancelable);
        xdProgressDialogInfo.setReturnButtonShow(isReturnButtonShow);
        msg.obj = xdProgressDialogInfo;

        alert_mHandler.sendMessage(msg);
    }

    public final static void dismissProgressBar() {

        Message msg = new Message();
        msg.what = DISMISS_PROGRESSBAR;
        alert_mHandler.sendMessage(msg);
    }

    /**
     * Posts the timeout only if a third-party flow is marked active now; the handler checks the
     * flag again after the 3000 ms delay.
     */
    public static void thirdAuthTimeout() {
        Message msg = new Message();
        msg.what = DISMISS_PROGRESSBAR_AUTH_TIMEOUT;
        if (XDPlatform.isIn3rdActivity) {
            alert_mHandler.sendMessageDelayed(msg, THIRD_ACTIVITY_TIMEOUT);
        }
    }

    /**
     * Works like thirdAuthTimeout, but on expiry it also closes the pay activity and reports a
     * failure.
     */
    public static void thirdPayTimeout() {
        Message msg = new Message();
        msg.what = DISMISS_PROGRESSBAR_PAY_TIMEOUT;
        if (XDPlatform.isIn3rdActivity) {
            alert_mHandler.sendMessageDelayed(msg, THIRD_ACTIVITY_TIMEOUT);
        }
    }

    public static Boolean getLandscape() {
        return isLandscape;
    }

    /**
     * Returns an empty string and logs an error when no context has been stored yet.
     */
    public static String getPackageName() {

        if (_context == null) {
            Log.e("error", "getPackageName : _context is null");
            return "";
        }
        return _context.getPackageName();
    }

    @Override
    public void loginWithWX(Activity activity) {
        // The WX helper is rebuilt when it is missing or was built for a different activity,
        // compared by identity with XDWxLoginUitl.getActivity_().
        if ((wxLoginUtil == null) || (XDWxLoginUitl.getActivity_() != activity)) {
            Log.d("SDKLib", activity.toString());
            wxLoginUtil = null;
            wxLoginUtil = new XDWxLoginUitl(activity);

        }
        // Marks a third-party flow as active before the WX app opens, which lets thirdAuthTimeout
        // schedule its check.
        isIn3rdActivity = true;
        wxLoginUtil.openWXLoginApk("login", "", activity);
    }

    /**
     * Reuses or rebuilds the helper the same way loginWithWX does and opens it in pay mode with
     * the data; isIn3rdActivity is not set here.
     */
    public void payWithWX(Activity activity, String data) {

        if ((wxLoginUtil == null) || (XDWxLoginUitl.getActivity_() != activity)) {
            Log.d("SDKLib", activity.toString());
            wxLoginUtil = null;
            wxLoginUtil = new XDWxLoginUitl(activity);
        }

        wxLoginUtil.openWXLoginApk("pay", data, activity);
    }

    /**
     * Forwards each activity result to the QQ, WX and TapTap handlers in turn, so the host
     * activity needs only one call. Only the TapTap forward is guarded, so its exceptions are
     * printed and dropped.
     */
    public static void onActivityResultData(int requestCode, int resultCode, Intent data) {
        Tencent.onActivityResultData(requestCode, resultCode, data, QQAPIHelper.getLoginListener());
        XDWxLoginUitl.onActivityResultData(requestCode, resultCode, data);
        try {
            TapTapAPIHelper.INSTANCE.getCallbackManager().onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loginWithQQ() {
        rootDialog.showQQLoginDirect(false);
    }

    @Override
    public void loginWithGuester() {
        checkGuester();
    }

    /**
     * A stored guest id is reused to fetch that guest's user; an empty id makes a getGuestUser
     * request for this app id instead.
     */
    public static void checkGuester() {
        GuestId guester = new GuestId(_context, getAppid());
        String guestId = guester.getGuestId();
        if (guestId.equals("")) {
            XDLoginService service = new XDLoginService();
            service.getGuestUser(getLis(), getAppid());
        } else {
            getInstance().checkGuester(guestId);
        }
    }

    //发送诊断信息
    public void sendUsageAndDiagnosticsInformation() {

        // Sends the package name, version code and the configured platform app ids as query
        // parameters of a GET request, then shows a toast on success or failure.
        RequestParams requestParams = new RequestParams();

        requestParams.put("pkg", getPackageName());
        requestParams.put("ver", getVersionCode(_context));
        requestParams.put("t", "android");
        requestParams.put("xd_appid", getAppid());
        requestParams.put("ename", getAlipayEname());
        requestParams.put("wx_appid", getWXAppId());
        requestParams.put("wx_qrcode_appid", getWxQrcodeAppid());
        requestParams.put("qq_appid", getQqAppId());
        requestParams.put("kf_app", getKfApp());
        requestParams.put("pingpp_appid", getPingppAppId());
        requestParams.put("relation_confirmed", getRelationConfirmed());
        requestParams.put("taptap_appid", getTaptapId());

        XDHTTPService.get("https://pkg.sdkcheck.example/check.php", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Toast.makeText(_context, "成功发送诊断信息", Toast.LENGTH_SHORT).show();
                Log.e(TAG, content);
            }

            @Override
            public void onFailure(int statusCode, String reason, String content) {
                super.onFailure(statusCode, reason, content);
                Toast.makeText(_context, "诊断信息发送失败", Toast.LENGTH_SHORT).show();
            }

            // This failure variant skips super and also posts a progress-dialog dismiss before its
            // toast.
            @Override
            public void onFailure(Throwable error) {
                dismissProgressBar();
                Toast.makeText(_context, "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Toast.makeText(_context, "诊断信息发送失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns the installed versionCode as text, so 12 becomes "12", or an empty string when the
     * package is not found.
     */
    public static String getVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String versionCode = "";
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packInfo.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Walks the stack from index 2 and returns the simple class name of the first frame outside
     * XDPlatform, so "a.b.Foo" gives "Foo"; if every frame belongs to XDPlatform, TAG is returned.
     */
    public static String getTag() {
        StackTraceElement[] trace = (new Throwable()).fillInStackTrace().getStackTrace();
        String callingClass = TAG;
        for (int i = 2; i < trace.length; ++i) {
            String clazz = trace[i].getClassName();
            if (!clazz.equals(XDPlatform.class.getName())) {
                callingClass = trace[i].getClassName();
                callingClass = callingClass.substring(callingClass.lastIndexOf('.') + 1);
                break;
            }
        }
        return callingClass;
    }

    /**
     * Finds the caller the same way getTag does but keeps its method name, then formats the thread
     * id, caller and text, for example "[1] onCreate: started".
     */
    public static String buildMessage(String msg) {
        StackTraceElement[] trace = (new Throwable()).fillInStackTrace().getStackTrace();
        String caller = TAG;
        for (int i = 2; i < trace.length; ++i) {
            String clazz = trace[i].getClassName();
            if (!clazz.equals(XDPlatform.class.getName())) {
                caller = trace[i].getMethodName();
                break;
            }
        }
        return String.format(Locale.US, "[%d] %s: %s", Thread.currentThread().getId(), caller, msg);
    }
}

/*
 * Drives an SDK login layer: setAppInfo saves app identity and device data in the SP preference
 * store and runs init on a worker thread. Each sign-in, registration or binding method builds a
 * form string, lets CometUtility.setPost extend it, signs it with the stored app key, posts it on
 * a background thread and hops back to the UI thread. Sign-in results converge on processSignin,
 * which checks the response signature; saveSP then stores the session and alertDialog decides when
 * loginCallback and loginSuccess run. The builders read APPID, APPKEY, FUID and DEVICEID written
 * by saveInit, so setAppInfo has to run first.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.iid.FirebaseInstanceId;
import com.naver.glink.android.sdk.Glink;
import com.soldevel.passport.xdsdk.fragment.XDWayLoginActivity;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.SDKTxwyPassportInfo;
import com.soldevel.passport.xdsdk.fragment.WebViewsShow;
import com.soldevel.passport.xdsdk.helper.http.RequestParams;
import com.soldevel.passport.xdsdk.utils.ConfigInfoUtil;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;
import com.soldevel.passport.xdsdk.utils.Utils;
import com.soldevel.passport.xdsdk.wight.CustomProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CometPassport {
    /**
     * Build stamp that this class only writes to the log in setAppInfo; the requests send
     * CometOptions.version as their ver field instead.
     */
    public static String SDK_Ver = "2018-9-13 14:00:00";
    private final static String TAG = "SDK CometPassport";

    /**
     * Shared instance. The worker-thread callbacks below call m_obj.processSignin rather than
     * this, so their results go to the instance that model() created.
     */
    private static CometPassport m_obj = null;

    /**
     * Lazily creates the instance on the first call and returns that same object on every later
     * call; there is no locking around the check.
     */
    public static CometPassport model() {
        if (m_obj != null)
            return m_obj;
        m_obj = new CometPassport();
        return m_obj;
    }

    // 初始化所需信息
    public void setAppInfo(final Activity ctx, String appId, String AppKey, String fuid) {
        // Values from the third-party config replace the caller's appId and fuid when they are
        // non-empty. For example, a caller passing appId "123" while the config holds "456" ends
        // up saving "456" through saveInit.
        String set_appid = XDHelper.getThirdParty(ctx, "txwysdk_config_appid");
        String set_fuid = XDHelper.getThirdParty(ctx, "txwysdk_config_fuid");
        if (!TextUtils.isEmpty(set_appid)) {
            appId = set_appid;
        }
        if (!TextUtils.isEmpty(set_fuid)) {
            fuid = set_fuid;
        }
        // The config default language is applied only when no language has been saved yet, so a
        // language stored on an earlier run survives restarts.
        String language = SP.getString(ctx, Constants.LANGUAGE, "");
        if (TextUtils.isEmpty(language)){
            final String defaultLanguage = ConfigInfoUtil.getConfigDefaultLanguage(ctx);
            if (!TextUtils.isEmpty(defaultLanguage)){
                CometUtility.setLanguage(ctx,defaultLanguage);
            }
        }

        // initLogUtilClip reads the clipboard, so it is posted to the UI thread rather than run
        // inline.
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initLogUtilClip(ctx);
            }
        });
        LogUtil.d(TAG, "sdk date:" + SDK_Ver);
        LogUtil.d(TAG, "sdk appid:" + appId);
        // mBaseAct is later used by userControllerGlink and loginSuccess, which take no activity
        // of their own.
        mBaseAct = ctx;
        // saveInit must run before the worker thread below starts, because init reads APPID,
        // APPKEY, FUID and DEVICEID back from SP to build and sign its request.
        saveInit(ctx, appId, AppKey, fuid);
        // If the earlier setLanguage call still left no saved language, CometOptions.lang falls
        // back to traditional Chinese before setDefaultLanguage runs.
        if (SP.getString(ctx, Constants.LANGUAGE, "").isEmpty()) {
            CometOptions.lang = Locale.TRADITIONAL_CHINESE;
        }
        CometUtility.setDefaultLanguage(ctx);
        // This runs after saveInit, so the config value replaces the string-resource value that
        // saveInit stored under the same FACKBOOK_APP_ID key.
        SP.putString(ctx, Constants.FACKBOOK_APP_ID, XDHelper.getThirdParty(ctx, "facebook_app_id"));

        // IS_SIGN is reset on every setAppInfo call, so getPassportInfo returns null until
        // loginCallback sets it back to true.
        SP.putBoolean(ctx, Constants.IS_SIGN, false);
        LogUtil.d(TAG, "IS_SIGN_SET:" + SP.getBoolean(ctx, Constants.IS_SIGN, false));
        // The advertising-ID lookup blocks and may not run on the main thread, so it runs here.
        // init then runs on this same thread afterwards, whether the lookup succeeded, was skipped
        // or threw one of the three caught exceptions.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The advertising ID is fetched once and cached; a non-empty saved value skips
                    // the lookup on later launches.
                    if (SP.getString(ctx, Constants.ADVERTISING_ID, "").length() == 0) {
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ctx.getApplicationContext());
                        if (adInfo != null) {
                            LogUtil.d(TAG, "adInfo.getId(): " + adInfo.getId());
                            SP.putString(ctx, Constants.ADVERTISING_ID, adInfo.getId());
                        } else {
                            LogUtil.e(TAG, "Warning：AdvertisingIdClient.Info getId is null !!!!!!");
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                }
                // init posts its request synchronously, which is why it is called on this worker
                // thread and not on the caller's thread.
                init(ctx);
            }
        }).start();

        LogUtil.d(TAG, "Facebook Hash Key:" + CometUtility.getHashKey(ctx));

        // Twitter is initialised only when the config selects "twitter"; Facebook is set up
        // unconditionally on the next call.
        if (TextUtils.equals(XDHelper.getFacebookOrTwitter(ctx, "txwy_login_facebook_or_twitter"), "twitter")) {
            TwitterHelper.getInstance().initialize(ctx);
        }

        FacebookHelper.model().onCreate(ctx);

        ThirdParty.startUp(ctx, fuid);

        //glink
        try {
            initCafeSdk(ctx);
        } catch (Throwable e) {
            LogUtil.d(TAG, "cafe exception :" + e.toString());
        }

        // Runs last, after the network thread has been started; the custom device id it saves is
        // what signWithGuest later sends as guid.
        CustomDeviceIdHelper.saveCustomDeviceId(ctx);

        LogUtil.d(TAG, "setAppInfo over");
    }

    /**
     * 剪贴板内容为调试口令或appid为测试appid时开启日志输出
     */
    private void initLogUtilClip(Activity ctx) {
        // Read from SP, so this sees the appid saveInit stored; the callback is posted from
        // setAppInfo after saveInit has already run.
        String appid = SP.getString(ctx, Constants.APPID, "");
        ClipboardManager clipboardManager = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData data = clipboardManager.getPrimaryClip();
        String clipMes = "";
        // Only the first clip item is inspected; when there is no clip or it has no text, clipMes
        // stays empty and only the appid test can enable logging.
        if (data != null && data.getItemAt(0) != null) {
            ClipData.Item item = data.getItemAt(0);
            if (item != null) {
                CharSequence charSequence = item.getText();
                if (charSequence != null) clipMes = charSequence.toString();
            }
        }

        // Logging is enabled when the clipboard text equals the fixed phrase or the stored appid
        // equals the fixed value; nothing in this class switches isOutLog back off.
        if (TextUtils.equals(clipMes, "X.D.G Chicken Dinner") || TextUtils.equals(appid, "10000000")) {
            LogUtil.isOutLog = true;
            LogUtil.d(TAG, "输出日志");
        }
    }

    /**
     * 韩语环境下初始化 Glink (cafe) SDK
     */
    public static void initCafeSdk(Activity ctx) {
        // The Glink widget is set up only when the saved language is "kr"; for any other or empty
        // language the method does nothing.
        String language = SP.getString(ctx, Constants.LANGUAGE, "");
        if (TextUtils.equals(language, "kr")) {
            LogUtil.d(TAG, "initCafeSdk  language:" + language);
            String cafe_id = XDHelper.getThirdParty(ctx, "cafe_id");
            if (!TextUtils.isEmpty(cafe_id)) {
                LogUtil.d(TAG, "initCafeSdk--cafe_id:" + cafe_id);
                // Integer.parseInt throws NumberFormatException for a non-numeric cafe_id;
                // setAppInfo's catch of Throwable absorbs it.
                int cafeId = Integer.parseInt(cafe_id);
                // getIdentifier returns 0 when the resource name is missing, and getString(0) then
                // throws Resources.NotFoundException.
                String clientId = ctx.getString(getIdentifier(ctx, "cafe_clientId", "string"));
                String clientSecret = ctx.getString(getIdentifier(ctx, "cafe_clientSecret", "string"));
                Glink.init(ctx, clientId, clientSecret, cafeId);
                Glink.setUseVideoRecord(ctx, true);
                Glink.setUseScreenshot(ctx, true);
                Glink.showWidgetWhenUnloadSdk(ctx, true);
                // The widget starts only while GLINK_CAN_SHOW is true, which defaults to true and
                // is the flag userControllerGlink flips.
                if (SP.getBoolean(ctx, Constants.GLINK_CAN_SHOW, true)) {
                    LogUtil.d(TAG, "cafe 启动");
                    Glink.startWidget(ctx);
                }
                // On a screenshot tap the current window is written to a JPEG in the app's files
                // directory and its path is handed to Glink; the path is an empty string if
                // writing failed.
                Glink.setOnWidgetScreenshotClickListener(new Glink.OnWidgetScreenshotClickListener() {
                    @Override
                    public void onScreenshotClick() {
                        // 用户点击快捷工具条上的截图按钮时，SDK会发出此事件。
                        String path = screenshot(ctx);
                        Glink.startImageWrite(ctx, path);
                    }
                });
                // A finished recording's uri is passed straight to Glink's video write screen.
                Glink.setOnRecordFinishListener(new Glink.OnRecordFinishListener() {
                    @Override
                    public void onRecordFinished(String uri) {
                        Glink.startVideoWrite(ctx, uri);
                    }
                });
            }
        }
    }

    /**
     * 控制glink显示/移除
     */
    public void userControllerGlink() {
        // Toggles the widget and persists the new state, so the next initCafeSdk honours it. It
        // uses mBaseAct, which only setAppInfo or showSignIn set, so one of them must have run
        // first.
        LogUtil.d(TAG, "userControllerGlink");
        if (SP.getBoolean(mBaseAct, Constants.GLINK_CAN_SHOW, true)) {
            Glink.stopWidget(mBaseAct);
            LogUtil.d(TAG, "userControllerGlink--->stop");
            // Storing false here keeps initCafeSdk from starting the widget on the next launch.
            SP.putBoolean(mBaseAct, Constants.GLINK_CAN_SHOW, false);

        } else {
            Glink.startWidget(mBaseAct);
            LogUtil.d(TAG, "userControllerGlink--->start");

            SP.putBoolean(mBaseAct, Constants.GLINK_CAN_SHOW, true);
        }
    }

    /**
     * @param activity
     * @Describe 获取截图的路径，也是本地的路径
     */
    private static String screenshot(Activity activity) {
        // The root view of the content frame covers the whole window, so the capture includes
        // everything drawn on screen.
        View view = activity.getWindow().getDecorView().findViewById(android.R.id.content).getRootView();
        // The drawing cache has to be enabled to get a bitmap of the view; it is disabled again at
        // the end once the file has been written.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        Bitmap screenshot = view.getDrawingCache(true);

        // The millisecond timestamp keeps each capture in its own file, e.g. "screenshot1234.jpeg"
        // for a clock value of 1234.
        String filename = "screenshot" + System.currentTimeMillis() + ".jpeg";
        String fileUri = "";
        try {
            File f = new File(activity.getFilesDir(), filename);
            // The return value of createNewFile is ignored; FileOutputStream creates or truncates
            // the file either way.
            f.createNewFile();
            fileUri = f.getPath();
            try (OutputStream outStream = new FileOutputStream(f)) {
                // Quality 100 is the highest JPEG quality; try-with-resources closes the stream
                // even if compress fails.
                screenshot.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            }
        } catch (IOException e) {
            LogUtil.d(TAG, "发生错误：");
            e.printStackTrace();
        }

        view.setDrawingCacheEnabled(false);
        // Returns an empty string when any IOException occurred, since fileUri is set only after
        // the file exists.
        return fileUri;
    }

    /**
     * Either reuses a recent session or opens the login activity. The delegate is kept in
     * CometOptions so loginCallback can report success later, whichever path completes the login.
     */
    public void showSignIn(Activity ctx, SDKTxwyPassport.SignInDelegete delegete, boolean reviewMode) {
        // 显示登录Activity
        mBaseAct = ctx;
        // Reuse rule: a stored SID plus a login timestamp at most 84600 seconds old skips the
        // login screen. With TIMESTAMP 1000000 and now 1080000 the gap is 80000, so the cached
        // session is reported; at 1090000 the gap is 90000 and the activity opens. A missing
        // TIMESTAMP defaults to 100, giving a huge gap.
        String sid = SP.getString(ctx, Constants.SID, "");
        String msg = SP.getString(ctx, Constants.LOGIN_MSG, "");
        CometOptions.m_signin_delegete = delegete;
        LogUtil.d(TAG, "sdk IS_SIGN_SHOW:" + SP.getBoolean(ctx, Constants.IS_SIGN, false));
        if (!TextUtils.isEmpty(sid)) {
            Long nowData = System.currentTimeMillis() / 1000;
            Long spaceData = nowData - SP.getLong(ctx, Constants.TIMESTAMP, 100);
            if (spaceData <= 84600) {
                XDHelper.showToast(ctx, msg);
                model().loginCallback(ctx);
                return;
            }
        }
        // Request code 1; "autologin" travels as the string "true" while "reviewMode" is a boolean
        // extra.
        Intent intent = new Intent(ctx, XDWayLoginActivity.class);
        intent.putExtra("autologin", "true");
        intent.putExtra("reviewMode", reviewMode);
        ctx.startActivityForResult(intent, 1);
    }

    // 用户无感登录，所需参数为游戏的uid,token,已经第三方类型
    public void autoSignin(final Activity ctx, final String inType, final int uid, String token) {

        // Signs in silently from a game uid and token with no progress dialog; the result is
        // handled by processSignin under the caller's inType.
        new Thread() {
            @Override
            public void run() {
                String m_appKey = SP.getString(ctx, Constants.APPKEY, "");
                String m_appid = SP.getString(ctx, Constants.APPID, "");
                String m_fuid = SP.getString(ctx, Constants.FUID, "");
                String dev_id = SP.getString(ctx, Constants.DEVICEID, "");
                long timestamp = System.currentTimeMillis() / 1000;
                // Locale.CHINESE pins the formatting so numbers are rendered the same way whatever
                // the device locale; the uid int is formatted with %s.
                String post = String.format(Locale.CHINESE,
                        "appid=%s&ver=%d&time=%d&uid=%s&token=%s&fuid=%s&device_id=%s&binding=1&imei=%s&mac=%s&l=%s",
                        m_appid, CometOptions.version, timestamp, uid, token, CometUtility.urlencode(m_fuid), CometUtility.urlencode(dev_id),
                        CometUtility.urlencode(CometUtility.getIMEI(ctx)), CometUtility.urlencode(CometUtility.getLocalMacAddress(ctx)),
                        CometUtility.urlencode(SP.getString(ctx, Constants.LANGUAGE, "")));

                // Signing order used by every own-server request: setPost extends the string,
                // getSig hashes the whole result with the app key, and sig is appended last.
                // Anything added after getSig is not covered by the signature.
                post = CometUtility.setPost(ctx, post);
                String sig = CometUtility.getSig(post, m_appKey);
                post = post + "&sig=" + sig;

                final String url = String.format(Locale.CHINESE, "https://%s/%s/auth", CometOptions.getHost(ctx), CometOptions.getApi(ctx));
                final JSONObject json = HttpHelper.post(url, post, ctx);
                LogUtil.d_permission(TAG, String.format("%s\r\n%s", url, json.toString()));

                ctx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The local request timestamp is passed on because processSignin includes
                        // it in the response signature it recomputes.
                        m_obj.processSignin(ctx, json, timestamp, inType, "");
                    }
                });
            }
        }.start();
    }

    /**
     * Repeats the login for the stored inType; processSignin calls it when the server answers ret
     * 8898. Unknown types fall through the switch and do nothing.
     */
    public void autoSigninAgain(Activity ctx, String inType) {
        switch (inType) {
            case "txwy":
                // A stored password shorter than 32 characters (the length of an md5 hex string)
                // is treated as plain text and hashed as md5(appid + password). For appid "42" and
                // password "abc" the request carries md5("42abc"). Without a saved appid the retry
                // is dropped.
                if (CometUtility.verifyPassword(ctx)) {
                    String username = SP.getString(ctx, Constants.LOGIN_UNAME, "");
                    String password = SP.getString(ctx, Constants.LOGIN_PASSWORD_TEXT, "");
                    if (!TextUtils.isEmpty(password) && password.length() < 32) {
                        String appid = SP.getString(ctx, Constants.APPID, "");
                        if (TextUtils.isEmpty(appid))
                            return;
                        password = CometUtility.md5(appid + password);
                    }
                    // Retries through signIn with autologin "1" and no captcha, provided both
                    // username and password are present.
                    if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password))
                        model().signIn(ctx, username, password, "", "", 0, "1");
                } else if (ctx instanceof FragmentActivity) {
                    // 密码校验不通过时转为手机号登录
                    CometUtility.openPhoneNumberHtml((FragmentActivity) ctx);
                }
                break;
            // The provider types restart their own helper flows, which sign in again through the
            // matching methods below.
            case "google":
                GoogleHelper.getUsername(ctx);
                break;
            case "facebook":
                FacebookHelper.islogin = true;
                FacebookHelper.model().doLogin(ctx);
                break;
            case "twitter":
                TwitterHelper.getInstance().login(ctx);
                break;
            case "guest":
                model().signWithGuest(ctx, "", "1");
                break;
            case "phonenumber":
                if (ctx instanceof FragmentActivity) {
                    CometUtility.openPhoneNumberHtml((FragmentActivity) ctx);
                }
                break;
        }
    }

    /**
     * Password login that picks one of three paths from ThirdParty.isPlatform and a leading "@" in
     * the username. All paths finish on the UI thread, either in processSignin directly or through
     * xinDong or signWithWegames.
     */
    public void signIn(final Activity ctx, final String username, final String md5Password, final String verifycode, final String captcha
            , final int captcha_identifier, final String autologin) {
        // The dialog is shown unless the first partner platform is active with a plain username;
        // that path's request is still a network call, but the dialog is only dismissed when it is
        // showing.
        final Dialog mDialog = CustomProgressDialog.createLoadingDialog(ctx, ctx.getString(getIdentifier(ctx, "MSG_LOADING", "string")));
        if (!ThirdParty.isPlatform(ctx, "xindong") && username.indexOf("@") != 0)
            mDialog.show();
        // Saved before the request so autoSigninAgain can replay it; clearSP removes it again on
        // sign-out or invalid session.
        SP.putString(ctx, Constants.LOGIN_PASSWORD_TEXT, md5Password);
        new Thread() {
            @Override
            public void run() {
                // A username starting with "@" skips both partner branches and goes to the own
                // server with the "@" stripped, so "@alice" signs in as "alice" on /signin.
                if (ThirdParty.isPlatform(ctx, "xindong") && username.indexOf("@") != 0) {
                    RequestParams params = new RequestParams();
                    params.put("data[User][username]", username);
                    params.put("data[User][password]", md5Password);
                    params.put("data[User][remember_me]", "true");
                    params.put("captcha", "");
                    params.put("captcha_identifier", "" + captcha_identifier);
                    params.put("twoauth", "true");
                    // This string, not params, forms the query actually sent; remember_me is
                    // rendered "true" and twoauth "false".
                    String post = String.format(Locale.CHINESE,
                            "data[User][username]=%s&data[User][password]=%s&data[User][remember_me]=%s&captcha=%s&captcha_identifier=%d&twoauth=%s",
                            CometUtility.urlencode(username), CometUtility.urlencode(md5Password), true, CometUtility.urlencode(captcha), captcha_identifier, false);
                    final String url = "https://api.partner-one.example/users/loginService?" + post;
                    final JSONObject json = HttpHelper.get(url, ctx);
                    // Logs only the part before '?', leaving the credentials in the query string
                    // out of the log.
                    LogUtil.d_permission(TAG, url.substring(0, url.indexOf('?')));
                    LogUtil.d_permission(TAG, json.toString());
                    ctx.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mDialog != null && mDialog.isShowing()) {
                                mDialog.dismiss();
                            }
                            try {
                                // A captcha failure is recognised only by needCaptcha together
                                // with that exact error text; the username and password are
                                // stashed so XDCaptcha can retry the login.
                                if (json.has("needCaptcha") && json.has("error") && json.getString("error").contentEquals("验证码错误")) {
                                    SP.putString(ctx, "xd_temp_uname", username);
                                    SP.putString(ctx, "xd_temp_password", md5Password);
                                    XDCaptcha.getInstance(ctx).show("login");
                                } else if (json.has("error")) {
                                    XDHelper.showToast(ctx, GameInfo.getXdLanguage(ctx, json.getString("error")));
                                } else {
                                    // On success the partner's user id is exchanged for an
                                    // own-server session through xinDong, which finishes in
                                    // processSignin with inType "xindong".
                                    String sourID = json.getString("user");
                                    xinDong(ctx, sourID, username);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else if (ThirdParty.isPlatform(ctx, "wegames") && username.indexOf("@") != 0) {
                    ctx.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            signWithWegames(ctx, username, md5Password, mDialog);
                        }
                    });
                } else {
                    String m_appKey = SP.getString(ctx, Constants.APPKEY, "");
                    String m_appid = SP.getString(ctx, Constants.APPID, "");
                    String m_fuid = SP.getString(ctx, Constants.FUID, "");
                    String dev_id = SP.getString(ctx, Constants.DEVICEID, "");
                    long timestamp = System.currentTimeMillis() / 1000;
                    // The Firebase token is read on this worker; it is an empty string unless the
                    // config enables Firebase.
                    String firebaseToken = getFirebaseToken(ctx);
                    String post = String.format(Locale.CHINESE,
                            "appid=%s&ver=%d&time=%d&username=%s&password=%s&fuid=%s&device_id=%s&binding=1&imei=%s&mac=%s&l=%s&autologin=%s&device_token=%s",
                            m_appid, CometOptions.version, timestamp, CometUtility.urlencode(username.indexOf("@") == 0 ? username.substring(1, username.length()) : username),
                            CometUtility.urlencode(md5Password), CometUtility.urlencode(m_fuid), CometUtility.urlencode(dev_id),
                            CometUtility.urlencode(CometUtility.getIMEI(ctx)), CometUtility.urlencode(CometUtility.getLocalMacAddress(ctx)),
                            CometUtility.urlencode(SP.getString(ctx, Constants.LANGUAGE, "")), autologin, firebaseToken);

                    post = CometUtility.setPost(ctx, post);
                    // The captcha is appended before getSig, so it is covered by the signature.
                    if (!verifycode.isEmpty()) post += "&captcha=" + verifycode;
                    String sig = CometUtility.getSig(post, m_appKey);
                    post = post + "&sig=" + sig;

                    final String url = String.format(Locale.CHINESE, "https://%s/%s/signin", CometOptions.getHost(ctx), CometOptions.getApi(ctx));
                    final JSONObject json = HttpHelper.post(url, post, ctx);
                    LogUtil.d_permission(TAG, String.format("%s\r\n%s", url, json.toString()));

                    ctx.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mDialog != null && mDialog.isShowing()) {
                                mDialog.dismiss();
                            }
                            // Own-server password logins report inType "txwy", which makes saveSP
                            // store LOGIN_UNAME and LOGIN_PASSWORD.
                            m_obj.processSignin(ctx, json, timestamp, "txwy", "");
                        }
                    });
                }
            }
        }.start();
    }

    //phone
    public void signInWithPhoneNumber(final Activity ctx, final String phoneNumber, final String code) {
        // Phone-number login with a one-time code; the result is stored under inType "phonenumber"
        // so saveSP can keep the returned phone.
        final Dialog mDialog = CustomProgressDialog.createLoadingDialog(ctx, ctx.getString(getIdentifier(ctx, "MSG_LOADING", "string")));
        mDialog.show();
        new Thread() {
            @Override
            public void run() {
                String m_appKey = SP.getString(ctx, Constants.APPKEY, "");
                String m_appid = SP.getString(ctx, Constants.APPID, "");
                String m_fuid = SP.getString(ctx, Constants.FUID, "");
                String dev_id = SP.getString(ctx, Constants.DEVICEID, "");
                long timestamp = System.currentTimeMillis() / 1000;
                String post = String.format(Locale.CHINESE,
                        "appid=%s&ver=%d&time=%d&num=%s&code=%s&fuid=%s&device_id=%s&binding=1&imei=%s&mac=%s&l=%s",
                        m_appid, CometOptions.version, timestamp, CometUtility.urlencode(phoneNumber), code, CometUtility.urlencode(m_fuid), CometUtility.urlencode(dev_id),
                        CometUtility.urlencode(CometUtility.getIMEI(ctx)), CometUtility.urlencode(CometUtility.getLocalMacAddress(ctx)),
                        CometUtility.urlencode(SP.getString(ctx, Constants.LANGUAGE, "")));

                post = CometUtility.setPost(ctx, post);
                String sig = CometUtility.getSig(post, m_appKey);
                post = post + "&sig=" + sig;

                final String url = String.format(Locale.CHINESE, "https://%s/%s/phonelogin", CometOptions.getHost(ctx), CometOptions.getApi(ctx));
                final JSONObject json = HttpHelper.post(url, post, ctx);
                // This log line includes the full signed post body, unlike the password login
                // above.
                LogUtil.d_permission(TAG, String.format("%s?%s\r\n%s", url, post, json.toString()));

                ctx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                        m_obj.processSignin(ctx, json, timestamp, "phonenumber", "");
                    }
                });
            }
        }.start();
    }


    /**
     * Exchanges an openid from the first partner platform for an own-server session. The SP values
     * are read on the calling thread before the worker starts.
     */
    public void xinDong(final Activity ctx, final String openid, final String username) {
        final Dialog mDialog = CustomProgressDialog.createLoadingDialog(ctx, ctx.getString(getIdentifier(ctx, "MSG_LOADING", "string")));
        mDialog.show();

        final String m_appKey = SP.getString(ctx, Constants.APPKEY, "");
        final String appid = SP.getString(ctx, Constants.APPID, "");
        final String fuid = SP.getString(ctx, Constants.FUID, "");
        final String device_id = SP.getString(ctx, Constants.DEVICEID, "");

        new Thread() {
            @Override
            public void run() {
                long timestamp = System.currentTimeMillis() / 1000;
                // uid is sent empty; the server identifies the user by openid and username
                // instead.
                String uid = "";
                String post = String.format(Locale.CHINESE,
                        "appid=%s&ver=%d&time=%d&fuid=%s&device_id=%s&imei=%s&mac=%s&uid=%s&openid=%s&username=%s&binding=1&l=%s",
                        appid, CometOptions.version, timestamp, CometUtility.urlencode(fuid), CometUtility.urlencode(device_id),
                        CometUtility.urlencode(CometUtility.getIMEI(ctx)), CometUtility.urlencode(CometUtility.getLocalMacAddress(ctx)),
                        uid, openid, CometUtility.urlencode(username), CometUtility.urlencode(SP.getString(ctx, Constants.LANGUAGE, "")));

                post = CometUtility.setPost(ctx, post);
                String sig = CometUtility.getSig(post, SP.getString(ctx, Constants.APPKEY, ""));
                post = post + "&sig=" + sig;

                // The trailing "?" is part of the URL only; the parameters go in the POST body.
                final String url = String.format(Locale.CHINESE, "https://%s/api2/xindong?", CometOptions.getHost(ctx));
                final JSONObject json = HttpHelper.post(url, post, ctx);
                LogUtil.d_permission(TAG, String.format("%s%s\r\n%s", url, post, json.toString()));
                ctx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                        // openid is passed as third_id, so saveSP stores it as XD_OPENID and also
                        // requires xd_uname in the response.
                        m_obj.processSignin(ctx, json, timestamp, "xindong", openid);
                    }
                });
            }
        }.start();
    }


    /**
     * Registration on the same three-way routing as signIn, except that the partner branches here
     * do not check for a leading "@".
     */
    public void registSubmit(final Activity ctx, final String username, final String password, final String captcha, final String confirm) {
        final Dialog mDialog = CustomProgressDialog.createLoadingDialog(ctx, ctx.getString(getIdentifier(ctx, "MSG_LOADING", "string")));
        if (!ThirdParty.isPlatform(ctx, "xindong") && username.indexOf("@") != 0)
            mDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The partner registration sends username, password and confirm in a GET query;
                // success continues through xinDong like a login.
                if (ThirdParty.isPlatform(ctx, "xindong")) {
                    String get = String.format(Locale.CHINESE, "username=%s&password=%s&confirm=%s",
                            CometUtility.urlencode(username), CometUtility.urlencode(password), CometUtility.urlencode(confirm));
                    final String url = "https://api.partner-one.example/users/registerService?" + get;
                    final JSONObject json = HttpHelper.get(url, ctx);
                    LogUtil.d_permission(TAG, url.substring(0, url.indexOf('?')));
                    LogUtil.d_permission(TAG, json.toString());
                    ctx.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mDialog != null && mDialog.isShowing()) {
                                mDialog.dismiss();
                            }
                            try {
                                if (json.has("needCaptcha") && json.has("error") && json.getString("error").contentEquals("验证码错误")) {
                                    SP.putString(ctx, "xd_temp_uname", username);
                                    // For the captcha retry the confirm field is stashed, while
                                    // signIn stashes the password instead.
                                    SP.putString(ctx, "xd_temp_confirm", confirm);
                                    XDCaptcha.getInstance(ctx).show("register");

                                } else if (json.has("error")) {

                                    XDHelper.showToast(ctx, GameInfo.getXdLanguage(ctx, json.getString("error")));
                                } else {

                                    String sourID = json.getString("user");
                                    xinDong(ctx, sourID, username);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } else if (ThirdParty.isPlatform(ctx, "wegames")) {
                    // registWegames does its network call synchronously, so it is called directly
                    // on this worker thread.
                    registWegames(ctx, username, password, mDialog);
                } else {
                    String m_appKey = SP.getString(ctx, Constants.APPKEY, "");
                    String m_appid = SP.getString(ctx, Constants.APPID, "");
                    String m_fuid = SP.getString(ctx, Constants.FUID, "");
                    String dev_id = SP.getString(ctx, Constants.DEVICEID, "");
                    long timestamp = System.currentTimeMillis() / 1000;
                    String post = String.format(Locale.CHINESE,
                            "appid=%s&ver=%d&time=%d&username=%s&password=%s&fuid=%s&device_id=%s&binding=1&imei=%s&mac=%s&l=%s",
                            m_appid, CometOptions.version, timestamp, CometUtility.urlencode(username.indexOf("@") == 0 ? username.substring(1, username.length()) : username),
                            CometUtility.urlencode(password), CometUtility.urlencode(m_fuid), CometUtility.urlencode(dev_id),
                            CometUtility.urlencode(CometUtility.getIMEI(ctx)), CometUtility.urlencode(CometUtility.getLocalMacAddress(ctx)),
                            CometUtility.urlencode(SP.getString(ctx, Constants.LANGUAGE, "")));

                    post = CometUtility.setPost(ctx, post);
                    // As in signIn, the captcha is appended before signing so the signature covers
                    // it.
                    if (!captcha.isEmpty()) post += "&captcha=" + captcha;
                    String sig = CometUtility.getSig(post, m_appKey);
                    post = post + "&sig=" + sig;

                    final String url = String.format(Locale.CHINESE, "https://%s/%s/reg", CometOptions.getHost(ctx), CometOptions.getApi(ctx));
                    final JSONObject json = HttpHelper.post(url, post, ctx);
                    LogUtil.d_permission(TAG, String.format("%s\r\n%s", url, json.toString()));
                    ctx.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mDialog != null && mDialog.isShowing()) {
                                mDialog.dismiss();
                            }
                            m_obj.processSignin(ctx, json, timestamp, "txwy", "");
                        }
                    });
                }
            }
        }).start();
    }

    //wegames
    private void registWegames(final Activity ctx, final String username, final String password, final Dialog mDialog) {
        // Synchronous request to the second partner's API; the only caller runs it on a worker
        // thread, and the result is passed to parseWegamesRegisted on the UI thread.
        LogUtil.d(TAG, "CometPassport-->registWegames");
        long timestamp = System.currentTimeMillis() / 1000;
        // The partner password is md5 of the URL-encoded plain password; parseWegamesRegisted
        // reuses this same hash to log in right after registering.
        String md5Password = CometUtility.md5(CometUtility.urlencode(password));
        // Keys are written in alphabetical order, and the partner signature is computed over this
        // exact string, so a new field must be placed before signing.
        String post = String.format(Locale.CHINESE, "wg_game_code=%s&wg_method=user.register&wg_password=%s&wg_time=%s&wg_username=%s",
                CometOptions.getWegamesGameCode(ctx), md5Password, timestamp, CometUtility.urlencode(username.indexOf("@") == 0 ? username.substring(1, username.length()) : username));

        // Partner requests are signed with the partner secret and carry wg_sign; they skip setPost
        // and the app key entirely.
        String sig = CometUtility.getWegamesSig(post, CometOptions.getWegamesSecret(ctx));
        post = post + "&wg_sign=" + sig;
        final String url = String.format(Locale.CHINESE, "https://api.partner-two.example/api/");
        final JSONObject json = HttpHelper.post(url, post, ctx);
        LogUtil.d_permission(TAG, String.format("%s\r\n%s", url, json.toString()));
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                m_obj.parseWegamesRegisted(ctx, json, md5Password);
            }
        });
    }

    /**
     * Partner password login. An incoming dialog is reused, or a new one is created, so one
     * spinner can cover registration, login and the session exchange.
     */
    public void signWithWegames(final Activity ctx, final String username, final String md5Password, Dialog mDialog) {
        LogUtil.d(TAG, "CometPassport-->signWithWegames");

        if (mDialog == null) {
            mDialog = CustomProgressDialog.createLoadingDialog(ctx, ctx.getString(getIdentifier(ctx, "MSG_LOADING", "string")));
        }
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
        // Copied to a final local so the inner classes can capture it, since the parameter is
        // reassigned above.
        final Dialog m_dialog = mDialog;

        new Thread() {
            @Override
            public void run() {
                long timestamp = System.currentTimeMillis() / 1000;
                String post = String.format(Locale.CHINESE, "wg_game_code=%s&wg_method=user.login&wg_password=%s&wg_time=%s&wg_username=%s",
                        CometOptions.getWegamesGameCode(ctx), md5Password, timestamp, username);
                String sig = CometUtility.getWegamesSig(post, CometOptions.getWegamesSecret(ctx));
                post = post + "&wg_sign=" + sig;

                final String url = String.format(Locale.CHINESE, "https://api.partner-two.example/api/");
                final JSONObject json = HttpHelper.post(url, post, ctx);
                LogUtil.d_permission(TAG, String.format("%s\r\n%s", url, json.toString()));

                ctx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // status 1 carries on with platform_uid while leaving the dialog open;
                            // status 0 shows the partner message and dismisses it.
                            int status = (int) (json.get("status"));
                            String msg = json.get("msg").toString();

                            if (status == 1) {
                                JSONObject data = json.getJSONObject("data");
                                String platform_uid = data.get("platform_uid").toString();
                                data.get("existThisGame").toString();
                                // Password logins pass an empty type, and the dialog is handed on
                                // so it closes only when wegamesPassport finishes.
                                wegamesPassport(ctx, platform_uid, username, "", m_dialog);
                            }

                            if (status == 0) {
                                int errcode = json.getInt("errcode");
                                LogUtil.d(TAG, "parseWegamesSign --errcode:" + errcode);
                                XDHelper.showToast(ctx, msg);
                                if (m_dialog != null && m_dialog.isShowing()) {
                                    m_dialog.dismiss();
                                }
                            }

                        } catch (JSONException e) {
                            if (m_dialog != null && m_dialog.isShowing()) {
                                m_dialog.dismiss();
                            }
                            // A malformed or missing field in the response is reported as a
                            // network failure.
                            XDHelper.showToast(ctx, ctx.getResources().getString(XDHelper.getIdentifier(ctx, "ERROR_NETWORD_FAILED", "string")));
                            e.printStackTrace();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Exchanges a second-partner platform uid for an own-server session. type is empty for
     * password logins and "facebook" or "google" for third-party logins.
     */
    public void wegamesPassport(final Activity ctx, final String openid, final String userName, final String type, Dialog mDialog) {
        LogUtil.d(TAG, "CometPassport-->wegamesPassport");

        if (mDialog == null) {
            mDialog = CustomProgressDialog.createLoadingDialog(ctx, ctx.getString(getIdentifier(ctx, "MSG_LOADING", "string")));
        }
        if (!mDialog.isShowing()) {
            mDialog.show();
        }

        final String appid = SP.getString(ctx, Constants.APPID, "");
        final String fuid = SP.getString(ctx, Constants.FUID, "");
        final String device_id = SP.getString(ctx, Constants.DEVICEID, "");
        // Final copy of the possibly reassigned parameter, for use inside the worker and UI
        // callbacks.
        final Dialog finalMDialog = mDialog;
        new Thread() {
            @Override
            public void run() {
                long timestamp = System.currentTimeMillis() / 1000;
                String uid = "";
                String post = String.format(Locale.CHINESE,
                        "appid=%s&ver=%d&time=%d&fuid=%s&device_id=%s&imei=%s&mac=%s&uid=%s&openid=%s&username=%s&binding=1&l=%s&type=%s",
                        appid, CometOptions.version, timestamp, CometUtility.urlencode(fuid), CometUtility.urlencode(device_id),
                        CometUtility.urlencode(CometUtility.getIMEI(ctx)), CometUtility.urlencode(CometUtility.getLocalMacAddress(ctx)),
                        uid, openid, CometUtility.urlencode(userName), CometUtility.urlencode(SP.getString(ctx, Constants.LANGUAGE, "")), type);

                post = CometUtility.setPost(ctx, post);
                String sig = CometUtility.getSig(post, SP.getString(ctx, Constants.APPKEY, ""));
                post = post + "&sig=" + sig;

                final String url = String.format(Locale.CHINESE, "https://%s/api2/wegames?", CometOptions.getHost(ctx));
                final JSONObject json = HttpHelper.post(url, post, ctx);
                LogUtil.d_permission(TAG, String.format("%s%s\r\n%s", url, post, json.toString()));

                ctx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (finalMDialog != null && finalMDialog.isShowing()) {
                            finalMDialog.dismiss();
                        }
                        // openid is the platform uid, passed as third_id; saveSP stores
                        // platform_uname as LAST_LOGIN_NAME for any inType ending in "wegames".
                        m_obj.processSignin(ctx, json, timestamp, "wegames", openid);
                    }
                });
            }
        }.start();
    }

    /**
     * Third-party login through the second partner: the stored Facebook or Google identifiers go
     * to the partner first, then the returned platform_uid goes to wegamesPassport.
     */
    public void wegameThirdPassport(final Activity ctx, final String thirdSource) {
        final Dialog mDialog = CustomProgressDialog.createLoadingDialog(ctx, ctx.getString(getIdentifier(ctx, "MSG_LOADING", "string")));
        mDialog.show();
        LogUtil.d(TAG, "CometPassport-->wegameThirdPassport");
        new Thread() {
            @Override
            public void run() {
                long timestamp = System.currentTimeMillis() / 1000;
                String open_id = "";
                String uniqueId = "";

                // For "facebook" the token-for-business and Facebook id are sent; for "google" the
                // email and Google openid; any other source sends both empty.
                if (TextUtils.equals(thirdSource, "facebook")) {
                    uniqueId = SP.getString(ctx, Constants.FACEBOOK_TOKEN_FOR_BUSINESS, "");
                    open_id = SP.getString(ctx, Constants.FACEBOOK_ID, "");
                }

                if (TextUtils.equals(thirdSource, "google")) {
                    uniqueId = SP.getString(ctx, Constants.EMAIL, "");
                    open_id = SP.getString(ctx, Constants.GOOGLE_OPENID, "");
                }

                // As in the other partner requests, the keys are in alphabetical order and this
                // exact string is what gets signed.
                String post = String.format(Locale.CHINESE,
                        "wg_game_code=%s&wg_method=user.third&wg_open_id=%s&wg_source=%s&wg_time=%s&wg_unique_id=%s&wg_version=1",
                        CometOptions.getWegamesGameCode(ctx), open_id, thirdSource, timestamp, CometUtility.urlencode(uniqueId));

                String sig = CometUtility.getWegamesSig(post, CometOptions.getWegamesSecret(ctx));
                post = post + "&wg_sign=" + sig;

                final String url = String.format(Locale.CHINESE, "https://api.partner-two.example/api/");
                final JSONObject json = HttpHelper.post(url, post, ctx);
                LogUtil.d_permission(TAG, String.format("%s%s\r\n%s", url, post, json.toString()));
                ctx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int status = json.getInt("status");
                            if (status == 1) {
                                JSONObject data = json.getJSONObject("data");
                                String platform_uid = data.get("platform_uid").toString();
                                // The same dialog is passed on, so it stays up until the session
                                // exchange completes.
                                wegamesPassport(ctx, platform_uid, "", thirdSource, mDialog);
                            }

                            if (status == 0) {
                                int errcode = json.getInt("errcode");
                                LogUtil.d(TAG, "parseWegamesSign --errcode:" + errcode);
                                XDHelper.showToast(ctx, json.get("msg").toString());
                                if (mDialog != null && mDialog.isShowing()) {
                                    mDialog.dismiss();
                                }
                            }
                        } catch (JSONException e) {
                            if (mDialog != null && mDialog.isShowing()) {
                                mDialog.dismiss();
                            }
                            XDHelper.showToast(ctx, ctx.getResources().getString(XDHelper.getIdentifier(ctx, "ERROR_NETWORD_FAILED", "string")));
                            e.printStackTrace();
                        }
                    }
                });
            }
        }.start();
    }


    /**
     * Guest login keyed to the device. guid is the custom device id saved by setAppInfo, and uid
     * is the previously saved uid, 0 when none.
     */
    public void signWithGuest(final Activity ctx, final String verifyCode, final String autologin) {
        final Dialog mDialog = CustomProgressDialog.createLoadingDialog(ctx, ctx.getString(getIdentifier(ctx, "MSG_LOADING", "string")));
        mDialog.show();
        final String appid = SP.getString(ctx, Constants.APPID, "");
        final String fuid = SP.getString(ctx, Constants.FUID, "");
        final String device_id = SP.getString(ctx, Constants.DEVICEID, "");
        final String guid = SP.getString(ctx, Constants.CUSTOM_DEVICE_ID, "");
        final String firebaseToken = getFirebaseToken(ctx);
        new Thread() {
            @Override
            public void run() {
                long timestamp = System.currentTimeMillis() / 1000;
                int uid = SP.getInt(ctx, Constants.UID, 0);

                String post = String.format(Locale.CHINESE,
                        "appid=%s&ver=%d&time=%d&fuid=%s&device_id=%s&imei=%s&mac=%s&uid=%d&l=%s&guid=%s&autologin=%s&device_token=%s",
                        appid, CometOptions.version, timestamp, CometUtility.urlencode(fuid), CometUtility.urlencode(device_id),
                        CometUtility.urlencode(CometUtility.getIMEI(ctx)), CometUtility.urlencode(CometUtility.getLocalMacAddress(ctx)),
                        uid, CometUtility.urlencode(SP.getString(ctx, Constants.LANGUAGE, "")), CometUtility.urlencode(guid), autologin, firebaseToken);

                // Building the URL before signing is harmless; only the post string is signed.
                final String url = String.format(Locale.CHINESE, "https://%s/%s/guest", CometOptions.getHost(ctx), CometOptions.getApi(ctx));
                post = CometUtility.setPost(ctx, post);
                // An optional captcha is appended before signing, as in signIn.
                if (!verifyCode.isEmpty()) post += "&captcha=" + verifyCode;
                String sig = CometUtility.getSig(post, SP.getString(ctx, Constants.APPKEY, ""));
                post = post + "&sig=" + sig;

                final JSONObject json = HttpHelper.post(url, post, ctx);
                LogUtil.d_permission(TAG, String.format("%s?%s\r\n%s", url, post, json.toString()));

                ctx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                        // Guest results go through processSignin, which sets IS_ALERT_GUEST_LOGIN
                        // when ret is empty for this inType.
                        m_obj.processSignin(ctx, json, timestamp, "guest", "");
                    }
                });
            }
        }.start();
    }

    /**
     * Device-based login on the /api2/device path; the request carries type "txwy" and the result
     * is treated as a "txwy" login.
     */
    public void signWithDevice(final Activity ctx) {
        final Dialog mDialog = CustomProgressDialog.createLoadingDialog(ctx, ctx.getString(getIdentifier(ctx, "MSG_LOADING", "string")));
        mDialog.show();
        final String appid = SP.getString(ctx, Constants.APPID, "");
        final String fuid = SP.getString(ctx, Constants.FUID, "");
        final String device_id = SP.getString(ctx, Constants.DEVICEID, "");

        new Thread() {
            @Override
            public void run() {
                long timestamp = System.currentTimeMillis() / 1000;
                int uid = SP.getInt(ctx, Constants.UID, 0);
                String post = String.format(Locale.CHINESE,
                        "appid=%s&ver=%d&time=%d&fuid=%s&device_id=%s&imei=%s&mac=%s&uid=%d&l=%s&type=%s",
                        appid, CometOptions.version, timestamp, CometUtility.urlencode(fuid), CometUtility.urlencode(device_id),
                        CometUtility.urlencode(CometUtility.getIMEI(ctx)), CometUtility.urlencode(CometUtility.getLocalMacAddress(ctx)),
                        uid, CometUtility.urlencode(SP.getString(ctx, Constants.LANGUAGE, "")), "txwy");

                final String url = String.format(Locale.CHINESE, "https://%s/api2/device", CometOptions.getHost(ctx));
                post = CometUtility.setPost(ctx, post);
                String sig = CometUtility.getSig(post, SP.getString(ctx, Constants.APPKEY, ""));
                post = post + "&sig=" + sig;

                final JSONObject json = HttpHelper.post(url, post, ctx);
                LogUtil.d_permission(TAG, String.format("%s?%s\r\n%s", url, post, json.toString()));
                ctx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                        m_obj.processSignin(ctx, json, timestamp, "txwy", "");
                    }
                });
            }
        }.start();
    }


    /**
     * On the second partner platform the Google login is routed through wegameThirdPassport;
     * otherwise it posts to the own server using the URL template from GoogleHelper.
     */
    public void signWithGoogle(final Activity ctx, final String mEmail) {
        if (ThirdParty.isPlatform(ctx, "wegames")) {
            wegameThirdPassport(ctx, "google");
        } else {
            final String googleId = SP.getString(ctx, Constants.GOOGLE_OPENID, "");
            final String appid = SP.getString(ctx, Constants.APPID, "");
            final String fuid = SP.getString(ctx, Constants.FUID, "");
            final String dev_id = SP.getString(ctx, Constants.DEVICEID, "");
            // The saved LOGIN_TYPE value is sent as isguest.
            final String is_guest = SP.getString(ctx, Constants.LOGIN_TYPE, "");
            final String firebaseToken = getFirebaseToken(ctx);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    long timestamp = System.currentTimeMillis() / 1000;
                    String post = String.format(Locale.CHINESE,
                            "id=%s&appid=%s&ver=%d&time=%d&email=%s&fuid=%s&device_id=%s&binding=1&imei=%s&mac=%s&l=%s&isguest=%s&device_token=%s",
                            googleId, appid, CometOptions.version, timestamp, CometUtility.urlencode(mEmail), CometUtility.urlencode(fuid), CometUtility.urlencode(dev_id),
                            CometUtility.urlencode(CometUtility.getIMEI(ctx)), CometUtility.urlencode(CometUtility.getLocalMacAddress(ctx)),
                            CometUtility.urlencode(SP.getString(ctx, Constants.LANGUAGE, "")), is_guest, firebaseToken);

                    post = CometUtility.setPost(ctx, post);
                    String sig = CometUtility.getSig(post, SP.getString(ctx, Constants.APPKEY, ""));
                    post = post + "&sig=" + sig;
                    // getGoogleApi returns a format template, and the host and api segment are
                    // filled into it.
                    final String url = String.format(Locale.CHINESE, GoogleHelper.getGoogleApi(ctx), CometOptions.getHost(ctx), CometOptions.getApi(ctx));
                    final JSONObject json = HttpHelper.post(url, post, ctx);
                    LogUtil.d_permission(TAG, String.format("%s%s\r\n%s", url, post, json.toString()));
                    ctx.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The email is passed as third_id, so saveSP stores it under EMAIL; no
                            // progress dialog is used on this path.
                            m_obj.processSignin(ctx, json, timestamp, "google", mEmail);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Twitter login; the Twitter id is passed as third_id, so saveSP stores it under TWITTER_ID.
     */
    public void signWithTwitter(final Activity ctx, final String twitterId) {
        final String appid = SP.getString(ctx, Constants.APPID, "");
        final String fuid = SP.getString(ctx, Constants.FUID, "");
        final String dev_id = SP.getString(ctx, Constants.DEVICEID, "");
        final String firebaseToken = getFirebaseToken(ctx);
        new Thread(new Runnable() {
            @Override
            public void run() {
                long timestamp = System.currentTimeMillis() / 1000;
                String post = String.format(Locale.CHINESE,
                        "id=%s&appid=%s&ver=%d&time=%d&fuid=%s&device_id=%s&binding=1&imei=%s&mac=%s&l=%s&device_token=%s",
                        twitterId, appid, CometOptions.version, timestamp, CometUtility.urlencode(fuid), CometUtility.urlencode(dev_id),
                        CometUtility.urlencode(CometUtility.getIMEI(ctx)), CometUtility.urlencode(CometUtility.getLocalMacAddress(ctx)),
                        CometUtility.urlencode(SP.getString(ctx, Constants.LANGUAGE, "")), firebaseToken);

                post = CometUtility.setPost(ctx, post);
                String sig = CometUtility.getSig(post, SP.getString(ctx, Constants.APPKEY, ""));
                post = post + "&sig=" + sig;
                final String url = String.format(Locale.CHINESE, "https://%s/%s/twitter?", CometOptions.getHost(ctx), CometOptions.getApi(ctx));
                final JSONObject json = HttpHelper.post(url, post, ctx);
                LogUtil.d_permission(TAG, String.format("%s%s\r\n%s", url, post, json.toString()));
                ctx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        m_obj.processSignin(ctx, json, timestamp, "twitter", twitterId);
                    }
                });
            }
        }).start();
    }

    /**
     * Facebook login. On the second partner platform it goes through wegameThirdPassport;
     * otherwise the access token and Facebook app id are posted to /fb.
     */
    public void signWithFb(final Activity ctx, final String id, final String accesstoken) {
        if (ThirdParty.isPlatform(ctx, "wegames")) {
            model().wegameThirdPassport(ctx, "facebook");
        } else {
            final String m_fackbook_app_id = SP.getString(ctx, Constants.FACKBOOK_APP_ID, "");
            final String appid = SP.getString(ctx, Constants.APPID, "");
            final String fuid = SP.getString(ctx, Constants.FUID, "");
            final String device_id = SP.getString(ctx, Constants.DEVICEID, "");
            final String firebaseToken = getFirebaseToken(ctx);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    long timestamp = System.currentTimeMillis() / 1000;
                    String post = String.format(Locale.CHINESE,
                            "appid=%s&ver=%d&time=%d&fbid=%s&fuid=%s&device_id=%s&binding=1&imei=%s&mac=%s&accesstoken=%s&fbappid=%s&l=%s&device_token=%s",
                            appid, CometOptions.version, timestamp, id, CometUtility.urlencode(fuid), CometUtility.urlencode(device_id),
                            CometUtility.urlencode(CometUtility.getIMEI(ctx)), CometUtility.urlencode(CometUtility.getLocalMacAddress(ctx)),
                            CometUtility.urlencode(accesstoken), m_fackbook_app_id, CometUtility.urlencode(SP.getString(ctx, Constants.LANGUAGE, "")), firebaseToken);

                    post = CometUtility.setPost(ctx, post);
                    String sig = CometUtility.getSig(post, SP.getString(ctx, Constants.APPKEY, ""));
                    post = post + "&sig=" + sig;

                    final String url = String.format(Locale.CHINESE, "https://%s/%s/fb", CometOptions.getHost(ctx), CometOptions.getApi(ctx));
                    final JSONObject json = HttpHelper.post(url, post, ctx);
                    LogUtil.d_permission(TAG, String.format("%s\r\n%s", url, json.toString()));
                    ctx.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The Facebook id is passed as third_id, so saveSP stores it under
                            // FACEBOOK_ID.
                            m_obj.processSignin(ctx, json, timestamp, "facebook", id);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Starts binding the current guest account to a provider. Google and Twitter go through their
     * helpers; Facebook first fetches the profile and binds only when that succeeds. Any other
     * name does nothing.
     */
    public static void guestbinding(Activity ctx, final String thirdparty) {
        LogUtil.d(TAG, "sdk:guestbinding" + thirdparty);
        if (thirdparty.equals("google")) {
            GoogleHelper.geteEmail(ctx);
        } else {
            if (thirdparty.equals("facebook")) {
                FacebookHelper.model().me(ctx, new FacebookHelper.FacebookInviteListener() {
                    @Override
                    public void onFinish(boolean success) {
                        if (success) {
                            // This method is static, so the instance method is reached through
                            // model().
                            model().guestbindingwithFB(ctx);
                        }
                    }
                });
            }
            if (thirdparty.equals("twitter")) {
                TwitterHelper.getInstance().bindTwitter(ctx);
            }
        }
    }

    /**
     * Binds the saved guest uid to Google. Only the server's msg is shown; no SP values change.
     */
    public void guestbindingwithGoogle(Activity ctx, final String email) {
        final String m_appid = SP.getString(ctx, Constants.APPID, "");
        final String googleId = SP.getString(ctx, Constants.GOOGLE_OPENID, "");
        final String m_fuid = SP.getString(ctx, Constants.FUID, "");
        final int m_uid = SP.getInt(ctx, Constants.UID, 0);
        final int ver = CometOptions.version;
        new Thread() {
            @Override
            public void run() {
                long timestamp = System.currentTimeMillis() / 1000;
                // The device id is recomputed with DeviceHelper here instead of being read from
                // SP.
                String dev_id = DeviceHelper.getDeviceID(ctx);
                String post = String.format(Locale.CHINESE, "appid=%s&ver=%d&time=%d&openid=%s&uid=%s&fuid=%s&device_id=%s&email=%s&l=%s",
                        m_appid, ver, timestamp, googleId, m_uid, m_fuid, CometUtility.urlencode(dev_id), CometUtility.urlencode(email), CometUtility.urlencode(SP.getString(ctx, Constants.LANGUAGE, "")));

                post = CometUtility.setPost(ctx, post);
                String sig = CometUtility.getSig(post, SP.getString(ctx, Constants.APPKEY, ""));
                post = post + "&sig=" + sig;

                final String url = String.format(Locale.CHINESE, "https://%s/%s/guestbindgoogle2", CometOptions.getHost(ctx), CometOptions.getApi(ctx));
                LogUtil.d_permission(TAG, "guestbindgoogle:" + url + "?" + post);
                final JSONObject json = HttpHelper.post(url, post, ctx);

                ctx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A response without "msg" shows nothing and only prints the
                            // JSONException.
                            String msg = json.getString("msg");
                            XDHelper.showToast(ctx, msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Binds the saved guest uid to a Twitter id on /bindtwitter; as with Google, the only result
     * is a toast of msg.
     */
    public void guestbindingwithTwitter(Activity ctx, final String twitterId) {
        final String m_appid = SP.getString(ctx, Constants.APPID, "");
        final String m_fuid = SP.getString(ctx, Constants.FUID, "");
        final int m_uid = SP.getInt(ctx, Constants.UID, 0);
        final int ver = CometOptions.version;
        new Thread() {
            @Override
            public void run() {
                long timestamp = System.currentTimeMillis() / 1000;
                String dev_id = DeviceHelper.getDeviceID(ctx);
                String post = String.format(Locale.CHINESE, "appid=%s&ver=%d&time=%d&openid=%s&uid=%s&fuid=%s&device_id=%s&l=%s",
                        m_appid, ver, timestamp, twitterId, m_uid, m_fuid, CometUtility.urlencode(dev_id), CometUtility.urlencode(SP.getString(ctx, Constants.LANGUAGE, "")));

                post = CometUtility.setPost(ctx, post);
                String sig = CometUtility.getSig(post, SP.getString(ctx, Constants.APPKEY, ""));
                post = post + "&sig=" + sig;

                final String url = String.format(Locale.CHINESE, "https://%s/%s/bindtwitter", CometOptions.getHost(ctx), CometOptions.getApi(ctx));
                LogUtil.d_permission(TAG, "guestbindTwitter:" + url + "?" + post);
                final JSONObject json = HttpHelper.post(url, post, ctx);

                ctx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String msg = json.getString("msg");
                            XDHelper.showToast(ctx, msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Binds the saved guest uid to the Facebook id that the profile fetch in guestbinding stored.
     */
    public void guestbindingwithFB(Activity ctx) {
        final String m_appid = SP.getString(ctx, Constants.APPID, "");
        final String m_facebook_id = SP.getString(ctx, Constants.FACEBOOK_ID, "");
        final String m_fuid = SP.getString(ctx, Constants.FUID, "");
        final int m_uid = SP.getInt(ctx, Constants.UID, 0);
        final int ver = CometOptions.version;
        new Thread() {
            @Override
            public void run() {
                long timestamp = System.currentTimeMillis() / 1000;
                String dev_id = DeviceHelper.getDeviceID(ctx);
                String post = String.format(Locale.CHINESE, "appid=%s&ver=%d&time=%d&fid=%s&uid=%s&fuid=%s&device_id=%s&l=%s",
                        m_appid, ver, timestamp, m_facebook_id, m_uid, m_fuid, CometUtility.urlencode(dev_id), CometUtility.urlencode(SP.getString(ctx, Constants.LANGUAGE, "")));

                post = CometUtility.setPost(ctx, post);
                String sig = CometUtility.getSig(post, SP.getString(ctx, Constants.APPKEY, ""));
                post = post + "&sig=" + sig;

                final String url = String.format(Locale.CHINESE, "https://%s/%s/guestbinding", CometOptions.getHost(ctx), CometOptions.getApi(ctx));
                LogUtil.d_permission(TAG, "guestbindingwithFB:" + url + "?" + post);
                final JSONObject json = HttpHelper.post(url, post, ctx);

                ctx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String msg = json.getString("msg");
                            XDHelper.showToast(ctx, msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }.start();
    }


    /**
     * Opens the support page in the SDK's web view with a signed URL describing the account and
     * device. The server id is saved first.
     */
    public void bugReport(FragmentActivity ctx, String svrId, String nickname, String version) {
        SP.putString(ctx, Constants.SERVER_ID, svrId);

        long timestamp = System.currentTimeMillis() / 1000;
        String appid = SP.getString(ctx, Constants.APPID, "");
        final String uid = "" + SP.getInt(ctx, Constants.UID, 0);
        final String uname = SP.getString(ctx, Constants.USERNAME, "");
        final String fuid = SP.getString(ctx, Constants.FUID, "");
        final String language = SP.getString(ctx, Constants.LANGUAGE, "");
        final String xd_uname = SP.getString(ctx, Constants.XD_UNAME, "");
        final String xd_uid = "" + SP.getInt(ctx, Constants.XD_UID, 0);
        final String platform_uid = SP.getString(ctx, Constants.WEGAMES_PLATFORM_UID, "");
        final String platform_uname = SP.getString(ctx, Constants.WEGAMES_PLATFORM_USERNAME, "");
        final String token = SP.getString(ctx, Constants.TOKEN, "");
        final String appver = String.format(Locale.CHINESE, "%s", CometUtility.getVersion(ctx));
        final String buildnumber = String.format(Locale.CHINESE, "%s", CometUtility.getVersionCode(ctx));

        // The page signature covers the server id, nickname, timestamp, appid, uid and uname.
        String sig = CometUtility.getBugReportSig(ctx, svrId, nickname, timestamp, appid, uid, uname);

        // fbl
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ctx.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Screen size as width_height, e.g. "1080_1920".
        String fbl = String.format(Locale.CHINESE, "%d_%d", displayMetrics.widthPixels, displayMetrics.heightPixels);

        // system info
        String os = String.format(Locale.CHINESE, "%s %s(%s)", android.os.Build.MODEL, android.os.Build.VERSION.RELEASE, android.os.Build.VERSION.CODENAME);
        String cpu = String.format(Locale.CHINESE, "%s", Build.CPU_ABI);
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // Memory info is queried, but the mem field is sent as "0".
        String mem = "0";

        // other info
        String info = "";
        String deviceID = DeviceHelper.getDeviceID(ctx);
        try {
            // The pipe-separated info string is URL-encoded here, and CometUtility.urlencode is
            // applied again when it is placed in the URL.
            info = URLEncoder.encode(String.format(Locale.CHINESE, "system=ANDROID|fbl=%s|deviceID=%s|fuid=%s|os=%s|cpu=%s|mem=%s|ver=%s", fbl, deviceID, fuid, os, cpu, mem, version), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        final String m_info = info;
        new Thread() {
            @Override
            public void run() {
                // The URL is built on a worker thread and handed to CometUtility.webView from that
                // same thread.
                final String url = String.format(Locale.CHINESE, "https://%s/?appid=%s&s=%s&uid=%s&uname=%s&nickname=%s&sig=%s&time=%d&i=%s&l=%s&xd_uname=%s&xd_uid=%s&platform_uid=%s&platform_uname=%s&appver=%s&buildnumber=%s&gname=%s&sys=%s&token=%s&device_id=%s",
                        CometOptions.getServiceCenterHost(ctx), appid, svrId, uid, CometUtility.urlencode(uname), CometUtility.urlencode(nickname), CometUtility.urlencode(sig), timestamp, CometUtility.urlencode(m_info), language, CometUtility.urlencode(xd_uname),
                        CometUtility.urlencode(xd_uid), CometUtility.urlencode(platform_uid), CometUtility.urlencode(platform_uname), CometUtility.urlencode(appver), CometUtility.urlencode(buildnumber),
                        CometUtility.urlencode(Utils.getAppName(ctx)), CometUtility.urlencode("android"), CometUtility.urlencode(token), CometUtility.urlencode(deviceID));

                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                CometUtility.webView(ctx, bundle);
            }
        }.start();
    }

    /**
     * Same as bugReport but aimed at the user-center host; it also adds the system locale as
     * sysln, and the URL has no "/" before "?".
     */
    public void userCenter(FragmentActivity ctx, String svrId, String nickname, String version) {
        SP.putString(ctx, Constants.SERVER_ID, svrId);

        long timestamp = System.currentTimeMillis() / 1000;
        String appid = SP.getString(ctx, Constants.APPID, "");
        final String uid = "" + SP.getInt(ctx, Constants.UID, 0);
        final String uname = SP.getString(ctx, Constants.USERNAME, "");
        final String fuid = SP.getString(ctx, Constants.FUID, "");
        final String language = SP.getString(ctx, Constants.LANGUAGE, "");
        final String xd_uname = SP.getString(ctx, Constants.XD_UNAME, "");
        final String xd_uid = "" + SP.getInt(ctx, Constants.XD_UID, 0);
        String sig = CometUtility.getBugReportSig(ctx, svrId, nickname, timestamp, appid, uid, uname);
        String platform_uid = SP.getString(ctx, Constants.WEGAMES_PLATFORM_UID, "");
        String platform_uname = SP.getString(ctx, Constants.WEGAMES_PLATFORM_USERNAME, "");

        final String appver = String.format(Locale.CHINESE, "%s", CometUtility.getVersion(ctx));
        final String buildnumber = String.format(Locale.CHINESE, "%s", CometUtility.getVersionCode(ctx));
        final String token = SP.getString(ctx, Constants.TOKEN, "");
        final String deviceID = DeviceHelper.getDeviceID(ctx);

        // fbl
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ctx.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        String fbl = String.format(Locale.CHINESE, "%d_%d", displayMetrics.widthPixels, displayMetrics.heightPixels);

        // system info
        String os = String.format(Locale.CHINESE, "%s %s(%s)", android.os.Build.MODEL, android.os.Build.VERSION.RELEASE, android.os.Build.VERSION.CODENAME);
        String cpu = String.format(Locale.CHINESE, "%s", Build.CPU_ABI);
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        String mem = "0";
        Locale locale = ctx.getResources().getConfiguration().locale;
        // For example, a device set to Chinese in Taiwan gives "zh_TW".
        String sysln = locale.getLanguage() + "_" + locale.getCountry();

        // other info
        String info = "";
        try {
            info = URLEncoder.encode(String.format(Locale.CHINESE, "system=ANDROID|fbl=%s|deviceID=%s|fuid=%s|os=%s|cpu=%s|mem=%s|ver=%s|sysln=%s", fbl, deviceID, fuid, os, cpu, mem, version, sysln), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        final String m_info = info;
        new Thread() {
            @Override
            public void run() {
                final String url = String.format(Locale.CHINESE, "https://%s?appid=%s&s=%s&uid=%s&uname=%s&nickname=%s&sig=%s&time=%d&i=%s&l=%s&xd_uname=%s&xd_uid=%s&platform_uid=%s&platform_uname=%s&appver=%s&buildnumber=%s&gname=%s&sys=%s&token=%s&device_id=%s",
                        CometOptions.getUserCenterHost(ctx), appid, svrId, uid, CometUtility.urlencode(uname), CometUtility.urlencode(nickname), CometUtility.urlencode(sig), timestamp, CometUtility.urlencode(m_info), language, CometUtility.urlencode(xd_uname),
                        CometUtility.urlencode(xd_uid), CometUtility.urlencode(platform_uid), CometUtility.urlencode(platform_uname), CometUtility.urlencode(appver), CometUtility.urlencode(buildnumber),
                        CometUtility.urlencode(Utils.getAppName(ctx)), CometUtility.urlencode("android"), CometUtility.urlencode(token), CometUtility.urlencode(deviceID));

                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                CometUtility.webView(ctx, bundle);
            }
        }.start();
    }

    /**
     * The third-party pay page, signed with the app key; its comet://sdk_payment_callback ends the screen.
     */
    public void thirdPay(FragmentActivity ctx, String svrId, int productId, double price, String mark, int level, SDKTxwyPassport.PassportPayDelegete delegete) {
        SP.putString(ctx, Constants.SERVER_ID, svrId);
        // price is formatted with %s, so 4.99 becomes "4.99" and 5.0 becomes "5.0". The timestamp
        // is taken inline, and the sig computed over the setPost result is appended after it.
        String post = String.format(Locale.CHINESE, "appid=%s&s=%s&uid=%d&sid=%s&productid=%d&price=%s&mark=%s&level=%d&time=%d&device_id=%s&l=%s",
                SP.getString(ctx, Constants.APPID, ""), CometUtility.urlencode(svrId), SP.getInt(ctx, Constants.UID, 0),
                SP.getString(ctx, Constants.SID, ""), productId, price, CometUtility.urlencode(mark), level, System.currentTimeMillis() / 1000,
                CometUtility.urlencode(SP.getString(ctx, Constants.DEVICEID, "")), CometUtility.urlencode(SP.getString(ctx, Constants.LANGUAGE, "")));
        post = CometUtility.setPost(ctx, post);
        Bundle bundle = new Bundle();
        bundle.putString("url", String.format("https://%s/?%s&sig=%s", CometOptions.getThirdPayHost(ctx), post,
                CometUtility.getSig(post, SP.getString(ctx, Constants.APPKEY, ""))));
        CometUtility.webView(ctx, bundle);
    }

    public void iLikeWithSvrID(Activity ctx, String svrId, final String nickname) {
        final String m_appid = SP.getString(ctx, Constants.APPID, "");
        final String language = SP.getString(ctx, Constants.LANGUAGE, "");

        final int uid = SP.getInt(ctx, Constants.UID, 0);
        final long timestamp = System.currentTimeMillis() / 1000;

        // The sign is md5 of appid, uid and timestamp concatenated, followed by a fixed salt:
        // appid "7", uid 12 and time 1500 hash "7121500" plus the salt.
        String step1 = m_appid + uid + timestamp + "YOUR_LIKE_SIGN_SALT";
        final String sign = CometUtility.md5(step1);
        String url = "";
        try {
            url = String.format(Locale.CHINESE, "https://apps.sdk-host.example/interfaces/fb_hd.aspx?appid=%s&svrid=%s&nickname=%s&l=%s&time=%d&uid=%d&sign=%s",
                    m_appid, svrId, CometUtility.urlencode(nickname), language, timestamp, uid, sign);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.d_permission(TAG, "url:" + url);
        final Uri uri = Uri.parse(url);
        // Opens the page in an external browser instead of the SDK web view.
        CometUtility.startBrower(ctx, uri);
    }

    /**
     * @Describe 初始化init
     */
    public void init(final Activity ctx) {
        ctx.getPackageManager();
        // Runs on the worker thread started by setAppInfo and posts synchronously; ver uses %s
        // here, unlike the %d in the login requests.
        long timestamp = System.currentTimeMillis() / 1000;
        String sid = SP.getString(ctx, Constants.SID, "");

        String post = String.format(Locale.CHINESE, "appid=%s&ver=%s&time=%d&fuid=%s&device_id=%s&imei=%s&mac=%s&sid=%s&l=%s",
                SP.getString(ctx, Constants.APPID, ""), CometOptions.version, timestamp, SP.getString(ctx, Constants.FUID, ""),
                SP.getString(ctx, Constants.DEVICEID, ""), CometUtility.urlencode(CometUtility.getIMEI(ctx)),
                CometUtility.urlencode(CometUtility.getLocalMacAddress(ctx)), sid, CometUtility.urlencode(SP.getString(ctx, Constants.LANGUAGE, "")));
        post = CometUtility.setPost(ctx, post);
        final String url = String.format(Locale.CHINESE, "https://%s/%s/init", CometOptions.getHost(ctx), CometOptions.getApi(ctx));
        String sig = CometUtility.getSig(post, SP.getString(ctx, Constants.APPKEY, ""));
        post = post + "&sig=" + sig;

        JSONObject json = HttpHelper.post(url, post, ctx);
        try {
            String ret = json.getString("ret");
            // An empty ret with an empty sid means the stored session is no longer valid.
            // TOKEN_UID is copied from UID before clearSP, because clearSP removes UID.
            if (ret.equals("") && TextUtils.isEmpty(json.getString("sid"))) {
                SP.remove(ctx, Constants.SID);
                SP.putInt(ctx, Constants.TOKEN_UID, SP.getInt(ctx, Constants.UID, 0));
                clearSP(ctx);
            }

            // The update fields are written only when present, so a value saved on an earlier
            // launch stays in effect until the server replaces it or sends a new one.
            if (json.has("update_code")) {
                SP.putInt(ctx, Constants.UPDATE_CODE, Integer.parseInt(json.get("update_code").toString()));
            }
            if (json.has("update_url")) {
                SP.putString(ctx, Constants.UPDATE_URL, json.get("update_url").toString());
            }
            if (json.has("update_msg")) {
                SP.putString(ctx, Constants.UPDATE_MSG, json.get("update_msg").toString());
            }
            if (json.has("pubkey")) {
                SP.putString(ctx, Constants.PUBKEY, json.get("pubkey").toString());
            }
            // The payment settings from init are also written by saveSP, so a later login can
            // overwrite them.
            if (json.has("thirdpay"))
                SP.putInt(ctx, Constants.THIRD_PAY, json.getInt("thirdpay"));
            if (json.has("thirdpaylevel"))
                SP.putInt(ctx, Constants.THIRD_PAY_LEVEL, json.getInt("thirdpaylevel"));
            if (json.has("xd_uid"))
                SP.putInt(ctx, Constants.XD_UID, json.getInt("xd_uid"));
            if (json.has("web_payment_level"))
                SP.putInt(ctx, Constants.WEB_PAYMENT_LEVEL, json.getInt("web_payment_level"));

            //同意条款

            if (json.has("md5terms")) {
                // A changed terms hash resets TERMS_AGREE to false and stores the new hash; a
                // response without md5terms leaves both untouched.
                String md5terms = json.getString("md5terms");
                LogUtil.d_permission(TAG, "md5terms : " + md5terms);
                if (md5terms == null) {
                    md5terms = "";
                }

                String oldMd5terms = SP.getString(ctx, Constants.MD5_TERMS, "");
                LogUtil.d_permission(TAG, "oldMd5terms : " + oldMd5terms);
                if (!TextUtils.equals(md5terms, oldMd5terms)) {
                    LogUtil.d(TAG, "md5terms 不一致，需弹出条款 ");
                    SP.putBoolean(ctx, Constants.TERMS_AGREE, false);
                    SP.putString(ctx, Constants.MD5_TERMS, json.getString("md5terms"));
                }
            }


            // The update prompt has to be shown on the UI thread. Code 1 offers confirm and
            // cancel, code 2 only confirm, and any other non-zero code shows nothing.
            ctx.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (SP.getInt(ctx, Constants.UPDATE_CODE, 0) != 0) {
                        if (SP.getInt(ctx, Constants.UPDATE_CODE, 0) == 1) {    // 可取消
                            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                            builder.setTitle(ctx.getString(getIdentifier(ctx, "MESSAGE_UPDATE_VERSION", "string")))
                                    .setMessage(SP.getString(ctx, Constants.UPDATE_MSG, ""))
                                    .setCancelable(true)
                                    .setPositiveButton(ctx.getString(getIdentifier(ctx, "MESSAGE_UPDATE_CONFIRM", "string")), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialoginterface, int i) {
                                            Uri uri = Uri.parse(SP.getString(ctx, Constants.UPDATE_URL, ""));
                                            CometUtility.startBrower(ctx, uri);
                                        }
                                    })
                                    .setNegativeButton(ctx.getString(getIdentifier(ctx, "MESSAGE_UPDATE_CANCEL", "string")), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialoginterface, int i) {

                                        }
                                    });
                            AlertDialog mDialog = builder.create();
                            mDialog.setCanceledOnTouchOutside(false);
                            mDialog.show();
                        } else if (SP.getInt(ctx, Constants.UPDATE_CODE, 0) == 2) { // 仅确认按钮
                            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                            builder.setTitle(ctx.getString(getIdentifier(ctx, "MESSAGE_UPDATE_VERSION", "string")))
                                    .setMessage(SP.getString(ctx, Constants.UPDATE_MSG, ""))
                                    .setCancelable(true)
                                    .setPositiveButton(ctx.getString(getIdentifier(ctx, "MESSAGE_UPDATE_CONFIRM", "string")), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialoginterface, int i) {
                                            Uri uri = Uri.parse(SP.getString(ctx, Constants.UPDATE_URL, ""));
                                            CometUtility.startBrower(ctx, uri);
                                        }
                                    });
                            AlertDialog mDialog = builder.create();
                            mDialog.setCanceledOnTouchOutside(false);
                            mDialog.show();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Logged after the try block, so the request and response are logged on the JSON error
        // path too.
        LogUtil.d_permission(TAG, String.format("%s?%s\r\n%s", url, post, json.toString()));
    }

    /**
     * @Describe 处理返回的json，存储数据
     */
    private void saveSP(Activity ctx, JSONObject json, String inType, Long timestamp, String third_id) {
        // Copies each field that is present into SP. A JSONException from a required field aborts
        // the remaining writes, including the token at the end.
        try {
            if (json.has("uid")) {
                SP.putInt(ctx, Constants.UID, json.getInt("uid"));
                SP.putInt(ctx, Constants.TOKEN_UID, json.getInt("uid"));
            }
            if (json.has("thirdpay"))
                SP.putInt(ctx, Constants.THIRD_PAY, json.getInt("thirdpay"));
            if (json.has("thirdpaylevel"))
                SP.putInt(ctx, Constants.THIRD_PAY_LEVEL, json.getInt("thirdpaylevel"));
            if (json.has("xd_uname"))
                SP.putString(ctx, Constants.XD_UNAME, json.getString("xd_uname"));
            if (json.has("xd_uid"))
                SP.putInt(ctx, Constants.XD_UID, json.getInt("xd_uid"));
            if (json.has("web_payment_level"))
                SP.putInt(ctx, Constants.WEB_PAYMENT_LEVEL, json.getInt("web_payment_level"));
            if (json.has("username"))
                SP.putString(ctx, Constants.USERNAME, json.getString("username"));
            if (json.has("sid"))
                SP.putString(ctx, Constants.SID, json.getString("sid"));
            // Runs after the username write, so when both fields are present the nickname is what
            // USERNAME ends up holding.
            if (json.has("nickname"))
                SP.putString(ctx, Constants.USERNAME, json.getString("nickname"));
            if (json.has("isBindPhoneNum"))
                SP.putBoolean(ctx, Constants.IS_BINDPHONENUM, json.getBoolean("isBindPhoneNum"));
            if (json.has("pubkey"))
                SP.putString(ctx, Constants.PUBKEY, json.getString("pubkey"));
            if (json.has("msg"))
                SP.putString(ctx, Constants.LOGIN_MSG, json.getString("msg"));
            if (json.has("storeReview"))
                SP.putInt(ctx, Constants.STORE_REVIEW, json.getInt("storeReview"));
            if (json.has("platform_uid"))
                SP.putString(ctx, Constants.WEGAMES_PLATFORM_UID, json.getString("platform_uid"));
            if (json.has("platform_uname"))
                SP.putString(ctx, Constants.WEGAMES_PLATFORM_USERNAME, json.getString("platform_uname"));
            if (json.has("pay_host"))
                SP.putString(ctx, Constants.PAY_HOST, json.getString("pay_host"));
            if (json.has("third_pay_host"))
                SP.putString(ctx, Constants.THIRD_PAY_HOST, json.getString("third_pay_host"));

            // INTYPE and TIMESTAMP are written for every stored login; TIMESTAMP is the value
            // showSignIn compares with its 84600-second window.
            SP.putString(ctx, Constants.INTYPE, inType);
            SP.putLong(ctx, Constants.TIMESTAMP, timestamp);

            if (inType.equals("google")) {
                SP.putString(ctx, Constants.EMAIL, third_id);
            }
            if (inType.equals("facebook")) {
                SP.putString(ctx, Constants.FACEBOOK_ID, third_id);
            }
            if (inType.equals("twitter")) {
                SP.putString(ctx, Constants.TWITTER_ID, third_id);
            }
            // For this inType, xd_uname is required; if it is missing, getString throws and
            // everything after it, including the token, is skipped.
            if (inType.equals("xindong")) {
                SP.putString(ctx, Constants.XD_OPENID, third_id);
                SP.putString(ctx, Constants.LOGIN_UNAME, json.getString("xd_uname"));
                SP.putString(ctx, Constants.LAST_LOGIN_NAME, json.getString("xd_uname"));
            }
            if (inType.equals("txwy") && json.has("username")) {
                SP.putString(ctx, Constants.LOGIN_UNAME, json.getString("username"));
                SP.putString(ctx, Constants.LAST_LOGIN_NAME, json.getString("username"));
                // LOGIN_PASSWORD stores a value derived from the sid by calcBind, not the password
                // itself.
                if (json.has("sid"))
                    SP.putString(ctx, Constants.LOGIN_PASSWORD, CometUtility.calcBind(json.getString("sid")));
            }
            // endsWith matches any inType ending in "wegames", and platform_uname is required here
            // in the same way as xd_uname above.
            if (inType.endsWith("wegames")) {
                SP.putString(ctx, Constants.LAST_LOGIN_NAME, json.getString("platform_uname"));
            }
            if (inType.equals("phonenumber") && json.has("phone")) {
                SP.putString(ctx, Constants.PHONENUMBER, json.getString("phone"));
            }

            // The token is written last, so any earlier exception leaves the previous token in
            // place.
            if (json.has("token")) {
                SP.putString(ctx, Constants.TOKEN, json.getString("token"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @Describe 登出
     */
    public void signOut(Activity ctx) {
        // Clears the session keys and INTYPE, and logs out of Facebook. LOGIN_UNAME,
        // LAST_LOGIN_NAME, TOKEN and TIMESTAMP are kept, but with SID gone showSignIn no longer
        // reuses the session.
        clearSP(ctx);
        SP.remove(ctx, Constants.INTYPE);
        FacebookHelper.model().logout();

        // The Google logout is skipped when the config sets google_login_way to "old".
        if (!TextUtils.equals(XDHelper.getThirdParty(ctx, "google_login_way"), "old")) {
            GoogleHelper.logout(ctx);//退出登录状态
        }
        LogUtil.d(TAG, "SIGN_OUT");
    }

    /**
     * @Describe 清除sharedpreferences里的记录
     */
    private void clearSP(Activity ctx) {
        // Removes the session and account keys; TOKEN_UID, TOKEN, INTYPE and the saved login names
        // are not in this list.
        SP.remove(ctx, Constants.NOTFIRST);
        SP.remove(ctx, Constants.THIRD_PAY);
        SP.remove(ctx, Constants.THIRD_PAY_LEVEL);
        SP.remove(ctx, Constants.GOOGLE_THIRDPAY);
        SP.remove(ctx, Constants.WEB_PAYMENT_LEVEL);
        SP.remove(ctx, Constants.SID);
        SP.remove(ctx, Constants.USERNAME);
        SP.remove(ctx, Constants.UID);
        SP.remove(ctx, Constants.PASSPORT);
        SP.remove(ctx, Constants.IS_BINDPHONENUM);
        SP.remove(ctx, Constants.XD_UID);
        SP.remove(ctx, Constants.XD_UNAME);
        SP.remove(ctx, Constants.INVITER_UID);

        SP.remove(ctx, Constants.STORE_REVIEW);
        SP.remove(ctx, Constants.IS_GUEST_LOGIN);
        SP.remove(ctx, Constants.WEGAMES_PLATFORM_UID);
        SP.remove(ctx, Constants.WEGAMES_PLATFORM_USERNAME);
        SP.remove(ctx, Constants.LOGIN_PASSWORD_TEXT);
    }

    /**
     * @Describe 获取sdkTxwyPassportInfo
     */
    public SDKTxwyPassportInfo getPassportInfo(Activity ctx) {
        // Returns null unless a non-zero uid is saved and loginCallback has set IS_SIGN during
        // this run.
        SDKTxwyPassportInfo m_passport_info = null;
        if (ctx == null) {
            LogUtil.d(TAG, "ctx == null");
        }
        if (SP.getInt(ctx, Constants.UID, 0) != 0) {
            LogUtil.d(TAG, "sdk IS_SIGN_GET:" + SP.getBoolean(ctx, Constants.IS_SIGN, false));
            if (SP.getBoolean(ctx, Constants.IS_SIGN, false)) {
                m_passport_info = new SDKTxwyPassportInfo();
                m_passport_info.sid = SP.getString(ctx, Constants.SID, "");
                m_passport_info.uid = SP.getInt(ctx, Constants.UID, 0);
                m_passport_info.uname = SP.getString(ctx, Constants.USERNAME, "");
                m_passport_info.isGuest = SP.getBoolean(ctx, Constants.IS_GUEST_LOGIN, false);
                m_passport_info.isBindPhoneNum = SP.getBoolean(ctx, Constants.IS_BINDPHONENUM, false);
                m_passport_info.platform_uid = SP.getString(ctx, Constants.WEGAMES_PLATFORM_UID, "");
                LogUtil.d(TAG, "getPassportInfo--platform_uid: " + m_passport_info.platform_uid);
            }
        }
        return m_passport_info;
    }


    /**
     * @Describe 存储信息
     */
    private void saveInit(Activity ctx, String appId, String AppKey, String fuid) {
        // A missing facebook_app_id resource makes getIdentifier return 0, and getString then
        // throws.
        String m_fackbook_app_id = ctx.getString(getIdentifier(ctx, "facebook_app_id", "string"));
        String dev_id = DeviceHelper.getDeviceID(ctx);

        SP.putString(ctx, Constants.APPID, appId);
        SP.putString(ctx, Constants.APPKEY, AppKey);
        SP.putString(ctx, Constants.FUID, fuid);
        SP.putString(ctx, Constants.DEVICEID, dev_id);
        SP.putString(ctx, Constants.FACKBOOK_APP_ID, m_fackbook_app_id);
    }

    /**
     * 按名称和类型查找应用的资源id
     */
    public static int getIdentifier(Activity ctx, String name, String defType) {
        // Resources.getIdentifier returns 0 when no resource of that name and type exists in the
        // app package.
        return ctx.getApplicationContext().getResources().getIdentifier(name, defType, ctx.getPackageName());
    }

    /**
     * Ends the app process.
     */
    public static void exist() {
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    /**
     * The verify listener is cleared by processSignin after one 8899 answer, so it has to be set
     * again before each login that may need a code.
     */
    public void setIVerifyListener(IVerifyListener listener) {
        mIVerifyListener = listener;
    }

    /**
     * The login event listener is notified through stopService when processSignin receives ret
     * 32203.
     */
    public void setILoginEventListener(ILoginEventListener loginEventListener) {
        this.mILoginEventListener = loginEventListener;
    }

    /**
     * 校验登录返回的签名并按ret处理结果
     */
    private void processSignin(Activity ctx, JSONObject json, long timestamp, String inType, String third_id) {
        // Parses ret, checks the response signature and dispatches on ret. A missing ret or msg,
        // or a non-numeric ret, is reported as a network failure.
        String sign = "", uid = "", time = "", uname = "", pid = "", passport = "";
        int ret;
        String msg;
        String httpaction = "false";
        String retText;
        try {
            retText = json.get("ret").toString();
            // An empty ret counts as success (0); for guest logins it also sets
            // IS_ALERT_GUEST_LOGIN.
            if (retText.length() == 0) {
                ret = 0;
                if (TextUtils.equals(inType, "guest"))
                    SP.putBoolean(ctx, Constants.IS_ALERT_GUEST_LOGIN, true);
            } else {
                ret = Integer.parseInt(retText);
            }

            msg = json.get("msg").toString();
            if (json.has("sign"))
                sign = json.get("sign").toString();
            if (json.has("time"))
                time = json.get("time").toString();
            if (json.has("httpaction"))
                httpaction = json.get("httpaction").toString();

            // For these three codes uid, username, pid and passport are required because they
            // enter the signature; an empty pid marks the login as a guest.
            if (ret == 0 || ret == 92001 || ret == 32203) { // success || ban || double
                // sign
                uid = json.get("uid").toString();
                uname = json.get("username").toString();
                pid = json.get("pid").toString();
                passport = json.get("passport").toString();
                if (TextUtils.isEmpty(pid))
                    SP.putBoolean(ctx, Constants.IS_GUEST_LOGIN, true);
            } else if (ret >= 32204 && ret <= 32300 && ctx instanceof FragmentActivity) {
                FragmentManager fm = ((FragmentActivity) ctx).getSupportFragmentManager();
                FragmentTransaction t = fm.beginTransaction();

                WebViewsShow webShow = new WebViewsShow(true);
                final String post = String.format(Locale.CHINESE,
                        "appid=%s&ver=%s&time=%d&fuid=%s&device_id=%s&imei=%s&mac=%s&l=%s",
                        SP.getString(ctx, Constants.APPID, ""), CometOptions.version, timestamp, SP.getString(ctx, Constants.FUID, ""),
                        SP.getString(ctx, Constants.DEVICEID, ""), CometUtility.urlencode(CometUtility.getIMEI(ctx)),
                        CometUtility.urlencode(CometUtility.getLocalMacAddress(ctx)), CometUtility.urlencode(SP.getString(ctx, Constants.LANGUAGE, "")));

                String query = CometUtility.setPost(ctx, post);
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://help.sdk-host.example/r/sdk/" + ret + "?" + query);
                webShow.setArguments(bundle);

                t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                t.add(XDHelper.getIdentifier(ctx, "fl_content", "id"), webShow);
                t.addToBackStack(null);
                // The fragment is committed only while the activity is not finishing, although
                // saveSP still runs afterwards.
                if (!ctx.isFinishing())
                    t.commit();

                saveSP(ctx, json, inType, timestamp, third_id);
                return;
            }
        } catch (NumberFormatException | JSONException e1) {
            XDHelper.showToast(ctx, ctx.getResources().getString(XDHelper.getIdentifier(ctx, "ERROR_NETWORD_FAILED", "string")));
            e1.printStackTrace();
            return;
        }

        // Expected sign is md5(md5(data) + salt), where data joins the local timestamp, time, ret,
        // uid, username, pid and passport. With 100, "101", "0", "5", "a", "" and "p", data is
        // "10010105ap". For other ret codes the last four fields are empty.
        String data = String.format(Locale.CHINESE, "%d%s%s%s%s%s%s", timestamp, time, retText, uid, uname, pid, passport);
        String step1 = String.format(Locale.CHINESE, "%s%s",
                CometUtility.md5(data),
                "YOUR_SIGNIN_SIGN_SALT");

        String step2 = CometUtility.md5(step1);

        // A response with httpaction "help" is accepted even when the signature does not match.
        if (step2.equals(sign) || httpaction.equals("help")) {
            if (ret == 0) {
                saveSP(ctx, json, inType, timestamp, third_id);
                alertDialog(ctx, msg);
            } else if (ret == 92001) {  //ban
                new AlertDialog.Builder(ctx, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setMessage(ctx.getString(getIdentifier(ctx, "ERROR_QUIT_INFO", "string")))
                        .setPositiveButton(ctx.getString(getIdentifier(ctx, "ERROR_CONFIRM", "string")), new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                System.exit(0);
                            }
                        }).create().show();
            } else if (ret == 32203) { //double login
                // Double login: the event listener is told to stop; nothing is stored.
                if (mILoginEventListener != null) {
                    mILoginEventListener.stopService(msg);
                }
            } else {
                // After the code request the listener is cleared; because 8899 is not 8898, the
                // server's msg is also shown as a toast below.
                if (ret == 8899) { // 需要手机验证码验证
                    if (mIVerifyListener != null) {
                        mIVerifyListener.requestVerifyCode(true);
                    }
                    mIVerifyListener = null;
                }
                if (ret == 8898) {
                    autoSigninAgain(ctx, inType);
                } else {
                    try {
                        String alertMsg = json.get("msg").toString();
                        if (!TextUtils.isEmpty(alertMsg)) {
                            XDHelper.showToast(ctx, alertMsg);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        } else {
            // Signature mismatch: nothing is stored and an auth-failure message is shown.
            XDHelper.showToast(ctx, ctx.getString(getIdentifier(ctx, "ERROR_SIGNAUTH_FAILED", "string")));
        }
    }

    /**
     * Handles the registration reply: status 1 logs straight in through signWithWegames with the
     * same password hash and a null dialog, so a new spinner is created; status 0 shows an error.
     */
    private void parseWegamesRegisted(Activity ctx, JSONObject json, String md5Password) {
        try {
            int status = (int) (json.get("status"));
            String msg = json.get("msg").toString();

            if (status == 1) {
                JSONObject data = json.getJSONObject("data");
                String platform_uid = data.get("platform_uid").toString();
                String username = data.get("username").toString();
                signWithWegames(ctx, username, md5Password, null);
            }

            if (status == 0) {
                int code = json.getInt("errcode");
                // errcode 1003 is shown with the SDK's own auth-failure text instead of the
                // server's message.
                if (code == 1003) {
                    XDHelper.showToast(ctx, ctx.getString(getIdentifier(ctx, "ERROR_SIGNAUTH_FAILED", "string")));
                } else {
                    XDHelper.showToast(ctx, json.get("msg").toString());
                }
            }
        } catch (JSONException e) {
            XDHelper.showToast(ctx, ctx.getResources().getString(XDHelper.getIdentifier(ctx, "ERROR_NETWORD_FAILED", "string")));
            e.printStackTrace();
        }
    }

    /**
     * 登录成功后按更新码决定是否先弹出更新提示
     */
    private void alertDialog(final Activity ctx, final String msg) {
        // Update code 0 completes the login right away. Code 1 completes it after either button.
        // Code 2 only opens the update URL, so loginCallback and loginSuccess are not called on
        // that path.
        final int m_update_code = SP.getInt(ctx, Constants.UPDATE_CODE, 0);
        final String m_update_url = SP.getString(ctx, Constants.UPDATE_URL, "");
        final String m_update_msg = SP.getString(ctx, Constants.UPDATE_MSG, "");

        if (m_update_code == 0) { // 无更新

            model().loginCallback(ctx);
            model().loginSuccess(ctx, msg);

        } else if (m_update_code == 1) {  // 可取消，取消或确认后都继续登录
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setTitle(ctx.getString(getIdentifier(ctx, "MESSAGE_UPDATE_VERSION", "string")))
                    .setMessage(m_update_msg)
                    .setCancelable(true)
                    .setPositiveButton(ctx.getString(getIdentifier(ctx, "MESSAGE_UPDATE_CONFIRM", "string")), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialoginterface, int i) {
                            Uri uri = Uri.parse(m_update_url);
                            CometUtility.startBrower(ctx, uri);

                            model().loginCallback(ctx);
                            model().loginSuccess(ctx, msg);
                        }
                    })
                    .setNegativeButton(ctx.getString(getIdentifier(ctx, "MESSAGE_UPDATE_CANCEL", "string")), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialoginterface, int i) {

                            model().loginCallback(ctx);
                            model().loginSuccess(ctx, msg);
                        }
                    });
            AlertDialog mDialog = builder.create();
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();
        } else if (m_update_code == 2) { // 只能前往更新
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setTitle(ctx.getString(getIdentifier(ctx, "MESSAGE_UPDATE_VERSION", "string")))
                    .setMessage(m_update_msg)
                    .setCancelable(true)
                    .setPositiveButton(ctx.getString(getIdentifier(ctx, "MESSAGE_UPDATE_CONFIRM", "string")), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialoginterface, int i) {
                            Uri uri = Uri.parse(m_update_url);
                            CometUtility.startBrower(ctx, uri);
                        }
                    });
            AlertDialog mDialog = builder.create();
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();
        }
    }

    IVerifyListener mIVerifyListener;
    private Activity mBaseAct;
    ILoginEventListener mILoginEventListener;

    /**
     * Marks the session signed in, which getPassportInfo requires, and notifies the delegate
     * stored by showSignIn. Without a delegate a quit-info toast is shown instead.
     */
    public void loginCallback(Activity ctx) {
        ThirdParty.didSignIn(ctx);
        SP.putBoolean(ctx, Constants.IS_SIGN, true);
        LogUtil.d(TAG, "sdk txwyDidPassport start");
        if (CometOptions.m_signin_delegete != null) {
            CometOptions.m_signin_delegete.txwyDidPassport();
        } else {
            XDHelper.showToast(ctx, ctx.getString(getIdentifier(ctx, "ERROR_QUIT_INFO", "string")));
        }
        LogUtil.d(TAG, "sdk txwyDidPassport end");
    }

    public void loginSuccess(final Activity ctx, String msg) {
        // Shows the store-review alert on mBaseAct when the login response set storeReview to 1.
        if (mBaseAct != null && SP.getInt(mBaseAct, Constants.STORE_REVIEW, 0) == 1) {
            XDHelper.showReviewAlert(mBaseAct, false);// store review
        }
        if (ctx != null) {
            // The activity passed in, usually the login screen, is finished before the toast is
            // shown.
            ctx.finish();
        }

        XDHelper.showToast(ctx, msg);
    }


    /**
     * Fetches push content with a signed GET and stores the whole JSON text under PUSH_CONTENT; a
     * null response stores nothing.
     */
    private void getPushContent(Activity ctx) {
        if (ctx != null) {
            final String appid = SP.getString(ctx, Constants.APPID, "");
            final String fuid = SP.getString(ctx, Constants.FUID, "");
            final String device_id = SP.getString(ctx, Constants.DEVICEID, "");

            new Thread() {
                @Override
                public void run() {
                    long timestamp = System.currentTimeMillis() / 1000;
                    int uid = SP.getInt(ctx, Constants.UID, 0);
                    String post = String.format(Locale.CHINESE,
                            "appid=%s&ver=%d&time=%d&fuid=%s&device_id=%s&imei=%s&mac=%s&uid=%d&l=%s",
                            appid, CometOptions.version, timestamp, CometUtility.urlencode(fuid), CometUtility.urlencode(device_id),
                            CometUtility.urlencode(CometUtility.getIMEI(ctx)), CometUtility.urlencode(CometUtility.getLocalMacAddress(ctx)),
                            uid, CometUtility.urlencode(SP.getString(ctx, Constants.LANGUAGE, "")));

                    post = CometUtility.setPost(ctx, post);
                    String sig = CometUtility.getSig(post, SP.getString(ctx, Constants.APPKEY, ""));
                    post = post + "&sig=" + sig;

                    final String url = String.format("%s?%s", "http://push.sdk-host.example/opts/data.php", post);
                    final JSONObject json = HttpHelper.get(url, ctx);

                    if (json != null) {
                        String content = json.toString();
                        LogUtil.d("sdk push", content);
                        SP.putString(ctx, Constants.PUSH_CONTENT, content);
                    }
                }
            }.start();
        }
    }

    //firebase
    private String getFirebaseToken(Activity activity) {
        // Returns an empty string unless the config key txwysdk_firebase is "true"; an empty or
        // null instance token also yields an empty string.
        String firebaseToken = "";
        if (XDHelper.getThirdParty(activity, "txwysdk_firebase").equals("true")) {
            firebaseToken = TextUtils.isEmpty(FirebaseInstanceId.getInstance().getToken()) ? "" : FirebaseInstanceId.getInstance().getToken();
        }
        return firebaseToken;
    }

}

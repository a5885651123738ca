/*
 * Shows a sign-in screen that offers account, guest, Google, Facebook and Twitter sign-in. When
 * the launch intent carries a non-empty "type" extra, it hides that panel and starts a bug report,
 * user center or third-party payment flow instead. onCreate picks a layout by platform, resolves
 * views by resource name, routes every view it finds to the single onClick dispatcher, and may
 * push a terms fragment first. onResume registers a queue broadcast receiver and can replay stored
 * credentials when the intent's autologin extra is "true". onPause unregisters that receiver, so
 * the two calls must stay paired. Provider sign-in results come back through onActivityResult.
 */
package com.soldevel.passport.xdsdk.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldevel.passport.sdk.IabPayment;
import com.soldevel.passport.xdsdk.CometOptions;
import com.soldevel.passport.xdsdk.CometPassport;
import com.soldevel.passport.xdsdk.CometUtility;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.DeviceHelper;
import com.soldevel.passport.xdsdk.FacebookHelper;
import com.soldevel.passport.xdsdk.GoogleHelper;
import com.soldevel.passport.xdsdk.ILoginEventListener;
import com.soldevel.passport.xdsdk.LocaleChangeReceiver;
import com.soldevel.passport.xdsdk.ThirdParty;
import com.soldevel.passport.xdsdk.TwitterHelper;
import com.soldevel.passport.xdsdk.ViewFactory;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.ui.BaseLayout;
import com.soldevel.passport.xdsdk.ui.TxwyStopServiceLayout;
import com.soldevel.passport.xdsdk.utils.ConfigInfoUtil;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;
import com.soldevel.passport.xdsdk.utils.TxwyLayout;
import com.soldevel.passport.xdsdk.utils.Utils;

import java.util.Locale;

/**
 * Views are looked up at runtime by resource name, and the chosen layout may lack some of them, so
 * any view field below can be null; every use of a view field is null-checked for that reason.
 */
public class XDWayLoginActivity extends FragmentActivity implements View.OnClickListener{
    static final String TAG = "XDWayLoginActivity";
    ImageView twitterLogin, fblogin, gglogin, yklogin, xdlogin, logo;
    RelativeLayout main;
    View guestBtnLayoutView, accountBtnLayoutView;
    RelativeLayout contentLayout;
    public static long splashLineClick = 0;
    RelativeLayout close;
    /**
     * Holds whichever fragment transaction was begun last; a committed transaction cannot be
     * reused, so each use starts a new one with beginTransaction.
     */
    FragmentTransaction transaction;
    /**
     * Set only by gotoLogin, just before its transaction commits; the back stack listener added
     * there reads it to decide whether the main panel should be hidden.
     */
    XDLoginFragment xdloginfragment;
    TextView forgetPwd;
    XDVerifyFragmentV4 mXDVerifyFragmentV4;
    private LocaleChangeReceiver mLocaleChangeReceiver;
    /**
     * Created in initSigninWitehQueueReceiver, registered in onResume, and unregistered in onPause
     * or by the receiver itself when it fires.
     */
    private BroadcastReceiver mQueueBroadcastReceiver;
    private IntentFilter intentFilter;
    /**
     * Full-window overlay added on top of the layout in initView; it starts hidden, and the
     * stopService listener and onBackPressed toggle it.
     */
    private TxwyStopServiceLayout txwyStopServiceLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any setContentView below, so the layout helpers are initialised with this
        // activity before a layout is built.
        TxwyLayout.init(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The stored language code, defaulting to "en", is applied before the layout is set rather
        // than after inflation.
        CometUtility.setLanguage(this, SP.getString(this, Constants.LANGUAGE, "en"));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The first two platform keys get their own layouts; any other platform falls through to
        // the generic "third" layout from BaseLayout.
        if(ThirdParty.isPlatform(this, "xindong")) {
            setContentView(XDHelper.getIdentifier(this, "txwy_main", "layout"));
        }else if(ThirdParty.isPlatform(this, "wegames")) {
            setContentView(ViewFactory.getLoginLayout(this, ViewFactory.TypeView.MAIN_LOGIN));
        }
        else {
            setContentView(BaseLayout.getContentView(this, "third"));
        }
        // The order matters: initView fills the view fields and builds the overlay, which the
        // listener and click wiring then read. The queue receiver is only built here, since
        // onResume, which runs after onCreate, registers it.
        initView();
        initLoginEventListener();
        initClickListener();
        initSigninWitehQueueReceiver();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        String type = "";
        // A non-empty "type" extra marks a service launch, so the sign-in panel is hidden. Only
        // "bugReport", "userCenter" and "thirdPay" start anything; any other value leaves the
        // panel hidden with nothing started.
        if (bundle != null && bundle.getString("type", "").length() > 0) {
            contentLayout.setVisibility(View.GONE);
            type = bundle.getString("type", "");
            if (type.equals("bugReport")) {
                CometPassport.model().bugReport(this, bundle.getString("svrId"), bundle.getString("nickname"), bundle.getString("version"));
                // When no IabPayment instance exists yet, one is created, initialised and asked to
                // run rePayment; the bug report and user center paths both do this, the payment
                // path does not.
                if(IabPayment.getInstance() == null){
                    IabPayment helper = new IabPayment(this);
                    helper.init();
                    helper.rePayment();
                }
            }
            if (type.equals("userCenter")) {
                CometPassport.model().userCenter(this, bundle.getString("svrId"), bundle.getString("nickname"), bundle.getString("version"));
                if(IabPayment.getInstance() == null){
                    IabPayment helper = new IabPayment(this);
                    helper.init();
                    helper.rePayment();
                }
            }
            if (type.equals("thirdPay")) {
                // Passes fixed zero values for the second and third arguments, the "mark" and
                // "level" extras, and the payment delegate stored in CometOptions.
                CometPassport.model().thirdPay(this, bundle.getString("svrId"), 0, 0.0, bundle.getString("mark"), bundle.getInt("level"), CometOptions.m_payment_delegete);
            }
        } else {
            // Terms are required when the "txwy_is_open_terms" config value is "true" or the
            // stored language is "kr". Once TERMS_AGREE is stored as true, the terms screen is
            // skipped and only the virtual keys are hidden.
            if(XDHelper.getThirdParty(this,"txwy_is_open_terms").equals("true") || (SP.getString(XDWayLoginActivity.this, Constants.LANGUAGE, "").equals("kr") )){
                if(SP.getBoolean(this,Constants.TERMS_AGREE,false)){
                    Utils.setHideVirtualKey(getWindow());
                }else{
                    XDTermsFragment terms = new XDTermsFragment();
                    FragmentManager fm = getSupportFragmentManager();
                    transaction = fm.beginTransaction();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    // The terms fragment replaces whatever is in fl_content and goes on the back
                    // stack, so the replacement can later be popped.
                    transaction.replace(XDHelper.getIdentifier(this, "fl_content", "id"), terms);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }else{
                Utils.setHideVirtualKey(getWindow());
            }
        }
    }

    /**
     * Only builds the receiver and its "SIGNIN_WITH_QUEUE" filter; nothing listens until onResume
     * registers it.
     */
    private void initSigninWitehQueueReceiver() {
        intentFilter = new IntentFilter("SIGNIN_WITH_QUEUE");
        mQueueBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The flag is written into the activity's own intent because onResume reads
                // autologin from getIntent(). This lets the rerun of onResume take the auto
                // sign-in path with the stored INTYPE.
                getIntent().putExtra("autologin", "true");
                // onResume registers this receiver again
                unregisterReceiver(this);
                onResume();
            }
        };
    }

    /**
     * Forwards each result to the sign-in providers. Twitter's client receives it only when the
     * config selects twitter and the request code matches its auth client; the Google and Facebook
     * helpers are handed every result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //twitter login
        if(TextUtils.equals(XDHelper.getFacebookOrTwitter(XDWayLoginActivity.this, "txwy_login_facebook_or_twitter"), "twitter")) {
            if (requestCode == TwitterHelper.getInstance().getTwitterAuthClient().getRequestCode()) {
                TwitterHelper.getInstance().getTwitterAuthClient().onActivityResult(requestCode, resultCode, data);
            }
        }
        //google login
        GoogleHelper.onActivityResult(this, requestCode, resultCode, data);
        //facebook login
        if(FacebookHelper.model().onActivityResult(this, requestCode, resultCode, data)){
        }
    }

    @Override
    public void onClick(View v) {
        // The id is compared against names resolved on each click, so one handler serves the image
        // buttons and their layout variants alike.
        final int id = v.getId();
        boolean isDoubleClick = XDHelper.isDoubleClick();
        // When XDHelper.isDoubleClick() returns true, every sign-in action is skipped. The logo
        // check below sits outside this guard, so logo taps always reach splashClick.
        if (!isDoubleClick) {
            if (id == XDHelper.getIdentifier(this, "iv_login", "id") || id == XDHelper.getIdentifier(this, "login_account_btn_layout_id", "id")) {
                gotoLogin();
            } else if (id == XDHelper.getIdentifier(this, "iv_guest_login", "id") || id == XDHelper.getIdentifier(this, "login_guest_btn_layout_id", "id")) {
                // With "has_guest" set to "true", guest sign-in stores a login type and goes
                // through GoogleHelper.getUsername. Otherwise Utils.alertGuest decides whether a
                // confirmation dialog comes before signWithGuest.
                if (XDHelper.getThirdParty(this, "has_guest").equals("true")) {
                    SP.putString(this, Constants.LOGIN_TYPE, "guset");
                    GoogleHelper.getUsername(XDWayLoginActivity.this);
                } else {
                    boolean isAlert = Utils.alertGuest(this);
                    CometUtility.setVerifycodeListener(this);
                    if (isAlert) {
                        alertDialog(XDWayLoginActivity.this);
                    } else {
                        CometPassport.model().signWithGuest(this, "", "");
                    }
                }
            } else if (id == XDHelper.getIdentifier(this, "iv_gg_login", "id")) {
                SP.putString(this, Constants.LOGIN_TYPE, "google");
                GoogleHelper.getUsername(XDWayLoginActivity.this);
            } else if (id == XDHelper.getIdentifier(this, "iv_fb_login", "id")) {
                // The islogin flag is set on FacebookHelper before doLogin starts.
                FacebookHelper.islogin = true;
                FacebookHelper.model().doLogin(XDWayLoginActivity.this);
            } else if (id == XDHelper.getIdentifier(this, "iv_twitter_login", "id")) {
                TwitterHelper.getInstance().login(this);
            } else if (id == XDHelper.getIdentifier(this, "btn_close", "id")) {
                // Closing notifies the sign-in delegate through txwyDidPassport, if one is set,
                // and then finishes the activity.
                if (CometOptions.m_signin_delegete != null) {
                    LogUtil.d(TAG, "sdk txwyDidPassport start");
                    CometOptions.m_signin_delegete.txwyDidPassport();
                    LogUtil.d(TAG, "sdk txwyDidPassport end");
                }
                finish();
            } else if (id == XDHelper.getIdentifier(this, "tv_forget_password", "id")) {
                goToWebShow();
            } else if (id == XDHelper.getIdentifier(this, "button_twitter_login", "id")) {
            }
        }
        if (id == XDHelper.getIdentifier(this, "iv_logo", "id")) {
            splashClick();
        }

    }

    /**
     * The positive button signs in as guest with empty arguments. mContext is cast to Activity
     * there, so callers must pass an Activity; the only caller passes this activity.
     */
    private void alertDialog(final Context mContext) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(mContext.getString(getIdentifier("GUEST_FIRST_LOGON_INFO", "string")))
                .setMessage(mContext.getString(getIdentifier("GUEST_FIRST_LOGON_TEXT", "string")))
                .setPositiveButton(mContext.getString(getIdentifier("GUEST_FIRST_LOGON_LOGIN", "string")), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CometPassport.model().signWithGuest((Activity) mContext, "", "");
                    }
                })
                .setNegativeButton(mContext.getString(getIdentifier("GUEST_FIRST_LOGON_CANEL", "string")), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog mAlertDialog = builder.create();
        // Touching outside does not close the dialog, so the user has to pick one of the two
        // buttons.
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.show();
    }

    /**
     * Resolves a resource id by name within this app's package; Android returns 0 when no such
     * resource exists.
     */
    private int getIdentifier(String name, String defType) {
        return getApplicationContext().getResources().getIdentifier(name, defType, getPackageName());
    }

    private void gotoLogin() {
        // When the config enables the HTML login, the phone-number web page opens instead of the
        // login fragment.
        boolean isHtml = ConfigInfoUtil.isOpenLoginHtml(this);
        if (isHtml) {
            CometUtility.openPhoneNumberHtml(this);
        } else {
            final FragmentManager mFragmentManager = getSupportFragmentManager();
            // The listener hides the main panel while the login fragment is visible and shows it
            // again once the back stack is empty. INVISIBLE keeps the panel's space in the layout,
            // unlike GONE.
            mFragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    int count = mFragmentManager.getBackStackEntryCount();
                    if (xdloginfragment.isVisible()) {
                        contentLayout.setVisibility(View.INVISIBLE);
                    } else if (count == 0) {
                        contentLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
            transaction = mFragmentManager.beginTransaction();
            // Assigned before the commit below, so the back stack listener never sees this field
            // unset once the transaction lands.
            xdloginfragment = new XDLoginFragment();
            // No transition animation here, unlike the terms fragment's open transition.
            transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
            transaction.replace(XDHelper.getIdentifier(this, "fl_content", "id"), xdloginfragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    private void initView() {
        main = (RelativeLayout) findViewById(XDHelper.getIdentifier(this, "main", "id"));
        contentLayout = (RelativeLayout) findViewById(XDHelper.getIdentifier(this, "rl_main", "id"));
        twitterLogin = (ImageView) findViewById(XDHelper.getIdentifier(this, "iv_twitter_login", "id"));
        fblogin = (ImageView) findViewById(XDHelper.getIdentifier(this, "iv_fb_login", "id"));
        gglogin = (ImageView) findViewById(XDHelper.getIdentifier(this, "iv_gg_login", "id"));
        yklogin = (ImageView) findViewById(XDHelper.getIdentifier(this, "iv_guest_login", "id"));
        xdlogin = (ImageView) findViewById(XDHelper.getIdentifier(this, "iv_login", "id"));
        guestBtnLayoutView = findViewById(XDHelper.getIdentifier(this, "login_guest_btn_layout_id", "id"));
        accountBtnLayoutView = findViewById(XDHelper.getIdentifier(this, "login_account_btn_layout_id", "id"));
        close = (RelativeLayout) findViewById(XDHelper.getIdentifier(this, "btn_close", "id"));
        logo = (ImageView) findViewById(XDHelper.getIdentifier(this, "iv_logo", "id"));
        forgetPwd = (TextView) findViewById(XDHelper.getIdentifier(this, "tv_forget_password", "id"));
        // The close button stays visible only when "txwysdk_main_close" is "true"; otherwise it is
        // hidden whenever the layout contains it.
        boolean isOpenClose = XDHelper.getThirdParty(this, "txwysdk_main_close").equals("true");
        if (!isOpenClose && close != null) {
            close.setVisibility(View.GONE);
        }
        txwyStopServiceLayout = new TxwyStopServiceLayout(this);
        txwyStopServiceLayout.setVisibility(View.GONE);
        // Tapping anywhere on the overlay hides it again.
        txwyStopServiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txwyStopServiceLayout.setVisibility(View.GONE);
            }
        });
        // Added over the content already set, with MATCH_PARENT in both directions, so when
        // visible it covers the whole window.
        addContentView(txwyStopServiceLayout, new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
    }

    private void splashClick() {
        // Runs only when LogUtil.isOutLog is true; otherwise a logo tap does nothing.
        if (LogUtil.isOutLog) {
            String m_appid = SP.getString(XDWayLoginActivity.this, Constants.APPID, "");
            String m_fuid = SP.getString(XDWayLoginActivity.this, Constants.FUID, "");
            String m_fackbook_app_id = XDHelper.getThirdParty(this, "facebook_app_id");
            int ver = CometOptions.version;
            String talkingdata = "";
            String dev_id = DeviceHelper.getDeviceID(this);
            String tapjoy_id = "";
            String trackid = XDHelper.getThirdParty(this, "ga_trackingId");
            String ChartboostID = "";
            String AFDev = XDHelper.getThirdParty(this, "txwysdk_appflyer");
            String tyrantID = XDHelper.getThirdParty(this, "txwysdk_tyrant");
            String metapsID = "";
            String kakao_appKey = XDHelper.getThirdParty(this, "kakao_app_key");
            String cafe_id = XDHelper.getThirdParty(this, "cafe_id");
            String wegames_game_code = XDHelper.getThirdParty(this, "wegames_game_code");
            // Builds one query string from stored ids, config values, the device id and fixed
            // "Support" flags, with several fields left empty. Most values are URL-encoded; appid,
            // the Facebook app id, fuid and the last three config values are inserted as stored.
            String param = String.format(Locale.CHINESE, "appid=%s&facebookappid=%s&ver=%d&" +
                            "talkingdata=%s&fuid=%s&packagename=%s&gatrackerid=%s&sdkver=%s&" +
                            "device_id=%s&tapjoy=%s&imei=%s&mac=%s&InternalAD=Support&ChartboostID=%s&" +
                            "appsflyerid=%s&ShortCut=Support&tyrant=%s&metaps=%s&kakao_appKey=%s&cafe_id=%s&wegames_game_code=%s",
                    m_appid, m_fackbook_app_id, ver, talkingdata, m_fuid,
                    CometUtility.urlencode(this.getPackageName()),
                    CometUtility.urlencode(trackid),
                    CometUtility.urlencode(CometPassport.SDK_Ver),
                    CometUtility.urlencode(dev_id),
                    CometUtility.urlencode(tapjoy_id),
                    CometUtility.urlencode(CometUtility.getIMEI(XDWayLoginActivity.this)),
                    CometUtility.urlencode(CometUtility.getLocalMacAddress(XDWayLoginActivity.this)),
                    CometUtility.urlencode(ChartboostID),
                    CometUtility.urlencode(AFDev),
                    CometUtility.urlencode(tyrantID),
                    CometUtility.urlencode(metapsID),
                    kakao_appKey, cafe_id, wegames_game_code);
            // CometUtility.setPost rewrites the query before it is placed after the host's
            // /internal/appcheck path and opened in the web view.
            param = CometUtility.setPost(this, param);
            String url = String.format(Locale.CHINESE, "http://%s/internal/appcheck?%s", CometOptions.getHost(this), param);
            LogUtil.d_permission(TAG, "url" + url);
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            CometUtility.webView(XDWayLoginActivity.this, bundle);
        }
    }

    private void initLoginEventListener() {
        // The overlay this callback shows is built in initView, which onCreate runs first; the
        // null check covers a call with no overlay.
        CometPassport.model().setILoginEventListener(new ILoginEventListener() {
            @Override
            public void stopService(String message) {
                if (txwyStopServiceLayout != null) {
                    txwyStopServiceLayout.setMessage(message);
                    txwyStopServiceLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initClickListener() {
        // Each view that exists in the chosen layout is routed to onClick; views the layout lacks
        // are left out.
        if (twitterLogin != null) {
            twitterLogin.setOnClickListener(this);
        }
        if (fblogin != null) {
            fblogin.setOnClickListener(this);
        }
        if (gglogin != null) {
            gglogin.setOnClickListener(this);
        }
        if (guestBtnLayoutView != null) {
            guestBtnLayoutView.setOnClickListener(this);
        }
        if (accountBtnLayoutView != null) {
            accountBtnLayoutView.setOnClickListener(this);
        }
        if (yklogin != null) {
            yklogin.setOnClickListener(this);
        }
        if (xdlogin != null) {
            xdlogin.setOnClickListener(this);
        }
        if (close != null) {
            close.setOnClickListener(this);
        }
        if (logo != null) {
            logo.setOnClickListener(this);
        }
        if (forgetPwd != null) {
            forgetPwd.setOnClickListener(this);
        }
    }

    public void goToWebShow() {
        String device_id = DeviceHelper.getDeviceID(this);
        String appid = SP.getString(this, Constants.APPID, "");
        String ad_id = SP.getString(this, Constants.ADVERTISING_ID, "");
        // Builds the password-help URL from the stored appid, inserted as stored, plus the
        // URL-encoded device id, advertising id and language, then opens it in the web view.
        String url = String.format(Locale.CHINESE, "http://%s?appid=%s&deviceid=%s&adid=%s&l=%s", CometOptions.getForgetPasswordHost(this), appid,
                CometUtility.urlencode(device_id), CometUtility.urlencode(ad_id), CometUtility.urlencode(SP.getString(this, Constants.LANGUAGE, "")));
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        CometUtility.webView(this, bundle);
    }

    @Override
    public void onBackPressed() {
        LogUtil.d(TAG, "onBackPressed0");
        // Back presses are handled in priority order. A visible overlay is only hidden. Otherwise,
        // when BackHandlerHelper.handleBackPress returns true, the sign-in delegate is notified.
        // Otherwise a "txwy_login_backpressed_no_dialog" value of "true" allows the default back
        // action, and in any other case a quit confirmation is shown.
        if(txwyStopServiceLayout != null && txwyStopServiceLayout.getVisibility() == View.VISIBLE){
            txwyStopServiceLayout.setVisibility(View.GONE);
        }else {
            if (BackHandlerHelper.handleBackPress(XDWayLoginActivity.this)) {
                LogUtil.d(TAG, "onBackPressed1");
                if (CometOptions.m_signin_delegete != null) {
                    LogUtil.d(TAG, "sdk txwyDidPassport start");
                    CometOptions.m_signin_delegete.txwyDidPassport();
                    LogUtil.d(TAG, "sdk txwyDidPassport end");
                }
            } else if (XDHelper.getThirdParty(this, "txwy_login_backpressed_no_dialog").equals("true")) {
                super.onBackPressed();
            } else {
                Dialog alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).
                        setMessage(getString(XDHelper.getIdentifier(this, "MSG_QUIT_ALERT_INFO", "string"))).
                        setPositiveButton(getString(XDHelper.getIdentifier(this, "ERROR_CONFIRM", "string")), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming starts the home screen through ACTION_MAIN with
                                // CATEGORY_HOME; this activity is not finished. The cancel button
                                // does nothing beyond closing the dialog.
                                Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                                homeIntent.addCategory(Intent.CATEGORY_HOME);
                                homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(homeIntent);
                            }
                        }).setNegativeButton(getString(XDHelper.getIdentifier(this, "MESSAGE_UPDATE_CANCEL", "string")), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        }).create();
                alertDialog.show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause; the queue receiver also unregisters itself before
        // calling onResume, so it is never registered twice.
        registerReceiver(mQueueBroadcastReceiver, intentFilter);
        String inType = SP.getString(XDWayLoginActivity.this, Constants.INTYPE, "");
        LogUtil.d(TAG, "------登录类型---：" + inType);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        String autologin = "";
        if (bundle != null) {
            if (bundle.getString("autologin", "").length() > 0) {
                autologin = bundle.getString("autologin", "");
            }
        }
        // Auto sign-in needs both a stored INTYPE and the autologin extra set to "true". For
        // example, INTYPE "google" with autologin "true" takes the first case; an INTYPE matching
        // no case does nothing and stays stored.
        if (!TextUtils.isEmpty(inType) && autologin.equals("true")) {
            switch (inType) {
                case "guest":
                case "google":
                case "facebook":
                case "twitter":
                case "txwy":
                case "phonenumber":
                    // INTYPE is removed before signing in, so a later onResume, which still sees
                    // autologin "true", finds no type and skips auto sign-in.
                    SP.remove(XDWayLoginActivity.this, Constants.INTYPE);
                    int uid = SP.getInt(XDWayLoginActivity.this, Constants.UID, 0);
                    // A missing UID, stored as 0, falls back to TOKEN_UID before the stored token
                    // is sent to autoSignin.
                    if (uid == 0) {
                        uid = SP.getInt(XDWayLoginActivity.this, Constants.TOKEN_UID, 0);
                    }
                    String token = SP.getString(XDWayLoginActivity.this, Constants.TOKEN, "");
                    CometPassport.model().autoSignin(this, inType, uid, token);
                    break;
                case "xindong":
                    SP.remove(XDWayLoginActivity.this, Constants.INTYPE);
                    String openid = SP.getString(XDWayLoginActivity.this, Constants.XD_OPENID, "");
                    String username = SP.getString(XDWayLoginActivity.this, Constants.LOGIN_UNAME, "");
                    CometPassport.model().xinDong(this, openid, username);
                    break;
                case "wegames":
                    SP.remove(XDWayLoginActivity.this, Constants.INTYPE);
                    String username1 = SP.getString(XDWayLoginActivity.this, Constants.LOGIN_UNAME, "");
                    String password = SP.getString(XDWayLoginActivity.this, Constants.LOGIN_PASSWORD_TEXT, "");
                    // plain-text passwords are hashed before signing in
                    if (!TextUtils.isEmpty(password)) {
                        // A password shorter than 32 characters is replaced by md5 of its
                        // URL-encoded form, so "abc" (3 chars) becomes md5(urlencode("abc")). A
                        // stored value of 32 or more characters is sent unchanged.
                        if (password.length() < 32) {
                            password = CometUtility.md5(CometUtility.urlencode(password));
                        }
                    }
                    // With an empty username or password no sign-in starts, even though INTYPE has
                    // already been removed.
                    if (!TextUtils.isEmpty(username1) && !TextUtils.isEmpty(password)) {
                        CometPassport.model().signIn(this, username1, password, "", "", 0, "");
                    }
                    break;
            }
            // Reached for every stored type once both conditions hold, including types no case
            // matches.
            registerLocaleChangeReceiver();
        }
    }

    private void registerLocaleChangeReceiver() {
        // The null check allows only one registration per activity instance; onDestroy releases
        // it.
        if (mLocaleChangeReceiver != null) {
            return;
        }
        mLocaleChangeReceiver = new LocaleChangeReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        registerReceiver(mLocaleChangeReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Balances the registerReceiver call in onResume.
        unregisterReceiver(mQueueBroadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The locale receiver exists only if an auto sign-in pass ran, so it is unregistered only
        // when it was created.
        if (mLocaleChangeReceiver != null) {
            unregisterReceiver(mLocaleChangeReceiver);
        }
    }
}

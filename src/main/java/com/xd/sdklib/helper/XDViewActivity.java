/*
 * Hosts the XDView screens in one activity. The static launchers start it with an "action" extra,
 * and onCreate picks the screen, or finishes at once when the login state does not fit the action.
 * showTwoAuth and showBind first look for a live instance registered with ActivityManager and
 * switch its screen in place. The TapTap bind path runs a TapTap login and hands the token to
 * XDLoginService.bindTapTap, sending the outcome to the platform listener. When the activity is
 * destroyed outside a tap bind, it closes registered instances and, unless autoLoginByTap is set,
 * reports request 10 with result 0 to XDPlatform.onActivityResultData.
 */
package com.xd.sdklib.helper;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import com.taptap.sdk.LoginResponse;
import com.xd.sdk.ActivityManager;
import com.xd.sdk.ui.BaseActivity;
import com.xd.sdklib.helper.api.TapTapAPIHelper;
import com.xd.sdklib.helper.utils.DensityUtil;
import com.xd.xdsdk.Constants;
import com.xd.xdsdk.OnResultListener;
import com.xd.xdsdk.XDPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class XDViewActivity extends BaseActivity {

    public final static String TAG = XDViewActivity.class.getSimpleName();

    /**
     * Values for the "action" extra. The default of -1 matches no case, so no screen is shown.
     */
    public static final int SHOW_LOGIN = 0;
    public static final int OPEN_USERCENTER = 1;
    public static final int SHOW_TWOAUTH = 2;
    public static final int SHOW_BIND = 3;
    public static final int SHOW_TAP_BIND = 4;
    public static final int INVOKE_TAP_LOGIN = 5;
    public static final int SHOW_REGISTER = 6;

    private XDView xdView;
    private Context mContext;
    /**
     * Kept from the intent so onDestroy can tell a tap-bind session apart.
     */
    private int action = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets the static helpers find this instance with fetchActivity and lets
        // finishActivity close it.
        ActivityManager.getInstance().addActivity(this);
        mContext = this;
        // Window height and width come from XDView.getXDWindowSize, converted from dp to pixels
        // with DensityUtil.
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.height = DensityUtil.dp2px(mContext, XDView.getXDWindowSize().heightPixels);
        p.width = DensityUtil.dp2px(mContext, XDView.getXDWindowSize().widthPixels);
        xdView = new XDView(this, XDPlatform.getLandscape());
        this.xdView.setContainerActivity(this);
        action = getIntent().getIntExtra("action", -1);
        switch (action) {
            case SHOW_LOGIN:
                // An upgrade forces the login screen even when someone is already logged in.
                // Otherwise login is shown only when logged out, and this empty screen closes.
                boolean isUpgrade = getIntent().getBooleanExtra("isUpgrade", false);
                if (isUpgrade) {
                    this.xdView.showLogin();
                } else {
                    if (!XDUser.hasLoggedin()) {
                        this.xdView.showLogin();
                    } else {
                        finish();
                    }
                }
                break;
            case OPEN_USERCENTER:
                if (XDUser.hasLoggedin()) {
                    this.xdView.showUserCenter();
                } else {
                    finish();
                }
                break;
            // Two-factor auth is shown only while nobody is logged in, using the credentials
            // passed as extras by showTwoAuth.
            case SHOW_TWOAUTH:
                if (!XDUser.hasLoggedin()) {
                    String uid = getIntent().getStringExtra("uid");

                    String phoneNumber = getIntent().getStringExtra("phoneNumber");
                    String username = getIntent().getStringExtra("username");
                    String password = getIntent().getStringExtra("password");
                    this.xdView.showTwoAuth(uid, phoneNumber, username, password);
                }
                break;
            case SHOW_BIND:
                // Binding is offered only to a logged-in guest, whose token equals the account id.
                // show_bind defaults to true when the extra is absent.
                if (XDUser.hasLoggedin() && XDUser.getUser() != null && XDUser.getUser().isGuester()) {
                    boolean show_bind = getIntent().getBooleanExtra("show_bind", true);
                    this.xdView.showBind(show_bind);
                }
                break;
            case SHOW_TAP_BIND:
                if(XDUser.hasLoggedin() && XDUser.getUser() != null){
                    // Wraps the code and description as {"code":…, "result":…} and passes the JSON
                    // text to the platform listener under XD_ACTION_BIND_TAP_RESULT.
                    handleBindTap(new OnResultListener() {
                        @Override
                        public void onResult(int code, String desc) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("code", code);
                                jsonObject.put("result", desc);
                                XDPlatform.getLis().onResult(Constants.XD_ACTION_BIND_TAP_RESULT, jsonObject.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                break;
            case INVOKE_TAP_LOGIN:
                this.xdView.showTapTapLogin(this);
                break;
            case SHOW_REGISTER:
                this.xdView.showRegister(false);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including a return from a third-party app's authorisation screen.
        XDPlatform.thirdAuthTimeout();
    }

    @Override
    protected void onDestroy() {
        // The view is dismissed before super.onDestroy runs.
        this.xdView.dismiss();
        mContext = null;
        super.onDestroy();
        // A tap bind is excluded because handleBindTap closes the activity and reports through its
        // own listener.
        if(action != SHOW_TAP_BIND){
            ActivityManager.getInstance().finishActivity(XDViewActivity.class);
            if (!XDPlatform.autoLoginByTap) {
                XDPlatform.onActivityResultData(10, 0, null);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to XDPlatform first, before the base class handles it.
        XDPlatform.onActivityResultData(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private XDView getXdView() {
        return this.xdView;
    }

    public static void showLogin(Context context) {
        Intent intent = new Intent(context, XDViewActivity.class);
        intent.putExtra("action", SHOW_LOGIN);
        context.startActivity(intent);
    }

    public static void showRegister(Context context) {
        Intent intent = new Intent(context, XDViewActivity.class);
        intent.putExtra("action", SHOW_REGISTER);
        context.startActivity(intent);
    }

    public static void openUserCenter(Context context) {
        Intent intent = new Intent(context, XDViewActivity.class);
        intent.putExtra("action", OPEN_USERCENTER);
        context.startActivity(intent);
    }

    public static void openTapBind(Context context) {
        Intent intent = new Intent(context, XDViewActivity.class);
        intent.putExtra("action", SHOW_TAP_BIND);
        context.startActivity(intent);
    }

    /**
     * A live instance switches its screen in place. Otherwise a new one starts, and onCreate reads
     * the credentials back from these extras.
     */
    public static void showTwoAuth(Context context, String uid, String phoneNumber, String username, String password) {
        XDViewActivity xdViewActivity = (XDViewActivity) ActivityManager.getInstance().fetchActivity(XDViewActivity.class);
        if (xdViewActivity != null) {
            xdViewActivity.getXdView().showTwoAuth(uid, phoneNumber, username, password);
        } else {
            Intent intent = new Intent(context, XDViewActivity.class);
            intent.putExtra("action", SHOW_TWOAUTH);
            intent.putExtra("uid", uid);
            intent.putExtra("phoneNumber", phoneNumber);
            intent.putExtra("username", username);
            intent.putExtra("password", password);
            context.startActivity(intent);
        }
    }

    public static void showBind(Context context, boolean show_bind) {
        XDViewActivity xdViewActivity = (XDViewActivity) ActivityManager.getInstance().fetchActivity(XDViewActivity.class);
        if (xdViewActivity != null) {
            xdViewActivity.getXdView().showBind(show_bind);
        } else {
            Intent intent = new Intent(context, XDViewActivity.class);
            intent.putExtra("action", SHOW_BIND);
            intent.putExtra("show_bind", show_bind);
            context.startActivity(intent);
        }
    }

    public static void invokeTapLogin(Context context){
        Intent intent = new Intent(context, XDViewActivity.class);
        intent.putExtra("action", INVOKE_TAP_LOGIN);
        context.startActivity(intent);
    }

    @TargetApi(11)
    public void hideNavigationBar() {
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // hide navigation, immersive, immersive sticky
            params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            getWindow().setAttributes(params);
        }
    }

    /**
     * Left empty so the Back key does nothing; screens close through their own flow.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Registers a bind callback, shows a progress bar, sets isIn3rdActivity, and starts TapTap
     * login with "public_profile" 500 ms later.
     */
    private void handleBindTap(OnResultListener listener){
        TapTapAPIHelper.BindCallback bindCallback = new TapTapAPIHelper.BindCallback() {
            @Override
            public void onResult(int code, Object response) {
                // A negative code is a failure, and the response's text is passed on. Otherwise
                // the response is a LoginResponse whose token fields go to bindTapTap. Both
                // branches close this activity.
                if(code < 0){
                    if(listener != null) {
                        listener.onResult(code, response.toString());
                    }
                    ActivityManager.getInstance().finishActivity(XDViewActivity.class);
                }else{
                    LoginResponse res = (LoginResponse) response;
                    XDLoginService xdLoginService = new XDLoginService();
                    xdLoginService.bindTapTap(listener,
                            XDPlatform.getAppid(),
                            res.token.mac_key,
                            res.token.kid,
                            res.token.token_type,
                            res.token.access_token,
                            res.token.mac_algorithm);
                    ActivityManager.getInstance().finishActivity(XDViewActivity.class);
                }
            }
        };
        TapTapAPIHelper.INSTANCE.getLoginManager().registerCallback(TapTapAPIHelper.INSTANCE.getCallbackManager(), TapTapAPIHelper.INSTANCE.getBindCallback(bindCallback));
        XDPlatform.showProgressBar(ActivityManager.getInstance().currentActivity(),
                "等待应用授权", false, false);
        // Handler() binds to the calling thread's looper, here the one that ran onCreate, so the
        // delayed login runs on that thread.
        Handler handler = new Handler();
        XDPlatform.isIn3rdActivity = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TapTapAPIHelper.INSTANCE.getLoginManager().logInWithReadPermissions(ActivityManager.getInstance().currentActivity(), "public_profile");
            }
        }, 500);
    }
}

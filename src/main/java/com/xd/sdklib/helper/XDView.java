/*
 * Builds the SDK's account screens and swaps them inside one popup view: login, two-step
 * verification, binding (upgrading) a guest account, registration and the user center. It also
 * starts QQ, WeChat, Apple, TapTap and web-based sign-in flows. Most screen methods follow one
 * pattern: replace the content through setView, look up widgets by resource name via Res, wire
 * listeners that call other show methods to move between screens, then call setUpCloseButton and
 * show. Shared state lives in static flags on XDPlatform (isBinding, isIn3rdActivity,
 * isNeedCallback) and in the current XDUser. The static tap history mHints is shared by every
 * instance.
 */
package com.xd.sdklib.helper;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.xd.sdk.ActivityManager;
import com.xd.sdk.LoginEntries.Entry;
import com.xd.sdk.LoginEntries.LoginEntriesUtils;
import com.xd.sdk.security.VerificationHelper;
import com.xd.sdk.ui.Res;
import com.xd.sdklib.helper.api.QQAPIHelper;
import com.xd.sdklib.helper.api.TapTapAPIHelper;
import com.xd.sdklib.helper.api.WXAPIHelper;
import com.xd.sdklib.helper.utils.DensityUtil;
import com.xd.xdsdk.Constants;
import com.xd.xdsdk.OnResultListener;
import com.xd.xdsdk.XDCore;
import com.xd.xdsdk.XDPlatform;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Relies on XDViewCore for setView, findViewById, show, dismiss, close, alert, openWebView and the
 * back and close button helpers. Screens are switched by calling another show method on this same
 * instance rather than by creating new views of this class.
 */
public class XDView extends XDViewCore {
    public final static String TAG = XDView.class.getSimpleName();

    /**
     * Holds the uptime, in milliseconds, of the last five taps on a hint view, oldest first. It is
     * static, so taps counted on one XDView instance carry over to the next. It starts as all
     * zeros.
     */
    private static long[] mHints = new long[5];

    public XDView(Context context) {
        super(context);
    }

    public XDView(Context context, Boolean landscape) {
        super(context, landscape);
    }

    /**
     * Shows the second-factor screen after a login needs a phone code. The username and password
     * are kept only so the back button can return to a login form pre-filled with them. TapTap
     * games get a different layout, but both layouts must contain the same widget ids, since the
     * lookups below do not branch.
     */
    public void showTwoAuth(String uid, String phoneNumber, final String username, final String password) {
        if (SpecialGameUtil.isTapTapGame()) {
            setView(Res.layout("dialog_auth_confirm"));
        } else {
            setView(Res.layout("xdsdk__twoauth"));
        }

        final TextView phone = (TextView) findViewById(Res.id("phone_number"));
        final EditText code = (EditText) findViewById(Res.id("code"));
        final TextView action = (TextView) findViewById(Res.id("action"));
        final Button submit = (Button) findViewById(Res.id("submit"));

        // The helper receives the action text view and the uid and is not stored in a field, so
        // whatever it does comes from its own wiring to that view.
        new VerificationHelper(action, uid);

        phone.setText(phoneNumber);

        // Any editor action, such as the IME done key or Enter, submits the code. Returning true
        // consumes the event, so the keyboard does not also handle it.
        code.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                submitTwoAuth(code);
                return true;
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitTwoAuth(code);
            }
        });

        // Going back rebuilds the login screen with the POP animation and refills the credentials
        // that led here, so the user does not retype them.
        findViewById(Res.id("back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLogin(AnimationEnum.POP, username, password);
            }
        });

        // The close button's tag is set before setUpCloseButton runs, so the tag is already
        // present when that helper attaches its behaviour.
        findViewById(Res.id("close")).setTag("Login");
        setUpCloseButton();

        // A failure while showing is only logged. The screen then stays unshown, and no error
        // reaches the caller.
        try {
            show();
        } catch (Exception e) {
            Log.e(TAG, "Popup two auth error");
        }
    }

    /**
     * The default entry to the login screen uses the PUSH animation and starts with empty fields.
     */
    @Override
    public void showLogin() {
        showLogin(AnimationEnum.PUSH);
    }

    @Override
    public void showLogin(AnimationEnum anim) {
        showLogin(anim, null, null);
    }

    /**
     * Builds the account-and-password login screen and decides which third-party entries, legal
     * row and guest row appear. Every button here except the privacy link goes through one
     * listener that first requires the legal checkbox to be ticked.
     */
    public void showLogin(AnimationEnum anim, String usernameValue, String passwordValue) {
        setView(Res.layout("login"), anim);
        Button forgetPassword = (Button) findViewById(Res.id("forget_password"));
        final Button switcher = (Button) findViewById(Res.id("switchToRegister"));
        final ImageButton backButton = (ImageButton) findViewById(Res.id("back"));
        backButton.setVisibility(View.VISIBLE);
        Button login = (Button) findViewById(Res.id("loginButton"));
        ImageView logo = (ImageView) findViewById(Res.id("xd_logo"));
        final ImageButton qq = (ImageButton) findViewById(Res.id("qqLogin"));
        final ImageButton vc = (ImageButton) findViewById(Res.id("verycdLogin"));
        final ImageButton vc2 = (ImageButton) findViewById(Res.id("verycd"));
        final ImageButton apple = (ImageButton) findViewById(Res.id("appleLogin"));
        final ImageButton wx = (ImageButton) findViewById(Res.id("weixinLogin"));
        final ImageButton guest = (ImageButton) findViewById(Res.id("youke"));
        final EditText username = (EditText) findViewById(Res.id("username"));
        final EditText password = (EditText) findViewById(Res.id("password"));
        final CheckBox legal = (CheckBox) findViewById(Res.id("legal_check"));
        username.setText(usernameValue);
        password.setText(passwordValue);
        LinearLayout legalLinearLayout = (LinearLayout) findViewById(Res.id("legal_ll"));
        LinearLayout guestLoginLinearLayout = (LinearLayout) findViewById(Res.id("guest_loging_ll"));
        LinearLayout otherLoginTypeLinearLayout = (LinearLayout) findViewById(Res.id("other_login_type_ll"));
        View hintButton = findViewById(Res.id("hint_button"));

        // Both vc buttons are switched together, in either direction, so the layout's default
        // visibility for them never shows through.
        if (!XDPlatform.getInstance().isHideVC()) {
            vc.setVisibility(View.VISIBLE);
            vc2.setVisibility(View.VISIBLE);
        } else {
            vc.setVisibility(View.GONE);
            vc2.setVisibility(View.GONE);
        }
        // WeChat is hidden either by configuration or when no WeChat app id is set. The same test
        // decides the layout branch further down.
        if (XDPlatform.getInstance().isHideWX() || XDCore.getWXAppId().equals("")) {
            wx.setVisibility(View.GONE);
        }
        if (XDPlatform.getInstance().isHideQQ()) {
            qq.setVisibility(View.GONE);
        }

        // The Apple button needs both the flag off and a non-empty client id. A null id is checked
        // before its length is read.
        if (XDPlatform.getInstance().isHideApple() || XDCore.getAppleClientId() == null || XDCore.getAppleClientId().length() == 0) {
            apple.setVisibility(View.GONE);
        }
        // Two layouts come from one test. If WeChat is usable, or QQ or Apple is not flagged
        // hidden, the third-party row stays and the legal and guest rows go. Otherwise the
        // third-party row and guest button go. Apple counts here by its hide flag alone, so with
        // WeChat and QQ hidden and Apple unflagged but without a client id, the first branch runs
        // with an empty Apple slot.
        if ((!XDPlatform.getInstance().isHideWX() && !XDCore.getWXAppId().equals("")) || !XDPlatform.getInstance().isHideQQ() || !XDPlatform.getInstance().isHideApple()) {
            legalLinearLayout.setVisibility(View.GONE);
            guestLoginLinearLayout.setVisibility(View.GONE);
        } else {
            // With guest login also disabled, hiding the back button makes the account form the
            // only way forward. INVISIBLE keeps its space in the layout.
            if (XDPlatform.getInstance().isHideGuester()) {
                backButton.setVisibility(View.INVISIBLE);
            }
            otherLoginTypeLinearLayout.setVisibility(View.GONE);
            guest.setVisibility(View.GONE);
            // In landscape the login table gets 28-pixel side margins, set in raw pixels rather
            // than dp. In portrait the logo is shown instead.
            if (XDPlatform.getLandscape()) {
                LinearLayout loginTableLinearLayout = (LinearLayout)findViewById(Res.id("login_table_ll"));
                LinearLayout.LayoutParams loginTableLinearLayoutLayoutParams = (LinearLayout.LayoutParams) loginTableLinearLayout.getLayoutParams();
                loginTableLinearLayoutLayoutParams.setMargins(28, 0, 28, 0);
            } else {
                logo.setVisibility(View.VISIBLE);
            }
        }

        // Shared by all buttons on this screen. Nothing proceeds, not even back, register or
        // forgot password, until the legal checkbox is ticked. Otherwise an alert with only a
        // return button is shown, and the click is dropped.
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                if (!legal.isChecked()) {
                    alert(v.getContext(),
                            "进入游戏前，请先阅读并同意《星游用户隐私权声明》。",
                            "操作提示", null, null, "返回", null);
                } else {
                    int id = v.getId();

                    if (id == Res.id("switchToRegister")) {
                        showRegister(false);
                    } else if (id == Res.id("forget_password")) {
                        openWebView("https://www.vendor.example/security/forget_pass/");
                    } else if (id == Res.id("loginButton")) {
                        submitLogin(username, password);
                    } else if (id == Res.id("qqLogin")) {
                        // In emulator-pay mode, QQ and WeChat go through the platform's own login
                        // view and QR code flows instead of the client SDK or the web page.
                        if (XDCore.isEmulatorPay()) {
                            XDPlatform.getInstance().openLoginViewAndQQ();
                        } else {
                            showQQLogin(false);
                        }
                    } else if (id == Res.id("appleLogin")) {
                        showAppleLogin();
                    } else if (id == Res.id("verycdLogin") || id == Res.id("verycd")) {
                        showVCLogin(false);
                    } else if (id == Res.id("weixinLogin")) {
                        if (XDCore.isEmulatorPay()) {
                            XDPlatform.getInstance().openWechatQRCode();
                        } else {
                            showWXLogin(context_);
                        }
                    } else if (id == Res.id("back")) {
                        dismiss();
                        XDPlatform.getInstance().openLogin(XDPlatform.getLis());
                        finishContainerActivity();
                    } else if (id == Res.id("youke")) {
                        checkGuester();
                    } else if (id == Res.id("hint_button")) {
                        onClickHintView();
                    }
                }
            }
        };

        TextView.OnEditorActionListener action = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter submits on its key down alone and returns false, letting the
                // event continue. IME actions submit and consume.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        submitLogin(username, password);
                    }
                    return false;
                }
                submitLogin(username, password);
                return true;
            }
        };
        // The privacy link is wired directly, not through the gated listener, so it can be read
        // before the checkbox is ticked.
        findViewById(Res.id("legal_info")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWebView("https://www.vendor.example/privacy");
            }
        });
        // The same editor listener is on both fields, so Enter or done in either one submits the
        // form.
        username.setOnEditorActionListener(action);
        password.setOnEditorActionListener(action);
        switcher.setOnClickListener(listener);
        login.setOnClickListener(listener);
        qq.setOnClickListener(listener);
        apple.setOnClickListener(listener);
        vc.setOnClickListener(listener);
        vc2.setOnClickListener(listener);
        wx.setOnClickListener(listener);
        backButton.setOnClickListener(listener);
        forgetPassword.setOnClickListener(listener);
        guest.setOnClickListener(listener);
        hintButton.setOnClickListener(listener);
        // Close is set up after all listeners and just before show, matching the order used by the
        // other screens.
        setUpCloseButton();
        show();
    }

    /**
     * Picks the bind screen variant: the entry-grid version when TapTap is in use, otherwise the
     * account form. Both use the PUSH animation.
     */
    @Override
    public void showBind(boolean showBack) {
        if (XDPlatform.getInstance().isUseTapTap()) {
            showBindWithTapTap(AnimationEnum.PUSH, showBack);
        } else {
            showBind(AnimationEnum.PUSH, showBack);
        }
    }


    /**
     * Reuses the login layout as an upgrade form for the current account. isBinding is raised on
     * entry and lowered only when back returns to the user center. There is no legal checkbox gate
     * here, and the submit button is relabelled as an account upgrade.
     */
    @Override
    public void showBind(AnimationEnum anim, boolean showBack) {
        XDPlatform.isBinding = true;
        setView(Res.layout("login"), anim);
        Button forgetPassword = (Button) findViewById(Res.id("forget_password"));
        Button switcher = (Button) findViewById(Res.id("switchToRegister"));
        final ImageButton backButton = (ImageButton) findViewById(Res.id("back"));
        // showBack false uses INVISIBLE rather than GONE, so the header keeps the same spacing
        // either way.
        if (showBack) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.INVISIBLE);
        }
        Button login = (Button) findViewById(Res.id("loginButton"));
        login.setText("账号升级");
        final ImageButton qq = (ImageButton) findViewById(Res.id("qqLogin"));
        final ImageButton vc = (ImageButton) findViewById(Res.id("verycdLogin"));
        final ImageButton wx = (ImageButton) findViewById(Res.id("weixinLogin"));
        final ImageButton apple = (ImageButton) findViewById(Res.id("appleLogin"));
        final EditText username = (EditText) findViewById(Res.id("username"));
        final EditText password = (EditText) findViewById(Res.id("password"));
        LinearLayout legalLinearLayout = (LinearLayout) findViewById(Res.id("legal_ll"));
        LinearLayout guestLoginLinearLayout = (LinearLayout) findViewById(Res.id("guest_loging_ll"));
        LinearLayout otherLoginTypeLinearLayout = (LinearLayout) findViewById(Res.id("other_login_type_ll"));
        // Unlike the login screen, vc is only ever hidden here, never forced visible, so the
        // layout's default applies when it is not hidden. The second vc button is not wired on
        // this screen.
        if (XDPlatform.getInstance().isHideVC()) {
            vc.setVisibility(View.GONE);
        }
        if (XDPlatform.getInstance().isHideWX() || XDCore.getWXAppId().equals("")) {
            wx.setVisibility(View.GONE);
        }
        if (XDPlatform.getInstance().isHideQQ()) {
            qq.setVisibility(View.GONE);
        }
        if (XDPlatform.getInstance().isHideApple() || XDCore.getAppleClientId() == null || XDCore.getAppleClientId().length() == 0) {
            apple.setVisibility(View.GONE);
        }
        // The third-party row is always shown for binding, while the legal and guest rows are
        // always removed, whatever the configuration.
        otherLoginTypeLinearLayout.setVisibility(View.VISIBLE);
        legalLinearLayout.setVisibility(View.GONE);
        guestLoginLinearLayout.setVisibility(View.GONE);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();

                if (id == Res.id("switchToRegister")) {
                    // Register is told it comes from the bind view, which setUpBackButton receives
                    // there. QQ and vc receive the same flag.
                    showRegister(true);
                } else if (id == Res.id("forget_password")) {
                    openWebView("https://www.vendor.example/security/forget_pass/");
                } else if (id == Res.id("loginButton")) {
                    submitLogin(username, password);
                } else if (id == Res.id("qqLogin")) {
                    showQQLogin(true);
                } else if (id == Res.id("appleLogin")) {
                    showAppleLogin();
                } else if (id == Res.id("verycdLogin")) {
                    showVCLogin(true);
                } else if (id == Res.id("weixinLogin")) {
                    showWXLogin(v.getContext());
                } else if (id == Res.id("back")) {
                    // Back clears the binding flag before returning, so later logins are not
                    // treated as binds.
                    XDPlatform.isBinding = false;
                    showUserCenter();
                }
            }
        };
        TextView.OnEditorActionListener action = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter and IME actions both submit. Enter returns false so the key event
                // continues, and other actions are consumed.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    submitLogin(username, password);
                    return false;
                }
                submitLogin(username, password);
                return true;
            }
        };
        username.setOnEditorActionListener(action);
        password.setOnEditorActionListener(action);
        // All clicks on this screen go through one XDClickProxy wrapped around the listener,
        // rather than the bare listener used on the login screen.
        XDClickProxy clickProxy = new XDClickProxy(listener);
        switcher.setOnClickListener(clickProxy);
        login.setOnClickListener(clickProxy);
        qq.setOnClickListener(clickProxy);
        apple.setOnClickListener(clickProxy);
        vc.setOnClickListener(clickProxy);
        wx.setOnClickListener(clickProxy);
        backButton.setOnClickListener(clickProxy);
        forgetPassword.setOnClickListener(clickProxy);
        setUpCloseButton();
        show();
    }

    /**
     * Builds a grid of up to four login entries, plus a single centred slot, for binding when
     * TapTap is in use. Entry order and visibility come from LoginEntriesUtils, using the platform
     * flags and the configured sequence. The guest entry is excluded, since a guest is binding
     * away from guest status.
     */
    public void showBindWithTapTap(AnimationEnum anim, boolean showBack) {
        XDPlatform.isBinding = true;
        setView(Res.layout("xdsdk_bind_without_xd"), anim);
        int normalButtonIDs[] = {
                Res.id("bind_entry_first"), //left top
                Res.id("bind_entry_second"), //right top
                Res.id("bind_entry_third"), //left bottom
                Res.id("bind_entry_forth") //right bottom
        };
        int centerButtonID = Res.id("bind_entry_center"); //single if only one chosen
        LoginEntriesUtils.Config config = new LoginEntriesUtils.Config();
        config.hideTapTap = !XDPlatform.getInstance().isUseTapTap();
        config.hideWX = XDPlatform.getInstance().isHideWX();
        config.hideQQ = XDPlatform.getInstance().isHideQQ();
        config.hideApple = XDPlatform.getInstance().isHideApple();
        config.hideGuester = XDPlatform.getInstance().isHideGuester();
        config.loginEntriesSequence = XDPlatform.getInstance().getLoginEntries();
        config.withoutEntries = new String[]{"GUEST_LOGIN"};
        // An Apple entry without a client id could not start sign-in, so a null or empty id hides
        // it whatever the flag says.
        if (XDCore.getAppleClientId() == null || XDCore.getAppleClientId().length() == 0) {
            config.hideApple = true;
        }
        // Moment games override every flag above: only TapTap may appear, and WeChat, QQ and Apple
        // are forced off.
        if (SpecialGameUtil.isMomentGame()) {
            config.hideTapTap = false;
            config.hideWX = true;
            config.hideQQ = true;
            config.hideApple = true;
        }
        Entry[] entries = LoginEntriesUtils.resolveLoginEntriesSequence(config);
        final ImageButton backButton = (ImageButton) findViewById(Res.id("back"));
        if (showBack) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.INVISIBLE);
        }
        // Dispatches by the Entry stored in each button's tag rather than by view id, since the
        // same four slots hold whichever entries were resolved. Back is handled by id first. A
        // view whose tag is not an Entry only reaches that id check.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == Res.id("back")) {
                    XDPlatform.isBinding = false;
                    showUserCenter();
                }

                if ((v.getTag() != null && v.getTag() instanceof Entry)) {
                    Entry entry = (Entry) v.getTag();
                    switch (entry) {
                        case XINDONG:
                            // The XINDONG entry opens the account-and-password bind form on top,
                            // with its own back button shown.
                            showBind(AnimationEnum.PUSH, true);
                            break;
                        case TAPTAP:
                            showTapTapLogin((Activity) v.getContext());
                            break;
                        case APPLE:
                            showAppleLogin();
                            break;
                        case WECHAT:
                            showWXLogin(v.getContext());
                            break;
                        case QQ:
                            showQQLogin(true);
                            break;
                    }
                }
            }
        };

        XDClickProxy clickProxy = new XDClickProxy(listener);

        if (entries != null) {
            // Only the first four entries get a slot, and any extra ones are dropped. With entries
            // [TAPTAP, WECHAT, QQ], slots one and two get the centre TapTap and WeChat icons, slot
            // three gets the bottom QQ icon, and slot four keeps its layout default.
            for (int i = 0; i < Math.min(entries.length, normalButtonIDs.length); i++) {
                ImageButton ib = (ImageButton) findViewById(normalButtonIDs[i]);
                // With exactly one entry, the centre slot is used instead of the first grid slot.
                // Only i = 0 runs then, so the icon is the centre variant.
                if (entries.length == 1)
                    ib = (ImageButton) findViewById(centerButtonID);
                switch (entries[i]) {
                    case WECHAT:
                        // Indexes 0 and 1 are the top row and use the centre icons. Indexes 2 and
                        // 3 use the bottom icons. Apple's bottom icon is named differently from
                        // the rest.
                        ib.setImageResource(Res.drawable(((i < 2) ? "xdsdk_login_center_wechat" : "xdsdk_login_bottom_wechat")));
                        ib.setTag(Entry.WECHAT);
                        break;
                    case APPLE:
                        ib.setImageResource(Res.drawable(((i < 2) ? "xdsdk_login_center_apple" : "login_apple")));
                        ib.setTag(Entry.APPLE);
                        break;
                    case XINDONG:
                        ib.setImageResource(Res.drawable(((i < 2) ? "xdsdk_login_center_xindong" : "xdsdk_login_bottom_xindong")));
                        ib.setTag(Entry.XINDONG);
                        break;
                    case TAPTAP:
                        ib.setImageResource(Res.drawable(((i < 2) ? "xdsdk_login_center_taptap" : "xdsdk_login_bottom_taptap")));
                        ib.setTag(Entry.TAPTAP);
                        break;
                    case QQ:
                        ib.setImageResource(Res.drawable(((i < 2) ? "xdsdk_login_center_qq" : "xdsdk_login_bottom_qq")));
                        ib.setTag(Entry.QQ);
                        break;
                    case GUEST:
                        ib.setImageResource(Res.drawable(((i < 2) ? "xdsdk_login_center_guest" : "xdsdk_login_bottom_guest")));
                        ib.setTag(Entry.GUEST);
                        break;
                }
                // Each filled slot is made visible and given the proxy listener. Unfilled slots
                // keep the layout's visibility and have no listener.
                ib.setVisibility(View.VISIBLE);
                ib.setOnClickListener(clickProxy);
            }
        }

        // Back is wired even when entries is null, so the screen can always be left when showBack
        // is true.
        backButton.setOnClickListener(clickProxy);
        setUpCloseButton();
        show();
    }

    @Override
    public void showRegister(final Boolean isFromBindView) {
        setView(Res.layout("xdsdk__page_register"), AnimationEnum.PUSH);

        final EditText username = (EditText) findViewById(Res.id("username"));
        final EditText password = (EditText) findViewById(Res.id("password"));
        final EditText countryCode = (EditText) findViewById(Res.id("country_code"));
        final EditText phoneNumber = (EditText) findViewById(Res.id("phone_number"));
        final EditText code = (EditText) findViewById(Res.id("code"));
        final TextView plus = (TextView) findViewById(Res.id("plus"));

        final TextView action = (TextView) findViewById(Res.id("action"));

        // Only afterTextChanged matters. The plus sign in front of the country code is shown while
        // the code has at least one character, and cleared when the field is empty.
        countryCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                plus.setText((s.length() > 0) ? "+" : null);
            }
        });

        // The helper is given the country code and phone fields, so it reads their current values
        // itself.
        final VerificationHelper helper = new VerificationHelper(action, countryCode, phoneNumber);
        // The Runnable passed with the 999 limit switches to the older username/password register
        // form and carries over whatever was typed in those two fields.
        helper.setMaxRetryCount(999, new Runnable() {
            @Override
            public void run() {
                showRegister_(isFromBindView, username.getText().toString(), password.getText().toString());
            }
        });

        findViewById(Res.id("submit")).setOnClickListener(new View.OnClickListener() {
            // The checkbox is looked up when this listener object is created, which happens after
            // setView above, so it belongs to this layout.
            private CheckBox legal = (CheckBox) findViewById(Res.id("legal_check"));

            @Override
            public void onClick(View view) {
                if (!legal.isChecked()) {
                    // Submitting is blocked until the agreement box is ticked. The alert has only
                    // a return button, and the form is left as it was.
                    alert(view.getContext(), "请详细阅读并同意《用户协议及隐私政策》", "操作提示", null, null, "返回", null);
                    return;
                }
                submitRegister(username, password, countryCode, phoneNumber, code);
            }
        });

        findViewById(Res.id("legal_info1")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWebView("https://www.vendor.example/agreement/");
            }
        });
        findViewById(Res.id("legal_info2")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWebView("https://www.vendor.example/privacy#privacy");
            }
        });
        // The Register tag is set before setUpCloseButton reads the close button.
        findViewById(Res.id("close")).setTag("Register");
        setUpBackButton(isFromBindView);
        setUpCloseButton();
        show();
    }


    /**
     * Fallback registration form using username, password and confirmation, with no phone. It is
     * shown with a null animation and pre-filled from the phone form.
     */
    private void showRegister_(final Boolean isFromBindView, CharSequence un, CharSequence pw) {
        setView(Res.layout("register"), null);

        final EditText username = (EditText) findViewById(Res.id("reg_username"));
        final EditText password = (EditText) findViewById(Res.id("reg_password"));
        final EditText confirm = (EditText) findViewById(Res.id("reg_confirm"));

        username.setText(un);
        password.setText(pw);

        Button securityButton = (Button) findViewById(Res.id("securityState"));
        final Button register = (Button) findViewById(Res.id("registerButton"));
        final CheckBox checkBox = (CheckBox) findViewById(Res.id("register_checkbox"));

        // Only the security-state button uses this listener, and its single id check opens the
        // privacy page.
        View.OnClickListener viewActionClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int id = v.getId();

                if (id == Res.id("securityState")) {

                    openWebView("https://www.vendor.example/privacy");


                }

            }
        };

        securityButton.setOnClickListener(viewActionClickListener);

        TextView.OnEditorActionListener action = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter submits but returns false, letting the key event continue. Other editor
                // actions submit and are consumed.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    submitRegister(username, password, confirm);
                    return false;
                }
                submitRegister(username, password, confirm);
                return true;
            }
        };

        username.setOnEditorActionListener(action);
        password.setOnEditorActionListener(action);
        confirm.setOnEditorActionListener(action);

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRegister(username, password, confirm);
            }
        });
        // The register button follows the checkbox. It is enabled only while the box is ticked,
        // and its state before any change comes from the layout.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    register.setEnabled(true);

                } else {
                    register.setEnabled(false);

                }
            }
        });
        // The close tag, back button and close button are set up in the same order as on the phone
        // form.
        findViewById(Res.id("close")).setTag("Register");
        setUpBackButton(isFromBindView);
        setUpCloseButton();
        show();
    }


    /**
     * The default user center uses POP. Only a NullPointerException is caught, such as when user
     * data is missing; it is logged and nothing is shown.
     */
    @Override
    public void showUserCenter() {
        try {
            showUserCenter(AnimationEnum.POP);
        } catch (NullPointerException e) {
            Log.e("XDSDK", "Load user data failed.");
        }
    }

    /**
     * Sets the real-name button from the current user's auth state. The unverified label "未实名 |
     * 前往认证" is 10 characters long: 0–5 covers the first part and the bar in grey, 6–10 makes the
     * call to action black and bold, and all of it is 8 dip. The space at index 5 stays
     * uncoloured.
     */
    public void updateRealNameButton(Button button) {
        XDUser user = XDUser.getUser();
        AuthHelper.AuthState authState = AuthHelper.checkAuthentication(user);
        if (authState == AuthHelper.AuthState.UN_AUTH) {
            SpannableString spannableString = new SpannableString("未实名 | 前往认证");
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#999999"));
            spannableString.setSpan(colorSpan, 0, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan colorSpanAuth = new ForegroundColorSpan(Color.parseColor("#000000"));
            spannableString.setSpan(colorSpanAuth, 6, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 6, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(8, true), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            button.setClickable(true);
            button.setText(spannableString);
        } else {
            button.setText("已在本游戏实名");
            // Verified users see the same label either way. The button stays clickable unless the
            // state is AUTH_OTHER.
            button.setClickable(authState != AuthHelper.AuthState.AUTH_OTHER);
        }
    }

    /**
     * Returns a click listener that pops a small "copy" bubble next to targetView. Tapping the
     * bubble copies the view's current text to the clipboard, shows a toast and closes the bubble.
     * Callers pass 1 to place it below the view with an up arrow, or 0 to place it above with a
     * down arrow.
     */
    public View.OnClickListener getCopyListener(final TextView targetView, final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final PopupWindow popup = new PopupWindow(ActivityManager.getInstance().currentActivity());
                TextView tv_copy = new TextView(ActivityManager.getInstance().currentActivity());
                tv_copy.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                tv_copy.setTextColor(Color.parseColor("#C8C8C8"));
                tv_copy.setBackgroundResource(Res.drawable(getContext(), position > 0 ? "arrow_up_tip" : "arrow_down_tip"));
                tv_copy.setGravity(Gravity.CENTER);
                tv_copy.setText("复制");
                if (position == 0) {
                    // The 5dp padding sits on the side facing away from the arrow, which keeps the
                    // label centred in the body of the bubble.
                    tv_copy.setPadding(0, 0, 0, DensityUtil.dp2px(5));
                } else {
                    tv_copy.setPadding(0, DensityUtil.dp2px(5), 0, 0);
                }

                tv_copy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager cm = (ClipboardManager) ActivityManager.getInstance().currentActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        // The clip is built from the view's text at tap time, not at listener
                        // creation. The clipboard service is only used if it is non-null, but the
                        // toast shows either way.
                        ClipData clipData = ClipData.newPlainText("", targetView.getText());
                        if (cm != null) {
                            cm.setPrimaryClip(clipData);
                        }
                        Toast.makeText(getContext(), "复制成功", Toast.LENGTH_SHORT).show();
                        popup.dismiss();
                    }
                });
                tv_copy.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                popup.setContentView(tv_copy);
                popup.setWidth(DensityUtil.dp2px(50));
                popup.setHeight(DensityUtil.dp2px(32));
                // A transparent background drawable, together with outside touchable, lets a tap
                // outside the 50×32dp bubble close it.
                popup.setBackgroundDrawable(new ColorDrawable(0x00000000));
                int[] location = new int[2];
                targetView.getLocationInWindow(location);
                popup.setOutsideTouchable(true);
                if (position > 0) {
                    // Below the view, the bubble is centred horizontally. For a 200px-wide view at
                    // density 2, 50dp is 100px, so the x offset is (200 − 100) / 2 = 50.
                    popup.showAsDropDown(targetView, (targetView.getWidth() - DensityUtil.dp2px(50)) / 2, 0);
                } else {
                    // Above the view, the bubble is placed by window y: the view's top minus 30dp,
                    // slightly less than the 32dp bubble height.
                    popup.showAtLocation(targetView, Gravity.TOP, 0, location[1] - DensityUtil.dp2px(30));
                }
            }
        };
    }

    /**
     * Fills the user center's role card from XDUser. The xd id is preferred over the plain id when
     * non-empty. With no role id, placeholders and the default head are shown, and no copy bubble
     * is attached to the role id. A cached avatar is used directly; otherwise it is downloaded off
     * the UI thread.
     */
    public void updateRoleInfo(TextView roleIdTextView, final TextView userIdTextView, TextView roleNameTextView, final ImageView roleAvatarImageView) {
        final XDUser user = XDUser.getUser();
        String userId = user.getID();
        String xdId = user.getXdId();
        if (xdId != null && xdId.length() > 0) {
            userId = xdId;
        }
        userIdTextView.setText("用户 ID：" + userId);
        userIdTextView.setOnClickListener(getCopyListener(userIdTextView, 1));
        if (user.getRoleId() == null) {
            roleIdTextView.setText("角色 ID：暂无角色ID");
            roleNameTextView.setText("暂无昵称");
            roleAvatarImageView.setImageResource(Res.drawable("xd_default_head"));
        } else {
            roleIdTextView.setText("角色 ID：" + user.getRoleId());
            roleIdTextView.setOnClickListener(getCopyListener(roleIdTextView, 0));
            roleNameTextView.setText(user.getRoleName());
            if (user.getRoleAvatar() != null) {
                roleAvatarImageView.setImageBitmap(user.getRoleAvatar());
            } else {
                // The download runs on a plain thread, because network access is not allowed on
                // the main thread. Results go back through the current activity's runOnUiThread,
                // since views may only be touched there.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = null;
                        URL avatarUrl = null;
                        // The user is read again inside the thread, and the decoded bitmap is
                        // cached on it, so later visits skip the download.
                        final XDUser curUser = XDUser.getUser();
                        try {
                            avatarUrl = new URL(curUser.getRoleAvatarUrl());
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                        if (avatarUrl != null) {
                            HttpURLConnection conn = null;
                            try {
                                conn = (HttpURLConnection) avatarUrl.openConnection();
                                // A 5-second connect timeout bounds the wait. Only a 200 response
                                // is decoded. Any other code, a decode returning null or an
                                // IOException all end in the default head image.
                                conn.setConnectTimeout(5000);
                                conn.setRequestMethod("GET");
                                conn.setDoInput(true);
                                if (conn.getResponseCode() == 200) {
                                    // try-with-resources closes the stream, and finally
                                    // disconnects the connection, on both success and failure.
                                    try (InputStream inputStream = conn.getInputStream()) {
                                        bitmap = BitmapFactory.decodeStream(inputStream);
                                    }
                                }
                            } catch (IOException e) {
                                bitmap = null;
                                e.printStackTrace();
                            } finally {
                                if (conn != null) {
                                    conn.disconnect();
                                }
                            }
                        }
                        if (bitmap != null) {
                            curUser.setRoleAvatar(bitmap);
                            ActivityManager.getInstance().currentActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    roleAvatarImageView.setImageBitmap(curUser.getRoleAvatar());
                                }
                            });
                        } else {
                            ActivityManager.getInstance().currentActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    roleAvatarImageView.setImageResource(Res.drawable("xd_default_head"));
                                }
                            });
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Shows the real-name details (name, ID card number and phone) in a 130×49dp dark popup
     * anchored under the button, offset 22dp left and 4dp down. Tapping the text or outside it
     * closes the popup.
     */
    public void showUserInfo(Button button) {
        XDUser user = XDUser.getUser();
        final PopupWindow popupWindow = new PopupWindow();
        TextView textView = new TextView(getContext());
        int padding = dpToPx(8);
        int width = dpToPx(130);
        int height = dpToPx(49);
        textView.setText("姓名：" + user.getFullName() + "\n身份证号：" + user.getIdCardNumber() + "\n手机号：" + user.getPhone());
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextColor(Color.parseColor("#c8c8c8"));
        textView.setBackgroundResource(Res.drawable("pop_bg_dark"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        textView.setLineSpacing(dpToPx(1), 1f);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        textView.setLayoutParams(layoutParams);
        popupWindow.setWidth(width);
        popupWindow.setHeight(height);
        popupWindow.setContentView(textView);
        popupWindow.setOutsideTouchable(true);
        // The popup is created fresh on each call, so this check finds it not showing and the else
        // branch opens it.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            popupWindow.showAsDropDown(button, dpToPx(-22), dpToPx(4));
        }
    }

    /**
     * Converts dp to pixels with the display density and truncates. For example, 49dp at density
     * 2.75 gives 134.75, returned as 134.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    @Override
    public void showUserCenter(AnimationEnum anim) {
        if (SpecialGameUtil.isTapTapGame()) {
            setView(Res.layout("usercenter_taptap"), anim);

            Button logoutBtn = (Button) findViewById(Res.id("logout_btn"));

            View version_hint = findViewById(Res.id("version_hint"));

            logoutBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm-logout dialog with an empty cancel handler. Only the confirm button
                    // acts: it clears the user, shows a progress bar and waits for the platform
                    // logout to call done.
                    XDView.alert(context_, "确定要退出？", "", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            XDUser.logout();
                            XDPlatform.showProgressBar(ActivityManager.getInstance().currentActivity());
                            XDPlatform.getInstance().logout(new XDNotification.Logout() {
                                @Override
                                public void done() {
                                    XDPlatform.dismissProgressBar();
                                    // isNeedCallback false means one logout should go unreported.
                                    // It is reset to true for next time, and no result is sent.
                                    // Otherwise the game receives logout success. The view closes
                                    // in both cases.
                                    if (!XDPlatform.isNeedCallback) {
                                        XDPlatform.isNeedCallback = true;
                                    } else {
                                        XDCore.getInstance().getRetInfo().onResult(Constants.XD_ACTION_RET_LOGOUT_SUCCESS, "");
                                    }
                                    close();
                                }
                            });
                        }
                    }, "取消", "确定");
                }
            });

            Button contactButton = (Button) findViewById(Res.id("contact_btn"));
            contactButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String kfLink = XDCore.getKfLink();
                    // A customer-service link is only used when it is non-empty and starts with
                    // "http". Anything else falls back to the built-in service page through
                    // openService.
                    if (kfLink != null && kfLink.length() > 0 && kfLink.startsWith("http")) {
                        openWebView(kfLink);
                    } else {
                        openService("https://www.vendor.example/service/");
                    }
                }
            });

            version_hint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickHintView();
                }
            });

            // The user is captured once when the screen is built. The real-name click below reads
            // auth state and phone from this object.
            final XDUser user = XDUser.getUser();

            final Button realNameButton = (Button) findViewById(Res.id("auth_btn"));

            updateRealNameButton(realNameButton);
            realNameButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Real-name info is shown only when the user's auth state, read at the tap, is
                    // positive and the phone is non-empty.
                    if (user.getAuthoriz_state() > 0 && user.getPhone().length() > 0) {
                        showUserInfo(realNameButton);
                    } else {
                        // After the real-name dialog, only a result equal to the login-success
                        // code counts as success. The game is then told real-name succeeded, and
                        // the button label is refreshed. Any other code is reported as failure
                        // with its description.
                        SpecialGameUtil.openRealNameDialog(new OnResultListener() {
                            @Override
                            public void onResult(int code, String desc) {
                                if (code == Constants.XD_ACTION_RET_LOGIN_SUCCESS) {
                                    XDPlatform.getLis().onResult(Constants.XD_ACTION_RET_REALNAME_SUCCESS, "");
                                    updateRealNameButton(realNameButton);
                                } else {
                                    XDPlatform.getLis().onResult(Constants.XD_ACTION_RET_REALNAME_FAILED, desc);
                                }
                            }
                        }, 3, new SpecialGameUtil.BackPressListener() {
                            @Override
                            public void onBack() {
                            }
                        }, true);
                    }
                }
            });

            XDLoginService.fetchAutoLoginUrl();
            XDLoginService.fetchGameName();


            TextView taptapNameTextView = (TextView) findViewById(Res.id("taptapName_tv"));
            String taptapName = user.getTaptap_name();
            taptapNameTextView.setText(taptapName);

            TextView roleIdTextView = (TextView) findViewById(Res.id("roleId_tv"));
            TextView userIdTextView = (TextView) findViewById(Res.id("userId_tv"));
            TextView roleNameTextView = (TextView) findViewById(Res.id("roleName_tv"));
            ImageView roleAvatarImageView = (ImageView) findViewById(Res.id("head_iv"));
            updateRoleInfo(roleIdTextView, userIdTextView, roleNameTextView, roleAvatarImageView);

            setUpCloseButton();
            show();
        } else {

            setView(Res.layout("usercenter"), anim);

            LinearLayout upgradeAcount = (LinearLayout) findViewById(Res.id("upgradeAcount"));
            Button logoutButton = (Button) findViewById(Res.id("logoutButton"));

            final ImageView portrait = (ImageView) findViewById(Res.id("userPortrait"));

            // The default portrait with an 8dp white border is shown first. The downloaded avatar
            // later replaces it, using a 2dp border.
            Bitmap bitmap = BitmapFactory.decodeResource(context_.getResources(), Res.drawable("xd_default_portrait"));
            portrait.setImageBitmap(XDImageHelper.getCircularBitmapWithWhiteBorder(bitmap, DensityUtil.dp2px(context_, 8)));

            // Guests keep the upgrade row and get no avatar fetch or username. Registered users
            // lose the upgrade row, and the other rows are re-spaced to fill the gap.
            if (!XDUser.getUser().isGuester()) {
                upgradeAcount.setVisibility(View.GONE);
                LinearLayout security = (LinearLayout) findViewById(Res.id("security"));
                LinearLayout service = (LinearLayout) findViewById(Res.id("service"));
                LinearLayout leftLayout = (LinearLayout) findViewById(Res.id("leftLayout"));

                LinearLayout.LayoutParams securityLayoutParames = (LinearLayout.LayoutParams) security.getLayoutParams();
                LinearLayout.LayoutParams serviceLayoutParames = (LinearLayout.LayoutParams) service.getLayoutParams();
                LinearLayout.LayoutParams leftLayoutParams = (LinearLayout.LayoutParams) leftLayout.getLayoutParams();

                // Landscape only pushes the service row down 31.5dp. Portrait adds top margins,
                // moves logout 50dp lower and restyles it as a white-on-submit button.
                if (isLandscape) {
                    serviceLayoutParames.setMargins(0, DensityUtil.dp2px(context_, 31.5f), 0, 0);
                    service.setLayoutParams(serviceLayoutParames);
                } else {
                    securityLayoutParames.setMargins(0, DensityUtil.dp2px(context_, 8), 0, 0);
                    leftLayoutParams.setMargins(0, DensityUtil.dp2px(context_, 8), 0, 0);
                    LinearLayout.LayoutParams logoutParams = (LinearLayout.LayoutParams) logoutButton.getLayoutParams();
                    logoutParams.setMargins(0, DensityUtil.dp2px(context_, 50), 0, 0);
                    logoutButton.setLayoutParams(logoutParams);
                    logoutButton.setTextColor(Color.parseColor("#FFFFFF"));
                    logoutButton.setBackgroundResource(Res.drawable("pay_submit"));
                }

                security.setLayoutParams(securityLayoutParames);
                leftLayout.setLayoutParams(leftLayoutParams);

                XDLoginService.fetchAutoLoginUrl();
                XDLoginService.fetchGameName();

                TextView usernameTextView = (TextView) findViewById(Res.id("username"));
                usernameTextView.setText(XDUser.getUserName());

                // The avatar is keyed by the xd id, falling back to the plain id when the xd id is
                // null or empty. Only onSuccess is handled, so a failed fetch leaves the default
                // portrait.
                String uid = XDUser.getUser().getXdId();
                if (uid == null || uid.length() == 0) {
                    uid = XDUser.getUser().getID();
                }
                XDHTTPService.getImage("https://bbs.vendor.example/ucenter/avatar.php?uid=" + uid, new XDHTTPService.bitmapHandler() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        portrait.setImageBitmap(XDImageHelper.getCircularBitmapWithWhiteBorder(bitmap, DensityUtil.dp2px(context_, 2)));
                    }
                });
            }

            logoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guests are warned that logging out may lose the account. They can bind now
                    // or continue logging out, and each alert gets its two handlers in the same
                    // order as its two button labels.
                    if (XDUser.getUser().isGuester()) {
                        alert(context_, "您现在使用的是游客账号，注销后容易丢失账号信息，建议您升级为正式账号！", "",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        showBind(true);
                                    }
                                },
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        XDUser.logout();
                                        XDPlatform.showProgressBar(ActivityManager.getInstance().currentActivity());
                                        XDPlatform.getInstance().logout(new XDNotification.Logout() {
                                            @Override
                                            public void done() {
                                                XDPlatform.dismissProgressBar();
                                                // In the guest path, a suppressed callback also
                                                // reports login failure to the game after resetting
                                                // the flag, where the registered path below stays
                                                // silent.
                                                if (!XDPlatform.isNeedCallback) {
                                                    XDPlatform.isNeedCallback = true;
                                                    XDCore.getInstance().getRetInfo().onResult(Constants.XD_ACTION_RET_LOGIN_FAIL, "");
                                                } else {
                                                    XDCore.getInstance().getRetInfo().onResult(Constants.XD_ACTION_RET_LOGOUT_SUCCESS, "");
                                                }
                                                close();
                                            }
                                        });
                                    }
                                },
                                "马上绑定", "继续退出"
                        );
                    } else {
                        alert(context_, "确定要退出？", "", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        XDUser.logout();
                                        XDPlatform.showProgressBar(ActivityManager.getInstance().currentActivity());
                                        XDPlatform.getInstance().logout(new XDNotification.Logout() {
                                            @Override
                                            public void done() {
                                                XDPlatform.dismissProgressBar();
                                                if (!XDPlatform.isNeedCallback) {
                                                    XDPlatform.isNeedCallback = true;
                                                } else {
                                                    XDCore.getInstance().getRetInfo().onResult(Constants.XD_ACTION_RET_LOGOUT_SUCCESS, "");
                                                }
                                                close();
                                            }
                                        });
                                    }
                                },
                                "取消", "确定");
                    }
                }
            });
            upgradeAcount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBind(true);
                }
            });
            LinearLayout securityLayout = (LinearLayout) findViewById(Res.id("security"));
            LinearLayout serviceLayout = (LinearLayout) findViewById(Res.id("service"));
            // Security settings are for registered accounts. A guest is offered to upgrade through
            // the bind screen first, and the second choice does nothing.
            securityLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (XDUser.getUser().isGuester()) {
                        alert(context_, "游客需要先升级账号，是否现在去升级？", "",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        showBind(true);
                                    }
                                },
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                    }
                                },
                                "现在就去", "稍后再说"
                        );
                    } else {
                        openWebView("https://www.vendor.example/security/");
                    }
                }
            });
            // The service row applies the same guest gate. Registered users get the kf link when
            // it is a non-empty http link, or else the built-in service page.
            serviceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (XDUser.getUser().isGuester()) {
                        alert(context_, "游客需要先升级账号，是否现在去升级？", "",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        showBind(true);
                                    }
                                },
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                    }
                                },
                                "现在就去", "稍后再说"
                        );
                    } else {
                        String kfLink = XDCore.getKfLink();
                        if (kfLink != null && kfLink.length() > 0 && kfLink.startsWith("http")) {
                            openWebView(kfLink);
                        } else {
                            openService("https://www.vendor.example/service/");
                        }
                    }
                }
            });
            // Both layouts end with close setup and show. A missing user object fails earlier, and
            // the no-argument caller catches it.
            setUpCloseButton();
            show();
        }
    }

    /**
     * True only when the user's site value is the string "1". A null site throws a
     * NullPointerException from equals.
     */
    private boolean canModifyPassord() {
        return XDUser.getUser().getSite().equals("1");
    }

    /**
     * Opens the web-based QQ sign-in inside the little web layout. Back dismisses this view and,
     * when started from the start view, reopens the platform login entry. There is no close button
     * setup here, only back.
     */
    public void showQQLoginDirect(final Boolean isFromStartView) {

        setView(Res.layout("little_web"));

        final ImageButton switcher = (ImageButton) findViewById(Res.id("back"));
        switcher.setVisibility(View.VISIBLE);
        switcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XDView.this.dismiss();
                if (isFromStartView) {
                    XDPlatform.getInstance().openLogin(XDPlatform.getLis());

                }
            }
        });

        setUpWebView("https://www.vendor.example/oauth/qqwrap/true?scheme=jsios");

        show();

    }

    @Override
    public void showQQLogin(final Boolean isFromBindView) {

        // The native QQ client is used only when it is installed, web mode is off and a QQ app id
        // is set. Otherwise the QQ web login page is opened. The isFromBindView flag does not
        // change either path.
        if (QQAPIHelper.isQQClientAvailable(context_) && !XDPlatform.getInstance().isUseQQWeb() && !XDCore.getQqAppId().equals("")) {
            XDPlatform.showProgressBar(ActivityManager.getInstance().currentActivity(), "等待完成授权", false, false);
            // Marks that the app is heading into another app's screen before the delayed call
            // starts the QQ login.
            XDPlatform.isIn3rdActivity = true;
            // The Handler binds to the calling thread's looper, so this must run on a thread with
            // one, such as the UI thread. The 500ms delay lets the progress bar appear before the
            // QQ login is started with the get_user_info scope.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    QQAPIHelper.getQqApi().login(ActivityManager.getInstance().currentActivity(), "get_user_info", QQAPIHelper.getLoginListener(), true);
                }
            }, 500);
        } else openWebView("https://www.vendor.example/oauth/sdk_qq_login", context_);
    }

    public void showAppleLogin() {
        // A null or empty Apple client id stops here with an alert, before any URL is built.
        if (XDCore.getAppleClientId() == null || XDCore.getAppleClientId().length() <= 0) {
            alert("invalid appleId");
            return;
        }
        try {
        // Each query value is form-encoded, which turns spaces into "+": "code id_token" becomes
        // "code+id_token" and "name email" becomes "name+email". UTF-8 is always supported on
        // Java, so the catch below is not expected to run.
        String client_id = URLEncoder.encode(XDCore.getAppleClientId(), "utf-8");
        String redirect_uri=  URLEncoder.encode( "https://api.vendor.example/oauth/sdk_apple_callback", "utf-8");
        String response_type=  URLEncoder.encode( "code id_token", "utf-8");
        String scope =  URLEncoder.encode( "name email", "utf-8");
            String url = "https://appleid.apple.com/auth/authorize?client_id=" + client_id
                    + "&redirect_uri=" + redirect_uri + "&response_type=" + response_type + "&response_mode=form_post" + "&scope=" + scope;
            openWebView(url, context_);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts TapTap login for binding. The callback is registered on every call before login, and,
     * as with QQ, a progress bar and the third-party flag come first. The login itself runs 500ms
     * later on the given activity, asking for public_profile.
     */
    public void showTapTapLogin(final Activity activity) {
        TapTapAPIHelper.INSTANCE.getLoginManager().registerCallback(TapTapAPIHelper.INSTANCE.getCallbackManager(), TapTapAPIHelper.INSTANCE.getCallback());
        XDPlatform.showProgressBar(ActivityManager.getInstance().currentActivity(), "等待应用授权", false, false);
        XDPlatform.isIn3rdActivity = true;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TapTapAPIHelper.INSTANCE.getLoginManager().logInWithReadPermissions(activity, "public_profile");
            }
        }, 500);
    }

    /**
     * Opens the WeChat QR web login in the little web layout, with the same back behaviour as the
     * QQ direct page.
     */
    public void showWechatQRCode(final Boolean isFromStartView) {
        setView(Res.layout("little_web"));

        final ImageButton switcher = (ImageButton) findViewById(Res.id("back"));
        switcher.setVisibility(View.VISIBLE);
        switcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XDView.this.dismiss();
                if (isFromStartView) {
                    XDPlatform.getInstance().openLogin(XDPlatform.getLis());
                }
            }
        });

        setUpWebView("https://www.vendor.example/oauth/weixin_login?twoauth=xdsdk");

        show();
    }

    /**
     * vc sign-in always goes through the web page, and the flag is not used.
     */
    @Override
    public void showVCLogin(Boolean isFromBindView) {
        openWebView("https://www.vendor.example/oauth/vcwrap?scheme=jsios");
    }

    /**
     * Starts WeChat sign-in. The API is created on first use with the configured app id. The
     * native path needs WeChat installed and web mode off. With the shared general app id, the
     * platform's own loginWithWX handles it; otherwise a SendAuth request for user info is sent
     * 500ms after the progress bar appears. Failing either condition opens the web login with the
     * SDK app id as client_id.
     */
    public void showWXLogin(Context ctx) {
        if (WXAPIHelper.getWxApi() == null) {
            WXAPIHelper.init(ctx, XDCore.getWXAppId());
        }
        if (WXAPIHelper.getWxApi().isWXAppInstalled() && !XDPlatform.getInstance().isUseWXWeb()) {
            if (XDCore.getWXAppId().equals(XDStartView.generalWxAppId)) {
                XDPlatform.getInstance().loginWithWX(ActivityManager.getInstance().currentActivity());
            } else {
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "xdcompt";
                XDPlatform.showProgressBar(ActivityManager.getInstance().currentActivity(), "等待应用授权", false, false);
                XDPlatform.isIn3rdActivity = true;
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WXAPIHelper.getWxApi().sendReq(req);
                    }
                }, 500);
            }
        } else openWebView("https://www.vendor.example/oauth/sdk_weixin_login?client_id=" + XDCore.getInstance().getAppId(), ctx);
    }

    /**
     * Signs in as a guest. An empty stored guest id means none exists yet, so the service creates
     * a guest user. Otherwise the platform checks the stored id.
     */
    public void checkGuester() {
        GuestId guester = new GuestId(context_, XDPlatform.getAppid());
        String user_id = guester.getGuestId();
        if (user_id.equals("")) {
            XDLoginService service = new XDLoginService();
            service.getGuestUser(XDPlatform.getLis(), XDPlatform.getAppid());
        } else {
            XDPlatform.getInstance().checkGuester(user_id);
        }
    }

    /**
     * The mobile verification page opens only inside the fetch's Runnable, so the auto-login URL
     * request has finished before the page loads. The callback is passed straight to openWebView.
     */
    public void showBindPhone(final com.xd.sdk.Callback callback) {
        XDLoginService.fetchAutoLoginUrl(new Runnable() {
            @Override
            public void run() {
                openWebView("https://www.vendor.example/mobile_verify/", callback);
            }
        });
    }

    // Five taps within five seconds show the SDK version; further ones send diagnostics.
    public void onClickHintView() {
        // Shifting left drops the oldest tap and puts the current uptime last. The check compares
        // now with the tap four taps earlier. With taps at 1000, 2000, 3000, 4000 and 4500 ms, the
        // oldest is 1000 and 4500 − 1000 = 3500 ≤ 5000, so it fires.
        System.arraycopy(mHints, 1, mHints, 0, mHints.length - 1);
        mHints[mHints.length - 1] = SystemClock.uptimeMillis();
        if (SystemClock.uptimeMillis() - mHints[0] <= 5000) {
            Log.e(TAG, "version");
            // The history is replaced with zeros after firing, so the next action needs five more
            // fast taps. Zeros only satisfy the check when uptime is under 5 seconds.
            mHints = new long[5];
            TextView versionTextView = (TextView) findViewById(Res.id("version"));
            // The version label's visibility holds the state: invisible means the first trigger
            // shows the version, and any later trigger while it is visible sends diagnostics
            // instead.
            if (versionTextView.getVisibility() == View.INVISIBLE) {
                versionTextView.setText(XDPlatform.getSDKVersion());
                versionTextView.setVisibility(View.VISIBLE);
            } else {
                Log.e(TAG, "sendUsageAndDiagnosticsInformation");
                XDPlatform.getInstance().sendUsageAndDiagnosticsInformation();
            }
        }
    }

    /**
     * QQ login listener that rejects null or empty JSON responses by logging and returning. A
     * valid response is passed to doComplete. Errors and cancellation are only logged.
     */
    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            if (null == response) {
                Log.d("返回为空", "登录失败");
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                Log.d("返回为空", "登录失败");
                return;
            }
            Log.d("登录成功", response.toString());
            doComplete(jsonResponse);
        }

        /**
         * Empty here; a subclass overrides it to act on a successful, non-empty response.
         */
        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {
            Log.d("error", "onError: " + e.errorDetail);
        }

        @Override
        public void onCancel() {
            Log.d("取消", "onCancel: ");
        }
    }


}

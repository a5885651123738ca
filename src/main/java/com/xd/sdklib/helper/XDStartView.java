/*
 * Shows the choice of login ways as a vertical column of image buttons. onCreate fills a
 * LoginEntriesUtils.Config with which entries to hide and the platform's order, and lets
 * LoginEntriesUtils resolve the list. It makes one button per entry and tags it with its Entry.
 * onClick reads the tag, starts that login way, either directly or through the XDView built in
 * onCreate, and closes the screen.
 */
package com.xd.sdklib.helper;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.xd.sdk.LoginEntries.Entry;
import com.xd.sdk.LoginEntries.LoginEntriesUtils;
import com.xd.sdk.ui.BaseActivity;
import com.xd.sdk.ui.Res;
import com.xd.xdsdk.Constants;
import com.xd.xdsdk.XDCore;
import com.xd.xdsdk.XDPlatform;

import java.util.Locale;

/**
 * The first login screen: the choice of login ways. It shows the entries the SDK's settings
 * allow, each leading to its own login; the back key cancels the login (code 5).
 */
public class XDStartView extends BaseActivity implements View.OnClickListener {
    /** The WeChat app id that logs in through the separate WeChat login app. */
    public static String generalWxAppId = "";

    /**
     * Built in onCreate with the platform's landscape flag; guest, WeChat, QQ and Apple logins are
     * handed to it.
     */
    private XDView xdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        xdView = new XDView(this, XDPlatform.getLandscape());
        XDPlatform platform = XDPlatform.getInstance();
        LoginEntriesUtils.Config config = new LoginEntriesUtils.Config();
        config.hideTapTap = !platform.isUseTapTap();
        // WeChat is hidden also when no WeChat app id is set, and Apple also when its client id is
        // null or empty.
        config.hideWX = platform.isHideWX() || XDCore.getWXAppId().equals("");
        config.hideQQ = platform.isHideQQ();
        config.hideApple = platform.isHideApple() || XDCore.getAppleClientId() == null || XDCore.getAppleClientId().length() == 0;
        config.hideGuester = platform.isHideGuester();
        config.loginEntriesSequence = platform.getLoginEntries();
        // As on the bind screen, Moment games show TapTap only.
        if (SpecialGameUtil.isMomentGame()) {
            // This overrides the platform settings, so TapTap shows even when isUseTapTap is
            // false.
            config.hideTapTap = false;
            config.hideWX = true;
            config.hideQQ = true;
            config.hideApple = true;
        }
        LinearLayout entries = new LinearLayout(this);
        entries.setOrientation(LinearLayout.VERTICAL);
        entries.setGravity(Gravity.CENTER);
        for (Entry entry : LoginEntriesUtils.resolveLoginEntriesSequence(config)) {
            ImageButton button = new ImageButton(this);
            // The icon name comes from the entry name, e.g. TAPTAP gives
            // "xdsdk_login_center_taptap"; Locale.ROOT keeps the lowercasing the same on every
            // device locale.
            button.setImageResource(Res.drawable(this, "xdsdk_login_center_" + entry.name().toLowerCase(Locale.ROOT)));
            // The tag is how onClick learns which entry was pressed.
            button.setTag(entry);
            button.setOnClickListener(this);
            entries.addView(button);
        }
        setContentView(entries);
    }

    @Override
    public void onClick(View v) {
        // A tag matching none of these cases only closes the screen.
        switch ((Entry) v.getTag()) {
            case XINDONG:
                XDPlatform.getInstance().openLoginView();
                break;
            case GUEST:
                xdView.checkGuester();
                break;
            case TAPTAP:
                XDViewActivity.invokeTapLogin(this);
                break;
            case WECHAT:
                xdView.showWXLogin(this);
                break;
            case QQ:
                xdView.showQQLogin(false);
                break;
            case APPLE:
                xdView.showAppleLogin();
                break;
        }
        // The screen closes after any choice; the chosen login goes on elsewhere.
        finish();
    }

    @Override
    public void onBackPressed() {
        // The screen closes before the cancel code reaches the SDK's result listener.
        finish();
        XDCore.getInstance().getRetInfo().onResult(Constants.XD_ACTION_RET_LOGIN_CANCEL, "");
    }
}

/*
 * Builds a column of six buttons above a log and registers one XDCallback with XDCore before
 * calling initSDK, so the init result and later SDK events arrive as log lines. Each button calls
 * a single XDCore or XDSDK method. The runners tap these package-visible buttons and count lines
 * in log to know when an SDK callback has arrived. show both appends to the log and prints to
 * standard output.
 */
package com.example.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xd.xdsdk.XDCallback;
import com.xd.xdsdk.XDCore;
import com.xd.xdsdk.XDSDK;

/** A game that uses the com.xd SDK: its buttons call the SDK, and each callback is shown. */
public class XDGameActivity extends Activity {
    /**
     * Package-visible so runners can tap them and read their labels.
     */
    Button guestLogin;
    Button login;
    Button userCentre;
    Button logout;
    Button privacy;
    Button realName;
    /**
     * Runners read getLineCount on this view to wait for callbacks, so each callback adds exactly
     * one line through show.
     */
    TextView log;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        guestLogin = button(screen, "Play as guest", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XDSDK.loginByGuest();
            }
        });
        login = button(screen, "Log in", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XDCore.login();
            }
        });
        userCentre = button(screen, "User centre", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs openUserCenter's return value at once; other buttons' outcomes come back
                // through the callback.
                show("openUserCenter() = " + XDCore.openUserCenter());
            }
        });
        logout = button(screen, "Log out", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XDCore.logout();
            }
        });
        privacy = button(screen, "Privacy", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XDCore.openPrivacyDialog();
            }
        });
        realName = button(screen, "Real name", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XDCore.openRealName();
            }
        });
        log = new TextView(this);
        screen.addView(log);
        setContentView(screen);

        // Registered before initSDK, so the init result has a callback to reach.
        XDCore.setCallback(new XDCallback() {
            public void onInitSucceed() { show("onInitSucceed, WeChat app " + XDCore.getWXAppId()); }
            public void onInitFailed(String msg) { show("onInitFailed: " + msg); }
            // Reads the user id from XDCore while the login callback runs.
            public void onLoginSucceed(String token) { show("onLoginSucceed: token " + token + ", user " + XDCore.getUserId()); }
            public void onLoginCanceled() { show("onLoginCanceled"); }
            public void onLoginFailed(String msg) { show("onLoginFailed: " + msg); }
            // Logs isLoggedIn as XDCore reports it inside the logout callback.
            public void onLogoutSucceed() { show("onLogoutSucceed, logged in: " + XDCore.isLoggedIn()); }
            public void onGuestBindSucceed(String token) { show("onGuestBindSucceed: " + token); }
            public void onGuestBindFailed(String msg) { show("onGuestBindFailed: " + msg); }
            public void onPayCompleted() { show("onPayCompleted"); }
            public void onPayFailed(String msg) { show("onPayFailed: " + msg); }
            public void onPayCanceled() { show("onPayCanceled"); }
            public void onRealNameSucceed() { show("onRealNameSucceed"); }
            public void onRealNameFailed(String msg) { show("onRealNameFailed: " + msg); }
            public void onProtocolAgreed() { show("onProtocolAgreed"); }
            public void onProtocolOpenSucceed() { show("onProtocolOpenSucceed"); }
            public void onProtocolOpenFailed(String msg) { show("onProtocolOpenFailed: " + msg); }
        });
        // Starts the SDK with fixed arguments; the outcome comes back as onInitSucceed or
        // onInitFailed.
        XDCore.initSDK(this, "demo", "example", "1.0", false, 1);
    }

    /**
     * Creates, labels and wires a button, adding it to the column in call order.
     */
    private Button button(LinearLayout screen, String text, View.OnClickListener onClick) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(onClick);
        screen.addView(button);
        return button;
    }

    void show(String line) {
        // Appends one newline-terminated line per call, which keeps the runners' line counting in
        // step.
        log.append(line + "\n");
        System.out.println("[game] " + line);
    }
}

/*
 * Builds a one-column screen of three buttons above a status log, registers the app with
 * SDKTxwyPassport in onCreate, and lets each button call the SDK with this activity as the
 * callback. Sign-in ends in txwyDidPassport and sharing ends in txwyDidFeed. Those callbacks, and
 * sign-out, append the passport info or result to the status text through show. Results of screens
 * the SDK starts come back through onActivityResult and are handed to the SDK. setAppInfo runs
 * before any listener is set, so every SDK call from a button comes after it.
 */
package com.example.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.SDKTxwyPassportInfo;

/** A game that signs in and out and shares a link through the passport SDK and shows what comes back. */
public class PassportGameActivity extends Activity implements SDKTxwyPassport.SignInDelegete, SDKTxwyPassport.feedDelegete {
    /**
     * Package-visible so the other game screen and the runners reuse the same app id and key; the
     * runners also put them in the passport.apps system property as "id:key".
     */
    static final String APP_ID = "1001";
    static final String APP_KEY = "key1001";

    /**
     * Package-visible so a runner can call performClick on them directly.
     */
    Button signIn;
    Button signOut;
    Button share;
    private TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        signIn = new Button(this);
        signIn.setText("Sign in");
        signOut = new Button(this);
        signOut.setText("Sign out");
        share = new Button(this);
        share.setText("Share on Facebook");
        status = new TextView(this);
        layout.addView(signIn);
        layout.addView(signOut);
        layout.addView(share);
        layout.addView(status);
        setContentView(layout);

        // Runs once per activity creation, before any click listener exists.
        SDKTxwyPassport.setAppInfo(this, APP_ID, APP_KEY, "game-fuid", "en");
        show("setAppInfo(" + APP_ID + ")");
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show("signIn");
                // The activity is passed twice: as the context and as the SignInDelegete whose
                // txwyDidPassport is called back.
                SDKTxwyPassport.signIn(PassportGameActivity.this, PassportGameActivity.this);
            }
        });
        signOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDKTxwyPassport.signOut(PassportGameActivity.this);
                // Reads the passport info right after signOut returns, so the log shows what
                // getPassportInfo gives once signed out; describe prints "null" if it returns
                // null.
                show("signOut: getPassportInfo() = " + describe(SDKTxwyPassport.getPassportInfo(PassportGameActivity.this)));
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show("feedWithLink");
                SDKTxwyPassport.feedWithLink(PassportGameActivity.this, "https://game.example/event", PassportGameActivity.this);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result goes to the SDK after the base class sees it; screens the SDK
        // starts for a result report back only through this path.
        SDKTxwyPassport.handleActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void txwyDidFeed(String result) {
        show("txwyDidFeed: " + result);
    }

    @Override
    public void txwyDidPassport() {
        show("txwyDidPassport: getPassportInfo() = " + describe(SDKTxwyPassport.getPassportInfo(this)));
    }

    /**
     * The whole status log as text; the runners poll it for markers such as "txwyDidPassport" or
     * "platform_uid=1".
     */
    String status() {
        return status.getText().toString();
    }

    /**
     * A null info prints "null" instead of throwing.
     */
    private static String describe(SDKTxwyPassportInfo info) {
        return info == null ? "null" : "uid=" + info.uid + " uname=" + info.uname + " isGuest=" + info.isGuest + " sid=" + info.sid
                + " platform_uid=" + info.platform_uid;
    }

    private void show(String line) {
        // Appends to the on-screen log and echoes to standard output with a prefix, so a test run
        // shows the same lines in its console.
        status.append(line + "\n");
        System.out.println("[passport game] " + line);
    }
}

package com.example.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.SDKTxwyPassportInfo;

/** A game that signs in and out through the passport SDK and shows what comes back. */
public class PassportGameActivity extends Activity implements SDKTxwyPassport.SignInDelegete {
    static final String APP_ID = "1001";
    static final String APP_KEY = "key1001";

    Button signIn;
    Button signOut;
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
        status = new TextView(this);
        layout.addView(signIn);
        layout.addView(signOut);
        layout.addView(status);
        setContentView(layout);

        SDKTxwyPassport.setAppInfo(this, APP_ID, APP_KEY, "game-fuid", "en");
        show("setAppInfo(" + APP_ID + ")");
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show("signIn");
                SDKTxwyPassport.signIn(PassportGameActivity.this, PassportGameActivity.this);
            }
        });
        signOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDKTxwyPassport.signOut(PassportGameActivity.this);
                show("signOut: getPassportInfo() = " + describe(SDKTxwyPassport.getPassportInfo(PassportGameActivity.this)));
            }
        });
    }

    @Override
    public void txwyDidPassport() {
        show("txwyDidPassport: getPassportInfo() = " + describe(SDKTxwyPassport.getPassportInfo(this)));
    }

    String status() {
        return status.getText().toString();
    }

    private static String describe(SDKTxwyPassportInfo info) {
        return info == null ? "null" : "uid=" + info.uid + " uname=" + info.uname + " isGuest=" + info.isGuest + " sid=" + info.sid;
    }

    private void show(String line) {
        status.append(line + "\n");
        System.out.println("[passport game] " + line);
    }
}

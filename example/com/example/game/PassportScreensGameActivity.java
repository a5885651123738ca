/*
 * Shows four buttons above a status log. After registering the same app as PassportGameActivity,
 * it lets each button open one SDK screen: sign-in, user centre, web pay or the store review
 * prompt. The activity itself is the SignInDelegete for sign-in and the storeReviewListener for
 * the review prompt, so those callbacks land here and show appends them to the log. Results from
 * started screens are only logged, as OK or cancelled.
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

/** A game that opens the passport's screens and pages: sign-in, user centre, web pay, store review. */
public class PassportScreensGameActivity extends Activity implements SDKTxwyPassport.SignInDelegete, SDKTxwyPassport.storeReviewListener {
    /**
     * Package-visible so a runner can tap them with performClick.
     */
    Button signIn;
    Button userCenter;
    Button pay;
    Button rate;
    private TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The on-screen order, top to bottom, follows the order of these calls, because button
        // adds each one to the layout as it is made.
        signIn = button(layout, "Sign in");
        userCenter = button(layout, "User centre");
        pay = button(layout, "Pay on the web");
        rate = button(layout, "Rate us");
        status = new TextView(this);
        layout.addView(status);
        setContentView(layout);

        // Reuses PassportGameActivity's id and key, so both games register as the same app; this
        // happens before any listener is set.
        SDKTxwyPassport.setAppInfo(this, PassportGameActivity.APP_ID, PassportGameActivity.APP_KEY, "game-fuid", "en");
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDKTxwyPassport.signIn(PassportScreensGameActivity.this, PassportScreensGameActivity.this);
            }
        });
        userCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arguments are fixed literals; the same "s1" is passed to payWithWeb below.
                SDKTxwyPassport.userCenter(PassportScreensGameActivity.this, "s1", "Hero", "12");
            }
        });
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDKTxwyPassport.payWithWeb(PassportScreensGameActivity.this, "s1");
            }
        });
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is both the context and the listener, so whichever of
                // onClickReview, onClickRefuse or onClickWait the prompt fires is logged.
                SDKTxwyPassport.storeReview(PassportScreensGameActivity.this, PassportScreensGameActivity.this);
            }
        });
    }

    /**
     * Creates a button, labels it and appends it to the given layout in one step; callers set the
     * click listener afterwards.
     */
    private Button button(LinearLayout layout, String text) {
        Button button = new Button(this);
        button.setText(text);
        layout.addView(button);
        return button;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs the result; any code other than RESULT_OK, custom codes included, is printed
        // as RESULT_CANCELED.
        show("the passport screen closed: " + (resultCode == RESULT_OK ? "RESULT_OK" : "RESULT_CANCELED"));
    }

    @Override
    public void txwyDidPassport() {
        SDKTxwyPassportInfo info = SDKTxwyPassport.getPassportInfo(this);
        // Prints only uid and uname, or "null" when the SDK returns no info.
        show("txwyDidPassport: " + (info == null ? "null" : "uid=" + info.uid + " uname=" + info.uname));
    }

    @Override
    public void onClickReview() {
        show("onClickReview");
    }

    @Override
    public void onClickRefuse() {
        show("onClickRefuse");
    }

    @Override
    public void onClickWait() {
        show("onClickWait");
    }

    /**
     * The whole log text, which runners poll for "txwyDidPassport".
     */
    String status() {
        return status.getText().toString();
    }

    /**
     * Package-visible, unlike in PassportGameActivity, so a runner can add its own lines to the
     * same log.
     */
    void show(String line) {
        status.append(line + "\n");
        System.out.println("[passport screens] " + line);
    }
}

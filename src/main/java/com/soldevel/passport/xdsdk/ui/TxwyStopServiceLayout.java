package com.soldevel.passport.xdsdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/** The server's "service stopped" notice over the whole sign-in screen; the screen hides it on a tap. */
public class TxwyStopServiceLayout extends TextView {

    public TxwyStopServiceLayout(Context context) {
        super(context);
        setBackgroundColor(0xEE202830);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setPadding(48, 48, 48, 48);
        setClickable(true);
    }

    public void setMessage(String message) {
        setText(message);
    }
}

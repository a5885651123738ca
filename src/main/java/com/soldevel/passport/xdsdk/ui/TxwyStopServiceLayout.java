package com.soldevel.passport.xdsdk.ui;

import android.content.Context;
import android.widget.TextView;

/** The "service stopped" notice over the sign-in screen. Issue 8 (screens) gives it its look. */
public class TxwyStopServiceLayout extends TextView {

    public TxwyStopServiceLayout(Context context) {
        super(context);
    }

    public void setMessage(String message) {
        setText(message);
    }
}

package com.soldevel.passport.xdsdk.ui;

import android.content.Context;
import android.widget.FrameLayout;

/** The "no network" notice over a web page. Issue 8 (pages) gives it its look. */
public class TxwyNoNetworkLayout extends FrameLayout {

    public TxwyNoNetworkLayout(Context context) {
        super(context);
    }
}

package com.soldevel.passport.xdsdk.ui;

import android.app.Activity;

import com.soldevel.passport.xdsdk.XDHelper;

/** The sign-in screen's layout: every kind of screen is the txwy_main layout, which holds the ids the screen looks up. */
public class BaseLayout {

    public static int getContentView(Activity ctx, String type) {
        return XDHelper.getIdentifier(ctx, "txwy_main", "layout");
    }
}

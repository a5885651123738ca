package com.soldevel.passport.xdsdk.utils;

import android.app.Activity;
import android.view.Window;

/** The passport screens' window set-up, before their content is set: no title bar over the screen. */
public class TxwyLayout {

    public static void init(Activity ctx) {
        ctx.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}

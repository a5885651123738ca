package com.soldevel.passport.xdsdk.utils;

import android.app.Activity;

/**
 * The screens' layout set-up. Issue 8 (screens) gives it its work; the layouts need none yet.
 */
public class TxwyLayout {

    public static void init(Activity ctx) {
    }
}

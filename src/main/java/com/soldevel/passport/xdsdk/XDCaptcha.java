package com.soldevel.passport.xdsdk;

import android.app.Activity;

/** The partner-one captcha. Issue 8 (screens) gives it its work. */
public class XDCaptcha {

    public static XDCaptcha getInstance(Activity ctx) {
        return new XDCaptcha();
    }

    public void show(String type) {
    }
}

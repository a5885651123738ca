package com.soldevel.passport.sdk;

import android.app.Activity;

/**
 * Google Play billing's re-payment of pending purchases. Issue 8 (pay) gives it its work; until then
 * it holds what its callers compile against and settles nothing.
 */
public class IabPayment {
    private static IabPayment instance;

    public static IabPayment getInstance() {
        return instance;
    }

    public IabPayment(Activity ctx) {
    }

    public void init() {
    }

    public void rePayment() {
    }
}

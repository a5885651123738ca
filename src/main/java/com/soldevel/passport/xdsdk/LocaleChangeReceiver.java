package com.soldevel.passport.xdsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The device's language changing under the sign-in screen. Issue 8 (screens) gives it its work. */
public class LocaleChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}

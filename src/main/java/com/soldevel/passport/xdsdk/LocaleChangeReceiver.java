package com.soldevel.passport.xdsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.soldevel.passport.xdsdk.utils.SP;

import java.util.Locale;

/** The device's language changing under the sign-in screen: the screen keeps the passport's own language. */
public class LocaleChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.locale = new Locale(SP.getString(context, Constants.LANGUAGE, "en"));
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}

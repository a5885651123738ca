package com.soldevel.passport.xdsdk;

import android.app.Activity;

import com.soldevel.passport.xdsdk.utils.SP;

import java.util.UUID;

public class CustomDeviceIdHelper {

    /** Makes the passport's own device id once and keeps it (the guest sign-in sends it as guid). */
    public static void saveCustomDeviceId(Activity ctx) {
        if (SP.getString(ctx, Constants.CUSTOM_DEVICE_ID, "").isEmpty()) {
            SP.putString(ctx, Constants.CUSTOM_DEVICE_ID, UUID.randomUUID().toString());
        }
    }
}

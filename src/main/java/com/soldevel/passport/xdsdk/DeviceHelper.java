package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.provider.Settings;
import android.text.TextUtils;

import com.soldevel.passport.xdsdk.utils.SP;

public class DeviceHelper {

    /** The device's Android id; on a device without one, the passport's own device id. */
    public static String getDeviceID(Activity ctx) {
        String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            CustomDeviceIdHelper.saveCustomDeviceId(ctx);
            id = SP.getString(ctx, Constants.CUSTOM_DEVICE_ID, "");
        }
        return id;
    }
}

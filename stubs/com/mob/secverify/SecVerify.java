// Stand-in for Mob SecVerify, a carrier one-tap phone sign-in service (not served here). Verify is
// supported on a device with a ready SIM of a mobile operator; verify then answers, on the main
// thread, with a one-time token for this device, or else with a VerifyException.
package com.mob.secverify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.mob.MobSDK;
import com.mob.secverify.common.exception.VerifyException;
import com.mob.secverify.datatype.VerifyResult;

import java.util.UUID;

public class SecVerify {
    public static final int CODE_POLICY_NOT_GRANTED = 1;
    public static final int CODE_NOT_SUPPORTED = 2;

    public static boolean isVerifySupport() {
        TelephonyManager telephony = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
        return telephony != null && telephony.getSimState() == TelephonyManager.SIM_STATE_READY
                && !TextUtils.isEmpty(telephony.getSimOperator());
    }

    /**
     * pageCallback goes unused here, so no page opens; SecVerify shows its authorization page and
     * reports its events through it.
     */
    public static void verify(PageCallback pageCallback, final GetTokenCallback callback) {
        final VerifyException failure;
        if (!MobSDK.isPolicyGranted()) {
            failure = new VerifyException(CODE_POLICY_NOT_GRANTED, "privacy policy not granted");
        } else if (!isVerifySupport()) {
            failure = new VerifyException(CODE_NOT_SUPPORTED, "one-tap verify is not supported on this device");
        } else {
            failure = null;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (failure != null) {
                    callback.onFailure(failure);
                } else {
                    // The token is built on the device, where SecVerify's comes from the carrier.
                    callback.onComplete(new VerifyResult(deviceToken()));
                }
            }
        });
    }

    private static String deviceToken() {
        Context context = context();
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return telephony.getSimOperator() + "." + device + "." + UUID.randomUUID();
    }

    private static Context context() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no application", e);
        }
    }
}

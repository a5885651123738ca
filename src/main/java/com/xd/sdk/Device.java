package com.xd.sdk;

import android.provider.Settings;

import com.xd.xdsdk.XDPlatform;

/**
 * This device, as the server knows it.
 */
public class Device {
    private static final Device INSTANCE = new Device();

    public static Device instance() {
        return INSTANCE;
    }

    /** The Android id of this device, or "" before the SDK has a context. */
    public String getId() {
        if (XDPlatform._context == null) {
            return "";
        }
        String id = Settings.Secure.getString(XDPlatform._context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}

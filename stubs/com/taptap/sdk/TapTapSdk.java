// Stand-in for the TapTap login SDK (not served here).
package com.taptap.sdk;

import android.content.Context;

/**
 * Stores only sdkInitialize's client id; LoginManager's login fails while it is empty.
 */
public final class TapTapSdk {
    private static String clientId = "";

    private TapTapSdk() {
    }

    public static class LoginSdkConfig {
        public boolean openTapDB;
        public String channel;
        public String gameVersion;
    }

    public static void sdkInitialize(Context context, String clientId) {
        TapTapSdk.clientId = clientId;
    }

    public static void sdkInitialize(Context context, String clientId, LoginSdkConfig config) {
        TapTapSdk.clientId = clientId;
    }

    public static String getClientId() {
        return clientId;
    }

    public static void setUser(String userId, String openId, LoginType loginType) {
    }
}

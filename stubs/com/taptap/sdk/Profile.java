// Stand-in for the TapTap login SDK (not served here).
// No TapTap account service is here, so no profile is ever fetched.
package com.taptap.sdk;

import com.taptap.sdk.net.Api;

public class Profile {
    private static Profile current;

    private String openid;

    public static Profile getCurrentProfile() {
        return current;
    }

    public String getOpenid() {
        return openid;
    }

    public static void fetchProfileForCurrentAccessToken(Api.ApiCallback<Profile> callback) {
        callback.onError(new IllegalStateException("TapTap account service not available"));
    }
}

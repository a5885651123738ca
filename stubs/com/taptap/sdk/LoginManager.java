// Stand-in for the TapTap login SDK (not served here).
// No TapTap app is on this machine: a login reports an error to the registered callback.
package com.taptap.sdk;

import android.app.Activity;
import android.support.v4.app.Fragment;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private TapTapLoginCallback<LoginResponse> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallBackManager manager, TapTapLoginCallback<LoginResponse> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, String... permissions) {
        fail();
    }

    public void logInWithReadPermissions(Fragment fragment, String... permissions) {
        fail();
    }

    public void logout() {
        AccessToken.setCurrentToken(null);
    }

    private void fail() {
        if (callback != null) {
            callback.onError(new IllegalStateException("TapTap app not installed"));
        }
    }
}

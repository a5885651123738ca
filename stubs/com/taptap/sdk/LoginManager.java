// Stand-in for the TapTap login SDK (not served here).
// No TapTap app or account service is on this machine: a login answers the registered callback
// at once with a token of this device's TapTap user for the client id, as TapTap's result does.
package com.taptap.sdk;

import android.app.Activity;
import android.support.v4.app.Fragment;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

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
        logIn();
    }

    public void logInWithReadPermissions(Fragment fragment, String... permissions) {
        logIn();
    }

    public void logout() {
        AccessToken.setCurrentToken(null);
    }

    private void logIn() {
        if (callback == null) {
            return;
        }
        String clientId = TapTapSdk.getClientId();
        if (clientId == null || clientId.isEmpty()) {
            callback.onError(new IllegalStateException("TapTapSdk not initialised"));
            return;
        }
        try {
            String secret = UUID.randomUUID().toString().replace("-", "");
            JSONObject token = new JSONObject();
            token.put("kid", UUID.nameUUIDFromBytes(("taptap:" + clientId).getBytes("UTF-8")).toString().replace("-", ""));
            token.put("access_token", secret);
            token.put("token_type", "mac");
            token.put("mac_key", secret.substring(0, 16));
            token.put("mac_algorithm", "hmac-sha-1");
            LoginResponse response = new LoginResponse();
            response.token = new AccessToken(token.toString());
            AccessToken.setCurrentToken(response.token);
            callback.onSuccess(response);
        } catch (JSONException | java.io.UnsupportedEncodingException e) {
            callback.onError(e);
        }
    }
}

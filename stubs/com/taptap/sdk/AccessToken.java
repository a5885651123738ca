// Stand-in for the TapTap login SDK (not served here).
// The token the TapTap server hands out, read from its JSON.
package com.taptap.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessToken {
    private static AccessToken current;

    public String kid;
    public String access_token;
    public String token_type;
    public String mac_key;
    public String mac_algorithm;

    public AccessToken(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        kid = object.optString("kid");
        access_token = object.optString("access_token");
        token_type = object.optString("token_type");
        mac_key = object.optString("mac_key");
        mac_algorithm = object.optString("mac_algorithm");
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentToken(AccessToken token) {
        current = token;
    }
}

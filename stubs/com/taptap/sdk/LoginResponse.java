// Stand-in for the TapTap login SDK (not served here).
package com.taptap.sdk;

public class LoginResponse {
    public AccessToken token;
}

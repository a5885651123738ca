// Stand-in for the TapTap login SDK (this SDK maker's own; not served here).
package com.taptap.sdk;

public class LoginResponse {
    public AccessToken token;
}

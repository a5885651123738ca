// Stand-in for Mob SecVerify (carrier one-tap phone sign-in; not served here): a verify result.
package com.mob.secverify.datatype;

public class VerifyResult {
    private final String token;

    public VerifyResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}

// Stand-in for Mob SecVerify (carrier one-tap phone sign-in; not served here): a verify failure.
package com.mob.secverify.common.exception;

public class VerifyException extends Exception {
    private final int code;

    public VerifyException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

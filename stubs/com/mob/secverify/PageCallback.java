// Stand-in for Mob SecVerify (carrier one-tap phone sign-in; not served here): authorization page events.
package com.mob.secverify;

public interface PageCallback {
    void pageCallback(int code, String msg);
}

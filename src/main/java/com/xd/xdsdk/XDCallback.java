package com.xd.xdsdk;

/**
 * The game's callback, set once with {@link XDCore#setCallback(XDCallback)}; every method runs on
 * the main thread.
 */
public interface XDCallback {
    void onInitSucceed();

    void onInitFailed(String msg);

    void onLoginSucceed(String token);

    void onLoginCanceled();

    void onLoginFailed(String msg);

    void onLogoutSucceed();

    void onGuestBindSucceed(String token);

    void onGuestBindFailed(String msg);

    void onPayCompleted();

    void onPayFailed(String msg);

    void onPayCanceled();

    void onRealNameSucceed();

    void onRealNameFailed(String msg);

    void onProtocolAgreed();

    void onProtocolOpenSucceed();

    void onProtocolOpenFailed(String msg);
}

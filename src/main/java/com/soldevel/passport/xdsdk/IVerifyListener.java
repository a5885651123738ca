package com.soldevel.passport.xdsdk;

/** The check a sign-in needs when the server asks for a verify code (ret 8899). */
public interface IVerifyListener {
    void requestVerifyCode(boolean show);

    void submit(String code);
}

package com.soldevel.passport.xdsdk;

/** The sign-ins a web login page asks for. */
public interface IWebLoginListener {
    void cellphone(String phone, String captcha);

    void userLogin(String name, String pwd);

    void facebookLogin();

    void googleLogin();

    void twitterLogin();

    void guestLogin();

    void tokenLogin(int userid, String token);
}

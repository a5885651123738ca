package com.soldevel.passport.sdk;

/**
 * The signed-in user, as {@link SDKTxwyPassport#getPassportInfo} returns it.
 */
public class SDKTxwyPassportInfo {
    public String sid;
    public int uid;
    public String uname;
    public boolean isGuest;
    public boolean isBindPhoneNum;
    public String platform_uid;
}

/*
 * Maps a user to an AuthState. A null user or a state of 0 or below gives UN_AUTH. State 1 gives
 * AUTH_AND_PHONE if a phone is set and UN_AUTH if not. Any other positive state gives AUTH_OTHER.
 */
package com.xd.sdklib.helper;

import android.text.TextUtils;

/**
 * 玩家实名验证
 *
 */
public class AuthHelper {

    public static enum AuthState{
        UN_AUTH,
        AUTH_AND_PHONE,
        AUTH_OTHER
    }

    /**
     * 玩家实名状况
     */
    public static AuthState checkAuthentication(XDUser user){

        if(user == null || user.getAuthoriz_state() <= 0) return AuthState.UN_AUTH;

        if(user.getAuthoriz_state() == 1)
            return TextUtils.isEmpty(user.getPhone()) ? AuthState.UN_AUTH : AuthState.AUTH_AND_PHONE;

        return AuthState.AUTH_OTHER;
    }
}

// Stand-in for Mob SecVerify (carrier one-tap phone sign-in; not served here): the token answer.
package com.mob.secverify;

import com.mob.secverify.common.exception.VerifyException;
import com.mob.secverify.datatype.VerifyResult;

public interface GetTokenCallback {
    void onComplete(VerifyResult data);

    void onFailure(VerifyException exception);
}

// Stand-in for TapTap's anti-addiction kit (not served here): the UI hooks the game SDK gives it.
package com.taptap.antiaddiction.uiinterface;

import com.taptap.antiaddiction.OnResultListener;

/**
 * Hooks for progress, tip, countdown and real-name dialogs; several of them take an
 * OnResultListener.
 */
public interface AntiAddictionPlatformInter {
    void showAuthTipProgress();

    void dismissProgress();

    boolean hasTipDialogShow();

    void showAccountTip(int strictType, String content);

    void showAccountTip(AccountLimitTipEnum tip, StrictTypeEnum strict, String content, String button,
                        OnResultListener onResultListener);

    void dismissCountTimePop(boolean isLogout);

    void showCountTimePop(String title, String desc, int seconds, int strict);

    void dismissCountTimePopByLoginStateChange();

    void openRealNameAndPhoneDialog(int strict, OnResultListener onResultListener);

    void showAccountLimitTip(AccountLimitTipEnum stateType, String title, String content, int strict,
                             OnResultListener onResultListener);

    void showAccountLimitTip(AccountLimitTipEnum stateType, String title, String content,
                             OnResultListener authChange, int strict, boolean isStrictGameType);
}

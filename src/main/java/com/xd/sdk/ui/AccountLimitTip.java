package com.xd.sdk.ui;

import com.xd.xdsdk.OnResultListener;

/**
 * The anti-addiction limit tip: types 0 ENTER_NO_LIMIT, 1 ENTER_LIMIT, 2 QUIT_TIP,
 * 4 CHILD_ENTER_STRICT, 5 CHILD_QUIT_TIP, 6 PAY_LIMIT, 7 CHILD_ENTER_NO_LIMIT. Not shown yet.
 */
public class AccountLimitTip {

    public static void showAccountLimitTip(int tipType, String title, String content, OnResultListener lis, int strict) {
    }

    public static void forceClose() {
    }
}

package com.xd.sdklib.helper;

import com.xd.sdk.ui.BaseActivity;

/**
 * The first login screen: the choice of login ways.
 */
public class XDStartView extends BaseActivity {
    /** The WeChat app id that logs in through the separate WeChat login app. */
    public static String generalWxAppId = "";
}

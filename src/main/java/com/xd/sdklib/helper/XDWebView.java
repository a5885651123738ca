package com.xd.sdklib.helper;

import com.xd.sdk.ui.BaseActivity;

/**
 * The SDK's web page screen, started with the extras "url", "showPrivacyData", "userFeedback" and
 * "callback".
 */
public class XDWebView extends BaseActivity {
}

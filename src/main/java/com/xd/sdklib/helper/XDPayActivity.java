package com.xd.sdklib.helper;

import com.xd.sdk.ui.BaseActivity;

/**
 * The pay screen, started with the order as the JSON string extra "orderInfo".
 */
public class XDPayActivity extends BaseActivity {
}

package com.xd.sdk.ui;

import android.app.Activity;

/**
 * The base of the SDK's own activities.
 */
public class BaseActivity extends Activity {
}

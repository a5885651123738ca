package com.soldevel.passport.xdsdk.permission;

import android.app.Activity;

/** The screen that asks for permissions. Issue 8 gives it its work; until then it is not started. */
public class PermissionsActivity extends Activity {

    public static void startActivityForResult(Activity ctx, boolean isAll, boolean necessary, int requestCode, String[] permissions) {
    }
}

package com.soldevel.passport.xdsdk.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

/** Issue 8 gives the permission list its entries; it asks for none yet. */
public class PermissionsChecker {
    private final Activity ctx;

    public PermissionsChecker(Activity ctx) {
        this.ctx = ctx;
    }

    public String[] GetPermissionsList() {
        return new String[0];
    }

    public boolean lacksPermissions(String... permissions) {
        for (String permission : permissions) {
            if (ctx.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                return true;
            }
        }
        return false;
    }
}

package com.soldevel.passport.xdsdk.permission;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import java.util.ArrayList;
import java.util.List;

public class PermissionsChecker {
    private final Activity ctx;

    public PermissionsChecker(Activity ctx) {
        this.ctx = ctx;
    }

    /** The permissions the game's manifest asks for that the player must grant at run time (the dangerous ones). */
    public String[] GetPermissionsList() {
        List<String> list = new ArrayList<>();
        PackageManager pm = ctx.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_PERMISSIONS);
            for (String permission : info.requestedPermissions == null ? new String[0] : info.requestedPermissions) {
                try {
                    if ((pm.getPermissionInfo(permission, 0).protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS) {
                        list.add(permission);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // a permission no package defines is never granted at run time
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // the game's own package is always there
        }
        return list.toArray(new String[0]);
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

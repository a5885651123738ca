/*
 * Carries its settings in the launching Intent. startActivityForResult packs the permission list
 * and the isAll and necessary flags, onCreate requests the permissions at once, and
 * onRequestPermissionsResult decides the result. The permissions field keeps the list so the retry
 * dialog can ask for exactly the same set again.
 */
package com.soldevel.passport.xdsdk.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.SP;

/**
 * Asks the player for the permissions it is started with, and answers the game's request code with
 * RESULT_OK when all are granted, else RESULT_CANCELED. A necessary permission that is refused is
 * asked for again until the player grants it or gives up.
 */
public class PermissionsActivity extends Activity {
    /**
     * Extra keys, which startActivityForResult and the reads in this class must share.
     */
    private static final String EXTRA_ALL = "isAll";
    private static final String EXTRA_NECESSARY = "necessary";
    private static final String EXTRA_PERMISSIONS = "permissions";
    private String[] permissions;

    public static void startActivityForResult(Activity ctx, boolean isAll, boolean necessary, int requestCode, String[] permissions) {
        Intent intent = new Intent(ctx, PermissionsActivity.class);
        intent.putExtra(EXTRA_ALL, isAll);
        intent.putExtra(EXTRA_NECESSARY, necessary);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        ctx.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        if (getIntent().getBooleanExtra(EXTRA_ALL, false)) {
            // the game's whole list is asked for once only
            SP.putBoolean(this, Constants.HAS_SHOW_PERMISSIONS_ALERT, true);
        }
        // Request code 0 is local to this activity. The game sees only the code its caller gave to
        // startActivityForResult.
        requestPermissions(permissions, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // no results: the player left the request without answering
        boolean granted = grantResults.length > 0;
        // Every result must be granted. For example, GRANTED then DENIED gives false, and an empty
        // array started false and stays false.
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        // Finishes at once when all are granted. It also finishes when the list is not marked
        // necessary, so a refusal returns RESULT_CANCELED without the retry dialog.
        if (granted || !getIntent().getBooleanExtra(EXTRA_NECESSARY, false)) {
            setResult(granted ? RESULT_OK : RESULT_CANCELED);
            finish();
            return;
        }
        // The dialog cannot be cancelled, so the player must retry or give up. A retry makes a new
        // request, whose answer comes back through this method.
        new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setMessage(getString(XDHelper.getIdentifier(this, "PERMISSION_NECESSARY_INFO", "string")))
                .setCancelable(false)
                .setPositiveButton(getString(XDHelper.getIdentifier(this, "ERROR_CONFIRM", "string")), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The qualified name picks the field, because this method's own parameter
                        // is also called permissions.
                        requestPermissions(PermissionsActivity.this.permissions, 0);
                    }
                })
                .setNegativeButton(getString(XDHelper.getIdentifier(this, "MESSAGE_UPDATE_CANCEL", "string")), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                })
                .create().show();
    }
}

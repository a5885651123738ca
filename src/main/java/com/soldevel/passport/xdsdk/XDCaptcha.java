/*
 * Shows a one-field dialog for a captcha code and, on confirm, resends a sign-in or registration
 * built from values already saved in SP under the xd_temp_ keys. Each getInstance call makes a new
 * object bound to the given activity, so the dialog belongs to that activity.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.soldevel.passport.xdsdk.utils.SP;

/**
 * The XD platform's captcha: when its sign-in or registration asks for one, a dialog takes the code
 * and sends the kept account again with it.
 */
public class XDCaptcha {
    private final Activity ctx;

    private XDCaptcha(Activity ctx) {
        this.ctx = ctx;
    }

    public static XDCaptcha getInstance(Activity ctx) {
        return new XDCaptcha(ctx);
    }

    /** type: "login" or "register", the request to send again. */
    public void show(final String type) {
        final EditText code = new EditText(ctx);
        new AlertDialog.Builder(ctx, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setMessage(ctx.getString(XDHelper.getIdentifier(ctx, "TXWY_CAPTCHA_INFO", "string")))
                .setView(code)
                .setPositiveButton(ctx.getString(XDHelper.getIdentifier(ctx, "ERROR_CONFIRM", "string")), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The account values come from SP, so they must be saved before show is
                        // called; a missing key gives an empty string.
                        String uname = SP.getString(ctx, "xd_temp_uname", "");
                        // Any type other than "login" takes the registration path, and a null type
                        // throws here.
                        if (type.equals("login")) {
                            CometPassport.model().signIn(ctx, uname, SP.getString(ctx, "xd_temp_password", ""), "", code.getText().toString(), 0, "");
                        } else {
                            String confirm = SP.getString(ctx, "xd_temp_confirm", "");
                            CometPassport.model().registSubmit(ctx, uname, confirm, code.getText().toString(), confirm);
                        }
                    }
                })
                .setNegativeButton(ctx.getString(XDHelper.getIdentifier(ctx, "MESSAGE_UPDATE_CANCEL", "string")), null)
                .create().show();
    }
}

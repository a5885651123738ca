package com.soldevel.passport.xdsdk.wight;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

public class CustomProgressDialog {

    /** The spinner with a message that a request shows while it runs. */
    public static Dialog createLoadingDialog(Activity ctx, String msg) {
        ProgressDialog dialog = new ProgressDialog(ctx);
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        return dialog;
    }
}

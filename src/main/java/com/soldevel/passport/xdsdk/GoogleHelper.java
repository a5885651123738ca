/*
 * Starts Google sign-in under one of two request codes and, when the host forwards the result,
 * stores the account's id and email in SP. It then passes the email either to the passport's
 * Google sign-in or to the guest binding, depending on which code started it.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

/** Google sign-in: the account it answers signs in to the passport, or binds the guest to it. */
public class GoogleHelper {
    private static final String TAG = "SDK GoogleHelper";
    private static final int RC_SIGN_IN = 9001;
    private static final int RC_BIND = 9002;

    /** The Google sign-in path on the passport host: host and api go in its two %s. */
    public static String getGoogleApi(Activity ctx) {
        return "https://%s/%s/google";
    }

    public static void getUsername(Activity ctx) {
        ctx.startActivityForResult(GoogleSignIn.getSignInIntent(ctx), RC_SIGN_IN);
    }

    public static void geteEmail(Activity ctx) {
        ctx.startActivityForResult(GoogleSignIn.getSignInIntent(ctx), RC_BIND);
    }

    public static void logout(Activity ctx) {
        GoogleSignIn.signOut(ctx);
    }

    public static void onActivityResult(Activity ctx, int requestCode, int resultCode, Intent data) {
        // Other request codes return at once, so the host may forward every result here.
        if (requestCode != RC_SIGN_IN && requestCode != RC_BIND) {
            return;
        }
        GoogleSignIn.GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(resultCode, data);
        // A null account, from a cancel or failure, leaves SP and the passport untouched.
        if (account == null) {
            LogUtil.d(TAG, "google sign-in cancelled");
            return;
        }
        SP.putString(ctx, Constants.GOOGLE_OPENID, account.getId());
        SP.putString(ctx, Constants.EMAIL, account.getEmail());
        if (requestCode == RC_SIGN_IN) {
            CometPassport.model().signWithGoogle(ctx, account.getEmail());
        } else {
            CometPassport.model().guestbindingwithGoogle(ctx, account.getEmail());
        }
    }
}

/*
 * Routes Facebook sign-in and share results through one lazily made object from model(). Three
 * pieces of state decide who hears a result. The static islogin flag sends a successful sign-in to
 * the passport's Facebook sign-in, meListener holds the listener of a pending me() call, and
 * feedDelegete holds the delegate of a pending share. The host must pass its onActivityResult
 * here. Each pending listener or delegate is cleared before it is called, so it hears once.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.login.LoginManager;
import com.facebook.share.ShareDialog;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.share.ShareHelper;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

/**
 * Facebook sign-in and share. A sign-in started with islogin signs in to the passport; one started by
 * me() (guest binding) answers its listener. Shares answer the game's feedDelegete.
 */
public class FacebookHelper {
    private static final String TAG = "SDK FacebookHelper";
    /**
     * Public and static: openPhoneNumberHtml sets it before doLogin, and me(), a successful
     * sign-in while it is set, and any failed sign-in clear it.
     */
    public static boolean islogin = false;
    private static FacebookHelper m_obj;
    private FacebookInviteListener meListener;
    private SDKTxwyPassport.feedDelegete feedDelegete;

    public interface FacebookInviteListener {
        void onFinish(boolean success);
    }

    /**
     * Made on the first call, with no locking.
     */
    public static FacebookHelper model() {
        if (m_obj == null) {
            m_obj = new FacebookHelper();
        }
        return m_obj;
    }

    public static void instagramFeed(Activity ctx, Bitmap bitmap) {
        ShareHelper.shareTo(ctx, "com.instagram.android", null, bitmap);
    }

    public void onCreate(Activity ctx) {
        LogUtil.d(TAG, "facebook app id:" + SP.getString(ctx, Constants.FACKBOOK_APP_ID, ""));
    }

    public boolean onActivityResult(final Activity ctx, int requestCode, int resultCode, Intent data) {
        // The || short-circuits, so the share dialog sees the result only when the login manager
        // did not handle it; the method returns true when either handled it.
        return LoginManager.getInstance().onActivityResult(requestCode, resultCode, data, new LoginManager.Callback() {
            @Override
            public void onSuccess(String userId, String accessToken) {
                signedIn(ctx, userId, accessToken);
            }

            @Override
            public void onCancel() {
                notSignedIn("cancel");
            }

            @Override
            public void onError(String message) {
                notSignedIn(message);
            }
        }) || ShareDialog.onActivityResult(requestCode, resultCode, data, new ShareDialog.Callback() {
            @Override
            public void onSuccess(String postId) {
                fed("success");
            }

            @Override
            public void onCancel() {
                fed("cancel");
            }

            @Override
            public void onError(String message) {
                // The error text is only dropped here; the delegate hears "error".
                fed("error");
            }
        });
    }

    public void doLogin(Activity ctx) {
        LoginManager.getInstance().logIn(ctx);
    }

    public void logout() {
        LoginManager.getInstance().logOut();
    }

    /** The signed-in Facebook user, signing in first when there is none; the listener hears whether there is one. */
    public void me(Activity ctx, FacebookInviteListener listener) {
        // Clearing islogin makes a sign-in started below answer the listener instead of signing in
        // to the passport.
        islogin = false;
        if (LoginManager.getInstance().getUserId() != null) {
            SP.putString(ctx, Constants.FACEBOOK_ID, LoginManager.getInstance().getUserId());
            listener.onFinish(true);
        } else {
            // Only one listener waits; a second me() before the result replaces the first, which
            // then never hears.
            meListener = listener;
            LoginManager.getInstance().logIn(ctx);
        }
    }

    public void feedWithLink(Activity ctx, String url, SDKTxwyPassport.feedDelegete delegete) {
        // A second share before the result replaces the delegate, so only the newest one hears.
        feedDelegete = delegete;
        ShareDialog.show(ctx, url, null);
    }

    public void feedWithImage(Activity ctx, Bitmap bitmap, SDKTxwyPassport.feedDelegete delegete) {
        feedDelegete = delegete;
        ShareDialog.show(ctx, null, bitmap);
    }

    private void signedIn(Activity ctx, String userId, String accessToken) {
        SP.putString(ctx, Constants.FACEBOOK_ID, userId);
        // One app here: the user's id across the business's apps is the app's own.
        SP.putString(ctx, Constants.FACEBOOK_TOKEN_FOR_BUSINESS, userId);
        if (islogin) {
            islogin = false;
            CometPassport.model().signWithFb(ctx, userId, accessToken);
        } else if (meListener != null) {
            FacebookInviteListener listener = meListener;
            // Cleared before the call, so a listener that calls me() again can register anew and
            // no result is delivered twice.
            meListener = null;
            listener.onFinish(true);
        }
    }

    private void notSignedIn(String why) {
        LogUtil.d(TAG, "facebook sign-in: " + why);
        // A failed sign-in also clears islogin, so the next success without a fresh flag goes to a
        // me() listener.
        islogin = false;
        if (meListener != null) {
            FacebookInviteListener listener = meListener;
            meListener = null;
            listener.onFinish(false);
        }
    }

    private void fed(String result) {
        if (feedDelegete != null) {
            SDKTxwyPassport.feedDelegete delegete = feedDelegete;
            feedDelegete = null;
            delegete.txwyDidFeed(result);
        }
    }
}

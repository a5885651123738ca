package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.soldevel.passport.sdk.SDKTxwyPassport;

/** Facebook sign-in and share. Issue 9 (third-party sign-in, share) gives it its work. */
public class FacebookHelper {
    public static boolean islogin = false;
    private static FacebookHelper m_obj;

    public interface FacebookInviteListener {
        void onFinish(boolean success);
    }

    public static FacebookHelper model() {
        if (m_obj == null) {
            m_obj = new FacebookHelper();
        }
        return m_obj;
    }

    public static void instagramFeed(Activity ctx, Bitmap bitmap) {
    }

    public void onCreate(Activity ctx) {
    }

    public boolean onActivityResult(Activity ctx, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void doLogin(Activity ctx) {
    }

    public void logout() {
    }

    public void me(Activity ctx, FacebookInviteListener listener) {
    }

    public void feedWithLink(Activity ctx, String url, SDKTxwyPassport.feedDelegete delegete) {
    }

    public void feedWithImage(Activity ctx, Bitmap bitmap, SDKTxwyPassport.feedDelegete delegete) {
    }
}

package com.soldevel.passport.xdsdk.share;

import android.app.Activity;
import android.graphics.Bitmap;

import java.net.URL;

/** Sharing to Twitter. Issue 9 (share) gives it its work. */
public class ShareHelper {

    public static void shareToTwitter(Activity ctx, String message, URL url, Bitmap image) {
    }
}

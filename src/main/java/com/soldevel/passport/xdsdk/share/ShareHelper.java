package com.soldevel.passport.xdsdk.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.Utils;

import java.net.URL;

/** Sharing through another app's own share page (its ACTION_SEND). */
public class ShareHelper {

    public static void shareToTwitter(Activity ctx, String message, URL url, Bitmap image) {
        shareTo(ctx, "com.twitter.android", url == null ? message : message + " " + url, image);
    }

    /** Sends the text and image to the app of that package; without the app, the shared error shows. */
    public static void shareTo(Activity ctx, String pkg, String text, Bitmap image) {
        if (!Utils.isInstalled(ctx, pkg)) {
            XDHelper.showToast(ctx, ctx.getString(XDHelper.getIdentifier(ctx, "MSG_SHARED_ERROR", "string")));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(pkg).setType("text/plain");
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        String imageUri = image == null ? null : MediaStore.Images.Media.insertImage(ctx.getContentResolver(), image, "share", null);
        if (imageUri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUri)).setType("image/*");
        }
        ctx.startActivity(intent);
    }
}

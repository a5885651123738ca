// Stand-in for Facebook's share dialog, which is not in this build: it opens the stand-in Facebook
// share page (standin.provider.ProviderActivity) and hands its answer on.
package com.facebook.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import standin.provider.ProviderActivity;

public class ShareDialog {
    private static final int REQUEST_CODE = 64207;

    /** The answer of a share. */
    public interface Callback {
        void onSuccess(String postId);

        void onCancel();

        void onError(String message);
    }

    public static void show(Activity activity, String link, Bitmap image) {
        activity.startActivityForResult(ProviderActivity.share(activity, "Facebook", link, image), REQUEST_CODE);
    }

    /** Hands a share page's answer to the callback; false for a result that is not one. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, Callback callback) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            callback.onSuccess(data.getStringExtra("post_id"));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            callback.onError(data.getStringExtra("error"));
        }
        return true;
    }
}

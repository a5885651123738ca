/*
 * Static helpers the passport screens share: reading manifest meta-data, looking up resources by
 * name, toasting on the UI thread, a store review dialog and a click debounce. Resources are found
 * by name through Resources.getIdentifier, so the layouts and strings must exist in the app's
 * package. lastClickTime and the review listener are static state that lasts for the whole
 * process.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.utils.LogUtil;

public class XDHelper {
    private static final String TAG = "SDK XDHelper";
    private static long lastClickTime = 0;
    private static SDKTxwyPassport.storeReviewListener mStoreReviewListener;

    /**
     * A third-party setting of the game: the {@code <meta-data>} of that name in the app's manifest,
     * as a string; "" when the game has not set it.
     */
    public static String getThirdParty(Activity ctx, String key) {
        try {
            ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            // get is used rather than getString because meta-data values may be ints or booleans;
            // String.valueOf turns, for example, a boolean true into "true".
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package is not found, the error is only logged and the method
            // returns "".
            LogUtil.e(TAG, "getThirdParty: " + e);
        }
        return "";
    }

    /** The setting that picks Facebook or Twitter as the social sign-in ("facebook" or "twitter"). */
    public static String getFacebookOrTwitter(Activity ctx, String key) {
        return getThirdParty(ctx, key);
    }

    /**
     * Returns 0 when no resource of that name and type exists in the app's package.
     */
    public static int getIdentifier(Activity ctx, String name, String defType) {
        return ctx.getApplicationContext().getResources().getIdentifier(name, defType, ctx.getPackageName());
    }

    public static void showToast(final Activity ctx, final String msg) {
        // A null or empty message shows nothing, so callers can pass a lookup result without
        // checking it.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // Posted to the UI thread, so callers on a worker thread can also show a toast.
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void setStoreReviewListener(SDKTxwyPassport.storeReviewListener listener) {
        mStoreReviewListener = listener;
    }

    /**
     * The store review alert: rate now opens the game's store page. Asked by the game (fromGame), each
     * button also tells the game's listener.
     */
    public static void showReviewAlert(final Context ctx, boolean fromGame) {
        // Chosen once here. When the game did not ask for the alert, no button calls a listener,
        // even if one is set.
        final SDKTxwyPassport.storeReviewListener listener = fromGame ? mStoreReviewListener : null;
        new AlertDialog.Builder(ctx, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setMessage(ctx.getString(string(ctx, "STORE_REVIEW_INFO")))
                .setPositiveButton(ctx.getString(string(ctx, "STORE_REVIEW_GO")), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The market scheme opens the store app's page for this package. If no
                            // app can handle it, the error is logged and the listener is still
                            // told of the click.
                            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ctx.getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            LogUtil.e(TAG, "no store: " + e);
                        }
                        if (listener != null) {
                            listener.onClickReview();
                        }
                    }
                })
                .setNegativeButton(ctx.getString(string(ctx, "STORE_REVIEW_REFUSE")), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onClickRefuse();
                        }
                    }
                })
                .setNeutralButton(ctx.getString(string(ctx, "STORE_REVIEW_WAIT")), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onClickWait();
                        }
                    }
                })
                .create().show();
    }

    /**
     * The same lookup as getIdentifier, but for any Context, which is what showReviewAlert takes.
     */
    private static int string(Context ctx, String name) {
        return ctx.getResources().getIdentifier(name, "string", ctx.getPackageName());
    }

    /** True for a click within half a second of the one before. */
    public static boolean isDoubleClick() {
        long now = System.currentTimeMillis();
        // For example, clicks at 1000 and 1400 ms make the second one true, while 1000 and 1500
        // give false, because the test is strictly less than 500. Every call, double or not, moves
        // lastClickTime forward, and the first call compares against 0, so it is false.
        boolean isDouble = now - lastClickTime < 500;
        lastClickTime = now;
        return isDouble;
    }
}

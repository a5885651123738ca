// Stand-in for Naver's Glink (cafe community) SDK, which is not in this build: the community widget is
// a plain floating "Cafe" button on the game's screen (tagged Glink.class), added by startWidget and
// removed by stopWidget; tapping it is the widget's screenshot button. The cafe's pages are not here:
// the write pages only log what they were given.
package com.naver.glink.android.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class Glink {
    private static final String TAG = "Glink";
    private static OnWidgetScreenshotClickListener screenshotListener;

    public interface OnWidgetScreenshotClickListener {
        void onScreenshotClick();
    }

    public interface OnRecordFinishListener {
        void onRecordFinished(String uri);
    }

    public static void init(Activity activity, String clientId, String clientSecret, int cafeId) {
        Log.i(TAG, "init cafe " + cafeId);
    }

    public static void setUseVideoRecord(Activity activity, boolean use) {
    }

    public static void setUseScreenshot(Activity activity, boolean use) {
    }

    public static void showWidgetWhenUnloadSdk(Activity activity, boolean show) {
    }

    public static void startWidget(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (decor.findViewWithTag(Glink.class) != null) {
            return;
        }
        TextView widget = new TextView(activity);
        widget.setText("Cafe");
        widget.setTextColor(Color.WHITE);
        widget.setBackgroundColor(0xFF03C75A);
        widget.setPadding(24, 16, 24, 16);
        widget.setTag(Glink.class);
        widget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (screenshotListener != null) {
                    screenshotListener.onScreenshotClick();
                }
            }
        });
        decor.addView(widget, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
    }

    public static void stopWidget(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View widget = decor.findViewWithTag(Glink.class);
        if (widget != null) {
            decor.removeView(widget);
        }
    }

    public static void setOnWidgetScreenshotClickListener(OnWidgetScreenshotClickListener listener) {
        screenshotListener = listener;
    }

    public static void startImageWrite(Activity activity, String path) {
        Log.i(TAG, "write with image " + path);
    }

    public static void setOnRecordFinishListener(OnRecordFinishListener listener) {
    }

    public static void startVideoWrite(Activity activity, String uri) {
        Log.i(TAG, "write with video " + uri);
    }
}

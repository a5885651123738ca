// Stand-in for Naver's Glink (cafe community) SDK, which is not in this build: there is no community
// widget here, so each call does nothing.
package com.naver.glink.android.sdk;

import android.app.Activity;

public class Glink {

    public interface OnWidgetScreenshotClickListener {
        void onScreenshotClick();
    }

    public interface OnRecordFinishListener {
        void onRecordFinished(String uri);
    }

    public static void init(Activity activity, String clientId, String clientSecret, int cafeId) {
    }

    public static void setUseVideoRecord(Activity activity, boolean use) {
    }

    public static void setUseScreenshot(Activity activity, boolean use) {
    }

    public static void showWidgetWhenUnloadSdk(Activity activity, boolean show) {
    }

    public static void startWidget(Activity activity) {
    }

    public static void stopWidget(Activity activity) {
    }

    public static void setOnWidgetScreenshotClickListener(OnWidgetScreenshotClickListener listener) {
    }

    public static void startImageWrite(Activity activity, String path) {
    }

    public static void setOnRecordFinishListener(OnRecordFinishListener listener) {
    }

    public static void startVideoWrite(Activity activity, String uri) {
    }
}

/*
 * Converts dialog sizes from dp to pixels by handing them to DensityUtil.
 */
package com.xd.sdklib.helper;

import android.content.Context;

import com.xd.sdklib.helper.utils.DensityUtil;

/**
 * Dimensions for the SDK's dialogs.
 */
public class DimenUtil {

    public static int dip2px(Context context, float dp) {
        return DensityUtil.dp2px(context, dp);
    }
}

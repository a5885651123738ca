package com.xd.sdklib.helper.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * dp to pixels, with the given context's density or, without one, the system's.
 */
public class DensityUtil {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}

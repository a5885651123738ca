// Stand-in for TapTap's anti-addiction kit (not served here): dp to pixels.
package com.taptap.antiaddiction.utils;

import android.content.Context;

public final class UnitUtils {
    private UnitUtils() {
    }

    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}

// Stand-in for the TapTap forum SDK (not served here): no forum app here.
package com.taptap.forum;

import android.app.Activity;

public final class TapTapSdk {
    private TapTapSdk() {
    }

    public static void openTapTapForum(Activity activity, String clientId) {
    }
}

// Stand-in for the TapTap login SDK (not served here).
package com.taptap.sdk;

import android.content.Intent;

public class CallBackManager {
    public static final class Factory {
        private Factory() {
        }

        public static CallBackManager create() {
            return new CallBackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}

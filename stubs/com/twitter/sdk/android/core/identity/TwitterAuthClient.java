// Stand-in for Twitter Kit's sign-in client, which is not in this build: it starts no sign-in, so no
// result ever comes back to it.
package com.twitter.sdk.android.core.identity;

import android.content.Intent;

public class TwitterAuthClient {

    public int getRequestCode() {
        return 140;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}

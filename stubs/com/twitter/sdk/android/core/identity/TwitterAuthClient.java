// Stand-in for Twitter Kit's sign-in client, which is not in this build: it opens the stand-in
// Twitter sign-in page (standin.provider.ProviderActivity) and hands its answer to the callback.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import standin.provider.ProviderActivity;

public class TwitterAuthClient {

    /** The answer of a sign-in: the user's Twitter id and token, or why there is none. */
    public interface Callback {
        void success(String userId, String token);

        void failure(String message);
    }

    private Callback callback;

    public int getRequestCode() {
        return 140;
    }

    public void authorize(Activity activity, Callback callback) {
        this.callback = callback;
        activity.startActivityForResult(ProviderActivity.signIn(activity, "Twitter"), getRequestCode());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback answer = callback;
        if (requestCode != getRequestCode() || answer == null) {
            return;
        }
        callback = null;
        if (resultCode == Activity.RESULT_OK) {
            answer.success(data.getStringExtra("id"), data.getStringExtra("token"));
        } else {
            answer.failure(resultCode == Activity.RESULT_CANCELED ? "cancelled" : data.getStringExtra("error"));
        }
    }
}

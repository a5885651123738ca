/*
 * Wraps one shared TwitterAuthClient so that a Twitter authorization either signs the player in or
 * binds the current guest account, depending on which entry point started it. Both login and
 * bindTwitter go through authorize, whose callback passes the returned user id to the passport
 * model. A failure is only logged.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;

import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

/** Twitter sign-in: the account it answers signs in to the passport, or binds the guest to it. */
public class TwitterHelper {
    private static final String TAG = "SDK TwitterHelper";
    private static TwitterHelper instance;
    /**
     * Made by initialize, or lazily by getTwitterAuthClient; initialize replaces any client
     * already made.
     */
    private TwitterAuthClient authClient;

    public static TwitterHelper getInstance() {
        if (instance == null) {
            instance = new TwitterHelper();
        }
        return instance;
    }

    public void initialize(Activity ctx) {
        authClient = new TwitterAuthClient();
    }

    public void login(Activity ctx) {
        authorize(ctx, false);
    }

    public void bindTwitter(Activity ctx) {
        authorize(ctx, true);
    }

    private void authorize(final Activity ctx, final boolean bind) {
        // Goes through getTwitterAuthClient rather than the field, so authorization still works
        // when initialize was never called.
        getTwitterAuthClient().authorize(ctx, new TwitterAuthClient.Callback() {
            @Override
            public void success(String userId, String token) {
                // Only userId is passed on; the token from the callback is not used.
                if (bind) {
                    CometPassport.model().guestbindingwithTwitter(ctx, userId);
                } else {
                    CometPassport.model().signWithTwitter(ctx, userId);
                }
            }

            @Override
            public void failure(String message) {
                LogUtil.d(TAG, "twitter sign-in failed: " + message);
            }
        });
    }

    public TwitterAuthClient getTwitterAuthClient() {
        if (authClient == null) {
            authClient = new TwitterAuthClient();
        }
        return authClient;
    }
}

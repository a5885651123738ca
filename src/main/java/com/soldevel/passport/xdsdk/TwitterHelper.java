package com.soldevel.passport.xdsdk;

import android.app.Activity;

import com.twitter.sdk.android.core.identity.TwitterAuthClient;

/** Twitter sign-in. Issue 9 (third-party sign-in) gives it its work. */
public class TwitterHelper {
    private static TwitterHelper instance;
    private TwitterAuthClient authClient;

    public static TwitterHelper getInstance() {
        if (instance == null) {
            instance = new TwitterHelper();
        }
        return instance;
    }

    public void initialize(Activity ctx) {
    }

    public void login(Activity ctx) {
    }

    public void bindTwitter(Activity ctx) {
    }

    public TwitterAuthClient getTwitterAuthClient() {
        if (authClient == null) {
            authClient = new TwitterAuthClient();
        }
        return authClient;
    }
}

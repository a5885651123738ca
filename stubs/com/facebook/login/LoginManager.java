// Stand-in for Facebook Login, which is not in this build: it opens the stand-in Facebook sign-in page
// (standin.provider.ProviderActivity), keeps the signed-in user's id and token, and hands the answer on.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import standin.provider.ProviderActivity;

public class LoginManager {
    private static final int REQUEST_CODE = 64206;
    private static final LoginManager INSTANCE = new LoginManager();

    /** The answer of a sign-in. */
    public interface Callback {
        void onSuccess(String userId, String accessToken);

        void onCancel();

        void onError(String message);
    }

    private String userId;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** The signed-in user's id, or null. */
    public String getUserId() {
        return userId;
    }

    public void logIn(Activity activity) {
        activity.startActivityForResult(ProviderActivity.signIn(activity, "Facebook"), REQUEST_CODE);
    }

    public void logOut() {
        userId = null;
    }

    /** Hands a sign-in page's answer to the callback; false for a result that is not one. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data, Callback callback) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            userId = data.getStringExtra("id");
            callback.onSuccess(userId, data.getStringExtra("token"));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            callback.onError(data.getStringExtra("error"));
        }
        return true;
    }
}

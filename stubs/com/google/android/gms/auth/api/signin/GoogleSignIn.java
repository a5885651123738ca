// Stand-in for Google Sign-In, which is not in this build: its page is the stand-in Google sign-in
// page (standin.provider.ProviderActivity), whose answer gives the account.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import standin.provider.ProviderActivity;

public class GoogleSignIn {

    /** A signed-in Google account: its id and email. */
    public static class GoogleSignInAccount {
        private final String id;
        private final String email;

        GoogleSignInAccount(String id, String email) {
            this.id = id;
            this.email = email;
        }

        public String getId() {
            return id;
        }

        public String getEmail() {
            return email;
        }
    }

    public static Intent getSignInIntent(Activity activity) {
        return ProviderActivity.signIn(activity, "Google");
    }

    /** The account the sign-in page answered, or null when the user cancelled it. */
    public static GoogleSignInAccount getSignedInAccountFromIntent(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        return new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("email"));
    }

    /** Nothing to do here: the stand-in keeps no signed-in account; each sign-in asks its page. */
    public static void signOut(Activity activity) {
    }
}

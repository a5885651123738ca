// Stand-in for the perosdk host framework (the program that loads sign-in plug-ins such as MobAuth),
// which is not here: the plug-in contract, with the members MobAuth implements.
package net.synevik.perosdk.authorize;

import android.content.Intent;

import net.synevik.perosdk.sdk.OnCallback;

public interface IAuthorize {
    void authorize(OnCallback<String> callback);

    void onResult(int requestCode, int resultCode, Intent data);

    boolean IsAvailable();
}

// Stand-in for the perosdk host framework, which is not here: the callback through which a plug-in
// answers the host.
package net.synevik.perosdk.sdk;

import android.app.Activity;

public interface OnCallback<T> {
    void OnSucceed(Activity activity, T result);

    void OnFailed(Activity activity, int code, String message);

    void OnCompleted(Activity activity);
}

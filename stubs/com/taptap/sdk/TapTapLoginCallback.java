// Stand-in for the TapTap login SDK (not served here).
package com.taptap.sdk;

public interface TapTapLoginCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(Throwable throwable);
}

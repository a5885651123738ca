// Stand-in for the TapTap login SDK (this SDK maker's own; not served here).
package com.taptap.sdk;

public interface TapTapLoginCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(Throwable throwable);
}

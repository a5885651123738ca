// Stand-in for the TapTap login SDK (not served here).
package com.taptap.sdk.net;

public final class Api {
    private Api() {
    }

    public interface ApiCallback<T> {
        void onSuccess(T result);

        void onError(Throwable throwable);
    }
}

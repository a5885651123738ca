package com.xd.sdk;

/**
 * A result with any data: success or failure.
 */
public interface Callback {
    void onSuccess(Object... data);

    void onFailure(Object... data);
}

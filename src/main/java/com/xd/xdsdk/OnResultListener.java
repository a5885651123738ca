package com.xd.xdsdk;

/**
 * The SDK's one result channel: a code from {@link Constants} and its description.
 */
public interface OnResultListener {
    void onResult(int code, String desc);
}

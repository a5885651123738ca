package com.xd.xdsdk.share;

/**
 * The game's callback for the result of a WeChat share.
 */
public interface XDWXShareCallback {
    void onWXShareSucceed();

    void onWXShareFailed(String msg);
}

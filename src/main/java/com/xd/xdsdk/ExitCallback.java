package com.xd.xdsdk;

/**
 * The game's answer to the exit confirmation of {@link XDCore#exit(ExitCallback)}.
 */
public interface ExitCallback {
    void onConfirm();

    void onCancle();
}

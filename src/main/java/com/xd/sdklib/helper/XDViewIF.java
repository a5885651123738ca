/*
 * Each screen can be shown with or without an AnimationEnum; several take a flag for a back
 * control or for being opened from the bind view.
 */
package com.xd.sdklib.helper;

/**
 * The screens the SDK's dialog shows.
 */
public interface XDViewIF {
    void showLogin();

    void showLogin(AnimationEnum anim);

    void showBind(boolean showBack);

    void showBind(AnimationEnum anim, boolean showBack);

    void showRegister(Boolean isFromBindView);

    void showUserCenter();

    void showUserCenter(AnimationEnum anim);

    void showQQLogin(Boolean isFromBindView);

    void showVCLogin(Boolean isFromBindView);
}

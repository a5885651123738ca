package com.soldevel.passport.xdsdk.fragment;

/** A fragment that handles Back itself: true when it did. */
public interface FragmentBackHandler {
    boolean onBackPressed();
}

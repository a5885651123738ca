package com.soldevel.passport.xdsdk.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public class BackHandlerHelper {

    /** Offers Back to the screen's visible fragments that handle it; true when one did. */
    public static boolean handleBackPress(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragmentBackHandler && fragment.isVisible()
                    && ((FragmentBackHandler) fragment).onBackPressed()) {
                return true;
            }
        }
        return false;
    }
}

package com.soldevel.passport.xdsdk.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

public class BackHandlerHelper {

    /**
     * Offers Back to the screen's visible fragments that handle it, whose answer is final; with none,
     * pops the back stack. True when Back was handled.
     */
    public static boolean handleBackPress(FragmentActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        boolean offered = false;
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof FragmentBackHandler && fragment.isVisible()) {
                if (((FragmentBackHandler) fragment).onBackPressed()) {
                    return true;
                }
                offered = true;
            }
        }
        if (!offered && manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
            return true;
        }
        return false;
    }
}

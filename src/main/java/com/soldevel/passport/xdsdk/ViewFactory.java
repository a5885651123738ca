package com.soldevel.passport.xdsdk;

import android.app.Activity;

/** The WeGames sign-in layout: the txwy_main layout, which holds the ids the screen looks up. */
public class ViewFactory {

    public enum TypeView {
        MAIN_LOGIN
    }

    public static int getLoginLayout(Activity ctx, TypeView type) {
        return XDHelper.getIdentifier(ctx, "txwy_main", "layout");
    }
}

/*
 * Looks up resource ids by name and type in the context's own package, so SDK code finds its
 * layouts, views, drawables, styles and animations without generated constants. Each typed method
 * passes its type name to one shared lookup, and the forms without a context read
 * XDPlatform._context.
 */
package com.xd.sdk.ui;

import android.content.Context;

import com.xd.xdsdk.XDPlatform;

/**
 * Resource ids by name. The forms without a context use the one the SDK keeps from init.
 */
public class Res {

    /**
     * Resources.getIdentifier answers 0 when no resource of that name and type exists, so a
     * misspelt name gives 0 rather than an exception.
     */
    private static int get(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int layout(Context context, String name) {
        return get(context, name, "layout");
    }

    public static int layout(String name) {
        return layout(XDPlatform._context, name);
    }

    public static int id(Context context, String name) {
        return get(context, name, "id");
    }

    public static int id(String name) {
        return id(XDPlatform._context, name);
    }

    public static int drawable(Context context, String name) {
        return get(context, name, "drawable");
    }

    public static int drawable(String name) {
        return drawable(XDPlatform._context, name);
    }

    public static int style(String name) {
        return get(XDPlatform._context, name, "style");
    }

    public static int anim(String name) {
        return get(XDPlatform._context, name, "anim");
    }
}

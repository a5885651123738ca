package com.xd.sdklib.helper;

import android.view.View;

/**
 * Passes the clicks of the bind screen's buttons on to their listener.
 */
public class XDClickProxy implements View.OnClickListener {
    private final View.OnClickListener listener;

    public XDClickProxy(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        listener.onClick(v);
    }
}

package com.xd.sdklib.helper;

import android.os.SystemClock;
import android.view.View;

/**
 * Passes the clicks of the bind screen's buttons on to their listener, all but those that come
 * within a second of the last one passed, so a double tap binds once.
 */
public class XDClickProxy implements View.OnClickListener {
    private static final long INTERVAL = 1000;
    private final View.OnClickListener listener;
    private long lastClick = -INTERVAL;

    public XDClickProxy(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (now - lastClick >= INTERVAL) {
            lastClick = now;
            listener.onClick(v);
        }
    }
}

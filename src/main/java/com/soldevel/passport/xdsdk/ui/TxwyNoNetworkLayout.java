package com.soldevel.passport.xdsdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/** The "no network" notice over a web page that failed to load; the page closes it on a tap. */
public class TxwyNoNetworkLayout extends FrameLayout {

    public TxwyNoNetworkLayout(Context context) {
        super(context);
        TextView text = new TextView(context);
        text.setText(context.getResources().getIdentifier("ERROR_NETWORD_FAILED", "string", context.getPackageName()));
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        text.setPadding(24, 24, 24, 24);
        setBackgroundColor(0xFFC62828);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}

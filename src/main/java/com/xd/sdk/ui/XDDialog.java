/*
 * A Dialog subclass that draws a fixed frame, the layout "xdsdk__dialog", inflated in onCreate.
 * Caller content is placed inside the frame's "container" view by the overridden setContentView
 * and addContentView methods, and the frame's "close" view dismisses the dialog. The constructor
 * sets Theme_Dialog, no title, the fullscreen flag, a transparent background and no outside-touch
 * cancel. Content set through the overrides is dropped if it arrives before onCreate, which runs
 * on the first show or create, because "container" cannot be found until the frame is inflated.
 */
package com.xd.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.xd.sdklib.helper.XDView;
import com.xd.sdklib.helper.utils.DensityUtil;

public class XDDialog extends Dialog {
    public XDDialog(Context context) {
        super(context, android.R.style.Theme_Dialog);

        // This runs in the constructor so it comes before any content is set, as the window
        // requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window w = getWindow();
        if(w != null) {
            w.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            w.setBackgroundDrawableResource(android.R.color.transparent);
        }

        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Calling super bypasses the overrides below; they would otherwise look for "container" in
        // an empty window and do nothing.
        super.setContentView(Res.layout(getContext(), "xdsdk__dialog"));

        View root = findViewById("root");
        if(root != null) {
            float scale = XDView.getTransformScale();
            root.setScaleX(scale);
            root.setScaleY(scale);

            // At scale 1 the window keeps the theme's size. Otherwise each dimension is
            // DensityUtil.dp2px of XDView's window size times the scale; for example, a dp2px
            // result of 1000 at scale 0.8 gives 800.
            if(scale != 1.0f) {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                DisplayMetrics window = XDView.getXDWindowSize();
                params.width = (int) (DensityUtil.dp2px(window.widthPixels) * scale);
                params.height = (int) (DensityUtil.dp2px(window.heightPixels) * scale);
                getWindow().setAttributes(params);
            }
        }

        // The frame layout must contain a "close" view, or this line dereferences null.
        findViewById("close").setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void setContentView(int layoutResId) {
        ViewGroup container = (ViewGroup) findViewById("container");
        if(container != null) {
            // Any previous content is cleared first, so each call replaces rather than adds.
            container.removeAllViews();
            LayoutInflater.from(getContext()).inflate(layoutResId, container);
        }
    }

    @Override
    public void setContentView(View view) {
        ViewGroup container = (ViewGroup) findViewById("container");
        if(container != null) {
            container.removeAllViews();
            container.addView(view);
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        ViewGroup container = (ViewGroup) findViewById("container");
        if(container != null) {
            container.removeAllViews();
            container.addView(view, params);
        }
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        // Unlike setContentView, this appends to the existing content.
        ViewGroup container = (ViewGroup) findViewById("container");
        if(container != null) {
            container.addView(view, params);
        }
    }

    /**
     * Resolves a string id name through Res.id against this dialog's context.
     */
    protected View findViewById(String id) {
        return findViewById(Res.id(getContext(), id));
    }
}

/*
 * Shows one alert at a time. The full alert overload first closes the alert held in the static
 * field. It then builds a titleless, transparent Dialog with the fullscreen flag, inflates the
 * alert layout, and fills in the message and one or two buttons. Finally it stores the dialog,
 * shows it and fixes its window at 260 by 180 dp. The shorter overloads only fill in the omitted
 * arguments: a null negative name, which hides that button; null listeners; "确定" as the positive
 * label; and false for cancelable. Every overload and dismissCurrentAlert share the one static
 * field, so each new alert replaces the reference to the previous one.
 */
package com.xd.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Paint;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.taptap.antiaddiction.utils.UnitUtils;
import com.xd.sdklib.helper.DimenUtil;
import com.xd.sdklib.helper.SpecialGameUtil;

public class XDAlert {

    /**
     * The most recently shown alert, or null before the first call. The next alert call and
     * dismissCurrentAlert use it to close the alert, and both button handlers call dismiss on it.
     */
    private static Dialog alertDialog;

    /**
     * 弹出系统风格Dialog拦截
     *
     * @param context         	Context
     * @param alertContent    	弹窗内容
     * @param positiveName    	弹窗确认按钮
     * @param negativeName    	弹窗取消按钮
     * @param positiveListener 	确认按钮监听
     * @param negativeListener 	取消按钮监听
     * @param cancelable 	点击外部可关闭
     */
    public static void alert(Context context, String alertContent, String positiveName, String negativeName, View.OnClickListener positiveListener, View.OnClickListener negativeListener, boolean cancelable) {

        //关闭已打开弹窗
        if (alertDialog != null && alertDialog.isShowing()) {
            // The cast relies on Dialog wrapping its creation context in a theme wrapper. The base
            // context is therefore the context that was passed to the earlier alert call.
            Context currentContext = ((ContextWrapper) alertDialog.getContext()).getBaseContext();
            //弹窗属于Activity时，仅在该Activity仍存活时关闭
            if (currentContext instanceof Activity) {
                // Dismissal is skipped when the owning Activity is finishing or destroyed. Below
                // API 17, where isDestroyed does not exist, an Activity-owned alert is never
                // dismissed here; it is only dropped from the field at 107.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !((Activity) currentContext).isFinishing() && !((Activity) currentContext).isDestroyed()) {
                    alertDialog.dismiss();
                }
            } else {
                // A non-Activity base context has no lifecycle to check, so the old alert is
                // dismissed unconditionally.
                alertDialog.dismiss();
            }
        }

        //新建Dialog
        final Dialog dialog = new Dialog(context);
        // The title feature has to be requested before content is added at 106, otherwise the
        // window rejects the request.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // The transparent background replaces the default dialog frame, so only the inflated
            // layout's own drawing shows.
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        dialog.setCanceledOnTouchOutside(cancelable);

        //加载alertView
        View view = LayoutInflater.from(context).inflate(Res.layout(SpecialGameUtil.getAlertLayout()), null);
        final TextView alertContentTv = (TextView) view.findViewById(Res.id("tv_alert_content"));
        final Button positiveBtn = (Button) view.findViewById(Res.id("bt_alert_positive"));
        final Button negativeBtn = (Button) view.findViewById(Res.id("bt_alert_negative"));


        // Null content becomes an empty string, which measures 0 wide and is therefore centered.
        if (alertContent == null) alertContent = "";
        Paint contentPaint = new Paint();
        // The text is measured at a fixed 10sp, which need not match the TextView's own text size.
        contentPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, context.getResources().getDisplayMetrics()));
        float contentWidth = contentPaint.measureText(alertContent);

        // At density 3 and default font scale, 10sp is 30px per full-width character and 200dp is
        // 600px. A 19-character Chinese message (about 570px) is centered, while a 25-character
        // one (about 750px) is only vertically centered and left-aligned.
        if (contentWidth < UnitUtils.dpToPx(context, 200)) {
            alertContentTv.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        } else {
            alertContentTv.setGravity(Gravity.CENTER_VERTICAL);
        }
        alertContentTv.setText(alertContent);
        positiveBtn.setText(positiveName);
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener runs while the alert is still showing. The dismiss acts on
                // the static field, which is this dialog unless a later alert has replaced it.
                if (positiveListener != null)
                    positiveListener.onClick(v);
                alertDialog.dismiss();
            }
        });

        // Only null hides the button, and negativeListener is then ignored. An empty string still
        // shows an unlabeled button.
        if(negativeName == null) {
            negativeBtn.setVisibility(View.GONE);
        }
        else {
            negativeBtn.setText(negativeName);
            negativeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (negativeListener != null)
                        negativeListener.onClick(v);
                    alertDialog.dismiss();
                }
            });
        }

        dialog.setContentView(view);
        // The dialog is stored before show so that dismissCurrentAlert and the next alert call can
        // reach it.
        alertDialog = dialog;
        alertDialog.show();


        // The size is applied after show, giving a fixed 260 by 180 dp window whatever the message
        // length.
        WindowManager.LayoutParams layoutParams = alertDialog.getWindow().getAttributes();
        layoutParams.width = DimenUtil.dip2px(context,260);
        layoutParams.height = DimenUtil.dip2px(context,180);
        alertDialog.getWindow().setAttributes(layoutParams);


    }

    /**
     * 弹出系统风格Dialog拦截
     *
     * @param context         	Context
     * @param alertContent    	弹窗内容
     * @param positiveName    	弹窗确认按钮
     * @param negativeName    	弹窗取消按钮
     * @param positiveListener 	确认按钮监听
     * @param negativeListener 	取消按钮监听
     */
    public static void alert(Context context, String alertContent, String positiveName, String negativeName, View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
        // Outside touches do not close this alert.
        alert(context, alertContent, positiveName, negativeName, positiveListener, negativeListener, false);
    }

    /**
     * 弹出系统风格Dialog拦截
     *
     * @param context         	Context
     * @param alertContent    	弹窗内容
     * @param positiveName    	弹窗确认按钮
     * @param positiveListener 	确认按钮监听
     */
    public static void alert(Context context, String alertContent, String positiveName, View.OnClickListener positiveListener) {
        // A null negative name means only the positive button is shown.
        alert(context, alertContent, positiveName, null, positiveListener, null);
    }

    /**
     * 弹出系统风格Dialog拦截
     *
     * @param context         	Context
     * @param alertContent    	弹窗内容
     * @param positiveName    	弹窗确认按钮
     * @param positiveListener 	确认按钮监听
     * @param cancelable 	点击外部可关闭
     */
    public static void alert(Context context, String alertContent, String positiveName, View.OnClickListener positiveListener , boolean cancelable) {
        alert(context, alertContent, positiveName, null, positiveListener, null, cancelable);
    }

    /**
     * 弹出系统风格Dialog拦截
     *
     * @param context         	Context
     * @param alertContent    	弹窗内容
     */
    public static void alert(Context context, String alertContent) {
        // The alert has a single "确定" button with no listener, so clicking it only closes the
        // alert.
        alert(context, alertContent, "确定", null, null, null);
    }

    /**
     * 弹出系统风格Dialog拦截
     *
     * @param context         	Context
     * @param alertContent    	弹窗内容
     * @param cancelable 	点击外部可关闭
     */
    public static void alert(Context context, String alertContent, boolean cancelable) {
        alert(context, alertContent, "确定", null, null, null, cancelable);
    }

    /**
     * 尝试关闭当前弹窗
     */
    public static void dismissCurrentAlert() {
        // Unlike alert, this does not check whether the owning Activity is still alive before
        // dismissing.
        if (alertDialog != null && alertDialog.isShowing()) alertDialog.dismiss();
    }
}

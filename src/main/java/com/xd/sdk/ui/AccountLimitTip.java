package com.xd.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.xd.sdklib.helper.SpecialGameUtil;
import com.xd.xdsdk.Constants;
import com.xd.xdsdk.OnResultListener;
import com.xd.xdsdk.XDPlatform;

/**
 * The anti-addiction limit tip: types 0 ENTER_NO_LIMIT, 1 ENTER_LIMIT, 2 QUIT_TIP,
 * 4 CHILD_ENTER_STRICT, 5 CHILD_QUIT_TIP, 6 PAY_LIMIT, 7 CHILD_ENTER_NO_LIMIT. One tip shows at a
 * time. The button of the quit types (2, 4, 5) ends the session: it reports 5 to the listener. The
 * pay limit's reports 18 with the content, and the enter types' only closes. While the player has
 * no real name (strict 2), a second button opens the real-name dialog.
 */
public class AccountLimitTip {

    private static Dialog current;

    public static void showAccountLimitTip(final int tipType, final String title, final String content, final OnResultListener lis, final int strict) {
        final Activity activity = XDPlatform.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                forceClose();
                final Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(Res.layout(SpecialGameUtil.getGameLimitLayout()));
                ((TextView) dialog.findViewById(Res.id("tv_limit_title"))).setText(title);
                ((TextView) dialog.findViewById(Res.id("tv_limit_content"))).setText(content);
                final boolean quit = tipType == 2 || tipType == 4 || tipType == 5;
                Button ok = (Button) dialog.findViewById(Res.id("bt_limit_ok"));
                ok.setText(quit ? "退出游戏" : tipType == 6 ? "返回游戏" : "进入游戏");
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (quit) {
                            lis.onResult(Constants.XD_ACTION_RET_LOGIN_CANCEL, content);
                        } else if (tipType == 6) {
                            lis.onResult(Constants.XD_PAYRESULT_FAIL, content);
                        }
                    }
                });
                Button realName = (Button) dialog.findViewById(Res.id("bt_limit_real_name"));
                realName.setVisibility(strict == 2 ? View.VISIBLE : View.GONE);
                realName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        SpecialGameUtil.openRealNameDialog(3);
                    }
                });
                current = dialog;
                dialog.show();
            }
        });
    }

    /** Closes the tip that shows, reporting nothing. */
    public static void forceClose() {
        if (current != null && current.isShowing()) {
            current.dismiss();
        }
        current = null;
    }
}

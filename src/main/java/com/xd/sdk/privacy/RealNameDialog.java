/*
 * Runs the real-name verification step of login. checkRealName reads the user JSON: when
 * authoriz_state is "0" it either opens the form directly or first shows a skippable alert, and
 * otherwise it reports login success at once. The dialog collects a name and an ID number, submits
 * them through RealNameHelper and reports the outcome to an OnResultListener. The strict level
 * decides the wording, what the close button does and whether leaving counts as success or cancel.
 * openRealName reuses the dialog with strict 3 and translates its outcome into the platform's
 * real-name result codes.
 */
package com.xd.sdk.privacy;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.xd.sdk.ActivityManager;
import com.xd.sdk.Callback;
import com.xd.sdk.ui.Res;
import com.xd.sdk.ui.XDDialog;
import com.xd.sdklib.helper.XDUser;
import com.xd.sdklib.helper.XDView;
import com.xd.sdklib.helper.utils.DensityUtil;
import com.xd.xdsdk.Constants;
import com.xd.xdsdk.OnResultListener;
import com.xd.xdsdk.XDPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameDialog extends XDDialog {
    private static final String TAG = RealNameDialog.class.getSimpleName();


    /**
     * Token sent with the submission; checkRealName takes it from the user JSON, or from the
     * current user when the JSON has none.
     */
    private String accessToken = "";
    private OnResultListener onResultListener;
    private boolean isTmp = false;//是否是游客
    private boolean isRegistering = false;//是否是注册流程中
    /**
     * Levels 1 and 3 open the form without a prior alert and treat leaving as a cancel. Level 2
     * lets the close button count as success with no prompt. Any other value prompts first but
     * still counts leaving as success.
     */
    private int strict = 0;

    public RealNameDialog(Context context, String accessToken, boolean isTmp, boolean isRegistering, OnResultListener onResultListener, int strict) {
        super(context);
        this.accessToken = accessToken;
        this.onResultListener = onResultListener;
        this.isTmp = isTmp;
        this.isRegistering = isRegistering;
        this.strict = strict;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(Res.layout(this.getContext(), "xdsdk__page_real_name_content"));
        // INVISIBLE rather than GONE keeps the back button's space in the layout while hiding it.
        this.findViewById("back").setVisibility(View.INVISIBLE);

        TextView nameTextView = (TextView) findViewById("name");
        TextView idNumberTextView = (TextView) findViewById("id_number");
        Button submitButton = (Button) findViewById("submit");

        // Any editor action on the ID field submits, whatever the action ID, and the event is
        // always consumed. A hardware Enter submits on its key down alone.
        idNumberTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    onSubmit(accessToken, isTmp);
                }
                return true;
            }
        });

        // The title changes when the form is shown straight after registration.
        if (isRegistering) {
            ((TextView) findViewById("title")).setText("注册成功");
        } else {
            ((TextView) findViewById("title")).setText("安全实名认证");
        }
        ((TextView) findViewById("content")).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Levels 1 and 3 add a first line saying the account has not yet passed verification.
        if(strict==1|| strict==3){
            ((TextView) findViewById("content")).setText("你的账号尚未通过实名认证\n根据文化部《网络游戏管理暂行办法》的相关要求，游戏用户需使用有效身份证件进行实名认证。海外用户请联系【心动客服】进行人工认证。");
        }else {
            ((TextView) findViewById("content")).setText("根据文化部《网络游戏管理暂行办法》的相关要求，游戏用户需使用有效身份证件进行实名认证。海外用户请联系【心动客服】进行人工认证。");
        }
        // The cast expects form_content to sit inside a FrameLayout. The -10dp margin is converted
        // to pixels for the screen's density and pulls the form upward.
        FrameLayout.LayoutParams formContentLayoutParams = (FrameLayout.LayoutParams) findViewById("form_content").getLayoutParams();
        formContentLayoutParams.topMargin = DensityUtil.dp2px(getContext(),-10);
        findViewById("form_content").setLayoutParams(formContentLayoutParams);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit(accessToken, isTmp);
            }
        });


        this.findViewById("close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At level 2 the dialog closes with no confirmation, and the login counts as
                // successful even without verification.
                if (strict == 2) {
                    if (onResultListener != null) {
                        onResultListener.onResult(Constants.XD_ACTION_RET_LOGIN_SUCCESS, "");
                    }
                    dismiss();
                } else {
                    // Level 1 warns that the user cannot play unverified; every other level only
                    // warns that some features may be affected.
                    String msg;
                    if (strict == 1) {
                        msg = "未经实名认证的用户将无法正常游戏，确认离开吗?";
                    } else {
                        msg = "未进行实名认证可能会影响部分游戏功能的体验。";
                    }
                    // The first button leaves: levels 1 and 3 report a login cancel with
                    // "REALNAME_CANCEL", other levels report success, and then the dialog is
                    // dismissed. The second button's listener is empty, so the alert closes and
                    // the form stays open. The labels are 离开/继续认证 at level 1, 回到游戏/去认证 at level 3,
                    // and 进入游戏/去认证 otherwise.
                    XDView.alert(msg, "",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (onResultListener != null) {
                                        if (strict == 1 || strict==3) {
                                            onResultListener.onResult(Constants.XD_ACTION_RET_LOGIN_CANCEL, "REALNAME_CANCEL");
                                        } else {
                                            onResultListener.onResult(Constants.XD_ACTION_RET_LOGIN_SUCCESS, "");
                                        }
                                    }
                                    dismiss();
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            },
                            strict == 1 ? "离开" : strict == 3 ? "回到游戏" : "进入游戏",
                            strict == 1 ? "继续认证" : "去认证");
                }
            }
        });

    }

    /**
     * Looks the fields up again at call time, so the button and the keyboard action both submit
     * the current text. Only emptiness is checked, name first, so at most one alert appears. The
     * name and ID format is left to the server.
     */
    private void onSubmit(String accessToken, boolean isTmp) {
        TextView nameTextView = (TextView) findViewById("name");
        TextView idNumberTextView = (TextView) findViewById("id_number");
        String name = nameTextView.getText().toString();
        String idNumber = idNumberTextView.getText().toString();
        if (TextUtils.isEmpty(name)) {
            XDView.alert(getContext(), "请填写真实姓名");
        } else if (TextUtils.isEmpty(idNumber)) {
            XDView.alert(getContext(), "请填写真实有效证件信息");
        } else {
            // The progress bar appears before the request and is dismissed in both the success and
            // failure branches.
            XDPlatform.showProgressBar(getContext());
            RealNameHelper.fetch(name, idNumber, accessToken, isTmp, new Callback() {
                @Override
                public void onSuccess(Object... objs) {
                    Log.i(TAG, XDPlatform.buildMessage(""));
                    // The listener is called here without a null check, so submitting expects a
                    // listener to be set. The success is reported before the dialog is dismissed.
                    onResultListener.onResult(Constants.XD_ACTION_RET_LOGIN_SUCCESS, "REALNAME_SUBMIT_SUCCESS");
                    XDPlatform.dismissProgressBar();
                    dismiss();
                }

                @Override
                public void onFailure(Object... objs) {
                    Log.e(TAG, XDPlatform.buildMessage("认证失败"));
                    XDPlatform.dismissProgressBar();
                    // The helper's message is used when the first argument is a String; otherwise
                    // a default text is shown. The dialog stays open, so the user can correct the
                    // fields and retry.
                    String msg = "认证失败";
                    if (objs != null && objs.length > 0 && objs[0] instanceof String) {
                        msg = (String) objs[0];
                    }
                    XDView.alert(getContext(), msg);
                }
            });

        }

    }

    /**
     * Convenience overload for an ordinary login: not a guest and not right after registration.
     */
    public static void checkRealName(final Context context, JSONObject user, final OnResultListener onResultListener, final int strict) {
        checkRealName(context, user, false, false, onResultListener, strict);
    }

    /**
     * Same as the full overload with isTmp set to false.
     */
    public static void checkRealName(final Context context, JSONObject user, boolean isRegistering, final OnResultListener onResultListener, final int strict) {
        checkRealName(context, user, false, isRegistering, onResultListener, strict);
    }

    /**
     * Example: a user JSON without authoriz_state, or with any value other than "0", reports
     * XD_ACTION_RET_LOGIN_SUCCESS at once on the calling thread and shows nothing.
     */
    public static void checkRealName(final Context context, JSONObject user, final boolean isTmp, final boolean isRegistering, final OnResultListener onResultListener, final int strict) {

        try {
            //authoriz_state 为 0 表示尚未实名，需要提示实名认证
            if (user.has("authoriz_state") && user.getString("authoriz_state").equals("0")) {
                final String accessToken;
                // Prefers the token carried in the JSON and falls back to the logged-in user's
                // token.
                if (user.has("access_token")) {
                    accessToken = user.getString("access_token");
                } else {
                    accessToken = XDUser.getUser().getToken();
                }
                // The UI work is posted to the current activity's UI thread, so this method
                // returns before any dialog appears, and the listener is called later.
                ActivityManager.getInstance().currentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Levels 1 and 3 skip the soft alert and open the form directly.
                            if (strict == 1 || strict == 3) {
                                RealNameDialog dialog = new RealNameDialog(context, accessToken, isTmp, isRegistering, onResultListener, strict);
                                dialog.show();
                            } else {
                                // In the soft alert, 进入游戏 reports success without verification,
                                // and 去认证 opens the form with the same parameters.
                                XDView.alert("你的账号尚未通过实名认证，可能会影响部分游戏功能的体验。",
                                        "",
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (onResultListener != null) {
                                                    onResultListener.onResult(Constants.XD_ACTION_RET_LOGIN_SUCCESS, "");
                                                }
                                            }
                                        },
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                RealNameDialog dialog = new RealNameDialog(context, accessToken, isTmp, isRegistering, onResultListener, strict);
                                                dialog.show();
                                            }
                                        }, "进入游戏", "去认证");
                            }
                        } catch (Exception e) {
                            // Any exception while building or showing the UI is reported as a
                            // login failure.
                            e.printStackTrace();
                            onResultListener.onResult(Constants.XD_ACTION_RET_LOGIN_FAIL, "Real name verify failed.");
                        }
                    }
                });
            } else {
                onResultListener.onResult(Constants.XD_ACTION_RET_LOGIN_SUCCESS, "");
            }
        } catch (JSONException jsonException) {
            // Covers only the JSON reads made before posting to the UI thread; errors inside the
            // posted Runnable are handled by its own catch.
            jsonException.printStackTrace();
            onResultListener.onResult(Constants.XD_ACTION_RET_LOGIN_FAIL, "Real name verify failed.");
        }
    }


    /**
     * Opens the form for the logged-in user outside the login flow, using level 3. Example:
     * closing and choosing 回到游戏 produces LOGIN_CANCEL with "REALNAME_CANCEL", which becomes
     * REALNAME_FAILED with that description. A successful submit becomes REALNAME_SUCCESS.
     */
    public static void openRealName() {
        ActivityManager.getInstance().currentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    RealNameDialog dialog = new RealNameDialog(ActivityManager.getInstance().currentActivity(),
                            XDUser.getUser().getToken(), XDUser.getUser().isGuester(), false,
                            new OnResultListener() {
                                @Override
                                public void onResult(int rst, String description) {
                                    if (rst == Constants.XD_ACTION_RET_LOGIN_SUCCESS) {
                                        XDPlatform.getLis().onResult(Constants.XD_ACTION_RET_REALNAME_SUCCESS, "");
                                    } else {
                                        XDPlatform.getLis().onResult(Constants.XD_ACTION_RET_REALNAME_FAILED, description);
                                    }
                                }
                            },
                            3);
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                    XDPlatform.getLis().onResult(Constants.XD_ACTION_RET_REALNAME_FAILED, "Real name verify failed.");
                }
            }
        });
    }
}

/*
 * Shows and drives a real-name and phone verification dialog for the current XDUser. The static
 * openGameAuthDialog and checkRealName entry points first decide whether verification is still
 * needed. If it is, they build the dialog on the UI thread; otherwise they report success straight
 * away. In onCreate, the layout is inflated and the close/back icons, input fields, submit button
 * and tip popup are wired up. A submit is checked locally, posted as form parameters, and on
 * success updates XDUser, calls the listener and dismisses. A static weak reference to the last
 * opened dialog lets setCloseUnable and currentIsShowing reach it from outside.
 */
package com.xd.sdk.privacy;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.xd.sdk.ActivityManager;
import com.xd.sdk.security.VerificationHelper;
import com.xd.sdk.ui.Res;
import com.xd.sdk.ui.XDDialog;
import com.xd.sdklib.helper.XDHTTPService;
import com.xd.sdklib.helper.XDLoginService;
import com.xd.sdklib.helper.XDUser;
import com.xd.sdklib.helper.XDView;
import com.xd.sdklib.helper.http.JsonHttpResponseHandler;
import com.xd.sdklib.helper.http.RequestParams;
import com.xd.xdsdk.Constants;
import com.xd.xdsdk.OnResultListener;
import com.xd.xdsdk.XDPlatform;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证Dialog，通过open** 函数开启
 */
public class GameAuthDialog extends XDDialog {
    private static final String TAG = "GameAuthDialog";

    /**
     * Built lazily on the first tap of the tip icon and reused after that, so its size and
     * background follow the orientation at that first tap.
     */
    private PopupWindow popupWindow;

    private Button authCodeButton;

    // 用户输入
    private EditText areaCodeTextView;
    private EditText authCodeTextView;
    private EditText nameTextView;
    private EditText phoneTextView;
    private Button submitButton;
    private EditText idNumberTextView;

    // access_token
    private String accessToken = "";

    // 回调
    private OnResultListener onResultListener;
    /**
     * Non-null makes the back icon visible and tappable; tapping it calls onBack and dismisses
     * without calling onResultListener.
     */
    private BackPressListener backPressListener;

    /**
     * Decides what tapping the close icon reports: 1 or 3 report LOGIN_CANCEL, and every other
     * value, including the default 0, reports LOGIN_SUCCESS.
     */
    private int strict = 0;

    /**
     * When false the close icon is made invisible, so the dialog can end only through a successful
     * submit or the back icon.
     */
    private boolean showClose = true;

    private ImageView closeImageView;
    private ImageView backImageView;
    private static final String URL = "https://api-sdk.example/v2/user/bind_mobile_and_shiming";


    /**
     * Leaves accessToken empty, the listener null and strict at 0, and registers no show listener
     * and no cancelable setting.
     */
    public GameAuthDialog(Context context) {
        super(context);
    }

    /**
     * Every other constructor with a token chains here, so all of them share the show listener and
     * the non-cancelable setup.
     */
    public GameAuthDialog(Context context, String accessToken, final OnResultListener lis, int strict) {
        super(context);
        this.accessToken = accessToken;
        onResultListener = lis;
        this.strict = strict;
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                XDPlatform.dismissCountTimePopSimple();
            }
        });

        setCancelable(false);//不能通过后退键取消
    }

    public GameAuthDialog(Context context, String accessToken, final OnResultListener lis, int strict, BackPressListener backPressListener) {
        this(context, accessToken, lis, strict);
        this.backPressListener = backPressListener;
    }

    /**
     * Only the public six-argument openGameAuthDialog overload reaches this constructor; all other
     * paths keep showClose at true.
     */
    public GameAuthDialog(Context context, String accessToken, final OnResultListener lis, int strict, BackPressListener backPressListener, boolean showClose) {
        this(context, accessToken, lis, strict);
        this.backPressListener = backPressListener;
        this.showClose = showClose;
    }

    /**
     * 判断是否应该开启实名认证Dialog
     * 当前没有用户时返回false。
     *
     * @return true表示要弹出实名认证。false表示不弹出。
     */
    public static boolean canOpenGameAuth() {
        // The result is true only when a user exists and verification is incomplete. For example,
        // authoriz_state 1 with phone "" gives true, while authoriz_state 1 with phone "138..."
        // gives false, and so does a null user.
        boolean canOpen = true;
        XDUser user = XDUser.getUser();
        if (user != null && ((user.getAuthoriz_state() <= 0) || (user.getPhone() == null) || user.getPhone().length() <= 0)) {
            canOpen = true;
        } else {
            Log.d(TAG, " openrealNameDialog() return user = " + user);
            canOpen = false;
        }
        return canOpen;
    }

    /**
     * 以 strict = 3 开启，结果通过 XDPlatform 的全局回调返回。
     */
    public static void openGameAuthDialog() {
        openGameAuthDialog(3);
    }

    /**
     * 开启实名认证，结果通过 XDPlatform 的全局回调返回。
     *
     * @param strict 为1或3时，点击关闭按钮回调取消；其它值时点击关闭按钮按成功处理。
     */
    public static void openGameAuthDialog(int strict) {
        if (canOpenGameAuth()) {
            ActivityManager.getInstance().currentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The wrapper maps LOGIN_SUCCESS to REALNAME_SUCCESS and any other code to
                        // REALNAME_FAILED with the same desc. With strict 3, tapping close
                        // therefore reaches the global listener as REALNAME_FAILED with
                        // "REALNAME_CANCEL".
                        GameAuthDialog gameAuthDialog = new GameAuthDialog(
                                ActivityManager.getInstance().currentActivity(), XDUser.getUser().getToken()
                                , new OnResultListener() {
                            @Override
                            public void onResult(int ret, String desc) {
                                if (ret == Constants.XD_ACTION_RET_LOGIN_SUCCESS) {
                                    XDPlatform.getLis().onResult(Constants.XD_ACTION_RET_REALNAME_SUCCESS, "");
                                } else {
                                    XDPlatform.getLis().onResult(Constants.XD_ACTION_RET_REALNAME_FAILED, desc);
                                }
                            }
                        }, strict);

                        // Registers the dialog before show, so setCloseUnable and currentIsShowing
                        // can find it as soon as it is visible.
                        setReference(gameAuthDialog);
                        gameAuthDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        XDPlatform.getLis().onResult(Constants.XD_ACTION_RET_REALNAME_FAILED, "Real name verify failed.");
                    }
                }
            });
        } else {
            // Nothing to verify: the global listener hears success (25) at once.
            XDPlatform.getLis().onResult(Constants.XD_ACTION_RET_REALNAME_SUCCESS, "");
        }
    }

    /**
     * @param lis    实名认证回调
     * @param strict 为1或3时，点击关闭按钮回调取消；其它值时点击关闭按钮按成功处理。
     */
    public static void openGameAuthDialog(OnResultListener lis, int strict) {
        openGameAuthDialog(lis, strict, null);
    }

    /**
     * @param lis       实名认证回调
     * @param strict    为1或3时，点击关闭按钮回调取消；其它值时点击关闭按钮按成功处理。
     * @param backPress 不为null时显示返回按钮
     */
    public static void openGameAuthDialog(OnResultListener lis, int strict, BackPressListener backPress) {
        openGameAuthDialog(lis, strict, backPress, true);
    }

    /**
     * All shorter listener overloads end here. A null lis is allowed: the dialog still opens, but
     * its results are dropped.
     */
    public static void openGameAuthDialog(final OnResultListener lis, final int strict, final BackPressListener backPress, final boolean showCloseButton) {
        if (canOpenGameAuth()) {
            ActivityManager.getInstance().currentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        GameAuthDialog gameAuthDialog = new GameAuthDialog(ActivityManager.getInstance().currentActivity(), XDUser.getUser().getToken(), lis, strict, backPress, showCloseButton);
                        setReference(gameAuthDialog);
                        gameAuthDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (lis != null) {
                            // Construction or show failures are reported as LOGIN_FAIL, not
                            // REALNAME_FAILED, because this path uses the caller's listener
                            // directly.
                            lis.onResult(Constants.XD_ACTION_RET_LOGIN_FAIL, "Real name verify failed.");
                        }
                    }
                }
            });
        } else {
            if (lis != null) {
                lis.onResult(Constants.XD_ACTION_RET_LOGIN_SUCCESS, "");
            }
        }
    }

    /**
     * Unlike the other entry points, this checks the given JSON user rather than XDUser, and it
     * needs a non-null lis. The dialog it opens is not registered through setReference, so
     * setCloseUnable and currentIsShowing do not see it.
     */
    public static void checkRealName(final Context context, JSONObject user, final OnResultListener lis, final int strict) {
        try {
            // Both checks must pass to skip the dialog. For example,
            // {"authoriz_state":1,"phone":""} still opens it. A non-integer authoriz_state throws
            // JSONException and ends in LOGIN_FAIL.
            boolean hasRealName = user.has("authoriz_state") && (user.getInt("authoriz_state") > 0);
            boolean hasPhone = user.has("phone") && (user.getString("phone").length() > 0);

            if (hasPhone && hasRealName) {
                lis.onResult(Constants.XD_ACTION_RET_LOGIN_SUCCESS, "");
            } else {

                // The token comes from XDUser, not from the JSON argument, and is read before
                // posting to the UI thread, so XDUser.getUser() must be non-null here.
                final String accessToken = XDUser.getUser().getToken();
                ActivityManager.getInstance().currentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            GameAuthDialog gameAuthDialog = new GameAuthDialog(context, accessToken, lis, strict);
                            gameAuthDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            lis.onResult(Constants.XD_ACTION_RET_LOGIN_FAIL, "Real name verify failed.");
                        }
                    }
                });

            }
        } catch (JSONException e) {
            e.printStackTrace();
            lis.onResult(Constants.XD_ACTION_RET_LOGIN_FAIL, "Real name verify failed.");
        }
    }

    // 生命周期
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById("header").setVisibility(View.GONE);
        // 竖屏时隐藏logo
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            findViewById("logo").setVisibility(View.GONE);
        }
        setContentView(Res.layout(getContext(), "gameauth"));
        // The config calls look up views from the "gameauth" layout, so they must run after
        // setContentView or findViewById would not find those views.
        configBackAndCloseButton();
        configTextView();
        configSubmitButton();
        configTipButton();
    }

    // 配置
    private void configBackAndCloseButton() {
        closeImageView = (ImageView) findViewById("close_iv");
        if (showClose) {
            closeImageView.setClickable(true);
            closeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This branch and the final else behave the same: any strict other than 1 or 3
                    // reports success and dismisses.
                    if (strict == 2) {
                        if (onResultListener != null) {
                            onResultListener.onResult(Constants.XD_ACTION_RET_LOGIN_SUCCESS, "");
                        }
                        GameAuthDialog.this.dismiss();
                    } else if (strict == 1 || strict == 3) {
                        if (onResultListener != null) {
                            onResultListener.onResult(Constants.XD_ACTION_RET_LOGIN_CANCEL, "REALNAME_CANCEL");
                        }
                        GameAuthDialog.this.dismiss();
                    } else {
                        if (onResultListener != null) {
                            onResultListener.onResult(Constants.XD_ACTION_RET_LOGIN_SUCCESS, "");
                        }
                        GameAuthDialog.this.dismiss();
                    }
                }
            });
        } else {
            // INVISIBLE rather than GONE keeps the icon's space in the layout, so the other header
            // views do not shift.
            closeImageView.setVisibility(View.INVISIBLE);
        }

        backImageView = (ImageView) findViewById("back_iv");
        resetBackState(backPressListener != null);
    }

    /**
     * Called once from configBackAndCloseButton. Disabling also clears clickability so the hidden
     * icon cannot be tapped.
     */
    private void resetBackState(boolean enable) {
        if (enable) {
            backImageView.setVisibility(View.VISIBLE);
            backImageView.setClickable(true);
            backImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (backPressListener != null) {
                        backPressListener.onBack();
                    }
                    dismiss();
                }
            });
        } else {
            backImageView.setVisibility(View.INVISIBLE);
            backImageView.setClickable(false);
        }
    }

    private void configTipButton() {
        final View tip_iv = findViewById("tip_iv");
        tip_iv.setClickable(true);
        tip_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard first so it is closed before the popup appears below the
                // tip icon.
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    View view = GameAuthDialog.this.getWindow() == null ? null : GameAuthDialog.this.getWindow().getDecorView();
                    if (view != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }

                int orientation = getContext().getResources().getConfiguration().orientation;
                if (popupWindow == null) {
                    popupWindow = new PopupWindow();
                    TextView textView = new TextView(getContext());
                    int padding = dpToPx(6);
                    int width = dpToPx(304);
                    int height = dpToPx(40);

                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        width = dpToPx(226);
                        height = dpToPx(68);
                        padding = 6;
                    }

                    // 弹窗的
                    textView.setText("根据国家相关要求，所有网络游戏用户须登记本人有效实名信息。" + "\n" + "如使用其他身份证件，可联系星河客服协助登记。");

                    textView.setPadding(padding, padding, padding, padding);
                    textView.setTextColor(Color.parseColor("#c8c8c8"));
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        textView.setBackgroundResource(Res.drawable("pop_bg_dark"));
                    } else {
                        textView.setBackgroundResource(Res.drawable("pop_bg_dark_long"));
                    }
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                    textView.setLineSpacing(dpToPx(1), 1);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the popup text also closes it, in addition to the toggle on
                            // the tip icon and outside touches.
                            popupWindow.dismiss();
                        }
                    });
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                    textView.setLayoutParams(params);
                    popupWindow.setWidth(width);
                    popupWindow.setHeight(height);
                    popupWindow.setContentView(textView);
                    popupWindow.setOutsideTouchable(true);
                }


                // Each tap on the tip icon toggles the popup: it shows when hidden and dismisses
                // when showing.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {

                    // The landscape offset is 20dp right and 30dp up from the icon's bottom.
                    // Portrait uses 20dp right and a fixed 150 pixels up, not converted from dp.
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        // 横屏
                        popupWindow.showAsDropDown(tip_iv, dpToPx(20), dpToPx(-30));
                    } else {
                        // 竖屏
                        popupWindow.showAsDropDown(tip_iv, dpToPx(20), -150);
                    }
                }
            }
        });
    }

    private void configTextView() {
        // 区号
        areaCodeTextView = (EditText) findViewById("areacode_tv");

        // Number-only input with at most 4 characters; the prefilled "+86" uses 3 of them.
        areaCodeTextView.setInputType(InputType.TYPE_CLASS_NUMBER);
        areaCodeTextView.setMaxLines(1);
        areaCodeTextView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        areaCodeTextView.setText("+86");

        //	手机验证码
        authCodeTextView = (EditText) findViewById("authcode_tv");
        authCodeTextView.setInputType(InputType.TYPE_CLASS_NUMBER);
        authCodeTextView.setMaxLines(1);
        authCodeButton = (Button) findViewById("authcode_btn");

        // XDUser.getUser() must be non-null here; stored name, ID and phone are shown as fixed
        // values the player cannot edit.
        XDUser user = XDUser.getUser();
        String name = user.getFullName();

        //	姓名
        nameTextView = (EditText) findViewById("name_tv");
        nameTextView.setMaxLines(1);
        // An existing name is locked and greyed out so only the missing fields can be typed in.
        if (!(name == null || name.length() <= 0)) {
            nameTextView.setText(name);
            nameTextView.setTextColor(Color.parseColor("#999999"));
            nameTextView.setEnabled(false);
        }

        String id = user.getIdCardNumber();

        // 身份证号
        idNumberTextView = (EditText) findViewById("id_tv");
        idNumberTextView.setMaxLines(1);
        if (!(id == null || id.length() <= 0)) {
            idNumberTextView.setText(id);
            idNumberTextView.setEnabled(false);
            idNumberTextView.setTextColor(Color.parseColor("#999999"));
        }

        //	手机
        String phone = user.getPhone();
        boolean gotPhone = !(phone == null || phone.length() <= 0);
        phoneTextView = (EditText) findViewById("phone_tv");
        phoneTextView.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneTextView.setMaxLines(1);
        // A known phone is locked but keeps its normal text colour, unlike name and ID.
        if (gotPhone) {
            phoneTextView.setText(phone);
            phoneTextView.setEnabled(false);
        }


        // VerificationHelper takes the code button together with the area code and phone fields,
        // and is set to bind-mobile mode with the current user's token and type "shiming".
        VerificationHelper verify = new VerificationHelper(authCodeButton, areaCodeTextView, phoneTextView);

        verify.setIsBindMobile(true, XDUser.getUser().getToken());
        verify.defaultType = "shiming";

        // When the phone is already known, both helper defaults are blanked.
        if (gotPhone) {
            verify.defaultAreaCode = "";
            verify.defaultPhoneNumber = "";
        }

    }

    private void configSubmitButton() {
        submitButton = (Button) findViewById("submit_btn");
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameTextView.getText().toString();
                String id = idNumberTextView.getText().toString();

                // The name must have at least 2 characters and the ID exactly 15 or 18 characters.
                // For example, a 17-character ID shows the toast and stops here.
                if (!(name.length() >= 2) || !((id.length() == 18) || id.length() == 15)) {
                    Toast.makeText(getContext(), "请输入有效身份信息", Toast.LENGTH_SHORT).show();
                    return;
                }

                String phone = phoneTextView.getText().toString();
                String code = authCodeTextView.getText().toString();

                // "+86 " trims to "+86" and then becomes "86". Only that code forces an 11- or
                // 13-character phone; any other area code skips the length check.
                String areaCode = areaCodeTextView.getText().toString().trim().replace("+", "");
                if (areaCode.equals("86") && phone.length() != 11 && phone.length() != 13) {
                    Toast.makeText(getContext(), "请输入有效手机号信息", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Only emptiness is checked; the code's format is left to the server.
                if (code.length() <= 0) {
                    Toast.makeText(getContext(), "请输入有效手机验证码", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Reached only when every local check passes, so each tap either shows one toast
                // or sends one request.
                gameAuthSubmit();
            }
        });
    }


    /**
     * Runs after each successful submit, with both arguments null.
     */
    private void authorizationAntiAddiction() {
        XDLoginService loginService = new XDLoginService();
        loginService.getUserInfo(null, null);
    }

    private void gameAuthSubmit() {
        // Every success path and every failure path dismisses this progress bar.
        XDPlatform.showProgressBar(getContext());
        // Field values are read into finals here because the response callbacks run later and need
        // the submitted phone.
        final String name = nameTextView.getText().toString();
        final String id = idNumberTextView.getText().toString();
        final String phone = phoneTextView.getText().toString();

        RequestParams params = new RequestParams();

        params.put("realname", name);
        params.put("realid", id);
        params.put("mobile", phone);
        // The submitted area code has its "+" removed, so "+86" is sent as "86".
        params.put("area_code", areaCodeTextView.getText().toString().replace("+", ""));
        params.put("access_token", accessToken);
        params.put("code", authCodeTextView.getText().toString());

        // Array and object successes both report LOGIN_SUCCESS and dismiss the dialog. Every
        // failure only shows an alert and keeps the dialog open so the player can correct the
        // input.
        XDHTTPService.post(URL, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONArray response) {
                super.onSuccess(response);
                // XDUser is marked verified and given the typed phone, so a later canOpenGameAuth
                // returns false for this user.
                XDUser.setAuthoriz_state(1);
                XDUser.setPhone(phone);
                XDPlatform.dismissProgressBar();
                if (onResultListener != null) {
                    onResultListener.onResult(Constants.XD_ACTION_RET_LOGIN_SUCCESS, "REALNAME_SUBMIT_SUCCESS");
                }
                authorizationAntiAddiction();
                GameAuthDialog.this.dismiss();
            }

            @Override
            public void onFailure(int statusCode) {
                super.onFailure(statusCode);
                XDPlatform.dismissProgressBar();
                XDView.alert(getContext(), "认证失败");
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                XDUser.setAuthoriz_state(1);
                XDUser.setPhone(phone);
                authorizationAntiAddiction();

                // When the server returns userInfo, its mobile, fullName and idCardNumber replace
                // the locally stored values.
                if (response.has("userInfo")) {
                    try {
                        JSONObject userObj = response.getJSONObject("userInfo");

                        XDUser.setPhone(userObj.getString("mobile"));
                        XDUser.setFullName(userObj.getString("fullName"));
                        XDUser.setIdCartNumber(userObj.getString("idCardNumber"));
                    } catch (JSONException e) {
                        // A missing key stops the copy at that point. For example, with no
                        // "fullName", the mobile is already updated but the name and ID are not;
                        // success is still reported.
                        e.printStackTrace();
                    }
                }

                XDPlatform.dismissProgressBar();
                if (onResultListener != null) {
                    onResultListener.onResult(Constants.XD_ACTION_RET_LOGIN_SUCCESS, "REALNAME_SUBMIT_SUCCESS");
                }

                GameAuthDialog.this.dismiss();
            }

            // 失败的时候调用
            @Override
            public void onFailure(Throwable e, String content) {
                super.onFailure(e, content);
                XDPlatform.dismissProgressBar();
                XDView.alert(getContext(), "认证失败");
            }

            @Override
            public void onFailure(Throwable e, JSONArray errorResponse) {
                super.onFailure(e, errorResponse);
                XDPlatform.dismissProgressBar();
                XDView.alert(getContext(), "信息有误");
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                super.onFailure(e, errorResponse);
                XDPlatform.dismissProgressBar();
                String error_description = "信息有误";
                try {
                    // Falls back to "信息有误" when the error body has no error_description string.
                    error_description = errorResponse.getString("error_description");
                } catch (Exception er) {
                    er.printStackTrace();
                }

                XDView.alert(getContext(), error_description);
            }
        });

    }


    /**
     * Only the most recent dialog from openGameAuthDialog is tracked. Because the reference is
     * weak, it does not keep a dismissed dialog alive.
     */
    private static WeakReference<GameAuthDialog> gameAuthDialogWeakReference = null;

    /**
     * Clearing the old reference first means a dialog replaced by a newer one is no longer
     * reachable from the static helpers.
     */
    private static void setReference(GameAuthDialog gameAuthDialog) {
        if (gameAuthDialogWeakReference != null) {
            gameAuthDialogWeakReference.clear();
        }
        gameAuthDialogWeakReference = new WeakReference<GameAuthDialog>(gameAuthDialog);
    }

    /**
     * Runs on the UI thread through XDPlatform.getActivity(). It only affects a registered dialog
     * that is currently showing, and it disables both the close and back icons.
     */
    public static void setCloseUnable() {
        XDPlatform.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (gameAuthDialogWeakReference != null) {
                    GameAuthDialog dialog = gameAuthDialogWeakReference.get();
                    if (dialog != null && dialog.isShowing()) {
                        // The icons are assigned in onCreate, so this check guards against a
                        // dialog that is showing but not yet set up.
                        if (null != dialog.backImageView && null != dialog.closeImageView) {
                            dialog.backImageView.setVisibility(View.INVISIBLE);
                            dialog.closeImageView.setVisibility(View.INVISIBLE);
                            dialog.closeImageView.setClickable(false);
                            dialog.backImageView.setClickable(false);
                        }
                    }
                }
            }
        });
    }

    /**
     * False when no dialog was registered, when it has been collected, or when it is no longer
     * showing.
     */
    public static boolean currentIsShowing() {
        if (gameAuthDialogWeakReference != null) {
            GameAuthDialog dialog = gameAuthDialogWeakReference.get();
            if (dialog != null && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The result is truncated to int. For example, at density 2.0, dpToPx(304) returns 608; at
     * density 1.5, dpToPx(6) returns 9.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    /**
     * Implemented by callers that want the back icon; onBack runs before the dialog is dismissed.
     */
    public interface BackPressListener {
        void onBack();
    }
}

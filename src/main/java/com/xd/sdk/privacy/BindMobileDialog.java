/*
 * Shows a dialog that binds a phone number to the current user and reports the outcome through an
 * OnResultListener. onCreate builds the view and hands the send-code button and the number fields
 * to VerificationHelper in bind mode with the user's token. On submit, the dialog posts mobile,
 * area code, code and token as JSON to the bind endpoint. A successful response stores the phone
 * in XDUser, reports the bind-success code and dismisses; a failure shows a message and leaves the
 * dialog open. Both static entry points create and show the dialog on the UI thread of
 * ActivityManager's current activity.
 */
package com.xd.sdk.privacy;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.xd.sdk.ActivityManager;
import com.xd.sdk.security.VerificationHelper;
import com.xd.sdk.ui.Res;
import com.xd.sdk.ui.XDDialog;
import com.xd.sdklib.helper.XDHTTPService;
import com.xd.sdklib.helper.XDUser;
import com.xd.sdklib.helper.XDView;
import com.xd.sdklib.helper.http.JsonHttpResponseHandler;
import com.xd.xdsdk.Constants;
import com.xd.xdsdk.OnResultListener;
import com.xd.xdsdk.XDPlatform;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class BindMobileDialog extends XDDialog {
    private final String TAG = "BindMobileDialog";
    /**
     * Receives the bind-success code after a successful request, or the login-cancel code when the
     * user confirms leaving. A failed request does not call it.
     */
    private OnResultListener onResultListener;

    public BindMobileDialog(final Context context, OnResultListener onResultListener) {
        super(context);
        this.onResultListener = onResultListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(Res.layout(getContext(), "dialog_phone_number_verify"));

        // Back is hidden but still takes its layout space, which leaves close as the only way out
        // of the dialog.
        findViewById("back").setVisibility(View.INVISIBLE);

        final EditText countryCode = (EditText)findViewById(Res.id("phone_verify_country_code"));
        final EditText phoneNumber = (EditText)findViewById(Res.id("phone_verify_phone_number"));
        final EditText code = (EditText)findViewById(Res.id("phone_verify_code"));
        phoneNumber.requestFocus();

        Button action = (Button)findViewById(Res.id("phone_verify_action"));
        Button submit = (Button)findViewById(Res.id("phone_verify_submit"));
        // Bind mode and the current token are set before the user can press the send-code button.
        VerificationHelper verificationHelper = new VerificationHelper(action, countryCode, phoneNumber);
        verificationHelper.setIsBindMobile(true, XDUser.getUser().getToken());

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit(countryCode, phoneNumber, code);
            }
        });

        findViewById("close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first listener dismisses the dialog and reports login-cancel. The second
                // does nothing, so only the alert closes and the bind dialog stays open.
                XDView.alert("取消认证将不能进入游戏，是否确认退出？", "提示", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BindMobileDialog.this.dismiss();
                        BindMobileDialog.this.onResultListener.onResult(Constants.XD_ACTION_RET_LOGIN_CANCEL, "取消绑定手机号");
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }, "退出", "去认证");
            }
        });
    }

    /**
     * 弹出手机号绑定窗口
     */
    public static void BindMobile(final Context context, final JSONObject user, final OnResultListener onResultListener) {
        // Dialogs must be shown on the UI thread, so creation is posted to the current activity,
        // while the dialog itself uses the passed context.
        Activity activity = ActivityManager.getInstance().currentActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BindMobileDialog bindMobileDialog = new BindMobileDialog(context, onResultListener);
                bindMobileDialog.show();
            }
        });
    }

    /**
     * Reports to the global XDPlatform listener. Bind success passes through as success, and any
     * other code, including login-cancel from the close alert, becomes bind-failed with its
     * description.
     */
    public static void openBindMobile() {

        Activity activity = ActivityManager.getInstance().currentActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    BindMobileDialog bindMobileDialog = new BindMobileDialog(ActivityManager.getInstance().currentActivity(), new OnResultListener() {
                        @Override
                        public void onResult(int code, String desc) {
                            if (code == Constants.XD_ACTION_RET_BINDMOBILE_SUCCESS) {
                                XDPlatform.getLis().onResult(Constants.XD_ACTION_RET_BINDMOBILE_SUCCESS, "");
                            } else {
                                XDPlatform.getLis().onResult(Constants.XD_ACTION_RET_BINDMOBILE_FAILED, desc);
                            }
                        }
                    });
                    bindMobileDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void submit(EditText countryCode, EditText phone, EditText code) {
        // An empty phone or code is handled locally with an alert and a focus move, and no request
        // is sent. Any non-empty text is sent as typed.
        if (phone.getText().length() <= 0) {
            XDView.alert("请输入手机号码");
            phone.requestFocus();
        } else if (code.getText().length() <= 0) {
            XDView.alert("请输入短信验证码");
            code.requestFocus();
        } else {
            // This progress bar is dismissed in both response callbacks.
            XDPlatform.showProgressBar(getContext());
            JSONObject params = new JSONObject();
            try {
                params.put("mobile", phone.getText().toString());
                String country_code = countryCode.getText().toString();
                // An empty country-code field falls back to its hint text, so the hint acts as the
                // default area code.
                if (TextUtils.isEmpty(country_code)) {
                    country_code = countryCode.getHint().toString();
                }
                params.put("area_code", country_code);
                params.put("code", code.getText().toString());
                params.put("access_token", XDUser.getUser().getToken());
            } catch (JSONException e) {
                Log.e(TAG, " set request json params  error message = " + e.getMessage());
            }

            Log.d(TAG, " request bind mobile");
            try {
                // The StringEntity constructor declares UnsupportedEncodingException. If it is
                // thrown, it is only logged and no request is made.
                StringEntity entity = new StringEntity(params.toString());

                String url = "https://api.bindservice.example/v1/user/bind_mobile";

                XDHTTPService.post(url, entity, "application/json;charset=utf-8", new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(Throwable e, JSONObject errorResponse) {
                        super.onFailure(e, errorResponse);
                        // The server's error_description is shown when present; otherwise a fixed
                        // failure text is shown.
                        String message = errorResponse.optString("error_description");
                        Log.e(TAG, XDPlatform.buildMessage("认证失败"));
                        XDPlatform.dismissProgressBar();
                        if (message == null || message.length() == 0) {
                            message = "认证失败";
                        }
                        XDView.alert(BindMobileDialog.this.getContext(), message);
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        super.onSuccess(statusCode, response);
                        Log.d(TAG, XDPlatform.buildMessage("认证成功"));
                        XDPlatform.dismissProgressBar();
                        // The phone is read from the field again when the response arrives.
                        XDUser.setPhone(phone.getText().toString());

                        // A null listener only skips the report; the dialog still closes on
                        // success.
                        if (onResultListener != null) {
                            onResultListener.onResult(Constants.XD_ACTION_RET_BINDMOBILE_SUCCESS, "");
                        }
                        BindMobileDialog.this.dismiss();
                    }
                });

            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, " send request error message = " + e.getMessage());
            }
        }
    }
}

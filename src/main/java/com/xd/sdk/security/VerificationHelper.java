/*
 * Drives a button that requests an SMS verification code and then locks itself during a 60-second
 * countdown. A click checks the phone field and, once the retry limit is reached, asks the user
 * whether to resend, skip or go back. Only then does doAction post the request. A successful
 * response records the send time in a static field and starts the countdown. Because that field is
 * static, a helper built within 60 seconds of the last send resumes the remaining countdown. The
 * constructor used, the bind or shiming flags and the default overrides decide which fields the
 * request carries.
 */
package com.xd.sdk.security;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.xd.sdklib.helper.XDHTTPService;
import com.xd.sdklib.helper.XDView;
import com.xd.sdklib.helper.http.JsonHttpResponseHandler;
import com.xd.sdklib.helper.http.RequestParams;
import com.xd.xdsdk.XDPlatform;

import org.json.JSONArray;
import org.json.JSONObject;

public class VerificationHelper {
    public static final String TAG = VerificationHelper.class.getSimpleName();
    private static final long TIMER_MILLIS = 60000L;
    private Runnable onMaxRetry;
    /**
     * Static, so the cooldown is shared by every instance. It is updated only in onSuccess, so
     * failed requests never start a cooldown.
     */
    private static long lastSentRealtime = 0L;
    private CountDownTimer timer;
    /**
     * retryCount goes up once per successful response, not per click. While maxRetryCount stays 0,
     * the resend prompt is never shown.
     */
    private int retryCount, maxRetryCount;
    private TextView action, countryCode, phoneNumber;
    private String accessToken;
    private boolean isBindMobile, isShiming;
    private String uid;

    /**
     * When these are non-null they replace the type, area code or phone number taken from the
     * views. The shiming type ignores defaultType.
     */
    public String defaultType = null;
    public String defaultPhoneNumber = null;
    public String defaultAreaCode = null;


    public VerificationHelper(TextView action, TextView countryCode, TextView phoneNumber) {
        this.countryCode = countryCode;
        this.phoneNumber = phoneNumber;
        this.action = action;
        this.action.setText("发送验证码");
        this.action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAction();
            }
        });

        // Resume the cooldown left over from a recent request
        long delta = SystemClock.elapsedRealtime() - lastSentRealtime;
        // For example, if the last send was 20000 ms ago, the button stays disabled and counts
        // down the remaining 40000 ms.
        if (delta < TIMER_MILLIS) {
            action.setText(null);
            action.setEnabled(false);
            doTimer(TIMER_MILLIS - delta);
        }
    }

    /**
     * Has no phone views, so doAction sends user_id with type login (or defaultType) instead of
     * area_code and mobile.
     */
    public VerificationHelper(TextView action, String uid) {
        this(action, null, null);
        this.uid = uid;
    }


    public void setMaxRetryCount(int maxRetryCount, Runnable onMaxRetry) {
        this.maxRetryCount = maxRetryCount;
        this.onMaxRetry = onMaxRetry;
    }

    public void setIsBindMobile(boolean isBindMobile, String accessToken) {
        this.accessToken = accessToken;
        this.isBindMobile = isBindMobile;
    }

    public void setIsShiming(boolean isShiming, String accessToken) {
        this.isShiming = isShiming;
        this.accessToken = accessToken;
    }

    public void release() {
        if (timer != null) {
            timer.cancel();
        }
    }

    private void onAction() {
        // The button is disabled while a request is in flight and during the countdown, so clicks
        // in those states do nothing.
        if (action.isEnabled()) {
            if (phoneNumber != null && TextUtils.isEmpty(phoneNumber.getText())) {
                phoneNumber.requestFocus();
                XDView.alert(action.getContext(), "请输入手机号码");
            } else if (maxRetryCount > 0 && retryCount >= maxRetryCount) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: doAction(); break;
                            case DialogInterface.BUTTON_NEUTRAL:
                                if (onMaxRetry != null)
                                    onMaxRetry.run();
                                break;
                            case DialogInterface.BUTTON_NEGATIVE: break;
                            default:
                        }
                    }
                };
                new AlertDialog.Builder(action.getContext()).setTitle("没有收到验证码？")
                        .setMessage("你可以选择重新发送验证码，或者选择跳过手机验证，但是跳过手机验证，你的账号将有巨大的被盗风险，建议你再次尝试，或者使用第三方账号登录。")
                        .setPositiveButton("继续发送", listener).setNeutralButton("跳过", listener)
                        .setNegativeButton("返回", listener).show();
            } else doAction();
        }
    }

    private void doTimer(long millis) {
        // The extra 100 ms makes the first tick read about 60.1 s, which rounds to "60s" rather
        // than "59s".
        timer = new CountDownTimer(millis + 100L, 1000L) {
            @Override
            public void onTick(long millis) {
                action.setText(Math.round(millis / 1000F) + "s");
            }

            @Override
            public void onFinish() {
                action.setText("重新发送");
                action.setEnabled(true);
                // Cleared so release() does not cancel a timer that has already finished.
                timer = null;
            }
        };
        timer.start();
    }

    private void doAction() {
        action.setEnabled(false);
        action.setText("正在获取...");
        String url = "https://api-sdk.vendor.example/v1/authorizations/get_mobile_verify_code";
        RequestParams params = new RequestParams();
        // phoneNumber is null only when the uid constructor was used.
        if (phoneNumber == null) {
            params.put("type", defaultType != null ? defaultType : "login");
            params.put("user_id", uid);
        } else {
            String countryCode = this.countryCode.getText().toString();
            // An empty field falls back to the hint. Any "+" is stripped either way, so "+86" is
            // sent as "86".
            if (TextUtils.isEmpty(countryCode))
                countryCode = this.countryCode.getHint().toString().replace("+", "");
            countryCode = countryCode.replace("+", "");
            String phoneNumber = this.phoneNumber.getText().toString();
            if (isBindMobile) {
                params.put("type", defaultType != null ? defaultType : "bind_mobile");
                params.put("access_token", accessToken);
            } else if (isShiming) {
                params.put("type", "shiming");
                params.put("access_token", accessToken);
            } else {
                params.put("type", defaultType != null ? defaultType : "register");
            }
            params.put("area_code", defaultAreaCode != null ? defaultAreaCode : countryCode);
            params.put("mobile", defaultPhoneNumber != null ? defaultPhoneNumber : phoneNumber);
        }
        // Bind-mobile requests rely on access_token and omit client_id.
        if (!isBindMobile) {
            params.put("client_id", XDPlatform.getAppid());
        }
        XDHTTPService.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                // This runs for any successful HTTP response, even when status is false. Such a
                // response still counts as a retry and still starts the full cooldown.
                retryCount++;
                Log.d("get_mobile_verify_code", "onResponse: " + response);
                if (response.optBoolean("status")) {
                    Toast.makeText(action.getContext(), "验证码已发送，请注意查收", Toast.LENGTH_SHORT).show();
                }
                lastSentRealtime = SystemClock.elapsedRealtime();
                doTimer(TIMER_MILLIS);
            }

            @Override
            public void onFailure(Throwable t, JSONObject response) {
                Log.d("get_mobile_verify_code", "onError: " + response);
                // A failure re-enables the button right away with no cooldown. The server's
                // error_description is shown only when it is present.
                action.setText("重新发送");
                action.setEnabled(true);
                if (response != null && response.has("error_description")) {
                    XDView.alert(action.getContext(), response.optString("error_description"));
                }
            }

            @Override
            public void onFailure(Throwable t, JSONArray response) {
                super.onFailure(t, response);
            }

            @Override
            public void onFailure(int statusCode) {
                super.onFailure(statusCode);
            }
        });
    }

}

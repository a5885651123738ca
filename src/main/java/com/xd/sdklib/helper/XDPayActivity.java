/*
 * Shows one order and lets the player pay it, reporting the outcome through finishWith, which
 * dismisses the progress bar, passes a result string to XDPlatform.triggerPurchase and closes the
 * screen. The order is parsed once in onCreate and shared with the click listener and charge. For
 * Ping++ and WeChat, charge posts every order field with the channel and token. It then hands the
 * server's charge to WeChat, or to Ping++, whose answer comes back in onActivityResult. Alipay
 * passes on only the order id.
 */
package com.xd.sdklib.helper;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pingplusplus.android.Pingpp;
import com.xd.sdk.ActivityManager;
import com.xd.sdk.ui.BaseActivity;
import com.xd.sdk.ui.Res;
import com.xd.sdklib.helper.http.JsonHttpResponseHandler;
import com.xd.sdklib.helper.http.RequestParams;
import com.xd.xdsdk.XDCore;
import com.xd.xdsdk.XDPlatform;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The pay screen, started with the order as the JSON string extra "orderInfo". It shows the
 * order and its pay channels: Ping++ and WeChat pay with a charge the server makes for the order,
 * and Alipay's QR code page. Leaving it unpaid cancels the pay.
 */
public class XDPayActivity extends BaseActivity {
    /**
     * The endpoint charge posts to; its JSON answer is the charge handed to the pay channel.
     */
    private static final String CHARGE_URL = "https://api-sdk.example/v1/orders/charge";

    /**
     * Set in onCreate before any button can be clicked; charge sends every one of its fields.
     */
    private JSONObject order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering lets XDWxLoginUitl close this screen by class when a WeChat pay cannot
        // start.
        ActivityManager.getInstance().addActivity(this);
        setContentView(Res.layout(this, "xdsdk_pay"));
        try {
            order = new JSONObject(getIntent().getStringExtra("orderInfo"));
        } catch (JSONException e) {
            // Returning here keeps the code below from reading a null order.
            finishWith("fail");
            return;
        }
        ((TextView) findViewById(Res.id(this, "pay_product"))).setText(order.optString("product_name"));
        ((TextView) findViewById(Res.id(this, "pay_amount"))).setText("¥" + order.optString("amount"));
        // Without a WeChat app id the WeChat button is gone, as on the login screen.
        if (XDCore.getWXAppId().equals("")) {
            findViewById(Res.id(this, "pay_wx")).setVisibility(View.GONE);
        }
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                // One listener serves the four buttons and picks by view id; only the cancel
                // button reaches the last branch.
                if (id == Res.id(XDPayActivity.this, "pay_pingpp")) {
                    charge("pingpp");
                } else if (id == Res.id(XDPayActivity.this, "pay_wx")) {
                    charge("wx");
                } else if (id == Res.id(XDPayActivity.this, "pay_alipay")) {
                    // Alipay closes with finish, not finishWith, so this screen reports no result
                    // for it.
                    XDPlatform.getInstance().gotoAlipayQRcode(order.optString("orderid"));
                    finish();
                } else {
                    finishWith("cancel");
                }
            }
        };
        for (String name : new String[]{"pay_pingpp", "pay_wx", "pay_alipay", "pay_cancel"}) {
            findViewById(Res.id(this, name)).setOnClickListener(listener);
        }
    }

    /** Asks the server for the order's charge on this channel, then pays it there. */
    private void charge(final String channel) {
        RequestParams params = new RequestParams();
        // Each order field goes in as a string; channel and access_token are put after, so they
        // replace order fields of the same name.
        for (Iterator<String> keys = order.keys(); keys.hasNext(); ) {
            String key = keys.next();
            params.put(key, order.optString(key));
        }
        params.put("channel", channel);
        params.put("access_token", XDUser.getUser().getToken());
        // The bar stays up until finishWith, or the WeChat failure path in XDWxLoginUitl,
        // dismisses it.
        XDPlatform.showProgressBar(this, "等待支付完成", false, false);
        XDHTTPService.post(CHARGE_URL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject charge) {
                // WeChat gets only the charge's "credential" string; Ping++ gets the whole charge
                // JSON and answers through onActivityResult.
                if (channel.equals("wx")) {
                    XDPlatform.getInstance().payWithWX(XDPayActivity.this, charge.optString("credential"));
                } else {
                    Pingpp.createPayment(XDPayActivity.this, charge.toString());
                }
            }

            @Override
            public void onFailure(Throwable e) {
                // HTTP errors and bodies that are not JSON both end up here through the handler's
                // fallbacks.
                finishWith("fail");
            }
        });
    }

    /**
     * Every reported ending goes through here, so the progress bar never outlives the screen.
     */
    private void finishWith(String result) {
        XDPlatform.dismissProgressBar();
        XDPlatform.getInstance().triggerPurchase(result);
        finish();
    }

    /** Ping++'s answer: "success", "cancel", "fail" or "invalid". */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            // With RESULT_OK the Ping++ "pay_result" extra is passed on, e.g. "success"; any other
            // result code reports "cancel".
            finishWith(resultCode == RESULT_OK ? data.getExtras().getString("pay_result") : "cancel");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from a pay app.
        XDPlatform.thirdPayTimeout();
    }

    @Override
    public void onBackPressed() {
        // Unlike a plain finish, the back key reports "cancel", so the game hears the pay ended.
        finishWith("cancel");
    }
}

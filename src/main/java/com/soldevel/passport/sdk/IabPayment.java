/*
 * Delivers Google Play in-app purchases the store still holds to the pay server's googleplay
 * endpoint, and consumes each one the server accepts. The constructor records the newest object in
 * a static field for getInstance. init binds the billing service, and rePayment then walks the
 * held purchases on its own thread. deliver signs and posts each purchase and consumes it only on
 * an accepted answer, so a rejected or failed purchase stays in the store for the next rePayment.
 */
package com.soldevel.passport.sdk;

import android.app.Activity;

import com.android.vending.billing.InAppBillingService;
import com.soldevel.passport.xdsdk.CometOptions;
import com.soldevel.passport.xdsdk.CometUtility;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.HttpHelper;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Google Play billing's re-payment: each purchase the store still holds, paid but not delivered, is
 * delivered to the pay server and then consumed in the store. One a process.
 */
public class IabPayment {
    private static final String TAG = "SDK IabPayment";
    /**
     * Each constructor call replaces this, and getInstance returns null until one has run.
     */
    private static IabPayment instance;
    private final Activity ctx;
    private InAppBillingService service;

    public static IabPayment getInstance() {
        return instance;
    }

    public IabPayment(Activity ctx) {
        this.ctx = ctx;
        instance = this;
    }

    public void init() {
        // Must run before rePayment, because the worker thread reads service.
        service = InAppBillingService.bind(ctx);
    }

    public void rePayment() {
        // Runs on a new thread because getPurchases and the HTTP posts block, and deliver handles
        // the purchases one after another.
        new Thread() {
            @Override
            public void run() {
                for (String purchase : service.getPurchases(ctx.getPackageName(), "inapp")) {
                    deliver(purchase);
                }
            }
        }.start();
    }

    private void deliver(String purchase) {
        try {
            // The token is read before posting, so a purchase that is not JSON or has no
            // purchaseToken is logged and skipped without a request.
            String token = new JSONObject(purchase).getString("purchaseToken");
            // time is in seconds, the server id and the whole purchase JSON are URL-encoded, and
            // sig is appended last so it covers every field before it in this exact order.
            String post = String.format(Locale.CHINESE, "appid=%s&uid=%d&s=%s&time=%d&purchase=%s",
                    SP.getString(ctx, Constants.APPID, ""), SP.getInt(ctx, Constants.UID, 0),
                    CometUtility.urlencode(SP.getString(ctx, Constants.SERVER_ID, "")), System.currentTimeMillis() / 1000,
                    CometUtility.urlencode(purchase));
            post = post + "&sig=" + CometUtility.getSig(post, SP.getString(ctx, Constants.APPKEY, ""));
            JSONObject json = HttpHelper.post(String.format("https://%s/googleplay", CometOptions.getPayHost(ctx)), post, ctx);
            // The purchase is consumed only when the answer has a ret that is present and empty; a
            // failed request gives an empty JSONObject, so ret defaults to "-1" and nothing is
            // consumed.
            if (json.optString("ret", "-1").isEmpty()) {
                service.consumePurchase(ctx.getPackageName(), token);
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, "rePayment: " + e);
        }
    }
}

// Stand-in for the Ping++ pay SDK (not served here), a billing service: no payment is ever made.
// createPayment starts the stand-in PaymentActivity for a result, which answers unpaid.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;

public final class Pingpp {
    public static boolean DEBUG = false;
    public static final int REQUEST_CODE_PAYMENT = 1001;

    private Pingpp() {
    }

    public static void createPayment(Activity activity, String data) {
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra("data", data);
        activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }
}

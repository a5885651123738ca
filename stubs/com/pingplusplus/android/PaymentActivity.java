// Stand-in for the Ping++ pay SDK's payment screen (not served here), a billing service: it
// answers every payment unpaid, with the "pay_result" and "error_msg" extras Ping++ answers with.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra("pay_result", "fail");
        result.putExtra("error_msg", "no payment service here");
        setResult(RESULT_OK, result);
        finish();
    }
}

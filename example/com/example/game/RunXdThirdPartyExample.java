/*
 * Drives XDGameActivity under Robolectric with SDK calls made from the runner: loginByTap,
 * openBindTapDialog with a listener that writes to the game's log, and pay, followed by the game's
 * logout button. Each step records the log's line count, makes the call, and opens the started
 * screen with open; awaitNext then waits for one more log line. The payment step relays a nested
 * result. The pay screen starts a payment activity for a result, and the runner builds that
 * activity and hands its result back to the pay screen.
 */
package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.xd.sdk.ui.Res;
import com.xd.sdklib.helper.XDPayActivity;
import com.xd.sdklib.helper.XDViewActivity;
import com.xd.xdsdk.OnResultListener;
import com.xd.xdsdk.XDCore;
import com.xd.xdsdk.XDSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;

/** Runs the com.xd example game's TapTap sign-in, TapTap bind and pay under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class RunXdThirdPartyExample {

    /** Waits until the game has shown one more callback than it had shown before. */
    private static void awaitNext(XDGameActivity game, int before) throws InterruptedException {
        // Uses <= so it waits for more lines than before; each round also moves the looper's clock
        // 100 ms so delayed posts run.
        for (int i = 0; i < 200 && game.log.getLineCount() <= before; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** Opens the screen the SDK started, as Android would. */
    private static <T extends Activity> T open(Activity game, Class<T> screen) {
        // Throws a NullPointerException if nothing was started since the last call.
        Intent started = shadowOf(game).getNextStartedActivity();
        System.out.println("[sdk] screen started: " + started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    @Test
    public void run() throws Exception {
        System.out.println("[stand-in server] " + StandInServer.start());
        final XDGameActivity game = Robolectric.buildActivity(XDGameActivity.class).setup().get();
        // Waits until the log has more than one line.
        awaitNext(game, 1);

        int lines = game.log.getLineCount();
        System.out.println("[game] XDSDK.loginByTap()");
        XDSDK.loginByTap();
        // The login screen opens as an XDViewActivity built from the recorded intent.
        open(game, XDViewActivity.class);
        awaitNext(game, lines);

        lines = game.log.getLineCount();
        System.out.println("[game] XDSDK.openBindTapDialog(listener)");
        XDSDK.openBindTapDialog(new OnResultListener() {
            @Override
            public void onResult(int code, String result) {
                // The listener writes to the game's own log, so awaitNext sees the bind result
                // like any callback.
                game.show("bind TapTap: " + code + " " + result);
            }
        });
        // Runs the looper so the start of the bind screen is recorded before open reads it.
        ShadowLooper.idleMainLooper();
        open(game, XDViewActivity.class);
        awaitNext(game, lines);

        lines = game.log.getLineCount();
        System.out.println("[game] XDCore.pay(6, \"60 gems\")");
        // The order map uses the keys Product_Price and Product_Name, with the price given as a
        // string.
        Map<String, String> order = new HashMap<>();
        order.put("Product_Price", "6");
        order.put("Product_Name", "60 gems");
        XDCore.pay(order);
        ShadowLooper.idleMainLooper();
        XDPayActivity pay = open(game, XDPayActivity.class);
        System.out.println("[player] taps \"Ping++ 支付\"");
        pay.findViewById(Res.id(pay, "pay_pingpp")).performClick();
        ShadowActivity.IntentForResult payment = null;
        // The payment activity may be started after background work, so this polls up to 200 times
        // for a started-for-result request from the pay screen.
        for (int i = 0; i < 200 && payment == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            payment = shadowOf(pay).getNextStartedActivityForResult();
        }
        Activity pingpp = open(game, com.pingplusplus.android.PaymentActivity.class);
        // The payment activity's result code and intent go to the pay screen's onActivityResult
        // under the request taken above.
        shadowOf(pay).receiveResult(payment.intent, shadowOf(pingpp).getResultCode(), shadowOf(pingpp).getResultIntent());
        awaitNext(game, lines);

        lines = game.log.getLineCount();
        // Logout goes through the game's button, and the run ends once its callback line appears.
        System.out.println("[player] taps \"" + game.logout.getText() + "\"");
        game.logout.performClick();
        awaitNext(game, lines);
    }
}

/*
 * Checks MobAuth's authorization against a faked SIM. A ready SIM with operator "46000" makes it
 * available and yields a token JSON. An absent SIM makes it unavailable and fails with code 3.
 * Callbacks are recorded in order, and in both tests one OnCompleted must follow the single
 * result.
 */
package net.synevik.perosdk.platforms.mob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import net.synevik.perosdk.sdk.OnCallback;
import net.synevik.perosdk.sdk.Platform;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MobAuthTest {

    /**
     * JUnit makes a new instance for each test, so each test starts with an empty list.
     */
    private final List<String> answers = new ArrayList<>();

    private MobAuth mobAuth(boolean simReady) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(simReady ? TelephonyManager.SIM_STATE_READY : TelephonyManager.SIM_STATE_ABSENT);
        // The operator code comes back as the prefix of the token, so the ready case can be traced
        // to it.
        shadowOf(telephony).setSimOperator(simReady ? "46000" : "");
        return new MobAuth(activity, new Platform());
    }

    private void authorize(MobAuth auth) {
        auth.authorize(new OnCallback<String>() {
            @Override
            public void OnSucceed(Activity activity, String result) {
                answers.add(result);
            }

            @Override
            public void OnFailed(Activity activity, int code, String message) {
                answers.add(code + ":" + message);
            }

            @Override
            public void OnCompleted(Activity activity) {
                answers.add("completed");
            }
        });
        // A single idle must be enough for both the result and OnCompleted to arrive.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void supportedDeviceGetsTokenJsonThenCompleted() throws Exception {
        // Set before MobAuth is built; its value must come back as the JSON's "appid".
        System.setProperty("perosdk.appid.secveri", "app-7");
        MobAuth auth = mobAuth(true);
        assertTrue(auth.IsAvailable());
        authorize(auth);
        assertEquals(2, answers.size());
        JSONObject json = new JSONObject(answers.get(0));
        assertTrue(json.getString("token").startsWith("46000."));
        assertEquals("secveri", json.getString("platform"));
        assertEquals("app-7", json.getString("appid"));
        assertEquals("completed", answers.get(1));
    }

    @Test
    public void unsupportedDeviceFailsWithCode3ThenCompleted() {
        MobAuth auth = mobAuth(false);
        assertFalse(auth.IsAvailable());
        authorize(auth);
        assertEquals(2, answers.size());
        // Only the prefix is fixed: outer code 3, then a two-line message holding inner code 2.
        // The assertion prints the whole answer on failure.
        assertTrue(answers.get(0), answers.get(0).startsWith("3:错误码: 2\n错误信息: "));
        assertEquals("completed", answers.get(1));
    }
}

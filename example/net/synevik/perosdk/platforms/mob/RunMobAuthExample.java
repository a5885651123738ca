/*
 * Robolectric test that drives MobAuth the way a host app would: it sets a system property, builds
 * an Activity, creates MobAuth for it with a new Platform, prints IsAvailable, and then calls
 * authorize with a callback that prints success, failure or completion.
 */
package net.synevik.perosdk.platforms.mob;

import android.app.Activity;

import net.synevik.perosdk.sdk.OnCallback;
import net.synevik.perosdk.sdk.Platform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The host's part for MobAuth: create it for an activity, check it, authorize, print the answer. */
@RunWith(RobolectricTestRunner.class)
public class RunMobAuthExample {

    @Test
    public void run() {
        System.setProperty("perosdk.appid.secveri", "example-secveri-appid");
        // setup() takes the activity through create, start and resume before get() hands it over.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MobAuth auth = new MobAuth(activity, new Platform());
        System.out.println("MobAuth IsAvailable: " + auth.IsAvailable());
        auth.authorize(new OnCallback<String>() {
            @Override
            public void OnSucceed(Activity activity, String result) {
                System.out.println("MobAuth OnSucceed: " + result);
            }

            @Override
            public void OnFailed(Activity activity, int code, String message) {
                System.out.println("MobAuth OnFailed: " + code + " " + message);
            }

            @Override
            public void OnCompleted(Activity activity) {
                System.out.println("MobAuth OnCompleted");
            }
        });
        // Runs the tasks queued on the main looper, so callbacks that MobAuth posts there print
        // before the test method returns.
        ShadowLooper.idleMainLooper();
    }
}

/*
 * Each test signs in a guest under one app id, asks for the store review prompt and checks what
 * the alert did. The listener appends each button the SDK reports to clicked, so one string shows
 * the order of taps across several prompts.
 */
package com.soldevel.passport.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.soldevel.passport.xdsdk.CometPassport;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.utils.SP;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import standin.server.StandInServer;

/** The store review prompt the game asks for, as the server's flags allow it. */
@RunWith(RobolectricTestRunner.class)
public class StoreReviewTest {
  private final StringBuilder clicked = new StringBuilder();
  private final SDKTxwyPassport.storeReviewListener listener = new SDKTxwyPassport.storeReviewListener() {
    @Override
    public void onClickReview() {
      clicked.append("review ");
    }

    @Override
    public void onClickRefuse() {
      clicked.append("refuse ");
    }

    @Override
    public void onClickWait() {
      clicked.append("wait ");
    }
  };

  @BeforeClass
  public static void startServer() throws Exception {
    // App 1003's server never lets the game ask for a review.
    System.setProperty("passport.apps", "1001:key1001,1003:key1003:0:0:2");
    StandInServer.start();
  }

  private Activity signedInGuest(String appId) throws InterruptedException {
    Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    SDKTxwyPassport.setAppInfo(game, appId, "key" + appId, "fuid", "en");
    // A one-element array, since the lambda can only use an effectively final local.
    int[] signedIn = new int[1];
    SDKTxwyPassport.signIn(game, () -> signedIn[0]++);
    CometPassport.model().signWithGuest(game, "", "");
    // The same polling as waitFor, written out: idle the main looper, sleep 10 ms, and fail after
    // 10 s.
    for (long end = System.currentTimeMillis() + 10000; signedIn[0] == 0; Thread.sleep(10)) {
      if (System.currentTimeMillis() > end) {
        fail("no sign-in in 10 s");
      }
      ShadowLooper.idleMainLooper();
    }
    return game;
  }

  private void tap(Activity game, int button) {
    SDKTxwyPassport.storeReview(game, listener);
    // The alert is shown through the main looper, so it exists only after this idle.
    ShadowLooper.idleMainLooper();
    ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    ShadowLooper.idleMainLooper();
  }

  @Test
  public void theReviewAlertsButtonsTellTheGameAndRateNowOpensTheStore() throws Exception {
    Activity game = signedInGuest("1001");
    tap(game, AlertDialog.BUTTON_POSITIVE);
    Intent store = shadowOf(game).getNextStartedActivity();
    // Rate now opens the store page for the game's own package name.
    assertEquals("market://details?id=" + game.getPackageName(), store.getDataString());
    tap(game, AlertDialog.BUTTON_NEGATIVE);
    tap(game, AlertDialog.BUTTON_NEUTRAL);
    // Each tap opened a new prompt, and the three callbacks arrived in tap order.
    assertEquals("review refuse wait ", clicked.toString());
  }

  @Test
  public void theServersFlagKeepsTheAlertAway() throws Exception {
    Activity game = signedInGuest("1003");
    // The sign-in saved the server's review flag for app 1003 as 2.
    assertEquals(2, SP.getInt(game, Constants.STORE_REVIEW, 0));
    AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
    SDKTxwyPassport.storeReview(game, listener);
    ShadowLooper.idleMainLooper();
    // The same dialog object as before the call means storeReview made no new alert.
    assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
  }
}

/*
 * Drives PassportScreensGameActivity under Robolectric against StandInServer. It registers a fresh
 * account on the sign-in screen, opens the user centre, and opens the pay page and makes it handle
 * the payment callback URL. It then answers the store review prompt with the neutral button. Each
 * started screen is built from its recorded intent by open; views are found by resource name
 * through view, and page waits for the screen's web view. Progress lines go into the game's own
 * log via show, so they interleave with the SDK callbacks.
 */
package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.soldevel.passport.xdsdk.fragment.XDWayLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import standin.server.StandInServer;

/**
 * Runs {@link PassportScreensGameActivity} against the stand-in server: the player registers on the
 * sign-in screen's account form, opens the user centre, pays on the web page (its payment callback
 * closes it) and answers the store review prompt; each step is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class RunPassportScreensExample {
  /**
   * Kept as a field so every step of run writes to the same game's log.
   */
  private PassportScreensGameActivity game;

  @Test
  public void run() throws Exception {
    // Set before the server starts, with the same "id:key" form as the other passport runner.
    System.setProperty("passport.apps", PassportGameActivity.APP_ID + ":" + PassportGameActivity.APP_KEY);
    String server = StandInServer.start();
    game = Robolectric.buildActivity(PassportScreensGameActivity.class).setup().get();
    game.show("stand-in server at " + server);
    idle(1000);

    game.signIn.performClick();
    XDWayLoginActivity screen = open(shadowOf(game).getNextStartedActivity());
    game.show("the sign-in screen is open; tapping Account and registering");
    click(screen, "login_account_btn_layout_id");
    ((EditText) view(screen, "et_username")).setText("hero" + System.currentTimeMillis());
    ((EditText) view(screen, "et_password")).setText("secret");
    // The username typed above ends in the current time in milliseconds, so each run registers a
    // new name; click waits 600 ms before each tap so the form is ready.
    click(screen, "btn_register");
    // Polls up to 500 times for the sign-in callback, then continues either way.
    for (int i = 0; i < 500 && !game.status().contains("txwyDidPassport"); i++) {
      idle(20);
    }

    game.userCenter.performClick();
    screen = open(shadowOf(game).getNextStartedActivity());
    // page waits for the screen's web view; getLastLoadedUrl shows which address the SDK opened.
    game.show("the user centre page: " + shadowOf(page(screen)).getLastLoadedUrl());

    game.pay.performClick();
    Intent payIntent = shadowOf(game).getNextStartedActivity();
    screen = open(payIntent);
    WebView payPage = page(screen);
    game.show("the pay page: " + shadowOf(payPage).getLastLoadedUrl() + "; the page calls comet://sdk_payment_callback");
    // Calls the web view client directly with the callback URL, as if the page had navigated
    // there, and the screen reacts by setting a result code.
    shadowOf(payPage).getWebViewClient().shouldOverrideUrlLoading(payPage, "comet://sdk_payment_callback");
    // Hands the screen's result code back to the game with no data intent, so onActivityResult
    // logs RESULT_OK or RESULT_CANCELED.
    shadowOf(game).receiveResult(payIntent, shadowOf(screen).getResultCode(), null);

    game.rate.performClick();
    // With 0 ms this only runs the main looper twice, enough for the review dialog to be shown.
    idle(0);
    game.show("the store review prompt shows; tapping Later");
    // Taps the latest dialog's neutral button; the following idle(0) lets the resulting listener
    // call reach the game's log.
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
    idle(0);
  }

  private static XDWayLoginActivity open(Intent intent) {
    return Robolectric.buildActivity(XDWayLoginActivity.class, intent).setup().get();
  }

  /**
   * getIdentifier returns 0 for an unknown name, and findViewById then gives null.
   */
  private static View view(Activity screen, String id) {
    return screen.findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName()));
  }

  private static void click(Activity screen, String id) throws InterruptedException {
    // Waits 600 ms before each tap so the screen's asynchronous setup can finish, and runs the
    // looper afterwards so the tap's effects take hold.
    idle(600);
    view(screen, id).performClick();
    idle(0);
  }

  private static WebView page(Activity screen) throws InterruptedException {
    // Polls up to 500 times for the web view, which may be added after setup; returns null if it
    // never appears.
    for (int i = 0; i < 500 && view(screen, "wv_webview_show") == null; i++) {
      idle(20);
    }
    return (WebView) view(screen, "wv_webview_show");
  }

  /**
   * Runs the looper, sleeps for background work, then runs the looper again to handle what that
   * work posted.
   */
  private static void idle(long millis) throws InterruptedException {
    ShadowLooper.idleMainLooper();
    Thread.sleep(millis);
    ShadowLooper.idleMainLooper();
  }
}

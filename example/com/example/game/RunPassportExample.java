/*
 * Drives PassportGameActivity under Robolectric against StandInServer as a player would: a guest
 * sign-in, a sign-out, a sign-in through the Google button, and a shared link. Robolectric only
 * records the activities the game starts. Each screen is therefore built by hand from the recorded
 * intent, and answerPage feeds back results of pages started for a result. Between steps the
 * runner polls the game's status text with idle, because SDK replies arrive asynchronously.
 */
package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;

import com.soldevel.passport.xdsdk.fragment.XDWayLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import standin.provider.ProviderActivity;
import standin.server.StandInServer;

/**
 * Runs {@link PassportGameActivity} against the stand-in server: the game starts the SDK, signs in
 * as a guest on the sign-in screen, signs out, signs in with Google (the stand-in Google page) and
 * shares a link on Facebook (the stand-in Facebook page); each answer is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class RunPassportExample {

  @Test
  public void run() throws Exception {
    // Set before StandInServer.start() so the property is in place when the server starts.
    System.setProperty("passport.apps", PassportGameActivity.APP_ID + ":" + PassportGameActivity.APP_KEY);
    System.out.println("[passport game] stand-in server at " + StandInServer.start());
    PassportGameActivity game = Robolectric.buildActivity(PassportGameActivity.class).setup().get();
    // Gives the SDK's start-up work a second before the first tap.
    idle(1000);

    game.signIn.performClick();
    // The recorded intent builds the sign-in screen, so the screen gets the extras the SDK put
    // there.
    Intent screen = shadowOf(game).getNextStartedActivity();
    XDWayLoginActivity login = Robolectric.buildActivity(XDWayLoginActivity.class, screen).setup().get();
    System.out.println("[passport game] the sign-in screen is open; tapping Guest");
    // The view id is looked up by resource name at run time rather than through a generated
    // constant.
    login.findViewById(login.getResources().getIdentifier("login_guest_btn_layout_id", "id", login.getPackageName())).performClick();
    // Guest sign-in asks for confirmation in a dialog; the positive button confirms it.
    AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
    System.out.println("[passport game] the screen asks: " + shadowOf(ask).getTitle() + "; tapping OK");
    ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // Polls up to 500 times, each about 20 ms plus two looper runs, until the sign-in callback
    // shows in the log; the run carries on even if it never appears.
    for (int i = 0; i < 500 && !game.status().contains("txwyDidPassport"); i++) {
      idle(20);
    }

    game.signOut.performClick();

    game.signIn.performClick();
    login = Robolectric.buildActivity(XDWayLoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    // Lets the new sign-in screen finish loading before the Google button is tapped.
    idle(600);
    System.out.println("[passport game] tapping Google; the stand-in Google page answers Sign in");
    login.findViewById(login.getResources().getIdentifier("iv_gg_login", "id", login.getPackageName())).performClick();
    answerPage(login);
    // Waits the same way until the log contains "platform_uid=1"; contains also matches longer
    // values such as platform_uid=12.
    for (int i = 0; i < 500 && !game.status().contains("platform_uid=1"); i++) {
      idle(20);
    }

    game.share.performClick();
    System.out.println("[passport game] the stand-in Facebook page answers Share");
    // The share page was started from the game activity, so its result goes back to the game.
    answerPage(game);
  }

  /** Taps the first button (Sign in, Share) of the stand-in page the activity opened, and hands its answer back. */
  private static void answerPage(Activity from) {
    // Takes the latest startActivityForResult request; if the activity started none, request is
    // null and the next line throws.
    ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
    ProviderActivity page = Robolectric.buildActivity(ProviderActivity.class, request.intent).setup().get();
    ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
    // receiveResult delivers the page's result code and intent to the starting activity's
    // onActivityResult, which is how the SDK gets the answer.
    shadowOf(from).receiveResult(request.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
  }

  /**
   * Runs pending main-looper tasks, then sleeps so background threads can progress, then runs
   * whatever they posted back.
   */
  private static void idle(long millis) throws InterruptedException {
    ShadowLooper.idleMainLooper();
    Thread.sleep(millis);
    ShadowLooper.idleMainLooper();
  }
}

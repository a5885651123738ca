package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.soldevel.passport.xdsdk.fragment.XDWayLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import standin.server.StandInServer;

/**
 * Runs {@link PassportGameActivity} against the stand-in server: the game starts the SDK, signs in
 * as a guest on the sign-in screen, then signs out; each answer is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class RunPassportExample {

  @Test
  public void run() throws Exception {
    System.setProperty("passport.apps", PassportGameActivity.APP_ID + ":" + PassportGameActivity.APP_KEY);
    System.out.println("[passport game] stand-in server at " + StandInServer.start());
    PassportGameActivity game = Robolectric.buildActivity(PassportGameActivity.class).setup().get();
    idle(1000);

    game.signIn.performClick();
    Intent screen = shadowOf(game).getNextStartedActivity();
    XDWayLoginActivity login = Robolectric.buildActivity(XDWayLoginActivity.class, screen).setup().get();
    System.out.println("[passport game] the sign-in screen is open; tapping Guest");
    login.findViewById(login.getResources().getIdentifier("login_guest_btn_layout_id", "id", login.getPackageName())).performClick();
    AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
    System.out.println("[passport game] the screen asks: " + shadowOf(ask).getTitle() + "; tapping OK");
    ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    for (int i = 0; i < 500 && !game.status().contains("txwyDidPassport"); i++) {
      idle(20);
    }

    game.signOut.performClick();
  }

  private static void idle(long millis) throws InterruptedException {
    ShadowLooper.idleMainLooper();
    Thread.sleep(millis);
    ShadowLooper.idleMainLooper();
  }
}

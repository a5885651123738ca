/*
 * Drives the SDK's share and analytics calls from a plain Activity. A Facebook share starts
 * ProviderActivity for a result; answer plays that page and hands its result to
 * handleActivityResult, and the feed delegate appends each outcome to fed. Because the SDK drops a
 * share made within three seconds of the last, tests zero the static lastClick before sharing.
 * Analytics calls log under the TyrantDB tag only when the manifest meta-data carries a
 * txwysdk_tyrant id.
 */
package com.soldevel.passport.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewGroup;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import standin.provider.ProviderActivity;

/** The game's shares and analytics events, through the stand-in Facebook page, other apps' share intents and the TyrantDB tracker. */
@RunWith(RobolectricTestRunner.class)
public class ShareAndAnalyticsTest {
  private Activity game;
  private final List<String> fed = new ArrayList<>();
  /**
   * Each share result, such as success, cancel or error, is appended in the order it arrives.
   */
  private final SDKTxwyPassport.feedDelegete delegate = fed::add;

  @Before
  public void setUp() {
    game = Robolectric.buildActivity(Activity.class).setup().get();
  }

  private void settings(String... settings) {
    Bundle metaData = new Bundle();
    // Arguments come as name and value pairs; an odd count reads past the end at settings[i + 1]
    // and throws, for example three arguments fail at i = 2.
    for (int i = 0; i < settings.length; i += 2) {
      metaData.putString(settings[i], settings[i + 1]);
    }
    // Replaces the whole meta-data bundle, so each call drops any earlier settings.
    shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData = metaData;
  }

  /** The user answers the Facebook share page (OK or Cancel, when it asks); the game hands its result to the SDK. */
  private void answer(boolean ok) {
    ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
    ProviderActivity page = Robolectric.buildActivity(ProviderActivity.class, request.intent).setup().get();
    // A page that already finished during setup has set its result without asking, so no button is
    // tapped.
    if (!page.isFinishing()) {
      ViewGroup buttons = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
      // Children 1 and 2 of the page's layout are OK and Cancel.
      buttons.getChildAt(ok ? 1 : 2).performClick();
    }
    // Passes the request code and the page's result on, as the game's onActivityResult would.
    SDKTxwyPassport.handleActivityResult(game, request.requestCode, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
  }

  private static Bitmap image() {
    // A 4 by 4 bitmap; its pixels play no part.
    return Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
  }

  @Test
  public void facebookSharesReportWhatTheShareAnswered() {
    SDKTxwyPassport.lastClick = 0;
    SDKTxwyPassport.feedWithLink(game, "https://game.example/event", delegate);
    answer(true);
    SDKTxwyPassport.lastClick = 0;
    SDKTxwyPassport.feedWithImage(game, image(), delegate);
    answer(false);
    SDKTxwyPassport.lastClick = 0;
    SDKTxwyPassport.feedWithLink(game, "not a link", delegate);
    answer(true);
    // One result per share, in order: the link accepted, the image cancelled and the malformed
    // link failing.
    assertEquals("[success, cancel, error]", fed.toString());
  }

  @Test
  public void aSecondShareWithinThreeSecondsIsDropped() {
    SDKTxwyPassport.lastClick = 0;
    SDKTxwyPassport.feedWithLink(game, "https://game.example/event", delegate);
    SDKTxwyPassport.feedWithLink(game, "https://game.example/event", delegate);
    assertNotNull(shadowOf(game).getNextStartedActivityForResult());
    // The second feedWithLink, within three seconds of the first, starts nothing.
    assertNull(shadowOf(game).getNextStartedActivityForResult());
  }

  @Test
  public void instagramAndTwitterSharesSendTheirIntentsOrSayTheAppIsMissing() throws Exception {
    settings("twitter_need_open", "true");
    SDKTxwyPassport.lastClick = 0;
    SDKTxwyPassport.shareWithInstagram(game, image());
    ShadowLooper.idleMainLooper();
    // With neither app installed the share only shows this toast.
    assertEquals("The app to share with is not installed.", ShadowToast.getTextOfLatestToast());
    SDKTxwyPassport.twitterFeed(game, "Come play", new URL("https://game.example"), null);
    ShadowLooper.idleMainLooper();
    // twitterFeed shows the second toast even though lastClick was not reset before it.
    assertEquals(2, ShadowToast.shownToastCount());

    for (String app : new String[] {"com.instagram.android", "com.twitter.android"}) {
      PackageInfo info = new PackageInfo();
      info.packageName = app;
      // Registering both packages with the package manager makes the SDK treat the apps as
      // installed.
      shadowOf(game.getPackageManager()).installPackage(info);
    }
    SDKTxwyPassport.lastClick = 0;
    SDKTxwyPassport.shareWithInstagram(game, image());
    Intent instagram = shadowOf(game).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, instagram.getAction());
    assertEquals("com.instagram.android", instagram.getPackage());
    SDKTxwyPassport.twitterFeed(game, "Come play", new URL("https://game.example"), null);
    Intent twitter = shadowOf(game).getNextStartedActivity();
    assertEquals("com.twitter.android", twitter.getPackage());
    // The text and the URL are joined with one space.
    assertEquals("Come play https://game.example", twitter.getStringExtra(Intent.EXTRA_TEXT));
  }

  private static String tracked() {
    StringBuilder logged = new StringBuilder();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TyrantDB")) {
      logged.append(item.msg).append('\n');
    }
    return logged.toString();
  }

  private void sendEvents() {
    SDKTxwyPassport.trackAccount(game, "s1", 7);
    SDKTxwyPassport.evtTrack(game, "level_up");
    SDKTxwyPassport.evtCompletedTutorial(game);
    SDKTxwyPassport.evtUnlockedAchievement(game);
    SDKTxwyPassport.onResume(game);
    SDKTxwyPassport.onStop(game);
    // Request code 3 with one permission and result 0, which is PackageManager.PERMISSION_GRANTED.
    SDKTxwyPassport.onRequestPermissionsResult(game, 3, new String[] {"android.permission.CAMERA"}, new int[] {0});
  }

  @Test
  public void withATyrantdbIdTheEventsReachTyrantdb() {
    settings("txwysdk_tyrant", "td1");
    sendEvents();
    // trackAccount gives two lines, server then level, and each other call one line, in call
    // order.
    assertEquals("server s1\nlevel 7\nevent level_up\nevent CompletedTutorial\nevent UnlockedAchievement\nresume Activity\nstop Activity\n"
        + "permissions 3 [android.permission.CAMERA] [0]\n", tracked());
  }

  @Test
  public void withoutATyrantdbIdNoEventReachesTyrantdb() {
    sendEvents();
    // Without the id no call logs anything under the tag.
    assertTrue(tracked().isEmpty());
  }
}

package com.soldevel.passport.xdsdk.firebase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;

import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.utils.SP;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Push messages delivered to the SDK's messaging service as Firebase delivers them. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
  private Activity game;
  private NotificationManager notifications;

  @Before
  public void setUp() {
    game = Robolectric.buildActivity(Activity.class).setup().get();
    notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
    // The game's launcher activity, which a notification without a page opens.
    ComponentName launcher = new ComponentName(game, Activity.class);
    IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
    filter.addCategory(Intent.CATEGORY_LAUNCHER);
    shadowOf(game.getPackageManager()).addActivityIfNotPresent(launcher);
    shadowOf(game.getPackageManager()).addIntentFilterForActivity(launcher, filter);
  }

  private static void deliver(String... extras) {
    Intent message = new Intent("com.google.firebase.MESSAGING_EVENT");
    message.putExtra("gcm.notification.title", "Event");
    message.putExtra("gcm.notification.body", "The event starts now.");
    for (int i = 0; i < extras.length; i += 2) {
      message.putExtra(extras[i], extras[i + 1]);
    }
    Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
  }

  private Intent tapped(int index) {
    Notification notification = shadowOf(notifications).getAllNotifications().get(index);
    return shadowOf(notification.contentIntent).getSavedIntent();
  }

  @Test
  public void aMessageShowsANotificationUnlessSwitchedOff() {
    SDKTxwyPassport.firebaseMessageSwitch(game, true);
    deliver();
    assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    Notification shown = shadowOf(notifications).getAllNotifications().get(0);
    assertEquals("Event", shown.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("The event starts now.", shown.extras.getString(Notification.EXTRA_TEXT));
    assertEquals(Activity.class.getName(), tapped(0).getComponent().getClassName());

    SDKTxwyPassport.firebaseMessageSwitch(game, false);
    deliver();
    assertEquals(1, shadowOf(notifications).getAllNotifications().size());
  }

  @Test
  public void aPageForTheSignedInUserOpensWhenTappedAndOneForAnotherUserDoesNot() {
    SP.putInt(game, Constants.UID, 100042);
    deliver("xdg_notify_url", "https://game.example/news", "xdg_uid", "100042");
    deliver("xdg_notify_url", "https://game.example/other", "xdg_uid", "100043");

    Intent page = tapped(0);
    assertEquals(NotificationActivity.class.getName(), page.getComponent().getClassName());
    NotificationActivity shown = Robolectric.buildActivity(NotificationActivity.class, page).setup().get();
    assertEquals("https://game.example/news", shadowOf(findWebView(shown)).getLastLoadedUrl());
    assertEquals(Activity.class.getName(), tapped(1).getComponent().getClassName());
  }

  private static WebView findWebView(Activity activity) {
    return (WebView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
  }
}

/*
 * Drives the SDK's Firebase messaging service the way a push really arrives, by broadcasting a
 * Google Play services RECEIVE intent that Firebase's receiver forwards to the bound service.
 * setUp registers a launcher activity and binds the service instance under its manifest component
 * name. deliver sends one notification message with optional data pairs and waits for the outcome,
 * and tapped reads the intent a notification would start. The tests check the on/off switch and
 * which screen a notification opens, depending on the page URL and the stored user id.
 */
package com.soldevel.passport.xdsdk.firebase;

import static com.soldevel.passport.TestWait.waitFor;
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

import com.google.firebase.messaging.FcmBroadcastProcessor;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Push messages reaching the SDK's messaging service through Firebase Messaging, as Google Play services hands them over. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
  /**
   * The host activity, used as the Context for every SDK call and as the launcher target of plain
   * notifications.
   */
  private Activity game;
  /**
   * Its shadow lists every notification posted so far; the tests count and index into that list.
   */
  private NotificationManager notifications;

  @Before
  public void setUp() {
    // refused() counts the service's log lines, so logging must be on before any delivery;
    // tearDown switches it off again.
    LogUtil.isOutLog = true;

    game = Robolectric.buildActivity(Activity.class).setup().get();
    notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
    // The game's launcher activity, which a notification without a page opens.
    ComponentName launcher = new ComponentName(game, Activity.class);
    // With a MAIN/LAUNCHER filter the package manager can resolve a launch intent for the game,
    // which is what a plain notification's tap opens (checked against Activity.class).
    IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
    filter.addCategory(Intent.CATEGORY_LAUNCHER);
    shadowOf(game.getPackageManager()).addActivityIfNotPresent(launcher);
    shadowOf(game.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    // Android's part: Firebase's receiver binds to the messaging service of the manifest (its
    // connection is kept in a static field: this test's application gets a new one).
    FcmBroadcastProcessor.reset();
    // The service is created first so that its onBind binder can be registered for the component
    // Firebase binds to; without this the broadcast would have no service to reach.
    MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    shadowOf(game.getApplication()).setComponentNameAndServiceForBindService(
        new ComponentName(game, MyFirebaseMessagingService.class), service.onBind(new Intent("com.google.firebase.MESSAGING_EVENT")));
  }

  @After
  public void tearDown() {
    LogUtil.isOutLog = false;
  }

  /**
   * Counts log lines under the service's tag that end in "false", which deliver treats as the
   * service declining to show a notification. The count covers the whole test's log, so callers
   * compare it with an earlier value.
   */
  private static int refused() {
    int count = 0;
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MyFirebaseMsgService")) {
      count += item.msg.endsWith("false") ? 1 : 0;
    }
    return count;
  }

  /**
   * Google Play services' part: a message with a notification (and data) broadcast to Firebase's
   * receiver. Waits until it shows, or until the service logs that it shows none.
   */
  private void deliver(String... data) {
    // Both counts are taken before sending so that the wait below reacts only to this delivery,
    // not to earlier ones.
    int shown = shadowOf(notifications).getAllNotifications().size();
    int before = refused();
    Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(game.getPackageName());
    // These gcm.notification.* extras form the notification payload; title and body are what the
    // first test reads back as the shown title and text.
    message.putExtra("gcm.notification.e", "1");
    message.putExtra("gcm.notification.title", "Event");
    message.putExtra("gcm.notification.body", "The event starts now.");
    // data holds key/value pairs, e.g. ("xdg_uid", "100042") adds one extra; an odd count throws
    // ArrayIndexOutOfBoundsException on data[i + 1].
    for (int i = 0; i < data.length; i += 2) {
      message.putExtra(data[i], data[i + 1]);
    }
    game.sendBroadcast(message);
    // Ends as soon as one more notification is posted or one more refusal is logged, whichever
    // comes first.
    waitFor(() -> shadowOf(notifications).getAllNotifications().size() > shown || refused() > before);
  }

  private Intent tapped(int index) {
    Notification notification = shadowOf(notifications).getAllNotifications().get(index);
    // The saved intent inside the notification's PendingIntent is the intent a tap would start.
    return shadowOf(notification.contentIntent).getSavedIntent();
  }

  @Test
  public void aMessageShowsANotificationUnlessSwitchedOff() {
    SDKTxwyPassport.firebaseMessageSwitch(game, true);
    deliver();
    // With the switch on, exactly one notification appears, with the payload's title and text, and
    // its tap opens the launcher activity.
    assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    Notification shown = shadowOf(notifications).getAllNotifications().get(0);
    assertEquals("Event", shown.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("The event starts now.", shown.extras.getString(Notification.EXTRA_TEXT));
    assertEquals(Activity.class.getName(), tapped(0).getComponent().getClassName());

    // Switched off, the second delivery only logs a refusal, so the count stays at 1.
    SDKTxwyPassport.firebaseMessageSwitch(game, false);
    deliver();
    assertEquals(1, shadowOf(notifications).getAllNotifications().size());
  }

  @Test
  public void aPageForTheSignedInUserOpensWhenTappedAndOneForAnotherUserDoesNot() {
    // Stores 100042 as the signed-in user id; the first message targets this id and the second
    // targets 100043.
    SP.putInt(game, Constants.UID, 100042);
    deliver("xdg_notify_url", "https://game.example/news", "xdg_uid", "100042");
    deliver("xdg_notify_url", "https://game.example/other", "xdg_uid", "100043");

    Intent page = tapped(0);
    // The matching user's message opens NotificationActivity, which loads the URL into a WebView
    // that is the first child of its content view.
    assertEquals(NotificationActivity.class.getName(), page.getComponent().getClassName());
    NotificationActivity shown = Robolectric.buildActivity(NotificationActivity.class, page).setup().get();
    WebView web = (WebView) ((android.view.ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
    assertEquals("https://game.example/news", shadowOf(web).getLastLoadedUrl());
    // The message for another user falls back to opening the launcher activity.
    assertEquals(Activity.class.getName(), tapped(1).getComponent().getClassName());

    // A message with a URL but no xdg_uid still carries that URL in the tap intent's "url" extra.
    deliver("xdg_notify_url", "https://game.example/events");
    assertEquals("https://game.example/events", tapped(2).getStringExtra("url"));
  }
}

/*
 * Runs third-party sign-in, guest binding, the partner platforms and the community widget from a
 * plain Activity against StandInServer. Manifest meta-data chosen per test, such as
 * txwysdk_platform, decides which services and partner the SDK uses, and setAppInfo waits until
 * the server's settings are stored. A service sign-in starts ProviderActivity for a result from
 * the sign-in screen; answer taps OK or Cancel there and delivers the result back to that screen.
 * Server work ends on other threads, so outcomes are awaited through signedIn, toasts or the
 * stored session.
 */
package com.soldevel.passport.xdsdk;

import static com.soldevel.passport.TestWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.naver.glink.android.sdk.Glink;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.SDKTxwyPassportInfo;
import com.soldevel.passport.xdsdk.fragment.XDWayLoginActivity;
import com.soldevel.passport.xdsdk.utils.SP;


import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import standin.provider.ProviderActivity;
import standin.server.StandInServer;

/** Google, Facebook and Twitter sign-in and binding, the partner platforms and the community widget, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyTest {
  private Activity game;
  private int signedIn;
  private final SDKTxwyPassport.SignInDelegete delegate = () -> signedIn++;

  @BeforeClass
  public static void startServer() throws Exception {
    System.setProperty("passport.apps", "1001:key1001");
    // The wegames.games entry pairs game code wg1 with secret wgsecret, the values the partner-two
    // tests put in wegames_game_code and wegames_secret.
    System.setProperty("wegames.games", "wg1:wgsecret");
    StandInServer.start();
  }

  @Before
  public void setUp() {
    game = Robolectric.buildActivity(Activity.class).setup().get();
  }

  /** Starts the SDK with the game's manifest settings, given as name and value in turn. */
  private void setAppInfo(String language, String... settings) {
    Bundle metaData = new Bundle();
    for (int i = 0; i < settings.length; i += 2) {
      // Each pair becomes one meta-data string; an odd count of settings would read past the
      // array's end.
      metaData.putString(settings[i], settings[i + 1]);
    }
    shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData = metaData;
    SDKTxwyPassport.setAppInfo(game, "1001", "key1001", "fuid", language);
    // As in the other tests, -1 comes back only until the web payment level is stored.
    waitFor(() -> SP.getInt(game, Constants.WEB_PAYMENT_LEVEL, -1) != -1);
  }

  private XDWayLoginActivity openScreen() {
    SDKTxwyPassport.signIn(game, delegate);
    // The screen is built from the intent signIn started, which also takes it off the queue.
    return Robolectric.buildActivity(XDWayLoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
  }

  /** Taps the screen's button (after the screen's half-second double-click guard). */
  private static void tap(Activity screen, String id) throws InterruptedException {
    // A real 510 ms sleep, 10 ms past the guard, so taps made one after another all count.
    Thread.sleep(510);
    screen.findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName())).performClick();
  }

  /** A new sign-in screen with its account form open. */
  private XDWayLoginActivity accountForm() throws InterruptedException {
    XDWayLoginActivity screen = openScreen();
    tap(screen, "login_account_btn_layout_id");
    // The form is shown through the main looper.
    ShadowLooper.idleMainLooper();
    return screen;
  }

  /** Types the name and password into the account form and taps its button. */
  private static void fill(Activity screen, String name, String password, String button) throws InterruptedException {
    ((EditText) screen.findViewById(screen.getResources().getIdentifier("et_username", "id", screen.getPackageName()))).setText(name);
    ((EditText) screen.findViewById(screen.getResources().getIdentifier("et_password", "id", screen.getPackageName()))).setText(password);
    tap(screen, button);
  }

  /** The user answers the sign-in page that the activity opened (OK or Cancel); its answer goes back to the activity. */
  private static Intent answer(Activity from, boolean ok) {
    ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
    // Fails at once if the screen started anything other than ProviderActivity.
    assertEquals(ProviderActivity.class.getName(), request.intent.getComponent().getClassName());
    ProviderActivity page = Robolectric.buildActivity(ProviderActivity.class, request.intent).setup().get();
    ViewGroup buttons = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    buttons.getChildAt(ok ? 1 : 2).performClick();
    Intent result = shadowOf(page).getResultIntent();
    // receiveResult calls the activity's onActivityResult with the page's code and intent.
    shadowOf(from).receiveResult(request.intent, shadowOf(page).getResultCode(), result);
    return result;
  }

  private void signInAsGuest(String device) {
    // A device id unique per call makes the guest sign-in create a new guest, for example google
    // followed by the current nanoTime.
    SP.putString(game, Constants.CUSTOM_DEVICE_ID, device);
    SDKTxwyPassport.signIn(game, delegate);
    shadowOf(game).getNextStartedActivity();
    int before = signedIn;
    CometPassport.model().signWithGuest(game, "", "");
    waitFor(() -> signedIn > before);
  }

  @Test
  public void eachServiceButtonSignsInWithThatServicesAccount() throws Exception {
    // With this setting the screen offers iv_twitter_login; tests that omit it tap only the Google
    // and Facebook buttons.
    setAppInfo("en", "txwy_login_facebook_or_twitter", "twitter");
    for (String button : new String[] {"iv_gg_login", "iv_fb_login", "iv_twitter_login"}) {
      XDWayLoginActivity screen = openScreen();
      tap(screen, button);
      Intent account = answer(screen, true);
      int before = signedIn;
      waitFor(() -> signedIn > before);
      SDKTxwyPassportInfo info = SDKTxwyPassport.getPassportInfo(game);
      // The session's platform_uid is the id the page returned; the button id is the assertion's
      // message, naming the failing case.
      assertEquals(button, account.getStringExtra("id"), info.platform_uid);
      assertFalse(info.isGuest);
      // A finished sign-in closes the screen.
      assertTrue(screen.isFinishing());
      SDKTxwyPassport.signOut(game);
    }
  }

  @Test
  public void aCancelledSignInLeavesNoSession() throws Exception {
    setAppInfo("en");
    XDWayLoginActivity screen = openScreen();
    tap(screen, "iv_fb_login");
    answer(screen, false);
    // Nothing signals a cancelled sign-in, so the test gives background work 200 ms and a looper
    // turn before checking that nothing happened.
    Thread.sleep(200);
    ShadowLooper.idleMainLooper();
    assertNull(SDKTxwyPassport.getPassportInfo(game));
    assertEquals(0, signedIn);
    // The screen stays open after a cancel.
    assertFalse(screen.isFinishing());
  }

  @Test
  public void guestBindingBindsTheGuestToTheServicesAccount() throws Exception {
    setAppInfo("en", "txwy_login_facebook_or_twitter", "twitter");
    String[][] services = {{"google", "Google", "iv_gg_login"}, {"facebook", "Facebook", "iv_fb_login"},
        {"twitter", "Twitter", "iv_twitter_login"}};
    for (String[] service : services) {
      signInAsGuest(service[0] + System.nanoTime());
      int guest = SDKTxwyPassport.getPassportInfo(game).uid;
      // guestbinding needs an activity to start the page from; a bare sign-in screen serves, and
      // answer reads the started page from it.
      XDWayLoginActivity page = Robolectric.buildActivity(XDWayLoginActivity.class).setup().get();
      CometPassport.guestbinding(page, service[0]);
      answer(page, true);
      // The toast names the service, for example Bound to Google.
      waitFor(() -> ("Bound to " + service[1] + ".").equals(ShadowToast.getTextOfLatestToast()));

      SDKTxwyPassport.signOut(game);
      XDWayLoginActivity screen = openScreen();
      tap(screen, service[2]);
      answer(screen, true);
      int before = signedIn;
      waitFor(() -> signedIn > before);
      // Signing in with the service after sign-out gives back the guest's uid, now as a full
      // account.
      assertEquals(guest, SDKTxwyPassport.getPassportInfo(game).uid);
      assertFalse(SDKTxwyPassport.getPassportInfo(game).isGuest);
    }
  }

  @Test
  public void onlyAGuestCanBeBound() throws Exception {
    setAppInfo("en");
    XDWayLoginActivity screen = openScreen();
    tap(screen, "iv_gg_login");
    answer(screen, true);
    waitFor(() -> signedIn > 0);
    XDWayLoginActivity page = Robolectric.buildActivity(XDWayLoginActivity.class).setup().get();
    CometPassport.guestbinding(page, "google");
    answer(page, true);
    // A Google account is not a guest, so binding it is refused with this toast.
    waitFor(() -> "Only a guest account can be bound.".equals(ShadowToast.getTextOfLatestToast()));
  }

  @Test
  public void partnerOneAccountsRegisterAndSignInThroughThePartner() throws Exception {
    setAppInfo("en", "txwysdk_platform", "xindong");
    String name = "xd" + System.nanoTime();
    // A password with a space and an ampersand must reach the partner intact, since signing in
    // later with the same text succeeds.
    fill(accountForm(), name, "se cret&1", "btn_register");
    // Exact counts work here since each test starts at zero: 1 after registering, 2 after the
    // second sign-in.
    waitFor(() -> signedIn == 1);
    int uid = SDKTxwyPassport.getPassportInfo(game).uid;
    assertEquals(name, SDKTxwyPassport.getPassportInfo(game).uname);
    SDKTxwyPassport.signOut(game);

    XDWayLoginActivity screen = accountForm();
    fill(screen, name, "wrong", "btn_signin");
    // The wrong password is refused with the partner's wording, which differs from the passport
    // server's.
    waitFor(() -> "Wrong name or password.".equals(ShadowToast.getTextOfLatestToast()));
    fill(screen, name, "se cret&1", "btn_signin");
    waitFor(() -> signedIn == 2);
    assertEquals(uid, SDKTxwyPassport.getPassportInfo(game).uid);
  }

  @Test
  public void partnerTwoAccountsRegisterAndSignInThroughThePartner() throws Exception {
    setAppInfo("en", "txwysdk_platform", "wegames", "wegames_game_code", "wg1", "wegames_secret", "wgsecret");
    String name = "wg" + System.nanoTime();
    fill(accountForm(), name, "se cret&1", "btn_register");
    waitFor(() -> signedIn == 1);
    SDKTxwyPassportInfo info = SDKTxwyPassport.getPassportInfo(game);
    // Partner two gives each account its own platform_uid, which stays the same on the next
    // sign-in.
    assertFalse(info.platform_uid.isEmpty());
    SDKTxwyPassport.signOut(game);

    fill(accountForm(), name, "se cret&1", "btn_signin");
    waitFor(() -> signedIn == 2);
    assertEquals(info.uid, SDKTxwyPassport.getPassportInfo(game).uid);
    assertEquals(info.platform_uid, SDKTxwyPassport.getPassportInfo(game).platform_uid);
  }

  @Test
  public void underPartnerTwoAGoogleSignInGoesThroughThePartner() throws Exception {
    setAppInfo("en", "txwysdk_platform", "wegames", "wegames_game_code", "wg1", "wegames_secret", "wgsecret");
    XDWayLoginActivity screen = openScreen();
    tap(screen, "iv_gg_login");
    Intent account = answer(screen, true);
    waitFor(() -> signedIn > 0);
    String platformUid = SDKTxwyPassport.getPassportInfo(game).platform_uid;
    assertFalse(platformUid.isEmpty());
    // Under partner two the platform_uid comes from the partner, not from the Google account's id.
    assertFalse(platformUid.equals(account.getStringExtra("id")));
  }

  @Test
  public void aPartnerTwoAnswerWithoutItsFieldsEndsTheSignInWithAnError() throws Exception {
    setAppInfo("en", "txwysdk_platform", "wegames", "wegames_game_code", "wg1", "wegames_secret", "wgsecret");
    String server = System.getProperty("xdsdk.server");
    // The partner's server answers only its error page, with no status or data.
    System.setProperty("xdsdk.server", server + "/down");
    try {
      fill(accountForm(), "wg" + System.nanoTime(), "secret", "btn_signin");
      waitFor(() -> "The network failed. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
      // The latest dialog is no longer showing after the failure.
      assertFalse(ShadowDialog.getLatestDialog().isShowing());

      // Clearing the toasts keeps the next wait from matching the first failure's toast.
      ShadowToast.reset();
      XDWayLoginActivity screen = openScreen();
      tap(screen, "iv_gg_login");
      answer(screen, true);
      waitFor(() -> "The network failed. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
      assertFalse(ShadowDialog.getLatestDialog().isShowing());
      assertNull(SDKTxwyPassport.getPassportInfo(game));
    } finally {
      // Restored so later tests reach the working server.
      System.setProperty("xdsdk.server", server);
    }
  }

  @Test
  public void aPartnerRequestWithTheWrongSecretIsRefused() {
    // The wrong secret makes the partner's answer fail verification, as the awaited toast shows.
    setAppInfo("en", "txwysdk_platform", "wegames", "wegames_game_code", "wg1", "wegames_secret", "wrong");
    SDKTxwyPassport.signIn(game, delegate);
    CometPassport.model().registSubmit(game, "wg" + System.nanoTime(), "secret", "", "");
    waitFor(() -> "The server's answer could not be verified.".equals(ShadowToast.getTextOfLatestToast()));
    assertNull(SDKTxwyPassport.getPassportInfo(game));
  }

  @Test
  public void inKoreanTheCommunityWidgetStartsAndTheWebPageTogglesIt() {
    setAppInfo("kr", "cafe_id", "1234");
    ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
    // In Korean with cafe_id set, setAppInfo adds a view tagged with the Glink class to the game's
    // decor view.
    assertNotNull(decor.findViewWithTag(Glink.class));

    XDWayLoginActivity screen = openScreen();
    Bundle page = new Bundle();
    page.putString("url", "https://passport.example/community");
    // Opens the SDK's web page inside the sign-in screen with the URL passed in the bundle.
    CometUtility.webView(screen, page);
    ShadowLooper.idleMainLooper();
    WebView web = screen.findViewById(screen.getResources().getIdentifier("wv_webview_show", "id", screen.getPackageName()));
    shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "comet://switch_cafe_widget");
    assertNull(decor.findViewWithTag(Glink.class));
    shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "comet://switch_cafe_widget");
    assertNotNull(decor.findViewWithTag(Glink.class));
  }

  @Test
  public void inAnotherLanguageThereIsNoCommunityWidget() {
    setAppInfo("en", "cafe_id", "1234");
    // Same cafe_id but English, so no widget view is added.
    assertNull(((ViewGroup) game.getWindow().getDecorView()).findViewWithTag(Glink.class));
  }
}

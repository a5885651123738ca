package com.soldevel.passport.xdsdk.fragment;

import static com.soldevel.passport.TestWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.SDKTxwyPassportInfo;
import com.soldevel.passport.xdsdk.CometPassport;
import com.soldevel.passport.xdsdk.CometUtility;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.IVerifyListener;
import com.soldevel.passport.xdsdk.ui.TxwyNoNetworkLayout;
import com.soldevel.passport.xdsdk.ui.TxwyStopServiceLayout;
import com.soldevel.passport.xdsdk.utils.SP;


import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import standin.server.StandInServer;

/** The passport's sign-in screen and web pages, opened by the game's calls and driven as a player would. */
@RunWith(RobolectricTestRunner.class)
public class XDWayLoginActivityTest {
  private Activity game;
  /**
   * Incremented by the delegate on each completed sign-in; JUnit makes a new instance per test, so
   * it starts at 0 and tests wait for 1 or 2.
   */
  private int signedIn;
  private final SDKTxwyPassport.SignInDelegete delegate = () -> signedIn++;

  @BeforeClass
  public static void startServer() throws Exception {
    // Registers app 1001 with key key1001 on the local server; setUp uses the same id and key, and
    // the signature checks below hash with key1001.
    System.setProperty("passport.apps", "1001:key1001:0:10");
    StandInServer.start();
  }

  @Before
  public void setUp() {
    game = Robolectric.buildActivity(Activity.class).setup().get();
    SDKTxwyPassport.setAppInfo(game, "1001", "key1001", "fuid", "en");
    // The stored level defaults to -1 here, so waiting for any other value means setAppInfo's
    // answer has been stored before a test starts.
    waitFor(() -> SP.getInt(game, Constants.WEB_PAYMENT_LEVEL, -1) != -1);
  }

  /**
   * Replaces the app's whole meta-data bundle with this one boolean, so a second call drops the
   * first setting.
   */
  private void setting(String name, boolean value) {
    Bundle metaData = new Bundle();
    metaData.putBoolean(name, value);
    shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData = metaData;
  }

  /** The screen the game's last call started. */
  private XDWayLoginActivity screen() {
    // getNextStartedActivity consumes the intent, so each call builds the screen for the one most
    // recent start and a second call without a new start has no intent.
    return Robolectric.buildActivity(XDWayLoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
  }

  private static View view(Activity screen, String id) {
    // Ids are looked up by resource name; an unknown name gives id 0, findViewById returns null
    // and click would throw NullPointerException.
    return screen.findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName()));
  }

  private static void click(Activity screen, String id) throws InterruptedException {
    Thread.sleep(600); // the screen takes no second click within half a second
    view(screen, id).performClick();
    // Idling runs the work the click posted, such as fragment transactions, before the test
    // inspects the screen.
    ShadowLooper.idleMainLooper();
  }

  private static Fragment shown(XDWayLoginActivity screen, Class<?> type) {
    // Pending fragment transactions are run first; the result is the first visible fragment of the
    // type, or null if none is shown.
    ShadowLooper.idleMainLooper();
    for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
      if (type.isInstance(fragment) && fragment.isVisible()) {
        return fragment;
      }
    }
    return null;
  }

  /** The web page the screen shows, once it is there. */
  private static WebView page(XDWayLoginActivity screen) {
    waitFor(() -> shown(screen, WebViewsShow.class) != null);
    return (WebView) view(screen, "wv_webview_show");
  }

  private static void open(WebView page, String url) {
    shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
    ShadowLooper.idleMainLooper();
  }

  private static void fill(Activity screen, String name, String password, String button) throws InterruptedException {
    ((EditText) view(screen, "et_username")).setText(name);
    ((EditText) view(screen, "et_password")).setText(password);
    click(screen, button);
  }

  @Test
  public void theAccountFormRegistersSignsInAndShowsTheServersError() throws Exception {
    // nanoTime gives a fresh account name each run, so registering cannot hit an existing account
    // on the server.
    String name = "player" + System.nanoTime();
    SDKTxwyPassport.signIn(game, delegate);
    XDWayLoginActivity screen = screen();
    click(screen, "login_account_btn_layout_id");
    assertTrue(shown(screen, XDLoginFragment.class) != null);
    // Opening the account form hides the chooser as INVISIBLE rather than removing it; the back
    // test expects it VISIBLE again.
    assertEquals(View.INVISIBLE, view(screen, "rl_main").getVisibility());
    // An empty password is rejected on the device with a toast, before any request.
    fill(screen, name, "", "btn_signin");
    assertEquals("Please enter an account and a password.", ShadowToast.getTextOfLatestToast());
    fill(screen, name, "secret", "btn_register");
    waitFor(() -> signedIn == 1);
    assertEquals(name, SDKTxwyPassport.getPassportInfo(game).uname);

    SDKTxwyPassport.signOut(game);
    SDKTxwyPassport.signIn(game, delegate);
    screen = screen();
    // After signing out, the reopened form is filled with the last account name.
    click(screen, "iv_login");
    assertEquals(name, ((EditText) view(screen, "et_username")).getText().toString());
    fill(screen, name, "wrong", "btn_signin");
    // The wrong password is refused by the server; the screen stays open and nobody is signed in.
    waitFor(() -> "Wrong account or password.".equals(ShadowToast.getTextOfLatestToast()));
    assertNull(SDKTxwyPassport.getPassportInfo(game));
    fill(screen, name, "secret", "btn_signin");
    waitFor(() -> signedIn == 2);
    assertEquals(name, SDKTxwyPassport.getPassportInfo(game).uname);
    // The successful sign-in both calls the delegate a second time and finishes the screen.
    assertTrue(screen.isFinishing());
  }

  @Test
  public void backOnTheAccountFormShowsTheChooserAgain() throws Exception {
    SDKTxwyPassport.signIn(game, delegate);
    XDWayLoginActivity screen = screen();
    click(screen, "login_account_btn_layout_id");
    // Back from the account form returns to the chooser without an exit dialog and without
    // finishing the screen.
    screen.onBackPressed();
    assertNull(shown(screen, XDLoginFragment.class));
    assertEquals(View.VISIBLE, view(screen, "rl_main").getVisibility());
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    assertFalse(screen.isFinishing());
  }

  @Test
  public void theGuestButtonAsksFirstThenSignsInAsAGuest() throws Exception {
    SDKTxwyPassport.signIn(game, delegate);
    XDWayLoginActivity screen = screen();
    click(screen, "login_guest_btn_layout_id");
    // The guest button first shows a confirmation dialog; only its positive button goes on to sign
    // in.
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    waitFor(() -> signedIn == 1);
    assertTrue(SDKTxwyPassport.getPassportInfo(game).isGuest);
  }

  @Test
  public void forgotPasswordOpensItsPage() throws Exception {
    SDKTxwyPassport.signIn(game, delegate);
    XDWayLoginActivity screen = screen();
    click(screen, "tv_forget_password");
    String url = shadowOf(page(screen)).getLastLoadedUrl();
    // The forgot-password page URL begins with the app id followed by a device id parameter.
    assertTrue(url, url.startsWith("http://passport.example/forget?appid=1001&deviceid="));
  }

  @Test
  public void requiredTermsShowFirstAndAgreeingIsRemembered() throws Exception {
    // With the txwy_is_open_terms meta-data on, the terms fragment is shown first; agreeing stores
    // TERMS_AGREE, so the next sign-in skips it.
    setting("txwy_is_open_terms", true);
    SDKTxwyPassport.signIn(game, delegate);
    XDWayLoginActivity screen = screen();
    assertTrue(shown(screen, XDTermsFragment.class) != null);
    click(screen, "btn_agree");
    assertNull(shown(screen, XDTermsFragment.class));
    assertTrue(SP.getBoolean(game, Constants.TERMS_AGREE, false));
    SDKTxwyPassport.signIn(game, delegate);
    assertNull(shown(screen(), XDTermsFragment.class));
  }

  @Test
  public void aStoppedServiceShowsItsNoticeAndSignsNobodyIn() throws Exception {
    // The server reports the service as stopped with this text; the property is cleared in finally
    // so later tests see a running service.
    System.setProperty("passport.stopped", "The service is stopped for maintenance.");
    try {
      SDKTxwyPassport.signIn(game, delegate);
      XDWayLoginActivity screen = screen();
      // Unlike the guest test, where no flag is set and a dialog appears, here the guest button
      // goes on with no dialog to answer.
      SP.putBoolean(game, Constants.IS_ALERT_GUEST_LOGIN, true);
      click(screen, "login_guest_btn_layout_id");
      // The notice is the second child of the screen's content view.
      TxwyStopServiceLayout notice = (TxwyStopServiceLayout) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(1);
      waitFor(() -> notice.getVisibility() == View.VISIBLE);
      assertEquals("The service is stopped for maintenance.", notice.getText().toString());
      assertNull(SDKTxwyPassport.getPassportInfo(game));
      assertEquals(0, signedIn);
      notice.performClick();
      // Tapping the notice hides it as GONE.
      assertEquals(View.GONE, notice.getVisibility());
    } finally {
      System.clearProperty("passport.stopped");
    }
  }

  @Test
  public void bugReportAndUserCenterOpenTheirSignedPagesAndLikeOpensTheBrowser() throws Exception {
    SP.putBoolean(game, Constants.IS_ALERT_GUEST_LOGIN, true);
    SDKTxwyPassport.signIn(game, delegate);
    // Signs in as a guest directly, without the chooser, so the report pages below have a uid and
    // uname to sign.
    CometPassport.model().signWithGuest(game, "", "");
    waitFor(() -> signedIn == 1);
    SDKTxwyPassportInfo info = SDKTxwyPassport.getPassportInfo(game);

    SDKTxwyPassport.bugReport(game, "s1", "Hero", "3");
    Uri report = Uri.parse(shadowOf(page(screen())).getLastLoadedUrl());
    assertEquals("service.passport.example", report.getHost());
    assertEquals("Hero", report.getQueryParameter("nickname"));
    // sig is the MD5 of app id, uid, uname, server, nickname, the URL's own time parameter and the
    // app key, concatenated; time is read back from the URL since the test cannot know it.
    assertEquals(CometUtility.md5("1001" + info.uid + info.uname + "s1" + "Hero" + report.getQueryParameter("time") + "key1001"),
        report.getQueryParameter("sig"));

    SDKTxwyPassport.userCenter(game, "s1", "Hero", "3");
    Uri center = Uri.parse(shadowOf(page(screen())).getLastLoadedUrl());
    assertEquals("user.passport.example", center.getHost());
    // Both signed pages carry the same uid.
    assertEquals(report.getQueryParameter("uid"), center.getQueryParameter("uid"));

    SDKTxwyPassport.iLikeWithSvrID(game, "s1", "Hero");
    // Like opens the browser with a start intent rather than a page; its sign hashes app id, uid,
    // the URL's time and the literal salt.
    Uri like = shadowOf(game).getNextStartedActivity().getData();
    assertEquals("/interfaces/fb_hd.aspx", like.getPath());
    assertEquals(CometUtility.md5("1001" + info.uid + like.getQueryParameter("time") + "YOUR_LIKE_SIGN_SALT"), like.getQueryParameter("sign"));
  }

  @Test
  public void webPayOpensTheThirdPayPageAndItsCallbackEndsIt() {
    SDKTxwyPassport.payWithWeb(game, "s1");
    XDWayLoginActivity screen = screen();
    WebView page = page(screen);
    Uri pay = Uri.parse(shadowOf(page).getLastLoadedUrl());
    assertEquals("thirdpay.passport.example", pay.getHost());
    assertEquals("s1", pay.getQueryParameter("s"));
    String url = pay.toString();
    // The signed text is everything between '?' and the last "&sig=", e.g. "a=1&s=s1&sig=X" gives
    // "a=1&s=s1", so sig must be the last parameter; its hash has the key appended.
    String signed = url.substring(url.indexOf('?') + 1, url.lastIndexOf("&sig="));
    assertEquals(CometUtility.md5(signed + "key1001"), pay.getQueryParameter("sig"));
    // The payment callback command finishes the screen with RESULT_OK.
    open(page, "comet://sdk_payment_callback");
    assertTrue(screen.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
  }

  @Test
  public void theWebLoginPageSignsInThroughItsCommands() throws Exception {
    // With txwysdk_login_html on, the account button opens a web login page instead of the native
    // form.
    setting("txwysdk_login_html", true);
    SDKTxwyPassport.signIn(game, delegate);
    XDWayLoginActivity screen = screen();
    click(screen, "login_account_btn_layout_id");
    WebView page = page(screen);
    assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://passport.example/api2/login?appid=1001"));
    // A new number each run, e.g. nanoTime ...123456789 gives 3456789 and "13903456789"; a small
    // remainder such as 42 gives the shorter "139042".
    String phone = "1390" + (System.nanoTime() % 10000000);
    open(page, "comet://sdk_web_login?type=phone&phone=" + phone + "&captcha=1234");
    waitFor(() -> signedIn == 1);
    assertEquals(phone, SDKTxwyPassport.getPassportInfo(game).uname);
  }

  @Test
  public void aWebPageHandlesItsCommandsAndShowsWhenTheNetworkFails() throws Exception {
    SDKTxwyPassport.signIn(game, delegate);
    XDWayLoginActivity screen = screen();
    // One-element array, so the anonymous listener can store the code it receives.
    String[] code = new String[1];
    // The captcha page is added by hand into fl_content and put on the back stack, which
    // sdk_webview_dismiss later pops while the screen stays.
    WebViewsShow captcha = new WebViewsShow(true, new IVerifyListener() {
      @Override
      public void requestVerifyCode(boolean show) {
      }

      @Override
      public void submit(String c) {
        code[0] = c;
      }
    });
    Bundle args = new Bundle();
    args.putString("url", "https://passport.example/api2/captcha");
    captcha.setArguments(args);
    screen.getSupportFragmentManager().beginTransaction()
        .add(screen.getResources().getIdentifier("fl_content", "id", screen.getPackageName()), captcha).addToBackStack(null).commit();
    WebView page = page(screen);
    open(page, "comet://sdk_web_captcha?code=4711");
    assertEquals("4711", code[0]);

    // sdk_bind_phone stores the platform uid and broadcasts PASSPORT_UPDATED, expected as the
    // application's first broadcast.
    open(page, "comet://sdk_bind_phone?platform_uid=77");
    assertEquals("77", SP.getString(game, Constants.WEGAMES_PLATFORM_UID, ""));
    Intent updated = shadowOf(screen.getApplication()).getBroadcastIntents().get(0);
    assertEquals("PASSPORT_UPDATED", updated.getAction());

    // sdk_target_outside hands the URL to an ACTION_VIEW intent.
    open(page, "comet://sdk_target_outside?url=x");
    assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());

    // -2 is WebViewClient.ERROR_HOST_LOOKUP; the page then shows its no-network layout, the first
    // child of the fragment's view.
    shadowOf(page).getWebViewClient().onReceivedError(page, -2, "no network", "https://passport.example/api2/captcha");
    TxwyNoNetworkLayout offline = (TxwyNoNetworkLayout) ((ViewGroup) captcha.getView()).getChildAt(0);
    assertEquals(View.VISIBLE, offline.getVisibility());
    assertEquals("The network failed. Please try again.", ((TextView) offline.getChildAt(0)).getText().toString());

    open(page, "comet://sdk_webview_dismiss");
    assertNull(shown(screen, WebViewsShow.class));
    assertFalse(screen.isFinishing());

    // A page the screen opened itself is closed with sdk_webview_close, which finishes the whole
    // screen, unlike dismiss above.
    click(screen, "tv_forget_password");
    open(page(screen), "comet://sdk_webview_close");
    assertTrue(screen.isFinishing());
  }
}

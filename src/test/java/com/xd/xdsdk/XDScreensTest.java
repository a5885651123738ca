/*
 * Opens the SDK's screens the way a game does and drives them as a player would. A start asked for
 * on the game activity is caught and built with its own intent. The XDView dialog on show is then
 * filled, clicked and read by resource id, and alerts are read and answered through the latest
 * dialog. Game callbacks are read with Game.next, as in the core tests. Each test begins with any
 * XDViewActivity finished and ends with the default login entries restored, because both live in
 * shared state that would otherwise carry into the next test.
 */
package com.xd.xdsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.xd.sdk.ActivityManager;
import com.xd.sdk.Callback;
import com.xd.sdk.LoginEntries.Entry;
import com.xd.sdk.security.VerificationHelper;
import com.xd.sdk.ui.Res;
import com.xd.sdklib.helper.XDStartView;
import com.xd.sdklib.helper.XDLoginService;
import com.xd.sdklib.helper.XDUser;
import com.xd.sdklib.helper.XDView;
import com.xd.sdklib.helper.XDViewActivity;
import com.xd.sdklib.helper.XDWebView;
import com.xd.sdklib.helper.http.PersistentCookieStore;

import org.apache.http.cookie.Cookie;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The SDK's screens, opened as the game opens them and driven as a player would. */
@RunWith(RobolectricTestRunner.class)
public class XDScreensTest {

  @Before
  public void noScreenLeftOpen() {
    // Closes any XDViewActivity still open from an earlier test, so screen() cannot pick up a
    // dialog the test did not open.
    ActivityManager.getInstance().finishActivity(XDViewActivity.class);
  }

  /** The next start asked for, once it comes. */
  private static Intent started(Activity game) throws InterruptedException {
    // Polls up to 200 times with 50 ms sleeps, about 10 s. Each round idles the main looper so
    // posted work can ask for the start. getNextStartedActivity removes the intent it returns, so
    // each start is handed out once.
    for (int i = 0; i < 200; i++) {
      ShadowLooper.idleMainLooper();
      Intent intent = shadowOf(game).getNextStartedActivity();
      if (intent != null) {
        return intent;
      }
      Thread.sleep(50);
    }
    throw new AssertionError("no activity started");
  }

  /** Starts the activity the next start asks for, and returns it. */
  private static Activity follow(Activity game) throws Exception {
    Intent intent = started(game);
    // The named class is built with the same intent, so it sees the extras the SDK put in. setup
    // takes it through create, start and resume.
    Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    return Robolectric.buildActivity(type, intent).setup().get();
  }

  /** The SDK screen on show. */
  private static Dialog screen() {
    List<Dialog> shown = ShadowDialog.getShownDialogs();
    // Searches newest first and skips dialogs that are no longer showing or are not XDView, such
    // as alerts.
    for (int i = shown.size() - 1; i >= 0; i--) {
      if (shown.get(i) instanceof XDView && shown.get(i).isShowing()) {
        return shown.get(i);
      }
    }
    throw new AssertionError("no screen on show");
  }

  private static View view(String id) {
    View view = screen().findViewById(Res.id(id));
    // The id is the failure message, so a missing view names itself.
    assertNotNull(id, view);
    return view;
  }

  private static void fill(String id, String text) {
    ((TextView) view(id)).setText(text);
  }

  private static void click(String id) {
    view(id).performClick();
    // Runs what the click posted to the main looper before the next assertion reads the screen.
    ShadowLooper.idleMainLooper();
  }

  private static String text(String id) {
    return ((TextView) view(id)).getText().toString();
  }

  /** The message of the alert on show. */
  private static String alert() {
    // Unlike screen(), this takes the latest dialog of any type.
    return ((TextView) ShadowDialog.getLatestDialog().findViewById(Res.id("tv_alert_content"))).getText().toString();
  }

  /** Answers the alert on show with its "bt_alert_positive" or "bt_alert_negative" button. */
  private static void answer(String button) {
    ShadowDialog.getLatestDialog().findViewById(Res.id(button)).performClick();
    ShadowLooper.idleMainLooper();
  }

  /** The page that the last start opens in XDWebView. */
  private static String page(Activity game) throws InterruptedException {
    Intent intent = started(game);
    // Fails unless the start is for XDWebView.
    assertEquals(XDWebView.class.getName(), intent.getComponent().getClassName());
    return intent.getStringExtra("url");
  }
  /** The send-code button's one-minute wait is over. */
  private static void noCodeSentLately() throws Exception {
    // The field is static, hence the null target. Setting it 61000 ms before now passes the wait
    // with a second to spare, so the next send-code tap sends at once.
    Field last = VerificationHelper.class.getDeclaredField("lastSentRealtime");
    last.setAccessible(true);
    last.setLong(null, SystemClock.elapsedRealtime() - 61000);
  }

  /** The SDK initialised for a game whose login screen shows only the account form. */
  private static Activity accountGame() throws Exception {
    Activity game = Game.started();
    // With these two entries the chooser shows exactly two rows, which the chooser test counts.
    XDCore.setLoginEntries(new String[] {"XD_LOGIN", "GUEST_LOGIN"});
    return game;
  }

  /** Idles until the screen shows the view of this id. */
  private static void await(String id) throws InterruptedException {
    // Polls like started() but looks for a view in the newest XDView on show, so it also finds a
    // screen that replaced the current one.
    for (int i = 0; i < 200; i++) {
      ShadowLooper.idleMainLooper();
      if (screen().findViewById(Res.id(id)) != null) {
        return;
      }
      Thread.sleep(50);
    }
    throw new AssertionError("no " + id);
  }

  private static void tickLegalBox() {
    ((CheckBox) view("legal_check")).setChecked(true);
  }

  @Test
  public void chooserOpensTheAccountLoginWhichNeedsTheLegalBox() throws Exception {
    Activity game = accountGame();
    Game.register("chooser", "secret1");
    XDCore.login();
    Activity chooser = follow(game);
    assertTrue(chooser instanceof XDStartView);
    // The chooser's content root holds one ViewGroup of entries: row 0 opens the account form and
    // row 1 is tagged GUEST.
    ViewGroup entries = (ViewGroup) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
    assertEquals(2, entries.getChildCount());
    assertEquals(Entry.GUEST, entries.getChildAt(1).getTag());
    // Picking an entry finishes the chooser and asks for the form, which follow builds.
    entries.getChildAt(0).performClick();
    assertTrue(chooser.isFinishing());
    follow(game);

    fill("username", "chooser");
    fill("password", "secret1");
    // With the legal box unticked, login stops at an alert and logs no one in; after ticking, the
    // same click logs in.
    click("loginButton");
    assertEquals("进入游戏前，请先阅读并同意《星游用户隐私权声明》。", alert());
    answer("bt_alert_positive");
    assertFalse(XDUser.hasLoggedin());
    tickLegalBox();
    click("loginButton");
    String token = Game.next("onLoginSucceed");
    assertEquals(token, XDCore.getAccessToken());
  }

  @Test
  public void loginScreenGoesBackToTheChooserAndBothCancel() throws Exception {
    Activity game = accountGame();
    XDCore.getInstance().loginWithXD();
    follow(game);
    tickLegalBox();
    // "back" on the form returns to the chooser, and back on the chooser cancels the login. The
    // second round shows that "close" on the form cancels directly.
    click("back");
    Activity chooser = follow(game);
    assertTrue(chooser instanceof XDStartView);
    chooser.onBackPressed();
    Game.next("onLoginCanceled");

    XDCore.getInstance().loginWithXD();
    follow(game);
    click("close");
    Game.next("onLoginCanceled");
    assertFalse(XDUser.hasLoggedin());
  }

  @Test
  public void registerScreenSendsTheCodeAndRegistersWithIt() throws Exception {
    Activity game = accountGame();
    // Clears the send wait first, so the code button sends even if a code went out less than a
    // minute earlier.
    noCodeSentLately();
    XDCore.getInstance().openRegisterView();
    follow(game);
    // Each legal link opens XDWebView on its own page. page() removes those starts, so later
    // follow calls see only the screens.
    click("legal_info1");
    assertEquals("https://www.vendor.example/agreement/", page(game));
    click("legal_info2");
    assertEquals("https://www.vendor.example/privacy#privacy", page(game));

    fill("phone_number", "13800001234");
    click("action");
    // Game.sms gives the code sent to area code 86 plus the number. The wrong code is built to
    // differ from it, "000000" unless the real one is "000000", so the first submit must fail.
    String code = Game.sms("86-13800001234");
    fill("username", "phoneuser");
    fill("password", "secret1");
    fill("code", code.equals("000000") ? "111111" : "000000");
    tickLegalBox();
    click("submit");
    assertEquals("验证码错误", Game.next("onLoginFailed"));
    fill("code", code);
    click("submit");
    Game.next("onLoginSucceed");
    assertEquals("phoneuser", XDUser.getUserName());
  }

  @Test
  public void userCentreShowsTheUserOpensItsPagesAndLogsOut() throws Exception {
    Activity game = Game.started();
    // With no one logged in, the user centre does not open.
    assertFalse(XDCore.openUserCenter());
    Game.register("centre", "secret1");
    XDLoginService.loginWithUsername("centre", "secret1");
    Game.next("onLoginSucceed");
    XDCore.getInstance().loginWithXD();
    // For a user already logged in, loginWithXD's screen finishes itself at once.
    assertTrue(follow(game).isFinishing());
    assertTrue(XDCore.openUserCenter());
    follow(game);
    assertEquals("centre", text("username"));
    click("security");
    assertTrue(page(game).contains("security"));
    click("service");
    // The service button starts an activity with "userFeedback" true, not a web page.
    assertTrue(shadowOf(game).getNextStartedActivity().getBooleanExtra("userFeedback", false));

    click("logoutButton");
    // Logout follows from the alert's negative button.
    answer("bt_alert_negative");
    Game.next("onLogoutSucceed");
    assertFalse(XDCore.openUserCenter());
  }

  @Test
  public void guestUpgradesOnTheBindScreenWhichOthersAreRefused() throws Exception {
    Activity game = accountGame();
    XDSDK.loginByGuest();
    String guest = Game.next("onLoginSucceed");
    XDCore.openUserBindView();
    follow(game);
    // For a guest, the bind screen reuses the login form, with the button's text changed.
    assertEquals("账号升级", text("loginButton"));
    fill("username", "upgraded");
    fill("password", "secret1");
    click("loginButton");
    // A double tap: after ten idle rounds the event queue must still be empty, so the bind ran
    // once.
    click("loginButton");
    String token = Game.next("onGuestBindSucceed");
    for (int i = 0; i < 10; i++) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(50);
    }
    assertTrue("a double tap binds once", Game.events.isEmpty());
    assertEquals(token, XDCore.getAccessToken());
    assertFalse(token.equals(guest));
    assertFalse(XDUser.getUser().isGuester());
    assertEquals("upgraded", XDUser.getUserName());

    XDCore.openUserBindView();
    // The bound user is no longer a guest, so the bind view is refused instead of opened.
    assertEquals("Wrong user status.", Game.next("onGuestBindFailed"));

    XDCore.logout();
    Game.next("onLogoutSucceed");
    // After logout, a guest login must give a new token, equal to neither the old guest's nor the
    // bound account's.
    XDSDK.loginByGuest();
    String newGuest = Game.next("onLoginSucceed");
    assertFalse(newGuest.equals(guest) || newGuest.equals(token));
    assertTrue(XDUser.getUser().isGuester());
  }

  @Test
  public void accountWithAPhoneLogsInWithTheCodeSentToIt() throws Exception {
    Activity game = accountGame();
    noCodeSentLately();
    // The account is registered with a phone number through the server before any screen opens:
    // first a register code is asked for, then it is used.
    Game.server("/v1/authorizations/get_mobile_verify_code", "type=register&area_code=86&mobile=13900001111");
    Game.server("/v1/user/register", "username=twofactor&password=secret1&area_code=86&mobile=13900001111&code="
        + Game.sms("86-13900001111"));
    XDCore.getInstance().loginWithXD();
    follow(game);
    fill("username", "twofactor");
    fill("password", "secret1");
    tickLegalBox();
    click("loginButton");
    // Logging in to an account with a phone leads to a code screen. await waits for its submit
    // button, and the number shows masked down to its last four digits.
    await("submit");
    assertEquals("+86 *******1111", text("phone_number"));

    click("action");
    String code = Game.sms("86-13900001111");
    fill("code", code.equals("000000") ? "111111" : "000000");
    click("submit");
    assertEquals("验证码错误", Game.next("onLoginFailed"));
    // A wrong code fails the login and empties the code field, but the screen stays open for
    // another try with the right code.
    assertEquals("", text("code"));
    fill("code", code);
    click("submit");
    Game.next("onLoginSucceed");
    assertEquals("twofactor", XDUser.getUserName());
  }

  @Test
  public void exitAsksAndReportOpensItsPageOrLeadsAGuestToBind() throws Exception {
    Activity game = accountGame();
    final List<String> answers = new ArrayList<>();
    ExitCallback exit = new ExitCallback() {
      public void onConfirm() { answers.add("confirm"); }
      public void onCancle() { answers.add("cancel"); }
    };
    // The exit alert answers onConfirm on positive and onCancle on negative, in the order the
    // buttons were pressed.
    XDCore.exit(exit);
    assertEquals("是否确定退出？", alert());
    answer("bt_alert_positive");
    XDCore.exit(exit);
    answer("bt_alert_negative");
    assertEquals(Arrays.asList("confirm", "cancel"), answers);

    XDSDK.loginByGuest();
    Game.next("onLoginSucceed");
    // For a guest, report first asks with an alert, and its positive button leads to the bind
    // form. For an account, report opens the service form page of app "demo" directly.
    XDCore.openReport();
    answer("bt_alert_positive");
    follow(game);
    assertEquals("账号升级", text("loginButton"));

    XDCore.logout();
    Game.next("onLogoutSucceed");
    Game.register("reporter", "secret1");
    XDLoginService.loginWithUsername("reporter", "secret1");
    Game.next("onLoginSucceed");
    XDCore.openReport();
    assertEquals("http://www.vendor.example/service/form/demo", page(game));
  }

  @Test
  public void fiveTapsShowTheVersionAndFiveMoreSendDiagnostics() throws Exception {
    Activity game = accountGame();
    ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
    XDCore.getInstance().loginWithXD();
    follow(game);
    tickLegalBox();
    // Four taps leave the version hidden and the fifth shows the SDK version. Five more send
    // diagnostics, which the test confirms by polling up to 200 times for the toast.
    for (int i = 0; i < 4; i++) {
      click("hint_button");
    }
    assertEquals(View.INVISIBLE, view("version").getVisibility());
    click("hint_button");
    assertEquals(XDCore.getSDKVersion(), text("version"));
    for (int i = 0; i < 5; i++) {
      click("hint_button");
    }
    for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(50);
    }
    assertEquals("成功发送诊断信息", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void webLoginPageLogsInWhenItEndsOnItsCallback() throws Exception {
    Activity game = accountGame();
    // Adding QQ_LOGIN gives the form a qqLogin button, which opens the web login page.
    XDCore.setLoginEntries(new String[] {"XD_LOGIN", "QQ_LOGIN"});
    String token = Game.register("webuser", "secret1");
    XDCore.getInstance().loginWithXD();
    follow(game);
    tickLegalBox();
    click("qqLogin");
    Activity page = follow(game);
    WebView web = (WebView) page.findViewById(Res.id("web"));
    assertEquals("https://www.vendor.example/oauth/sdk_qq_login", shadowOf(web).getLastLoadedUrl());
    // Returning true means the WebView does not load the callback URL. Its access_token logs the
    // user in with that token and finishes the page.
    assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
        "https://www.vendor.example/m/oauth_callback?access_token=" + token));
    assertEquals(token, Game.next("onLoginSucceed"));
    assertTrue(page.isFinishing());
  }

  @Test
  public void qqWebPageKeepsTheSitesCookiesWholeForTheSdksRequests() throws Exception {
    Activity game = Game.started();
    // Here the QQ page is shown in an XDView dialog, not an activity, so view("web") finds it on
    // screen.
    XDCore.getInstance().loginWithQQ();
    WebView web = (WebView) view("web");
    // On the callback, the cookies are copied into the PersistentCookieStore. A value holding "=="
    // and an empty value must both come through whole.
    CookieManager.getInstance().setCookie("http://www.gamesdk.example/", "session=YWJj==");
    CookieManager.getInstance().setCookie("http://www.gamesdk.example/", "empty=");
    shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.vendor.example/m/oauth_callback");
    List<String> cookies = new ArrayList<>();
    for (Cookie cookie : new PersistentCookieStore(game).getCookies()) {
      cookies.add(cookie.getName() + "=" + cookie.getValue());
    }
    Collections.sort(cookies);
    assertEquals(Arrays.asList("empty=", "session=YWJj=="), cookies);
  }

  @Test
  public void pageWithACallbackAnswersItWhenItEndsOrIsLeft() throws Exception {
    Activity game = accountGame();
    XDSDK.loginByGuest();
    Game.next("onLoginSucceed");
    final List<String> answers = new ArrayList<>();
    Callback callback = new Callback() {
      public void onSuccess(Object... data) { answers.add("success " + data[0]); }
      public void onFailure(Object... data) { answers.add("failure"); }
    };
    XDPlatform.getInstance().openBindPhone(callback);
    Activity page = follow(game);
    WebView web = (WebView) page.findViewById(Res.id("web"));
    assertTrue(shadowOf(web).getLastLoadedUrl().contains("mobile_verify"));
    // A step inside the flow is left to the WebView (false) and answers nothing. The done URL
    // calls onSuccess with the full URL.
    assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.vendor.example/mobile_verify/step2"));
    shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.vendor.example/mobile_verify/done?success=true");
    assertEquals(Arrays.asList("success https://www.vendor.example/mobile_verify/done?success=true"), answers);

    answers.clear();
    XDPlatform.getInstance().openBindPhone(callback);
    // Destroying the page before it ends answers onFailure once.
    Robolectric.buildActivity(XDWebView.class, started(game)).setup().destroy();
    assertEquals(Arrays.asList("failure"), answers);
  }

  @After
  public void defaultLoginEntries() {
    // null puts back the default entries after tests that set their own.
    XDCore.setLoginEntries(null);
  }
}

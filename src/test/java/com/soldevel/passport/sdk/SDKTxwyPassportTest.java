/*
 * Runs the passport's public calls from a plain Activity under Robolectric against a StandInServer
 * started once for the class, so accounts made by one test stay on the server for the next. Each
 * test first calls setAppInfo, which returns before the server's app settings arrive, and the
 * helper waits until they are stored. Server work finishes on other threads, so results are
 * awaited with waitFor, which idles the main looper while it polls. Successful sign-ins are
 * counted through the delegate, and the session is read back through getPassportInfo and the SP
 * preferences.
 */
package com.soldevel.passport.sdk;

import static com.soldevel.passport.TestWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.soldevel.passport.xdsdk.CometPassport;
import com.soldevel.passport.xdsdk.CometUtility;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.fragment.XDWayLoginActivity;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import standin.server.StandInServer;

/** The passport's jobs as a game calls them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SDKTxwyPassportTest {
  /**
   * Static so it keeps counting across the fresh instance JUnit makes for each test; together with
   * nanoTime it keeps names apart even when two calls read the same clock value.
   */
  private static int names = 0;

  private Activity game;
  /**
   * Counts delegate calls; tests copy it into before and wait for it to grow, since register has
   * already raised it.
   */
  private int signedIn;
  private final SDKTxwyPassport.SignInDelegete delegate = () -> signedIn++;

  @BeforeClass
  public static void startServer() throws Exception {
    // App 1001 is up to date and pays on the web from level 10; app 1002 has a newer build out.
    System.setProperty("passport.apps", "1001:key1001:0:10,1002:key1002:2:10");
    // The entries above begin with app id and key, colon-separated, matching the id and key each
    // test passes to setAppInfo.
    StandInServer.start();
  }

  @Before
  public void setUp() {
    // A new Activity per test keeps the queue of started activities from carrying over.
    game = Robolectric.buildActivity(Activity.class).setup().get();
  }

  private void setAppInfo(String appId, String appKey) {
    SDKTxwyPassport.setAppInfo(game, appId, appKey, "fuid", "en");
    // -1 comes back only while nothing is stored, so the wait ends once the server's web payment
    // level has been saved.
    waitFor(() -> SP.getInt(game, Constants.WEB_PAYMENT_LEVEL, -1) != -1);
  }

  private static String newName() {
    // For example player81234567890_0 on the first call; the counter then adds _1, _2 and so on.
    return "player" + System.nanoTime() + "_" + names++;
  }

  private void register(String name, String password) {
    SDKTxwyPassport.signIn(game, delegate);
    // signIn with no session starts the sign-in screen; popping its intent here leaves the queue
    // empty for later checks, such as the null check after a quick sign-in.
    shadowOf(game).getNextStartedActivity();
    int before = signedIn;
    // Registration goes through the model without building the screen, and a successful one calls
    // the delegate, which ends the wait below.
    CometPassport.model().registSubmit(game, name, password, "", "");
    waitFor(() -> signedIn > before);
  }

  @Test
  public void setAppInfoStoresTheAppAndShowsTheUpdateTheServerAsksFor() {
    setAppInfo("1002", "key1002");
    assertEquals("1002", SP.getString(game, Constants.APPID, ""));
    assertEquals("key1002", SP.getString(game, Constants.APPKEY, ""));
    assertFalse(SP.getString(game, Constants.DEVICEID, "").isEmpty());
    // The update alert is posted later, so it is awaited; its stored code and store link are
    // checked once it appears.
    waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    assertEquals(1, SP.getInt(game, Constants.UPDATE_CODE, 0));
    assertEquals("market://details?id=txwy.xdsdk", SP.getString(game, Constants.UPDATE_URL, ""));
    assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
  }

  @Test
  public void setAppInfoOfAnUpToDateAppShowsNoUpdate() {
    setAppInfo("1001", "key1001");
    // Running any posted messages first makes the null dialog check hold for a dialog that would
    // only be shown later.
    ShadowLooper.idleMainLooper();
    assertEquals(0, SP.getInt(game, Constants.UPDATE_CODE, -1));
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
  }

  @Test
  public void signInWithoutSessionOpensTheSignInScreen() {
    setAppInfo("1001", "key1001");
    SDKTxwyPassport.signIn(game, delegate);
    Intent started = shadowOf(game).getNextStartedActivity();
    assertEquals(XDWayLoginActivity.class.getName(), started.getComponent().getClassName());
    XDWayLoginActivity screen = Robolectric.buildActivity(XDWayLoginActivity.class, started).setup().get();
    // Views are found by resource name since the ids live in the SDK's resources; finding the
    // account button shows the screen came up.
    assertNotNull(screen.findViewById(screen.getResources().getIdentifier("login_account_btn_layout_id", "id", screen.getPackageName())));
    assertEquals(0, signedIn);
  }

  @Test
  public void theGamesManifestSettingShowsTheCloseButton() {
    setAppInfo("1001", "key1001");
    Bundle metaData = new Bundle();
    metaData.putBoolean("txwysdk_main_close", true);
    // The flag goes into the game's manifest meta-data before the screen is built, so the screen
    // reads it.
    shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData = metaData;
    SDKTxwyPassport.signIn(game, delegate);
    XDWayLoginActivity screen = Robolectric.buildActivity(XDWayLoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    View close = screen.findViewById(screen.getResources().getIdentifier("btn_close", "id", screen.getPackageName()));
    assertEquals(View.VISIBLE, close.getVisibility());
    close.performClick();
    assertTrue(screen.isFinishing());
    // Closing the screen leaves no session behind.
    assertNull(SDKTxwyPassport.getPassportInfo(game));
  }

  @Test
  public void signInWithinADayOfTheLastCallsBackAtOnce() {
    setAppInfo("1001", "key1001");
    register(newName(), "secret");
    int before = signedIn;
    SDKTxwyPassport.signIn(game, delegate);
    // No waitFor: a session under a day old calls the delegate within signIn itself, and no screen
    // is started.
    assertEquals(before + 1, signedIn);
    assertNull(shadowOf(game).getNextStartedActivity());
  }

  @Test
  public void accountSignInSavesTheUser() {
    setAppInfo("1001", "key1001");
    String name = newName();
    register(name, "secret");
    SDKTxwyPassport.signOut(game);
    int before = signedIn;
    // The model's sign-in takes the MD5 of the app id followed by the password, here
    // md5("1001secret"), while registSubmit took the plain password.
    CometPassport.model().signIn(game, name, CometUtility.md5("1001" + "secret"), "", "", 0, "");
    waitFor(() -> signedIn > before);
    SDKTxwyPassportInfo info = SDKTxwyPassport.getPassportInfo(game);
    assertEquals(name, info.uname);
    assertTrue(info.uid > 0);
    assertFalse(info.sid.isEmpty());
    assertFalse(info.isGuest);
  }

  @Test
  public void wrongPasswordShowsTheServersMessageAndSignsNobodyIn() {
    setAppInfo("1001", "key1001");
    String name = newName();
    register(name, "secret");
    SDKTxwyPassport.signOut(game);
    int before = signedIn;
    CometPassport.model().signIn(game, name, CometUtility.md5("1001" + "wrong"), "", "", 0, "");
    // The toast text is the server's message for a refused password.
    waitFor(() -> "Wrong account or password.".equals(ShadowToast.getTextOfLatestToast()));
    assertNull(SDKTxwyPassport.getPassportInfo(game));
    assertEquals(before, signedIn);
  }

  @Test
  public void phoneSignInSavesTheUserWithTheNumber() {
    setAppInfo("1001", "key1001");
    SDKTxwyPassport.signIn(game, delegate);
    // The suffix is nanoTime modulo 10000000, so the number has five to eleven digits; for example
    // 1380 and 4567 give 13804567.
    String phone = "1380" + (System.nanoTime() % 10000000);
    CometPassport.model().signInWithPhoneNumber(game, phone, "123456");
    // There is no earlier sign-in in this test, so any delegate call counts.
    waitFor(() -> signedIn > 0);
    SDKTxwyPassportInfo info = SDKTxwyPassport.getPassportInfo(game);
    assertEquals(phone, info.uname);
    assertTrue(info.isBindPhoneNum);
  }

  @Test
  public void registerCreatesTheAccountAndSignsIn() {
    setAppInfo("1001", "key1001");
    String name = newName();
    register(name, "secret");
    assertEquals(name, SDKTxwyPassport.getPassportInfo(game).uname);
    SDKTxwyPassport.signOut(game);
    CometPassport.model().registSubmit(game, name, "other", "", "");
    // Registering the same name again is refused with the server's message, and the test ends once
    // that toast appears.
    waitFor(() -> "This account name is taken.".equals(ShadowToast.getTextOfLatestToast()));
  }

  @Test
  public void guestSignsInAsAGuestAndSignOutForgetsIt() {
    setAppInfo("1001", "key1001");
    SDKTxwyPassport.signIn(game, delegate);
    CometPassport.model().signWithGuest(game, "", "");
    waitFor(() -> signedIn > 0);
    assertTrue(SDKTxwyPassport.getPassportInfo(game).isGuest);
    SDKTxwyPassport.signOut(game);
    assertNull(SDKTxwyPassport.getPassportInfo(game));
  }

  @Test
  public void aDayOldSessionSignsInAgainWithItsToken() {
    setAppInfo("1001", "key1001");
    register(newName(), "secret");
    SDKTxwyPassportInfo first = SDKTxwyPassport.getPassportInfo(game);
    // TIMESTAMP is in seconds; moving it back 86400 s makes the session a day old, so signIn opens
    // the screen with autologin set instead of calling back at once.
    SP.putLong(game, Constants.TIMESTAMP, System.currentTimeMillis() / 1000 - 86400);
    int before = signedIn;
    SDKTxwyPassport.signIn(game, delegate);
    Intent started = shadowOf(game).getNextStartedActivity();
    assertEquals("true", started.getStringExtra("autologin"));
    // Building the screen from that intent runs the automatic sign-in; the server gives the same
    // uid a new sid.
    Robolectric.buildActivity(XDWayLoginActivity.class, started).setup();
    waitFor(() -> signedIn > before);
    SDKTxwyPassportInfo again = SDKTxwyPassport.getPassportInfo(game);
    assertEquals(first.uid, again.uid);
    assertNotEquals(first.sid, again.sid);
  }

  @Test
  public void aRefusedTokenSignsInAgainWithTheSavedPassword() {
    setAppInfo("1001", "key1001");
    String name = newName();
    register(name, "secret");
    SDKTxwyPassport.signOut(game);
    CometPassport.model().signIn(game, name, CometUtility.md5("1001" + "secret"), "", "", 0, "");
    waitFor(() -> SDKTxwyPassport.getPassportInfo(game) != null);
    int uid = SDKTxwyPassport.getPassportInfo(game).uid;
    int before = signedIn;
    // The test expects a new sign-in for the same uid even though the server does not accept this
    // token.
    CometPassport.model().autoSignin(game, "txwy", uid, "expired-token");
    waitFor(() -> signedIn > before);
    assertEquals(uid, SDKTxwyPassport.getPassportInfo(game).uid);
  }

  @Test
  public void webPaymentStartsAtTheServersLevel() {
    setAppInfo("1001", "key1001");
    // The server's level for app 1001 is 10: level 9 is below it and 10 is the first that may pay
    // on the web.
    assertFalse(SDKTxwyPassport.isSupportWebPayment(game, 9));
    assertTrue(SDKTxwyPassport.isSupportWebPayment(game, 10));
  }

  @Test
  public void languageAndEventsReachTheirPlaces() {
    // Needs no setAppInfo: the language goes straight into SP.
    SDKTxwyPassport.setLanguage(game, "kr");
    assertEquals("kr", SP.getString(game, Constants.LANGUAGE, ""));
    // isOutLog is a static switch for the SDK's log lines under the tag read below; it is set back
    // to false so later tests log nothing.
    LogUtil.isOutLog = true;
    SDKTxwyPassport.evtTrack(game, "level_up");
    SDKTxwyPassport.trackAccount(game, "s1", 7);
    LogUtil.isOutLog = false;
    StringBuilder logged = new StringBuilder();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SDK ThirdParty")) {
      logged.append(item.msg).append('\n');
    }
    // Each call logs one line, in call order, with exactly these formats.
    assertEquals("evtTrack:level_up\ntrackAccount svrId:s1 level:7\n",
        logged.toString());
    // trackAccount also stores the role level in SP.
    assertEquals(7, SP.getInt(game, Constants.ROLE_LEVEL, 0));
  }

  @Test
  public void aRequestSignedWithTheWrongKeyIsRefused() {
    // Called directly with a wrong key and without waiting for the app settings; the server
    // rejects the guest request's sign.
    SDKTxwyPassport.setAppInfo(game, "1001", "wrong-key", "fuid", "en");
    SDKTxwyPassport.signIn(game, delegate);
    CometPassport.model().signWithGuest(game, "", "");
    waitFor(() -> "The request's sign is wrong.".equals(ShadowToast.getTextOfLatestToast()));
    assertNull(SDKTxwyPassport.getPassportInfo(game));
    assertEquals(0, signedIn);
  }

  @Test
  public void noServerShowsTheNetworkError() throws Exception {
    setAppInfo("1001", "key1001");
    // Port 0 lets the system pick a free local port; closing the socket right after leaves an
    // address where nothing listens, so the connection is refused.
    ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    // The previous server address is kept and restored in finally so later tests reach
    // StandInServer again.
    String server = System.getProperty("xdsdk.server");
    System.setProperty("xdsdk.server", "http://127.0.0.1:" + closed.getLocalPort());
    closed.close();
    try {
      SDKTxwyPassport.signIn(game, delegate);
      CometPassport.model().signWithGuest(game, "", "");
      waitFor(() -> "The network failed. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
    } finally {
      System.setProperty("xdsdk.server", server);
    }
    assertNull(SDKTxwyPassport.getPassportInfo(game));
  }

  @Test
  public void anAnswerWithTheWrongSignIsRefused() throws Exception {
    setAppInfo("1001", "key1001");
    HttpServer forged = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    forged.createContext("/", exchange -> {
      // Every path gets the same answer, a welcome for a made-up user whose sign field does not
      // verify, as the awaited toast shows.
      byte[] body = ("{\"ret\":\"\",\"msg\":\"Welcome\",\"time\":\"1\",\"uid\":5,\"username\":\"x\",\"pid\":\"x\","
          + "\"passport\":\"txwy\",\"sid\":\"s\",\"sign\":\"0\"}").getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    forged.start();
    String server = System.getProperty("xdsdk.server");
    System.setProperty("xdsdk.server", "http://127.0.0.1:" + forged.getAddress().getPort());
    try {
      SDKTxwyPassport.signIn(game, delegate);
      CometPassport.model().signWithGuest(game, "", "");
      waitFor(() -> "The server's answer could not be verified.".equals(ShadowToast.getTextOfLatestToast()));
    } finally {
      System.setProperty("xdsdk.server", server);
      // Stops the server at once, without waiting for open exchanges.
      forged.stop(0);
    }
    assertNull(SDKTxwyPassport.getPassportInfo(game));
    // The delegate is never called for an answer that fails verification.
    assertEquals(0, signedIn);
  }
}

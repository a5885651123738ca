/*
 * Drives the SDK's core entry points the way a game calls them (init, guest, stored-token and
 * account login, logout, user parsing, role and token queries) and checks both the game callbacks
 * and the state the SDK keeps. Each test starts from Game.open or Game.started. Each asynchronous
 * call is paired with Game.next, which the tests use to read the text of the next game callback of
 * the named kind, so calls and expectations stay in step.
 */
package com.xd.xdsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.xd.sdklib.helper.GuestId;
import com.xd.sdklib.helper.XDHTTPService;
import com.xd.sdklib.helper.XDLoginService;
import com.xd.sdklib.helper.XDStartView;
import com.xd.sdklib.helper.XDStoreToken;
import com.xd.sdklib.helper.XDUser;
import com.xd.sdklib.helper.http.PersistentCookieStore;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The game's jobs, called as a game calls them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class XDCoreTest {

  @Test
  public void initFailsWithoutAppIdOrForAnUnknownAppThenSucceeds() throws Exception {
    Activity activity = Game.open();
    // An empty appID fails at once with its own message. "demo!" fails too, but only the callback
    // kind is checked, not its text, and init must stay off.
    XDCore.initSDK(activity, "", "channel", "1.0", false, 0);
    assertEquals("appID不能为空", Game.next("onInitFailed"));
    XDCore.initSDK(activity, "demo!", "channel", "1.0", false, 0);
    Game.next("onInitFailed");
    assertFalse(XDCore.isInited());

    // Two failed inits leave nothing that blocks a later init with "demo", whose WX app id then
    // reads "wxdemo".
    XDCore.initSDK(activity, "demo", "channel", "1.0", false, 0);
    Game.next("onInitSucceed");
    assertTrue(XDCore.isInited());
    assertEquals("wxdemo", XDCore.getWXAppId());
  }

  @Test
  public void guestLogsInAgainAsTheSameAccount() throws Exception {
    Activity activity = Game.started();
    XDSDK.loginByGuest();
    String token = Game.next("onLoginSucceed");
    // The guest token is the guest id kept for this device and app "demo", so a second guest login
    // has the same id to send.
    assertEquals(token, new GuestId(activity, "demo").getGuestId());
    assertTrue(XDUser.getUser().isGuester());
    String userId = XDCore.getUserId();

    XDCore.logout();
    Game.next("onLogoutSucceed");
    // Logging out keeps the guest id, so this second guest login returns the same token and user
    // id as the first.
    XDCore.getInstance().loginWithGuester();
    assertEquals(token, Game.next("onLoginSucceed"));
    assertEquals(userId, XDCore.getUserId());
  }

  @Test
  public void storedTokenLogsInWithoutAScreenElseLoginOpensOne() throws Exception {
    Activity activity = Game.started();
    String token = Game.register("token-user", "secret1");
    new XDStoreToken(activity).setToken(token);
    XDCore.login();
    assertEquals(token, Game.next("onLoginSucceed"));
    assertTrue(XDCore.isLoggedIn());
    assertEquals(token, XDCore.getAccessToken());
    assertFalse(XDCore.getUserId().isEmpty());
    // Login with a stored token checks it without any screen, which the empty
    // next-started-activity proves.
    assertNull(shadowOf(activity).getNextStartedActivity());

    XDUser.logout();
    // A token the server refuses fails the login and is wiped from storage, so autoLogin then has
    // nothing to try and fails without a screen; only a plain login opens XDStartView.
    new XDStoreToken(activity).setToken("expired");
    XDCore.login();
    Game.next("onLoginFailed");
    assertEquals("", new XDStoreToken(activity).getToken());
    XDSDK.autoLogin();
    Game.next("onLoginFailed");
    assertNull(shadowOf(activity).getNextStartedActivity());
    XDCore.login();
    assertEquals(XDStartView.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void accountLogsInAndAWrongPasswordIsRefused() throws Exception {
    Game.started();
    // Registering also logs in. A password with "&" and a space must reach the server whole, since
    // the prefix "p&ss" is refused while the full one succeeds.
    XDLoginService.register("player", "p&ss word", "p&ss word");
    Game.next("onLoginSucceed");
    XDCore.logout();
    Game.next("onLogoutSucceed");

    XDLoginService.loginWithUsername("player", "p&ss");
    assertEquals("用户名或密码错误", Game.next("onLoginFailed"));
    assertFalse(XDCore.isLoggedIn());
    XDLoginService.loginWithUsername("player", "p&ss word");
    String token = Game.next("onLoginSucceed");
    assertEquals(token, XDCore.getAccessToken());
    assertFalse(XDUser.getUser().isGuester());
  }

  @Test
  public void logoutClearsTheTokenAndCookies() throws Exception {
    Activity activity = Game.started();
    XDSDK.loginByGuest();
    Game.next("onLoginSucceed");
    PersistentCookieStore cookies = new PersistentCookieStore(activity);
    cookies.addCookie(new BasicClientCookie("session", "s1"));
    // The cookie goes into the HTTP client's persistent store so logout has something to clear; a
    // new store over the same activity then reads what was persisted.
    XDHTTPService.initialize_client().setCookieStore(cookies);

    XDCore.logout();
    Game.next("onLogoutSucceed");
    assertFalse(XDCore.isLoggedIn());
    assertEquals("", XDCore.getAccessToken());
    assertEquals("", new XDStoreToken(activity).getToken());
    assertTrue(new PersistentCookieStore(activity).getCookies().isEmpty());
  }

  @Test
  public void userInfoThatIsNoObjectLeavesTheRestOfTheUserRead() throws Exception {
    Game.started();
    XDUser user = XDUser.setUserByToken(new JSONObject(
        "{\"id\":\"7\",\"name\":\"n\",\"userInfo\":\"\",\"anti_addiction_token\":\"t1\",\"game\":\"g1\"}"));
    assertEquals("t1", user.getAntiAnddictionToken());
    assertEquals("g1", user.getGame());
  }

  @Test
  public void roleAndTapAccountOfTheLoggedInUser() throws Exception {
    Game.started();
    XDSDK.loginByGuest();
    Game.next("onLoginSucceed");
    XDSDK.setRole("r1", "Knight", "https://img.example/r1.png");
    assertEquals("Knight", XDUser.getUser().getRoleName());
    XDSDK.clearRole();
    assertNull(XDUser.getUser().getRoleId());

    // Synchronized because the answers may come from other threads. The loop idles the main looper
    // up to 200 times with 50 ms sleeps, about 10 s, until three answers are in.
    final List<String> answers = Collections.synchronizedList(new ArrayList<String>());
    OnResultListener listener = new OnResultListener() {
      @Override
      public void onResult(int code, String desc) {
        answers.add(code + " " + desc);
      }
    };
    XDSDK.getCurrentTapToken(listener);
    XDSDK.getCurrentTapToken(listener);
    XDSDK.getCurrentUserInfo(listener);
    for (int i = 0; i < 200 && answers.size() < 3; i++) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(50);
    }
    assertEquals(3, answers.size());
    // substring(2) drops a one-digit code and its space. After sorting, the user-info answer must
    // come first and the two token answers must be equal.
    Collections.sort(answers);
    assertTrue(new JSONObject(answers.get(0).substring(2)).has("user_info"));
    assertEquals(answers.get(1), answers.get(2));
    assertNotEquals("", new JSONObject(answers.get(1).substring(2)).getString("access_token"));
  }
}

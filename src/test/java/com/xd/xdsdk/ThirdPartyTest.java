/*
 * Tests third-party sign-in through WeChat, QQ, TapTap and Apple, TapTap binding, the pay screen
 * and WeChat sharing, each test starting from Game.started and checking the game callbacks Game
 * records. The SDK launches activities rather than finishing in one call, so helpers take the next
 * started Intent from the shadow application and build that activity with Robolectric, then play
 * the screen as the player would. Answers from the WeChat app are simulated by building the SDK's
 * WXEntryActivity from an intent carrying the WeChat SDK's message extras and checksum. Installing
 * packages into the shadow package manager moves the SDK from its web fallbacks to the app paths.
 */
package com.xd.xdsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.tauth.UiError;
import com.pingplusplus.android.PaymentActivity;
import com.xd.sdk.ui.Res;
import com.xd.sdklib.helper.WXEntryActivity;
import com.xd.sdklib.helper.XDLoginService;
import com.xd.sdklib.helper.XDPayActivity;
import com.xd.sdklib.helper.XDUser;
import com.xd.sdklib.helper.XDViewActivity;
import com.xd.sdklib.helper.XDWebView;
import com.xd.sdklib.helper.api.QQAPIHelper;
import com.xd.sdklib.helper.api.TapTapAPIHelper;
import com.xd.xdsdk.share.XDWXShare;
import com.xd.xdsdk.share.XDWXShareObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/** Third-party sign-in, TapTap bind, pay and WeChat share, driven as a game and its player do. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyTest {

  /** The next activity the SDK started. */
  private static Intent started() {
    // Each call consumes one entry from Robolectric's queue of started activities and returns null
    // when that queue is empty.
    return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
  }

  /** Opens the account login screen and ticks its legal box, as a player does. */
  private static Dialog loginScreen() {
    XDCore.getInstance().loginWithXD();
    // The login screen's activity must be built from the intent the SDK started, so its extras
    // reach it; its setup shows the login dialog that is then read as the latest one.
    Robolectric.buildActivity(XDViewActivity.class, started()).setup();
    Dialog screen = ShadowDialog.getLatestDialog();
    ((CheckBox) screen.findViewById(Res.id("legal_check"))).setChecked(true);
    return screen;
  }

  /** Installs the WeChat app, signed as the WeChat SDK checks. */
  private static void installWeChat(Activity game) throws Exception {
    // The expected signature string is read from the WeChat SDK's own class by reflection, so the
    // installed package passes that SDK's check without the value being written here.
    Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
    signature.setAccessible(true);
    PackageInfo weChat = new PackageInfo();
    weChat.packageName = "com.tencent.mm";
    weChat.signatures = new Signature[] {new Signature((String) signature.get(null))};
    shadowOf(game.getPackageManager()).installPackage(weChat);
  }

  /** The next activity the SDK started, waiting for work on other threads. */
  private static Intent awaitStarted() throws InterruptedException {
    Intent intent = null;
    // Waits up to 200 rounds of 20 ms, about four seconds, for work on other threads to start an
    // activity, and returns null if none started in time.
    for (int i = 0; i < 200 && intent == null; i++) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(20);
      intent = started();
    }
    return intent;
  }

  /** An answer of the WeChat app, as WeChat delivers it to the app's wxapi entry. */
  private static WXEntryActivity fromWeChat(BaseResp resp) {
    Bundle bundle = new Bundle();
    // The response writes its fields into the bundle, and the extras added below are the ones the
    // WeChat SDK checks when the answer reaches WXEntryActivity.
    resp.toBundle(bundle);
    String content = "weixin://sendresp?appid=" + XDCore.getWXAppId();
    // The checksum is computed by the WeChat SDK's own routine over the content, SDK version and
    // package, and the same version is put in the extras, so the SDK's handler accepts the
    // message.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(bundle)
        .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
        .putExtra("_mmessage_content", content)
        .putExtra("_mmessage_sdkVersion", 0x27000D00)
        .putExtra("_mmessage_appPackage", "com.tencent.mm")
        .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 0x27000D00, "com.tencent.mm"));
    // Building and setting up the activity runs its creation, which hands the intent to the SDK.
    return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
  }

  @Test
  public void weChatLoginFallsBackToItsWebPageAndItsAnswerLogsIn() throws Exception {
    Activity game = Game.started();
    Intent alias = new Intent().setClassName(game, game.getPackageName() + ".wxapi.WXEntryActivity");
    // WeChat delivers answers to the package's wxapi.WXEntryActivity name, so the manifest alias
    // must target the SDK's WXEntryActivity.
    assertEquals(WXEntryActivity.class.getName(), game.getPackageManager().resolveActivity(alias, 0).activityInfo.targetActivity);

    XDCore.getInstance().loginWithWX(game);
    // Without WeChat installed, login falls back to XDWebView on the web login page for client
    // demo.
    Intent page = started();
    assertEquals(XDWebView.class.getName(), page.getComponent().getClassName());
    assertTrue(page.getStringExtra("url").contains("/oauth/sdk_weixin_login?client_id=demo"));
    installWeChat(game);
    XDCore.getInstance().loginWithWX(game);
    // Once WeChat is installed, the auth request goes to the WeChat package with the state
    // xdcompt.
    Intent request = started();
    assertEquals("com.tencent.mm", request.getComponent().getPackageName());
    assertEquals("xdcompt", request.getStringExtra("_wxapi_sendauth_req_state"));

    SendAuth.Resp cancel = new SendAuth.Resp();
    cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
    // A cancelled answer only finishes the entry activity; Game.next below would fail if the
    // cancel had put a callback ahead of the login.
    assertTrue(fromWeChat(cancel).isFinishing());
    SendAuth.Resp ok = new SendAuth.Resp();
    ok.code = "wx" + UUID.randomUUID();
    assertTrue(fromWeChat(ok).isFinishing());
    Game.next("onLoginSucceed");
    assertEquals("8", XDUser.getUser().getSite());
    String userId = XDCore.getUserId();

    ok.code = "wx" + UUID.randomUUID();
    // While isIn3rdActivity is set, a WeChat answer is taken without logging in again: no
    // callback, the same user, and the flag cleared.
    XDPlatform.isIn3rdActivity = true;
    assertTrue(fromWeChat(ok).isFinishing());
    ShadowLooper.idleMainLooper();
    assertTrue(Game.events.isEmpty());
    assertEquals(userId, XDCore.getUserId());
    assertFalse(XDPlatform.isIn3rdActivity);
  }

  @Test
  public void qqButtonLogsInThroughQQAndAQQErrorFails() throws Exception {
    Activity game = Game.started();
    PackageInfo qq = new PackageInfo();
    qq.packageName = "com.tencent.mobileqq";
    shadowOf(game.getPackageManager()).installPackage(qq);

    loginScreen().findViewById(Res.id("qqLogin")).performClick();
    // One virtual second lets delayed steps of the QQ login run before waiting for its callback.
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    Game.next("onLoginSucceed");
    assertEquals("3", XDUser.getUser().getSite());
    String userId = XDCore.getUserId();
    XDCore.logout();
    Game.next("onLogoutSucceed");
    loginScreen().findViewById(Res.id("qqLogin")).performClick();
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    Game.next("onLoginSucceed");
    // Logging in through QQ again after logout leads to the same user id.
    assertEquals(userId, XDCore.getUserId());

    // An error delivered to the SDK's QQ login listener reaches the game as onLoginFailed with the
    // error's message.
    QQAPIHelper.getLoginListener().onError(new UiError("用户取消授权"));
    assertEquals("用户取消授权", Game.next("onLoginFailed"));

    XDCore.getInstance().loginWithQQ();
    // Calling loginWithQQ directly shows a dialog whose web view loads the QQ wrap page.
    WebView page = (WebView) ShadowDialog.getLatestDialog().findViewById(Res.id("web"));
    assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/oauth/qqwrap/true?scheme=jsios"));
  }

  @Test
  public void tapTapLogsInCancelsAndBindsToTheAccount() throws Exception {
    Game.started();
    XDSDK.loginByGuest();
    Game.next("onLoginSucceed");
    String guestId = XDCore.getUserId();
    String bound = bindTapTap();
    // A successful bind answers code 0, and its result contains the guest's id.
    assertTrue(bound, bound.startsWith("0 ") && bound.contains(guestId));

    XDCore.logout();
    Game.next("onLogoutSucceed");
    XDCore.onActivityResultData(10, 0, null);
    XDSDK.loginByTap();
    // TapTap login starts XDViewActivity, which must be built for the login to proceed; after the
    // bind, it resolves to the guest account.
    Robolectric.buildActivity(XDViewActivity.class, started()).setup();
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    Game.next("onLoginSucceed");
    assertEquals(guestId, XDCore.getUserId());

    XDCore.logout();
    Game.next("onLogoutSucceed");
    XDSDK.loginByTap();
    // A cancel from TapTap reaches the game as onLoginCanceled.
    TapTapAPIHelper.INSTANCE.getCallback().onCancel();
    Game.next("onLoginCanceled");

    // A newly registered account trying to bind the same TapTap identity is refused with code -1
    // and the already-bound message.
    XDLoginService.register("tapper", "secret1", "secret1");
    Game.next("onLoginSucceed");
    assertEquals("-1 该TapTap账号已绑定其他账号", bindTapTap());
  }

  /** Binds TapTap to the logged-in account through the bind dialog; its answer as "code result". */
  private static String bindTapTap() throws InterruptedException {
    // The listener may be called from another thread, hence the synchronized list.
    final List<String> binds = Collections.synchronizedList(new ArrayList<String>());
    XDSDK.openBindTapDialog(new OnResultListener() {
      @Override
      public void onResult(int code, String result) {
        binds.add(code + " " + result);
      }
    });
    ShadowLooper.idleMainLooper();
    // The bind dialog lives in an XDViewActivity the SDK starts, so that activity is built from
    // the started intent.
    Robolectric.buildActivity(XDViewActivity.class, started()).setup();
    // Each round advances the looper clock by 100 ms and sleeps 20 ms for server work; if no
    // answer came, get(0) throws.
    for (int i = 0; i < 200 && binds.isEmpty(); i++) {
      ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
      Thread.sleep(20);
    }
    return binds.get(0);
  }

  @Test
  public void appleEntryOpensApplesPageAndItsAnswerLogsIn() throws Exception {
    Game.started();
    loginScreen().findViewById(Res.id("appleLogin")).performClick();
    // The Apple button starts a page whose URL is Apple's authorize endpoint with the configured
    // client id.
    String url = started().getStringExtra("url");
    assertTrue(url, url.startsWith("https://appleid.apple.com/auth/authorize?client_id=com.example.signin.demo&"));

    // Passing a fresh code, an id token, a name and "web" logs the player in with site "10".
    XDCore.getInstance().appleLogin("c" + UUID.randomUUID(), "id-token-1", "Ann", "web");
    Game.next("onLoginSucceed");
    assertEquals("10", XDUser.getUser().getSite());
  }

  @Test
  public void payChecksThePriceThenThePayScreenAnswersUnpaid() throws Exception {
    Game.started();
    XDSDK.loginByGuest();
    Game.next("onLoginSucceed");
    Map<String, String> order = new HashMap<>();
    order.put("Product_Price", "6.0");
    // The price "6.0" is refused: pay returns false and the game gets "参数错误", while "6" below is
    // accepted.
    assertFalse(XDCore.pay(order));
    assertEquals("参数错误", Game.next("onPayFailed"));

    order.put("Product_Price", "6");
    order.put("Product_Name", "60 gems");
    assertTrue(XDCore.pay(order));
    ShadowLooper.idleMainLooper();
    // The pay screen is built from the intent pay started; its Ping++ button starts
    // PaymentActivity for a result from other work, so the result request is polled for.
    XDPayActivity pay = Robolectric.buildActivity(XDPayActivity.class, started()).setup().get();
    pay.findViewById(Res.id("pay_pingpp")).performClick();
    ShadowActivity.IntentForResult payment = null;
    for (int i = 0; i < 200 && payment == null; i++) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(20);
      payment = shadowOf(pay).getNextStartedActivityForResult();
    }
    assertEquals(PaymentActivity.class.getName(), started().getComponent().getClassName());
    PaymentActivity pingpp = Robolectric.buildActivity(PaymentActivity.class, payment.intent).setup().get();
    // The payment activity's result is fed back to the pay screen, which answers as unpaid with
    // onPayFailed and finishes.
    shadowOf(pay).receiveResult(payment.intent, shadowOf(pingpp).getResultCode(), shadowOf(pingpp).getResultIntent());
    Game.next("onPayFailed");
    assertTrue(pay.isFinishing());

    assertTrue(XDCore.pay(order));
    ShadowLooper.idleMainLooper();
    pay = Robolectric.buildActivity(XDPayActivity.class, started()).setup().get();
    // Choosing WeChat pay in this test also ends in onPayFailed and finishes the pay screen.
    pay.findViewById(Res.id("pay_wx")).performClick();
    Game.next("onPayFailed");
    assertTrue(pay.isFinishing());

    assertTrue(XDCore.pay(order));
    ShadowLooper.idleMainLooper();
    // The cancel button reports onPayCanceled to the game.
    Robolectric.buildActivity(XDPayActivity.class, started()).setup().get().findViewById(Res.id("pay_cancel")).performClick();
    Game.next("onPayCanceled");
  }

  @Test
  public void weChatShareSendsTheMessageOfItsTypeAndItsAnswersReachTheGame() throws Exception {
    Activity game = Game.started();
    final List<String> shares = Collections.synchronizedList(new ArrayList<String>());
    XDWXShare.setWXShareCallBack(new XDWXShare.XDWXShareCallback() {
      public void onWXShareSucceed() { shares.add("ok"); }
      public void onWXShareFailed(String reason) { shares.add(reason); }
    });
    XDWXShareObject share = new XDWXShareObject();
    share.setScene(1);
    share.setText("hi");
    share.setImageData(new byte[] {1, 2, 3});
    share.setMusicUrl("https://music.example/a.mp3");
    share.setVideoUrl("https://video.example/a.mp4");
    share.setWebPageUrl("https://www.example.com/");
    XDWXShare.share(share);
    // With WeChat not installed, a share starts no activity, checked after a short wait.
    Thread.sleep(300);
    assertEquals(null, started());

    installWeChat(game);
    String[] objects = {"WXTextObject", "WXImageObject", "WXMusicObject", "WXVideoObject", "WXWebpageObject"};
    // Types 0 to 4 each produce the message object named at the same position, and scene 1 passes
    // through unchanged.
    for (int type = 0; type < objects.length; type++) {
      share.setType(type);
      XDWXShare.share(share);
      Intent sent = awaitStarted();
      assertEquals("com.tencent.mm.sdk.openapi." + objects[type], sent.getStringExtra("_wxobject_identifier_"));
      assertEquals(1, sent.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
    }
    share.setType(1);
    // An image share with a thumbnail path that does not exist reports a failure whose text
    // contains FileNotFoundException.
    share.setThumbPath("/no/such/thumb.png");
    XDWXShare.share(share);
    for (int i = 0; i < 100 && shares.isEmpty(); i++) {
      Thread.sleep(20);
    }
    assertTrue(shares.get(0), shares.get(0).contains("FileNotFoundException"));

    SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
    // A response left at its default error code reaches the callback as "ok", and the cancelled
    // one as "ERR_USER_CANCEL", after the earlier failure at index 0.
    fromWeChat(resp);
    resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
    fromWeChat(resp);
    assertEquals("ok", shares.get(1));
    assertEquals("ERR_USER_CANCEL", shares.get(2));
  }
}

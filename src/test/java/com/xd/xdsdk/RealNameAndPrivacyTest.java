package com.xd.xdsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taptap.antiaddiction.core.AntiAddictionKit;
import com.taptap.antiaddiction.uiinterface.AccountLimitTipEnum;
import com.xd.sdk.privacy.GameAuthDialog;
import com.xd.sdk.privacy.RealNameAndPhoneDialog;
import com.xd.sdk.security.VerificationHelper;
import com.xd.sdk.ui.Res;
import com.xd.sdklib.helper.XDLoginService;
import com.xd.sdklib.helper.XDUser;
import com.xd.sdklib.helper.XDWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Real name, phone, anti-addiction prompts and privacy, driven through the dialogs' views. */
@RunWith(RobolectricTestRunner.class)
public class RealNameAndPrivacyTest {
  private static final String ID_NUMBER = "11010519491231002X";

  private Activity activity;

  @Before
  public void loggedInGuest() throws Exception {
    // Static fields outlive a single test in the same JVM, so this one is set back through
    // reflection before every test, placing the recorded send 60000 below zero; it must happen
    // before the SDK starts and before any code is requested.
    Field sent = VerificationHelper.class.getDeclaredField("lastSentRealtime");
    sent.setAccessible(true);
    sent.setLong(null, -60000L);
    // Game.started initialises the SDK and logs out; the guest login then gives every test a user
    // to attach a real name or phone to, and consuming onLoginSucceed leaves only the test's own
    // callbacks for later Game.next calls.
    activity = Game.started();
    XDSDK.loginByGuest();
    Game.next("onLoginSucceed");
  }

  /**
   * Checks up to 200 times with 50 ms sleeps, roughly ten seconds, idling the main looper between
   * checks so that callbacks posted from network threads get delivered; the final assertTrue
   * checks once more, so a timeout fails the test rather than passing.
   */
  private static void await(Callable<Boolean> done) throws Exception {
    for (int i = 0; i < 200 && !done.call(); i++) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(50);
    }
    assertTrue(done.call());
  }

  /**
   * Idling first lets a dialog whose show was posted become the latest one; Robolectric's latest
   * dialog may already be dismissed, so callers check isShowing where it matters.
   */
  private static Dialog latest() {
    ShadowLooper.idleMainLooper();
    return ShadowDialog.getLatestDialog();
  }

  private static TextView view(Dialog dialog, String id) {
    // The cast limits this helper to views that are TextViews, which covers the edit fields and
    // buttons used here.
    return (TextView) dialog.findViewById(Res.id(id));
  }

  private static void type(Dialog dialog, String id, String text) {
    view(dialog, id).setText(text);
  }

  private static void click(Dialog dialog, String id) {
    // Idling after the click runs whatever the click handler posted before the test's next step
    // looks at the dialog.
    dialog.findViewById(Res.id(id)).performClick();
    ShadowLooper.idleMainLooper();
  }

  /** Asks for an SMS code with this dialog's button and waits for the countdown to start. */
  private static void requestCode(final Dialog dialog, final String button) throws Exception {
    click(dialog, button);
    // The label ending in "s" is the countdown text, such as "30s", which shows the code request
    // went through; only after that can Game.sms find a code for the phone.
    await(() -> view(dialog, button).getText().toString().endsWith("s"));
  }

  /**
   * Whether the dialog has moved to its success page, as only the server's answer does: the
   * finish button counts as shown before that, on the page laid out beside the phone page.
   */
  private static boolean onSuccessPage(Dialog dialog) {
    return ((CompoundButton) view(dialog, "rb_auth_step3")).isChecked();
  }

  /** The alert that shows a message over a dialog, its message, then closed. */
  private static String alertText(final Dialog over) throws Exception {
    // An alert counts as shown once the latest dialog differs from the one it covers and has an
    // alert message view; clicking the positive button closes it so the dialog underneath can be
    // driven again.
    await(() -> latest() != over && view(latest(), "tv_alert_content") != null);
    Dialog alert = latest();
    String text = view(alert, "tv_alert_content").getText().toString();
    click(alert, "bt_alert_positive");
    return text;
  }

  @Test
  public void realNameAndPhoneDialogReportsClosingShowsARefusalAndTakesBoth() throws Exception {
    // Opened through XDCore, closing the dialog reports REALNAME_CANCEL to the game; opened
    // directly with a null listener and type 3, closing only dismisses it and the test asserts no
    // callback for it.
    XDCore.openRealNameAndPhoneView();
    click(latest(), "iv_auth_close");
    assertEquals("REALNAME_CANCEL", Game.next("onRealNameFailed"));
    RealNameAndPhoneDialog.openRealNameAndPhoneDialog(null, 3);
    Dialog unheard = latest();
    click(unheard, "iv_auth_close");
    assertFalse(unheard.isShowing());

    XDCore.openRealName();
    final Dialog dialog = latest();
    assertTrue(dialog instanceof RealNameAndPhoneDialog);
    type(dialog, "et_auth_name", "张三");
    type(dialog, "et_auth_number", "110105194912310021");
    click(dialog, "bt_nextStep1");
    type(dialog, "et_auth_phone_number", "13800000001");
    requestCode(dialog, "bt_auth_verify_action");
    type(dialog, "et_auth_verify_code", Game.sms("86-13800000001"));
    click(dialog, "bt_auth_verify_submit");
    // The wrong ID number passes step one and the SMS step; only the server's answer at submit
    // refuses it, and the dialog stays open so the player can correct it.
    assertEquals("身份信息有误", alertText(dialog));
    assertTrue(dialog.isShowing());

    // Going back to step one and correcting the number keeps the phone and code already entered,
    // so submit is clicked again without a new SMS.
    click(dialog, "iv_auth_back");
    type(dialog, "et_auth_number", ID_NUMBER);
    click(dialog, "bt_nextStep1");
    click(dialog, "bt_auth_verify_submit");
    await(() -> onSuccessPage(dialog));
    click(dialog, "bt_auth_finish");
    Game.next("onRealNameSucceed");
    assertFalse(dialog.isShowing());
    assertEquals("13800000001", XDUser.getUser().getPhone());
    // An authorisation state of 1 is what a completed verification leaves on the logged-in user.
    assertEquals(1, XDUser.getUser().getAuthoriz_state());

  }

  @Test
  public void tapTapGameTakesTheRealNameInOneForm() throws Exception {
    // Game type 2 makes openRealName show GameAuthDialog, a single form taking name, ID, phone and
    // code together.
    XDCore.setGameType(2);
    XDCore.openRealName();
    Dialog dialog = latest();
    assertTrue(dialog instanceof GameAuthDialog);
    type(dialog, "name_tv", "李四");
    type(dialog, "id_tv", ID_NUMBER);
    type(dialog, "phone_tv", "13800000002");
    requestCode(dialog, "authcode_btn");
    type(dialog, "authcode_tv", Game.sms("86-13800000002"));
    int closedPort;
    // Binding port 0 gets a free port, and closing the socket leaves nothing listening there, so a
    // submit sent to it cannot connect.
    try (ServerSocket closed = new ServerSocket(0)) {
      closedPort = closed.getLocalPort();
    }
    System.setProperty("xdsdk.server", "http://127.0.0.1:" + closedPort);
    click(dialog, "submit_btn");
    assertEquals("认证失败", alertText(dialog));
    System.setProperty("xdsdk.server", Game.server);
    click(dialog, "submit_btn");
    Game.next("onRealNameSucceed");
    assertEquals("李四", XDUser.getUser().getFullName());
    assertEquals("13800000002", XDUser.getUser().getPhone());
    // Once the user is verified, opening real name again reports success to the game at once.
    XDCore.openRealName();
    Game.next("onRealNameSucceed");
  }

  @Test
  public void realNameSentByTheGameIsRegistered() throws Exception {
    // The game's callback fires first, while the stored ID number may only appear later, hence the
    // await before checking it.
    XDSDK.sendRealNameInfo("王五", ID_NUMBER);
    Game.next("onRealNameSucceed");
    await(() -> ID_NUMBER.equals(XDUser.getUser().getIdCardNumber()));
    assertEquals(1, XDUser.getUser().getAuthoriz_state());
  }

  @Test
  public void bindMobileRefusesAnUnsentCodeThenBindsThePhone() throws Exception {
    XDCore.openBindMobile();
    final Dialog dialog = latest();
    type(dialog, "phone_verify_phone_number", "13800000003");
    // No code was ever requested for this phone, so the server refuses this one and the dialog
    // stays open.
    type(dialog, "phone_verify_code", "111111");
    click(dialog, "phone_verify_submit");
    assertEquals("验证码错误", alertText(dialog));
    assertTrue(dialog.isShowing());

    requestCode(dialog, "phone_verify_action");
    type(dialog, "phone_verify_code", Game.sms("86-13800000003"));
    click(dialog, "phone_verify_submit");
    await(() -> !dialog.isShowing());
    assertEquals("13800000003", XDUser.getUser().getPhone());
  }

  @Test
  public void codeButtonRefusesAnEmptyPhoneThenCountsDown() throws Exception {
    XDCore.openBindMobile();
    Dialog dialog = latest();
    // With the phone field empty, the code button shows an alert instead of requesting a code.
    click(dialog, "phone_verify_action");
    assertEquals("请输入手机号码", alertText(dialog));

    type(dialog, "phone_verify_phone_number", "13800000004");
    requestCode(dialog, "phone_verify_action");
    TextView button = view(dialog, "phone_verify_action");
    assertFalse(button.isEnabled());
    // Idling advances Robolectric's clock: after 30 virtual seconds the label reads "30s", and 31
    // more take it past zero to "重新发送" with the button enabled again, which fits a 60-second
    // count.
    ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
    assertEquals("30s", button.getText().toString());
    ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
    assertEquals("重新发送", button.getText().toString());
    assertTrue(button.isEnabled());
  }

  @Test
  public void countdownPromptCountsOpensTheRealNameDialogAndCloses() throws Exception {
    // The 30 shows as "30 秒" in the popup text, and waiting in real time for "29 秒" shows the
    // count is ticking.
    AntiAddictionKit.platform().showCountTimePop("体验时间", "", 30, 2);
    ShadowLooper.idleMainLooper();
    final PopupWindow pop = shadowOf(activity.getApplication()).getLatestPopupWindow();
    final TextView text = (TextView) pop.getContentView().findViewById(Res.id("tv_pop_count_content"));
    assertTrue(pop.isShowing());
    assertTrue(text.getText().toString().contains("30 秒"));
    await(() -> text.getText().toString().contains("29 秒"));

    Spanned spanned = (Spanned) text.getText();
    // The first clickable span in the countdown text is the real-name link; clicking it opens the
    // real-name dialog and closes the popup.
    spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(text);
    assertTrue(latest() instanceof RealNameAndPhoneDialog);
    assertFalse(pop.isShowing());

    // The same PopupWindow instance is shown again for a second count, which is why the saved pop
    // reference is checked; dismissCountTimePop(false) then closes it.
    AntiAddictionKit.platform().showCountTimePop("体验时间", "", 20, 2);
    ShadowLooper.idleMainLooper();
    assertTrue(pop.isShowing());
    AntiAddictionKit.platform().dismissCountTimePop(false);
    ShadowLooper.idleMainLooper();
    assertFalse(pop.isShowing());
  }

  @Test
  public void limitTipsShowAndReportAndTheQuitTipLocksAnOpenRealNameDialog() throws Exception {
    XDCore.openRealName();
    Dialog realName = latest();
    // A quit tip raised while the real-name dialog is open shows no new dialog but hides that
    // dialog's close button, so the player cannot close it; it is dismissed by hand so later
    // checks see fresh dialogs.
    AntiAddictionKit.platform().showAccountLimitTip(AccountLimitTipEnum.STATE_QUIT_TIP, "时间到", "请下线", 2, null);
    assertSame(realName, latest());
    assertEquals(View.INVISIBLE, realName.findViewById(Res.id("iv_auth_close")).getVisibility());
    realName.dismiss();

    AntiAddictionKit.platform().showAccountLimitTip(AccountLimitTipEnum.STATE_ENTER_LIMIT, "体验模式", "可体验 60 分钟", 2, null);
    Dialog tip = latest();
    assertEquals("体验模式", view(tip, "tv_limit_title").getText().toString());
    assertEquals("可体验 60 分钟", view(tip, "tv_limit_content").getText().toString());
    // The enter-limit tip's real-name button opens the real-name dialog.
    click(tip, "bt_limit_real_name");
    assertTrue(latest() instanceof RealNameAndPhoneDialog);
    latest().dismiss();

    // With 1 as the fourth argument the real-name button is gone, and pressing OK on the pay-limit
    // tip reports the tip's content to the game as a pay failure.
    AntiAddictionKit.platform().showAccountLimitTip(AccountLimitTipEnum.STATE_PAY_LIMIT, "充值受限", "本月额度已用完", 1, null);
    tip = latest();
    assertEquals(View.GONE, view(tip, "bt_limit_real_name").getVisibility());
    click(tip, "bt_limit_ok");
    assertEquals("本月额度已用完", Game.next("onPayFailed"));

    AntiAddictionKit.platform().showAccountLimitTip(AccountLimitTipEnum.STATE_ENTER_NO_LIMIT, "欢迎", "已实名", 1, null);
    click(latest(), "bt_limit_ok");
    assertFalse(latest().isShowing());
    AntiAddictionKit.platform().showAccountLimitTip(AccountLimitTipEnum.STATE_CHILD_QUIT_TIP, "时间到", "请下线", 1, null);
    tip = latest();
    // Dismissing the countdown with true also closes an open child quit tip.
    AntiAddictionKit.platform().dismissCountTimePop(true);
    ShadowLooper.idleMainLooper();
    assertFalse(tip.isShowing());
    // Each quit kind shows a new dialog rather than reusing the last, and pressing OK logs the
    // player out and reports onLoginCanceled, so no one is logged in after the loop.
    for (AccountLimitTipEnum quit : new AccountLimitTipEnum[] {AccountLimitTipEnum.STATE_QUIT_TIP,
        AccountLimitTipEnum.STATE_CHILD_ENTER_STRICT, AccountLimitTipEnum.STATE_CHILD_QUIT_TIP}) {
      AntiAddictionKit.platform().showAccountLimitTip(quit, "时间到", "请下线", 1, null);
      assertNotSame(tip, latest());
      tip = latest();
      click(tip, "bt_limit_ok");
      Game.next("onLoginCanceled");
    }
    assertFalse(XDCore.isLoggedIn());
  }

  @Test
  public void privacyDialogIsAgreedAndProtocolPagesOpen() throws Exception {
    // Without a logged-in user the privacy dialog is not shown, so the latest dialog stays the
    // same object.
    XDUser.logout();
    Dialog before = latest();
    XDCore.openPrivacyDialog();
    assertSame("no dialog before a login", before, latest());
    XDSDK.loginByGuest();
    Game.next("onLoginSucceed");

    XDCore.openPrivacyDialog();
    Dialog dialog = latest();
    assertEquals("用户协议与隐私政策", view(dialog, "privacy_title").getText().toString());
    assertEquals("请阅读《用户协议》和《隐私政策》 ", view(dialog, "privacy_link_tip").getText().toString());
    click(dialog, "privacy_agree");
    Game.next("onProtocolAgreed");
    assertFalse(dialog.isShowing());

    // Opening the privacy protocol starts XDWebView with the SDK's privacy URL, while type 3 is
    // refused with onProtocolOpenFailed.
    XDSDK.openUserProtocol(Constants.XD_PROTOCOL_TYPE_PRIVACY);
    Game.next("onProtocolOpenSucceed");
    Intent page = shadowOf(activity).getNextStartedActivity();
    assertEquals(XDWebView.class.getName(), page.getComponent().getClassName());
    assertEquals(XDCore.getPrivacyProtocol(), page.getStringExtra("url"));
    XDSDK.openUserProtocol(3);
    Game.next("onProtocolOpenFailed");
  }

  @Test
  public void payCheckAsksForTheRealNameOnceAndReportsCancelOrSubmit() throws Exception {
    final StringBuilder answer = new StringBuilder();
    // The listener records each answer as "code description", so the assertions below read both at
    // once.
    OnResultListener listener = (code, desc) -> answer.append(code).append(' ').append(desc);
    new XDLoginService().checkCurrentUserRealName(listener, 3);
    await(() -> latest() instanceof RealNameAndPhoneDialog);
    click(latest(), "iv_auth_close");
    // Closing the dialog answers the listener with code 5 and REALNAME_CANCEL.
    assertEquals("5 REALNAME_CANCEL", answer.toString());

    answer.setLength(0);
    new XDLoginService().checkCurrentUserRealName(listener, 3);
    await(() -> latest().isShowing());
    final Dialog dialog = latest();
    type(dialog, "et_auth_name", "赵六");
    type(dialog, "et_auth_number", ID_NUMBER);
    click(dialog, "bt_nextStep1");
    type(dialog, "et_auth_phone_number", "13800000005");
    requestCode(dialog, "bt_auth_verify_action");
    type(dialog, "et_auth_verify_code", Game.sms("86-13800000005"));
    click(dialog, "bt_auth_verify_submit");
    await(() -> onSuccessPage(dialog));
    click(dialog, "bt_auth_finish");
    // Finishing after the server accepted the submit answers with code 2 and
    // REALNAME_SUBMIT_SUCCESS.
    assertEquals("2 REALNAME_SUBMIT_SUCCESS", answer.toString());

    answer.setLength(0);
    // Now that the user is verified, the check answers with code 2 and an empty description.
    new XDLoginService().checkCurrentUserRealName(listener, 3);
    await(() -> answer.length() > 0);
    assertEquals("2 ", answer.toString());
  }
}

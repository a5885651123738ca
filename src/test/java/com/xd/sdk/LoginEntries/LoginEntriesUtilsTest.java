/*
 * Checks how LoginEntriesUtils.resolveLoginEntriesSequence turns a Config into the ordered Entry
 * array shown to the player.
 */
package com.xd.sdk.LoginEntries;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginEntriesUtilsTest {

  /**
   * Sets only the sequence; all other Config fields keep their defaults.
   */
  private static LoginEntriesUtils.Config config(String... sequence) {
    LoginEntriesUtils.Config config = new LoginEntriesUtils.Config();
    config.loginEntriesSequence = sequence;
    return config;
  }

  @Test
  public void sequenceKeepsTheGivenOrder() {
    assertArrayEquals(new Entry[] {Entry.QQ, Entry.GUEST, Entry.WECHAT},
        LoginEntriesUtils.resolveLoginEntriesSequence(config("QQ_LOGIN", "GUEST_LOGIN", "WX_LOGIN")));
  }

  @Test
  public void xdAndTapTapExcludeEachOther() {
    // With both listed, TapTap stays in its place and XD is dropped.
    assertArrayEquals(new Entry[] {Entry.TAPTAP, Entry.WECHAT},
        LoginEntriesUtils.resolveLoginEntriesSequence(config("TAPTAP_LOGIN", "WX_LOGIN", "XD_LOGIN")));
  }

  @Test
  public void hideFlagsAndWithoutEntriesRemoveEntries() {
    LoginEntriesUtils.Config config = new LoginEntriesUtils.Config();
    config.hideTapTap = true;
    config.hideQQ = true;
    config.withoutEntries = new String[] {"GUEST_LOGIN"};
    // With no sequence set, the result is WECHAT, XINDONG, APPLE once the hidden QQ and TapTap and
    // the excluded guest entry are removed.
    assertArrayEquals(new Entry[] {Entry.WECHAT, Entry.XINDONG, Entry.APPLE},
        LoginEntriesUtils.resolveLoginEntriesSequence(config));
  }
}

/*
 * Checks that two helpers read back what they stored: a guest id per app id, and protocol versions
 * compared with a JSON object of current ones.
 */
package com.xd.sdklib.helper;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoredStateTest {

  @Test
  public void guestIdIsReadBackForItsAppId() {
    new GuestId(RuntimeEnvironment.getApplication(), "app1").setGuestId("guest-42");
    // A second instance must read the id from storage, since nothing is shared with the first
    // object.
    assertEquals("guest-42", new GuestId(RuntimeEnvironment.getApplication(), "app1").getGuestId());
  }

  @Test
  public void raisedProtocolIsReportedUntilUpdated() throws Exception {
    Activity activity = Robolectric.buildActivity(Activity.class).create().get();
    ProtocolConfigUtil util =
        ProtocolConfigUtil.getInstance(activity, new JSONObject("{\"user\":2,\"privacy\":1}"));
    util.setProtocolVersion("user", 1);
    util.setProtocolVersion("privacy", 1);
    assertEquals("user", util.checkProtocolState());
    util.updateProtocolVersions();
    assertEquals("", util.checkProtocolState());
  }
}

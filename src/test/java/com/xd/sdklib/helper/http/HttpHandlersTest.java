/*
 * Sends GET requests through XDHTTPService to a local server and checks which handler callbacks
 * fire, in what order, and on which thread. Each handler records its calls through record, which
 * asserts the main looper is current. get starts a request and then idles the main looper until
 * "finish" is recorded. The client id in the URL selects the answer: "demo" gives a success body,
 * "x!" a 404, and a closed port gives no answer at all.
 */
package com.xd.sdklib.helper.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.xd.sdklib.helper.XDHTTPService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/** Each callback form of the handlers is reached, on the main thread, and onFinish comes last. */
@RunWith(RobolectricTestRunner.class)
public class HttpHandlersTest {
  /**
   * "demo" answers with a body containing wx_appid "wxdemo"; "x!" answers 404 with error
   * "invalid_client".
   */
  private static final String APP_INFO = "https://api.vendor.example/v3/sdk/appid_info?client_id=";
  private final List<String> calls = new ArrayList<>();

  @Before
  public void startServer() throws Exception {
    StandInServer.start();
  }

  @After
  public void pointBackAtServer() throws Exception {
    // Runs again after each test, since the last test points the xdsdk.server property at a closed
    // port.
    StandInServer.start();
  }

  private void record(String call) {
    // Fails the test if a callback arrives off the main thread.
    assertTrue(Looper.getMainLooper().isCurrentThread());
    calls.add(call);
  }

  private void get(String url, AsyncHttpResponseHandler handler) throws InterruptedException {
    XDHTTPService.get(url, null, handler);
    // Up to 200 rounds of idling plus a 20 ms sleep, about four seconds; a timeout is not reported
    // here, but the assertEquals after the call catches missing callbacks.
    for (int i = 0; i < 200 && !calls.contains("finish"); i++) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(20);
    }
  }

  @Test
  public void successReachesTheStringAndJsonForms() throws Exception {
    get(APP_INFO + "demo", new AsyncHttpResponseHandler() {
      @Override
      public void onSuccess(String content) {
        record("string " + content.contains("wxdemo"));
      }

      @Override
      public void onFinish() {
        record("finish");
      }
    });
    // The string form gets the body, then onFinish comes last.
    assertEquals("[string true, finish]", calls.toString());
    calls.clear();
    get(APP_INFO + "demo", new JsonHttpResponseHandler() {
      @Override
      public void onSuccess(JSONObject response) {
        record("json " + response.optString("wx_appid"));
      }

      @Override
      public void onFinish() {
        record("finish");
      }
    });
    assertEquals("[json wxdemo, finish]", calls.toString());
  }

  @Test
  public void errorStatusReachesTheJsonBodyOrTheStatusForm() throws Exception {
    get(APP_INFO + "x!", new JsonHttpResponseHandler() {
      @Override
      public void onFailure(Throwable e, JSONObject errorResponse) {
        // A 404 with a JSON body reaches the JSON failure form with the parsed body.
        record("json " + errorResponse.optString("error"));
      }

      @Override
      public void onFinish() {
        record("finish");
      }
    });
    assertEquals("[json invalid_client, finish]", calls.toString());
    calls.clear();
    get(APP_INFO + "x!", new AsyncHttpResponseHandler() {
      @Override
      public void onFailure(int statusCode) {
        record("status " + statusCode);
        // The expected order shows that this super call leads on to onFailure(Throwable) after the
        // status form.
        super.onFailure(statusCode);
      }

      @Override
      public void onFailure(Throwable error) {
        record("throwable");
      }

      @Override
      public void onFinish() {
        record("finish");
      }
    });
    assertEquals("[status 404, throwable, finish]", calls.toString());
  }

  @Test
  public void noAnswerReachesTheThrowableForms() throws Exception {
    int closedPort;
    // Port 0 lets the system pick a free port; closing the socket right away leaves a port that
    // nothing listens on.
    try (ServerSocket socket = new ServerSocket(0)) {
      closedPort = socket.getLocalPort();
    }
    System.setProperty("xdsdk.server", "http://127.0.0.1:" + closedPort);
    get(APP_INFO + "demo", new JsonHttpResponseHandler() {
      @Override
      public void onFailure(Throwable e, JSONObject errorResponse) {
        record("json");
      }

      @Override
      public void onFailure(Throwable error) {
        record("throwable");
      }

      @Override
      public void onFinish() {
        record("finish");
      }
    });
    // With no answer there is no body, so only the Throwable form is called, not the JSON failure
    // form.
    assertEquals("[throwable, finish]", calls.toString());
  }
}

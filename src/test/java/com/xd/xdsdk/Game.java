package com.xd.xdsdk;

import static org.junit.Assert.fail;

import android.app.Activity;

import com.xd.sdklib.helper.XDUser;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.server.StandInServer;

/** A game as the tests play it: its callback records each call as "name:argument". */
final class Game {
  static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
  static String server;

  private static final XDCallback CALLBACK = new XDCallback() {
    public void onInitSucceed() { events.add("onInitSucceed:"); }
    public void onInitFailed(String msg) { events.add("onInitFailed:" + msg); }
    public void onLoginSucceed(String token) { events.add("onLoginSucceed:" + token); }
    public void onLoginCanceled() { events.add("onLoginCanceled:"); }
    public void onLoginFailed(String msg) { events.add("onLoginFailed:" + msg); }
    public void onLogoutSucceed() { events.add("onLogoutSucceed:"); }
    public void onGuestBindSucceed(String token) { events.add("onGuestBindSucceed:" + token); }
    public void onGuestBindFailed(String msg) { events.add("onGuestBindFailed:" + msg); }
    public void onPayCompleted() { events.add("onPayCompleted:"); }
    public void onPayFailed(String msg) { events.add("onPayFailed:" + msg); }
    public void onPayCanceled() { events.add("onPayCanceled:"); }
    public void onRealNameSucceed() { events.add("onRealNameSucceed:"); }
    public void onRealNameFailed(String msg) { events.add("onRealNameFailed:" + msg); }
    public void onProtocolAgreed() { events.add("onProtocolAgreed:"); }
    public void onProtocolOpenSucceed() { events.add("onProtocolOpenSucceed:"); }
    public void onProtocolOpenFailed(String msg) { events.add("onProtocolOpenFailed:" + msg); }
  };

  private Game() {
  }

  /** A new game process: the stand-in server, a game activity, and the SDK not yet initialised. */
  static Activity open() throws Exception {
    server = StandInServer.start();
    XDCore.setCallback(CALLBACK);
    Field inited = XDCore.class.getDeclaredField("isInited");
    inited.setAccessible(true);
    inited.setBoolean(null, false);
    events.clear();
    return Robolectric.buildActivity(Activity.class).setup().get();
  }

  /** A new game process with the SDK initialised for app "demo" and nobody logged in. */
  static Activity started() throws Exception {
    Activity activity = open();
    XDCore.initSDK(activity, "demo", "channel", "1.0", false, 0);
    next("onInit");
    XDUser.logout();
    return activity;
  }

  /** Waits for the game's next callback whose name starts so, and returns its argument. */
  static String next(String name) throws InterruptedException {
    for (int i = 0; i < 200; i++) {
      ShadowLooper.idleMainLooper();
      synchronized (events) {
        if (!events.isEmpty()) {
          String event = events.remove(0);
          if (!event.startsWith(name)) {
            fail("expected " + name + ", got " + event);
          }
          return event.substring(event.indexOf(':') + 1);
        }
      }
      Thread.sleep(50);
    }
    fail("no " + name);
    return null;
  }

  /** Registers an account at the stand-in server as its own site would, and returns the token. */
  static String register(String name, String password) throws Exception {
    return server("/v1/user/register", "username=" + name + "&password=" + password).getString("access_token");
  }

  /** Posts a form to the stand-in server and returns its JSON answer. */
  static JSONObject server(String path, String form) throws Exception {
    HttpURLConnection http = (HttpURLConnection) new URL(server + path).openConnection();
    if (form != null) {
      http.setDoOutput(true);
      try (OutputStream out = http.getOutputStream()) {
        out.write(form.getBytes("UTF-8"));
      }
    }
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    try (InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream()) {
      for (int b; (b = in.read()) >= 0; ) {
        body.write(b);
      }
    }
    return new JSONObject(body.toString("UTF-8"));
  }

  /** The code last sent to this phone, as the player reads it there. */
  static String sms(String phone) throws Exception {
    for (int i = 0; i < 200; i++) {
      ShadowLooper.idleMainLooper();
      JSONObject message = server("/sms/inbox?mobile=" + phone, null);
      if (message.has("code")) {
        return message.getString("code");
      }
      Thread.sleep(50);
    }
    throw new AssertionError("no SMS to " + phone);
  }
}

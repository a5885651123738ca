package standin.server;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the passport SDK's server (passport.example): the {api}/init, auth, signin,
 * phonelogin, reg and guest paths, answered from accounts, tokens and sessions kept in memory.
 * The apps it serves come from the system property {@code passport.apps}, a comma-separated list of
 * {@code appid:appkey[:latest version code[:web payment level[:store review]]]}; a request must carry the sig that
 * app's key gives. There is no SMS gateway here: a phone sign-in takes any code of digits.
 */
final class PassportRoutes implements StandInServer.Routes {

  /** The answer's ret: "" is success; 8898 asks the SDK to sign in again; the others are this stand-in's own. */
  static final String OK = "";
  static final String SIGN_IN_AGAIN = "8898";
  static final String BAD_SIG = "10";
  static final String WRONG_PASSWORD = "11";
  static final String NAME_TAKEN = "12";
  static final String WRONG_CODE = "13";

  /** The salt the SDK checks each sign-in answer's sign with. */
  private static final String SIGN_SALT = "YOUR_SIGNIN_SIGN_SALT";

  private static final class Account {
    int uid;
    String username;
    String password = "";
    String pid;
    String passport;
    String token = "";
    String phone = "";
  }

  private final Map<String, Account> byName = new HashMap<>();
  private final Map<Integer, Account> byUid = new HashMap<>();
  private final Map<String, Integer> sessions = new HashMap<>();
  private int nextUid = 100001;

  @Override
  public synchronized StandInServer.Answer answer(StandInServer.Request request) {
    String[] parts = request.path.split("/");
    if (parts.length != 3 || !parts[0].isEmpty() || !"POST".equals(request.method)) {
      return null;
    }
    String job = parts[2];
    if (!job.matches("init|auth|signin|phonelogin|reg|guest")) {
      return null;
    }
    String[] app = app(request.param("appid"));
    int sig = request.body.lastIndexOf("&sig=");
    if (app == null || sig < 0 || !md5(request.body.substring(0, sig) + app[1]).equals(request.param("sig"))) {
      return refuse(request, BAD_SIG, "The request's sign is wrong.");
    }
    switch (job) {
      case "init":
        return init(request, app);
      case "reg":
        return reg(request, app);
      case "signin":
        Account account = byName.get(request.param("username"));
        if (account == null || !md5(request.param("appid") + account.password).equals(request.param("password"))) {
          return refuse(request, WRONG_PASSWORD, "Wrong account or password.");
        }
        return signedIn(request, app, account);
      case "phonelogin":
        return phone(request, app);
      case "guest":
        return guest(request, app);
      default:
        account = byUid.get(parseInt(request.param("uid")));
        if (account == null || account.token.isEmpty() || !account.token.equals(request.param("token"))) {
          return refuse(request, SIGN_IN_AGAIN, "Please sign in again.");
        }
        return signedIn(request, app, account);
    }
  }

  /** The session is kept when the sid is still known; an app whose latest build is newer than the request's asks for an update. */
  private StandInServer.Answer init(StandInServer.Request request, String[] app) {
    String sid = sessions.containsKey(request.param("sid")) ? request.param("sid") : "";
    int latest = app.length > 2 ? parseInt(app[2]) : 0;
    boolean update = latest > parseInt(request.param("appver"));
    return StandInServer.Answer.json(200, json("ret", OK, "msg", "", "sid", sid,
        "update_code", update ? 1 : 0,
        "update_url", update ? "market://details?id=" + request.param("pkg") : "",
        "update_msg", update ? "Version " + latest + " is out." : "",
        "web_payment_level", webPaymentLevel(app)));
  }

  private StandInServer.Answer reg(StandInServer.Request request, String[] app) {
    String name = request.param("username");
    if (name.isEmpty() || byName.containsKey(name)) {
      return refuse(request, NAME_TAKEN, "This account name is taken.");
    }
    Account account = create(name, name, "txwy");
    account.password = request.param("password");
    return signedIn(request, app, account);
  }

  private StandInServer.Answer phone(StandInServer.Request request, String[] app) {
    String num = request.param("num");
    if (num.isEmpty() || !request.param("code").matches("[0-9]+")) {
      return refuse(request, WRONG_CODE, "Wrong verify code.");
    }
    Account account = byName.get(num);
    if (account == null) {
      account = create(num, num, "phonenumber");
      account.phone = num;
    }
    return signedIn(request, app, account);
  }

  /** One guest account a device: found by the SDK's own device id, else the device's id. */
  private StandInServer.Answer guest(StandInServer.Request request, String[] app) {
    String device = "guest:" + (request.param("guid").isEmpty() ? request.param("device_id") : request.param("guid"));
    Account account = byName.get(device);
    if (account == null) {
      account = create(device, "", "guest");
      account.username = "Guest" + account.uid;
    }
    return signedIn(request, app, account);
  }

  private Account create(String key, String pid, String passport) {
    Account account = new Account();
    account.uid = nextUid++;
    account.username = key;
    account.pid = pid;
    account.passport = passport;
    byName.put(key, account);
    byUid.put(account.uid, account);
    return account;
  }

  /** A new session and token, and the sign the SDK checks over the request's time and the answer's fields. */
  private StandInServer.Answer signedIn(StandInServer.Request request, String[] app, Account account) {
    if (!System.getProperty("passport.stopped", "").isEmpty()) {
      return stopped(request, account);
    }
    String sid = UUID.randomUUID().toString().replace("-", "");
    account.token = UUID.randomUUID().toString().replace("-", "");
    sessions.put(sid, account.uid);
    long time = System.currentTimeMillis() / 1000;
    String sign = sign(request, time, OK, "" + account.uid, account.username, account.pid, account.passport);
    return StandInServer.Answer.json(200, json("ret", OK, "msg", "Welcome, " + account.username + ".",
        "time", "" + time, "uid", account.uid, "username", account.username, "pid", account.pid,
        "passport", account.passport, "sid", sid, "token", account.token, "sign", sign,
        "web_payment_level", webPaymentLevel(app), "isBindPhoneNum", !account.phone.isEmpty(),
        "phone", account.phone, "storeReview", storeReview(app)));
  }

  private StandInServer.Answer refuse(StandInServer.Request request, String ret, String msg) {
    long time = System.currentTimeMillis() / 1000;
    return StandInServer.Answer.json(200, json("ret", ret, "msg", msg, "time", "" + time,
        "sign", sign(request, time, ret, "", "", "", "")));
  }

  private static String sign(StandInServer.Request request, long time, String ret, String uid, String uname,
      String pid, String passport) {
    return md5(md5(request.param("time") + time + ret + uid + uname + pid + passport) + SIGN_SALT);
  }

  private static int webPaymentLevel(String[] app) {
    return app.length > 3 ? parseInt(app[3]) : 0;
  }

  /** The app's entry of passport.apps (appid, appkey, ...), or null for an app this server does not serve. */
  private static String[] app(String appid) {
    for (String entry : System.getProperty("passport.apps", "").split(",")) {
      String[] fields = entry.trim().split(":");
      if (fields.length >= 2 && fields[0].equals(appid)) {
        return fields;
      }
    }
    return null;
  }

  private static int parseInt(String value) {
    try {
      return Integer.parseInt(value);
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  static String md5(String text) {
    try {
      byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
      return String.format("%032x", new BigInteger(1, digest));
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /** A JSON object of the names and values given in turn: strings quoted, numbers and booleans as they are. */
  private static String json(Object... pairs) {
    StringBuilder out = new StringBuilder("{");
    for (int i = 0; i < pairs.length; i += 2) {
      out.append(i == 0 ? "" : ",").append(quote((String) pairs[i])).append(':');
      out.append(pairs[i + 1] instanceof String ? quote((String) pairs[i + 1]) : String.valueOf(pairs[i + 1]));
    }
    return out.append('}').toString();
  }

  private static String quote(String text) {
    StringBuilder out = new StringBuilder("\"");
    for (char c : text.toCharArray()) {
      if (c == '"' || c == '\\') {
        out.append('\\').append(c);
      } else if (c < 0x20) {
        out.append(String.format("\\u%04x", (int) c));
      } else {
        out.append(c);
      }
    }
    return out.append('"').toString();
  }

  // ---- screens and pages (issue 8) ----

  /** ret 32203: the service is stopped; the SDK shows the answer's msg over its sign-in screen. */
  static final String SERVICE_STOPPED = "32203";

  /** While the system property passport.stopped holds a notice, each sign-in is answered with it, signed, and opens no session. */
  private StandInServer.Answer stopped(StandInServer.Request request, Account account) {
    long time = System.currentTimeMillis() / 1000;
    String sign = sign(request, time, SERVICE_STOPPED, "" + account.uid, account.username, account.pid, account.passport);
    return StandInServer.Answer.json(200, json("ret", SERVICE_STOPPED, "msg", System.getProperty("passport.stopped"),
        "time", "" + time, "uid", account.uid, "username", account.username, "pid", account.pid,
        "passport", account.passport, "sign", sign));
  }

  /** The app's store review flag, passport.apps' fifth field: 2 never asks the player, 0 (unset) lets the game ask. */
  private static int storeReview(String[] app) {
    return app.length > 4 ? parseInt(app[4]) : 0;
  }
}

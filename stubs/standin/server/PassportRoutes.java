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
    StandInServer.Answer thirdParty = thirdParty(request);
    if (thirdParty != null) {
      return thirdParty;
    }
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

  // ---- Third-party sign-in and partners ----
  // {api}/google, fb, twitter: sign-in with that service's account, made a passport account on first use.
  // {api}/guestbindgoogle2, guestbinding, bindtwitter: a guest account bound to the service's account.
  // api2/xindong, api2/wegames: sign-in with a partner's account. The partners themselves: partner-one's
  // users/loginService and users/registerService (GET), partner-two's api/ (POST, wg_method, signed with
  // the game's secret from the system property wegames.games: gamecode:secret, comma-separated).

  static final String NO_ACCOUNT = "14";
  static final String NOT_BOUND = "15";

  private final Map<String, String> partnerOnePasswords = new HashMap<>();
  private final Map<String, String> partnerTwoPasswords = new HashMap<>();

  private StandInServer.Answer thirdParty(StandInServer.Request request) {
    if (request.path.matches("/users/(login|register)Service")) {
      return partnerOne(request);
    }
    if (request.path.equals("/api/") && "POST".equals(request.method)) {
      return partnerTwo(request);
    }
    String[] parts = request.path.split("/");
    if (parts.length != 3 || !"POST".equals(request.method)
        || !parts[2].matches("google|fb|twitter|guestbindgoogle2|guestbinding|bindtwitter|xindong|wegames")) {
      return null;
    }
    String[] app = app(request.param("appid"));
    int sig = request.body.lastIndexOf("&sig=");
    if (app == null || sig < 0 || !md5(request.body.substring(0, sig) + app[1]).equals(request.param("sig"))) {
      return refuse(request, BAD_SIG, "The request's sign is wrong.");
    }
    switch (parts[2]) {
      case "google":
        return thirdSignIn(request, app, "google", request.param("id"));
      case "fb":
        return request.param("accesstoken").isEmpty() ? refuse(request, NO_ACCOUNT, "No Facebook sign-in.")
            : thirdSignIn(request, app, "facebook", request.param("fbid"));
      case "twitter":
        return thirdSignIn(request, app, "twitter", request.param("id"));
      case "xindong":
        return thirdSignIn(request, app, "xindong", request.param("openid"), "xd_uname", request.param("username"));
      case "wegames":
        return thirdSignIn(request, app, "wegames", request.param("openid"),
            "platform_uname", request.param("username"));
      case "guestbindgoogle2":
        return bind(request, "Google", request.param("openid"));
      case "guestbinding":
        return bind(request, "Facebook", request.param("fid"));
      default:
        return bind(request, "Twitter", request.param("openid"));
    }
  }

  /** The passport account of the service's account, made on first use; the answer gives the service's id as platform_uid. */
  private StandInServer.Answer thirdSignIn(StandInServer.Request request, String[] app, String service, String id,
      String... fields) {
    if (id.isEmpty()) {
      return refuse(request, NO_ACCOUNT, "No " + service + " account.");
    }
    Account account = byName.get(service + ":" + id);
    if (account == null) {
      account = create(service + ":" + id, id, service);
      if (fields.length > 1 && !fields[1].isEmpty()) {
        account.username = fields[1];
      }
    }
    StringBuilder body = new StringBuilder(new String(signedIn(request, app, account).body, StandardCharsets.UTF_8));
    body.setLength(body.length() - 1);
    body.append(",\"platform_uid\":").append(StandInServer.quote(id));
    for (int i = 0; i < fields.length; i += 2) {
      body.append(',').append(StandInServer.quote(fields[i])).append(':').append(StandInServer.quote(fields[i + 1]));
    }
    return StandInServer.Answer.json(200, body.append('}'));
  }

  /** Binds the guest account of the request's uid to the service's account, which must not have one yet. */
  private StandInServer.Answer bind(StandInServer.Request request, String service, String id) {
    Account guest = byUid.get(parseInt(request.param("uid")));
    String key = service.toLowerCase() + ":" + id;
    String msg;
    if (guest == null || !"guest".equals(guest.passport)) {
      msg = "Only a guest account can be bound.";
    } else if (id.isEmpty()) {
      msg = "No " + service + " account to bind.";
    } else if (byName.containsKey(key)) {
      msg = "This " + service + " account already has a passport.";
    } else {
      byName.put(key, guest);
      guest.passport = service.toLowerCase();
      guest.pid = id;
      return StandInServer.Answer.json(200, json("ret", OK, "msg", "Bound to " + service + "."));
    }
    return StandInServer.Answer.json(200, json("ret", NOT_BOUND, "msg", msg));
  }

  /** Partner-one keeps each name's password md5, as the SDK signs in with it; its user id is the name's md5. */
  private StandInServer.Answer partnerOne(StandInServer.Request request) {
    String name;
    if (request.path.endsWith("registerService")) {
      name = request.param("username");
      String password = request.param("password");
      if (name.isEmpty() || password.isEmpty() || !password.equals(request.param("confirm"))) {
        return StandInServer.Answer.json(200, json("error", "Enter a name and the same password twice."));
      }
      if (partnerOnePasswords.containsKey(name)) {
        return StandInServer.Answer.json(200, json("error", "This name is taken."));
      }
      partnerOnePasswords.put(name, md5(password));
    } else {
      name = request.param("data[User][username]");
      String password = partnerOnePasswords.get(name);
      if (password == null || !password.equals(request.param("data[User][password]"))) {
        return StandInServer.Answer.json(200, json("error", "Wrong name or password."));
      }
    }
    return StandInServer.Answer.json(200, json("user", md5("partner-one:" + name)));
  }

  /** Partner-two: user.register, user.login (name and password md5) and user.third (another service's account). */
  private StandInServer.Answer partnerTwo(StandInServer.Request request) {
    String secret = null;
    for (String game : System.getProperty("wegames.games", "").split(",")) {
      if (game.startsWith(request.param("wg_game_code") + ":")) {
        secret = game.substring(game.indexOf(':') + 1);
      }
    }
    int sign = request.body.lastIndexOf("&wg_sign=");
    if (secret == null || sign < 0 || !md5(request.body.substring(0, sign) + secret).equals(request.param("wg_sign"))) {
      return StandInServer.Answer.json(200, json("status", 0, "errcode", 1003, "msg", "Wrong sign."));
    }
    String name = request.param("wg_username");
    String password = request.param("wg_password");
    switch (request.param("wg_method")) {
      case "user.register":
        if (name.isEmpty() || partnerTwoPasswords.containsKey(name)) {
          return StandInServer.Answer.json(200, json("status", 0, "errcode", 1002, "msg", "This name is taken."));
        }
        partnerTwoPasswords.put(name, password);
        return StandInServer.Answer.json(200, "{\"status\":1,\"msg\":\"\",\"data\":"
            + json("platform_uid", md5("partner-two:" + name), "username", name) + "}");
      case "user.login":
        if (!password.equals(partnerTwoPasswords.get(name))) {
          return StandInServer.Answer.json(200, json("status", 0, "errcode", 1001, "msg", "Wrong name or password."));
        }
        return StandInServer.Answer.json(200, "{\"status\":1,\"msg\":\"\",\"data\":"
            + json("platform_uid", md5("partner-two:" + name), "existThisGame", true) + "}");
      case "user.third":
        if (request.param("wg_open_id").isEmpty()) {
          return StandInServer.Answer.json(200, json("status", 0, "errcode", 1004, "msg", "No account."));
        }
        return StandInServer.Answer.json(200, "{\"status\":1,\"msg\":\"\",\"data\":" + json("platform_uid",
            md5("partner-two:" + request.param("wg_source") + ":" + request.param("wg_open_id"))) + "}");
      default:
        return null;
    }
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
    return StandInServer.obj(pairs).toString();
  }

  // ---- screens and pages ----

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

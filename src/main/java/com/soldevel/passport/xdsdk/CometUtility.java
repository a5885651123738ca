/*
 * Helpers shared by the passport code. They URL-encode and sign request fields as 32-character md5
 * hex, read device and package facts, and keep the chosen language in SP. They also open the
 * passport's login and captcha web pages. page builds a page URL from stored SP values plus
 * setPost's common fields, and show adds a WebViewsShow fragment with that URL on the UI thread,
 * so the page methods can be called from any thread.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.soldevel.passport.xdsdk.fragment.WebViewsShow;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class CometUtility {
    private static final String TAG = "SDK CometUtility";

    /**
     * A null value becomes an empty field rather than "null"; UTF-8 is always supported, so the
     * catch branch, which returns the input unencoded, is not expected to run.
     */
    public static String urlencode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /** Adds the fields every request carries: the game's package and build, the device's model and system, the advertising id. */
    public static String setPost(Activity ctx, String post) {
        // The result starts with "&", so post must already hold a field; appver is the numeric
        // versionCode, or an empty string when package info cannot be read.
        return post + String.format(Locale.CHINESE, "&pkg=%s&appver=%s&model=%s&os=%s&adid=%s",
                urlencode(ctx.getPackageName()), getVersionCode(ctx), urlencode(Build.MODEL), urlencode(Build.VERSION.RELEASE),
                urlencode(SP.getString(ctx, Constants.ADVERTISING_ID, "")));
    }

    /** A request's sign: the md5 of its fields as sent, followed by the app key. */
    public static String getSig(String post, String appKey) {
        // The app key is appended after the fields, so the sign holds only for the string exactly
        // as sent; reordering or re-encoding a field after signing gives a different hash.
        return md5(post + appKey);
    }

    public static String getWegamesSig(String post, String secret) {
        return md5(post + secret);
    }

    public static String getBugReportSig(Activity ctx, String svrId, String nickname, long time, String appid, String uid, String uname) {
        // Joins the values with no separators in this order, with the stored app key last; for
        // example appid "a", uid "1", uname "u", svrId "s", nickname "n", time 5 hash "a1usn5"
        // followed by the key.
        return md5(appid + uid + uname + svrId + nickname + time + SP.getString(ctx, Constants.APPKEY, ""));
    }

    public static String calcBind(String sid) {
        return md5(sid);
    }

    public static String md5(String s) {
        try {
            // A null s throws NullPointerException here, and MD5 and UTF-8 are always present, so
            // the IllegalStateException is not expected.
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            // The digest becomes a positive BigInteger, and %032x pads it with leading zeros, so a
            // digest whose first byte is 0x00 still gives 32 lowercase hex characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getIMEI(Activity ctx) {
        try {
            // getDeviceId needs the phone-state permission; without it the SecurityException gives
            // "", as does a null id.
            String imei = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getLocalMacAddress(Activity ctx) {
        WifiInfo info = ((WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
    }

    public static String getVersion(Activity ctx) {
        PackageInfo info = packageInfo(ctx, 0);
        return info == null ? "" : info.versionName;
    }

    public static String getVersionCode(Activity ctx) {
        PackageInfo info = packageInfo(ctx, 0);
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    /** The app's signing key hash, as Facebook's console asks for it. */
    public static String getHashKey(Activity ctx) {
        // Only the first signature is hashed, with SHA-1 and Base64 without line breaks; missing
        // package info or no signatures gives "".
        PackageInfo info = packageInfo(ctx, PackageManager.GET_SIGNATURES);
        if (info == null || info.signatures == null || info.signatures.length == 0) {
            return "";
        }
        try {
            return Base64.encodeToString(MessageDigest.getInstance("SHA").digest(info.signatures[0].toByteArray()), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    private static PackageInfo packageInfo(Activity ctx, int flags) {
        try {
            // A NameNotFoundException becomes null, and each caller turns null into "".
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The language the passport's requests and pages carry (l=). */
    public static void setLanguage(Activity ctx, String lang) {
        SP.putString(ctx, Constants.LANGUAGE, lang);
    }

    /** With no language chosen, the device's. */
    public static void setDefaultLanguage(Activity ctx) {
        // Acts only when nothing is stored, so a language saved by setLanguage survives later
        // calls; otherwise the device language code, such as "en", is stored.
        if (SP.getString(ctx, Constants.LANGUAGE, "").isEmpty()) {
            setLanguage(ctx, Locale.getDefault().getLanguage());
        }
    }

    /** Whether a password of the last account sign-in is kept to sign in with again. */
    public static boolean verifyPassword(Activity ctx) {
        return !TextUtils.isEmpty(SP.getString(ctx, Constants.LOGIN_PASSWORD_TEXT, ""));
    }

    /** The passport's web login page, whose sign-ins come back through an IWebLoginListener. */
    public static void openPhoneNumberHtml(final FragmentActivity ctx) {
        // Read once when the page opens and captured by the listener, so a later change of appid
        // does not reach password sign-ins from this page.
        final String appid = SP.getString(ctx, Constants.APPID, "");
        IWebLoginListener listener = new IWebLoginListener() {
            @Override
            public void cellphone(String phone, String captcha) {
                CometPassport.model().signInWithPhoneNumber(ctx, phone, captcha);
            }

            @Override
            public void userLogin(String name, String pwd) {
                // The page's password is sent as md5(appid + pwd), not as typed.
                CometPassport.model().signIn(ctx, name, md5(appid + pwd), "", "", 0, "");
            }

            @Override
            public void facebookLogin() {
                // Set before doLogin so that FacebookHelper routes the sign-in result to the
                // passport's Facebook sign-in and not to a pending me() listener.
                FacebookHelper.islogin = true;
                FacebookHelper.model().doLogin(ctx);
            }

            @Override
            public void googleLogin() {
                GoogleHelper.getUsername(ctx);
            }

            @Override
            public void twitterLogin() {
                TwitterHelper.getInstance().login(ctx);
            }

            @Override
            public void guestLogin() {
                CometPassport.model().signWithGuest(ctx, "", "");
            }

            @Override
            public void tokenLogin(int userid, String token) {
                CometPassport.model().autoSignin(ctx, "txwy", userid, token);
            }
        };
        show(ctx, new WebViewsShow(true, listener), page(ctx, "login"));
    }

    /** Shows the page of the bundle's url over the screen's content. */
    public static void webView(FragmentActivity ctx, Bundle bundle) {
        // A bundle without "url" shows the page with a null URL.
        show(ctx, new WebViewsShow(), bundle.getString("url"));
    }

    /** A guest sign-in that the server asks to verify (ret 8899) opens the captcha page, whose code signs in again. */
    public static void setVerifycodeListener(final Activity ctx) {
        CometPassport.model().setIVerifyListener(new IVerifyListener() {
            @Override
            public void requestVerifyCode(boolean show) {
                // Only a FragmentActivity can host the page, and show false does nothing; passing
                // this as the listener lets the page's code reach submit below.
                if (show && ctx instanceof FragmentActivity) {
                    CometUtility.show((FragmentActivity) ctx, new WebViewsShow(true, this), page(ctx, "captcha"));
                }
            }

            @Override
            public void submit(String code) {
                // The entered code goes as the first argument of the guest sign-in, which is
                // repeated.
                CometPassport.model().signWithGuest(ctx, code, "");
            }
        });
    }

    private static String page(Activity ctx, String name) {
        String post = String.format(Locale.CHINESE, "appid=%s&ver=%d&fuid=%s&device_id=%s&l=%s",
                SP.getString(ctx, Constants.APPID, ""), CometOptions.version, urlencode(SP.getString(ctx, Constants.FUID, "")),
                urlencode(SP.getString(ctx, Constants.DEVICEID, "")), urlencode(SP.getString(ctx, Constants.LANGUAGE, "")));
        return String.format(Locale.CHINESE, "https://%s/%s/%s?%s", CometOptions.getHost(ctx), CometOptions.getApi(ctx), name, setPost(ctx, post));
    }

    private static void show(final FragmentActivity ctx, final Fragment page, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        // Arguments are set before the fragment is added, while it is not yet attached.
        page.setArguments(bundle);
        // Fragment transactions must run on the main thread, and callers such as the verify
        // listener may call from elsewhere.
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FragmentTransaction t = ctx.getSupportFragmentManager().beginTransaction();
                t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // The container is the view id named "fl_content", looked up by name; the
                // back-stack entry lets Back remove the page.
                t.add(XDHelper.getIdentifier(ctx, "fl_content", "id"), page);
                t.addToBackStack(null);
                // When the activity is finishing, nothing is committed and the page never shows.
                if (!ctx.isFinishing()) {
                    t.commit();
                }
            }
        });
    }

    public static void startBrower(Activity ctx, Uri uri) {
        try {
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            LogUtil.e(TAG, "no browser for " + uri);
        }
    }
}

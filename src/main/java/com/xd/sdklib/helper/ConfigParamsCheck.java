/*
 * Collects facts about the host app into a JSON object: package name, version, activity names,
 * targetSdkVersion, the cleartext flag and an MD5 hex string for each signing certificate.
 * sendConfig adds the caller's app id, channel, version and the TapDB flags, then posts the object
 * as JSON to "/check/config" through XDHTTPService. sendConfig is the entry point, and it calls
 * getManifestInfo and then sendConfigRequestToServer.
 */
package com.xd.sdklib.helper;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import com.xd.sdklib.helper.http.JsonHttpResponseHandler;

import java.nio.charset.UnsupportedCharsetException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigParamsCheck {

    /**
     * Returns null only for a null context. After NameNotFoundException or JSONException it
     * returns the partly filled object, which sendConfig still sends.
     */
    private static JSONObject getManifestInfo(Context context)
    {
        JSONObject dataJson = null;

        if (context != null) {

            dataJson = new JSONObject();

            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();

            try {

                PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES | PackageManager.GET_CONFIGURATIONS);

                int versionCode = pi.versionCode;
                String versionName = pi.versionName;

                try {

                    dataJson.put("packageName", packageName);
                    dataJson.put("versionCode", versionCode);
                    dataJson.put("versionName", versionName);

                    List<String> activities = new ArrayList<>();
                    for (ActivityInfo activityInfo : pi.activities) {
                        String activityName = activityInfo.name;
                        activities.add(activityName);
                    }
                    dataJson.put("activities", activities);

                    ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
                    int targetSdkVersion = applicationInfo.targetSdkVersion;
                    dataJson.put("targetSdkVersion", targetSdkVersion);

                    // usesCleartextTraffic is an attribute of <application>: its flag, not meta-data
                    boolean usesCleartextTraffic = (applicationInfo.flags & ApplicationInfo.FLAG_USES_CLEARTEXT_TRAFFIC) != 0;
                    dataJson.put("usesCleartextTraffic", usesCleartextTraffic);

                    // 获取签名列表
                    List<String> signatures = new ArrayList<>();
                    // The signatures come from a second query, because PackageInfo fills them only
                    // when GET_SIGNATURES is requested.
                    PackageInfo packageSignature = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                    for (Signature sign : packageSignature.signatures) {
                        byte[] signToByte = sign.toByteArray();
                        try {
                            MessageDigest md = MessageDigest.getInstance("MD5");
                            if (md != null) {
                                byte[] digest = md.digest(signToByte);
                                StringBuilder hexString = new StringBuilder();

                                for (byte b : digest) {
                                    // ORing with 0x100 forces three hex digits, and substring(1,
                                    // 3) keeps the low two. For example, byte 0x0A gives "10a" and
                                    // then "0a"; byte -1, masked to 0xff, gives "1ff" and then
                                    // "ff".
                                    hexString.append(Integer.toHexString(0x0100 | (b & 0x0ff)).substring(1, 3));
                                }
                                signatures.add(hexString.toString());
                            }
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        }
                    }

                    if (signatures.size() > 0) {
                        // Stored as the list's toString, a single string such as "[ab…, cd…]"
                        // rather than a JSON array. The key is omitted when no digest was
                        // produced.
                        dataJson.put("signatures", signatures.toString());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return dataJson;
    }

    public static void sendConfig(Context context, String appid, String channel, String version, boolean configTapDB) {
        JSONObject configParams = getManifestInfo(context);

        if (configParams != null) {
            try {
                configParams.put("appId", appid);
                configParams.put("channel", channel);
                configParams.put("version", version);
                // enableTapdb is the caller's flag. hasTapDb, set below, records whether the TapDB
                // class can be loaded in this app.
                configParams.put("enableTapdb",configTapDB);

                try {
                    Class.forName("com.tapdb.sdk.TapDB");
                    configParams.put("hasTapDb",true);
                } catch (ClassNotFoundException e) {
                    configParams.put("hasTapDb",false);
                }

                Log.d("configParams", configParams.toString());
                sendConfigRequestToServer(configParams);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private static void sendConfigRequestToServer(JSONObject configParams)
    {
        if (configParams != null) {
            try {
                Log.d("config", "send config request");
                // The body is encoded as UTF-8, and a charset failure is only logged, with no
                // request sent.
                StringEntity entity = new StringEntity(configParams.toString(), "UTF-8");
                XDHTTPService.post("/check/config", entity, "application/json;charset=utf-8", new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        super.onSuccess(data);
                        try {
                            // Only reads "code"; a missing field is logged as a JSONException.
                            data.getInt("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable, JSONObject jsonobject) {
                        super.onFailure(throwable, jsonobject);
                    }
                });
            } catch (UnsupportedCharsetException e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Sends the passport's HTTP requests synchronously on the caller's thread, so callers must not be
 * on the main thread. post and get share request, and get sends no body; ctx is unused by both.
 * Each call opens its own connection, redirected by target when the xdsdk.server property is set,
 * and disconnects in finally.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;

import com.soldevel.passport.xdsdk.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * The passport's HTTP: synchronous, on the caller's worker thread. Each answer is the JSON object the
 * server sent, or an empty one when there was none, never null.
 */
public class HttpHelper {
    private static final String TAG = "SDK HttpHelper";

    public static JSONObject post(String url, String body, Activity ctx) {
        return request(url, body);
    }

    public static JSONObject get(String url, Activity ctx) {
        return request(url, null);
    }

    private static JSONObject request(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(target(url)).openConnection();
            // Connecting and reading have a 15-second limit each, and a timeout ends as an empty
            // object.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // A status of 400 or above reads the error stream, so a JSON error body from the
            // server is still returned.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // A null stream or an empty body leaves bytes empty, which fails to parse and becomes
            // an empty object.
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            // A body that is not a JSON object, such as an HTML page, also ends as an empty
            // object.
            return new JSONObject(bytes.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            LogUtil.e(TAG, url + " : " + e);
            return new JSONObject();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** With the system property xdsdk.server set, its base URL takes the place of the url's scheme and host. */
    static String target(String url) throws MalformedURLException {
        String base = System.getProperty("xdsdk.server");
        if (base == null || base.isEmpty()) {
            return url;
        }
        return base + new URL(url).getFile();
    }
}

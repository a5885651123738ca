/*
 * Sends HTTP requests on a shared thread pool and hands each answer to its handler on the main
 * thread. get and the post forms turn their parameters into a query or body for send, which opens
 * the connection through open, writes the body, reads the reply and posts onSuccess or onFailure,
 * then onFinish. open rewrites the URL through resolve and adds cookies from the one shared
 * Client, so a store must be set on initialize_client() before cookies go out.
 */
package com.xd.sdklib.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.xd.sdklib.helper.http.AsyncHttpResponseHandler;
import com.xd.sdklib.helper.http.RequestParams;

import org.apache.http.HttpEntity;
import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's HTTP calls, run off the main thread, with each answer handed to its handler on the
 * main thread. When the system property {@code xdsdk.server} names a base URL, it replaces the
 * scheme and host of every URL (path and query kept); otherwise each request goes to the host its
 * URL names.
 */
public class XDHTTPService {
    /**
     * Applied separately to connecting and to reading.
     */
    private static final int TIMEOUT = 15000;
    /**
     * A cached pool starts a thread whenever none is idle, so requests are never queued behind
     * each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Every handler callback is posted here, so listeners may touch views.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * The one client whose cookie store every request reads; until setCookieStore is called no
     * Cookie header is sent.
     */
    private static final Client CLIENT = new Client();

    /** Receives a downloaded image on the main thread. */
    public interface bitmapHandler {
        void onSuccess(Bitmap bitmap);
    }

    /** Holds the cookies sent with each request. */
    public static class Client {
        private CookieStore cookieStore;

        public void setCookieStore(CookieStore cookieStore) {
            this.cookieStore = cookieStore;
        }
    }

    public static Client initialize_client() {
        return CLIENT;
    }

    /**
     * Empties the store but keeps it set, so cookies added later are sent again.
     */
    public static void clearAllCookie() {
        if (CLIENT.cookieStore != null) {
            CLIENT.cookieStore.clear();
        }
    }

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        if (params != null) {
            url += (url.contains("?") ? "&" : "?") + params;
        }
        send("GET", url, null, null, handler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        // Null params send an empty form body; getBytes uses the platform default charset.
        byte[] body = (params == null ? "" : params.toString()).getBytes();
        send("POST", url, body, "application/x-www-form-urlencoded", handler);
    }

    public static void post(String url, HttpEntity entity, String contentType, AsyncHttpResponseHandler handler) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            // The entity is written out on the calling thread; if that fails, the handler gets
            // onFailure and onFinish on the main thread and no request is made.
            entity.writeTo(body);
        } catch (IOException e) {
            deliverFailure(handler, e);
            return;
        }
        send("POST", url, body.toByteArray(), contentType, handler);
    }

    public static void getImage(final String url, final bitmapHandler handler) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = open("GET", url, null);
                    // A status of 300 or more, an undecodable image or an IOException ends without
                    // calling the handler.
                    if (connection.getResponseCode() < 300) {
                        byte[] bytes = read(connection.getInputStream());
                        final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        if (bitmap != null) {
                            MAIN.post(new Runnable() {
                                @Override
                                public void run() {
                                    handler.onSuccess(bitmap);
                                }
                            });
                        }
                    }
                    connection.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** The URL the request goes to: the same, or on the base that {@code xdsdk.server} names. */
    static String resolve(String url) {
        String base = System.getProperty("xdsdk.server");
        if (base == null || base.isEmpty()) {
            return url;
        }
        int scheme = url.indexOf("://");
        String rest = url;
        if (scheme >= 0) {
            int path = url.indexOf('/', scheme + 3);
            rest = path < 0 ? "" : url.substring(path);
        }
        // The base's trailing slash is dropped so the join holds one slash.
        return (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + rest;
    }

    private static HttpURLConnection open(String method, String url, String contentType) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(resolve(url)).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        if (contentType != null) {
            connection.setRequestProperty("Content-Type", contentType);
        }
        // Cookies are chosen by the host of the URL as given, not the one resolve produced.
        String cookies = cookiesFor(url);
        if (!cookies.isEmpty()) {
            connection.setRequestProperty("Cookie", cookies);
        }
        return connection;
    }

    /** The stored cookies whose domain the URL's own host lies in, as a Cookie header. */
    private static String cookiesFor(String url) {
        StringBuilder header = new StringBuilder();
        if (CLIENT.cookieStore != null) {
            String host;
            try {
                // MalformedURLException is an IOException, so an unparseable URL sends no cookies.
                host = new URL(url).getHost();
            } catch (IOException e) {
                return "";
            }
            Date now = new Date();
            for (Cookie cookie : CLIENT.cookieStore.getCookies()) {
                // Stripping the leading dot lets ".example.com" match the host "example.com" and,
                // through the dotted suffix test, "api.example.com", but not "myexample.com".
                String domain = cookie.getDomain() == null ? "" : cookie.getDomain().replaceFirst("^\\.", "");
                if (!cookie.isExpired(now) && (host.equals(domain) || host.endsWith("." + domain))) {
                    // Pairs are joined as "a=1; b=2", the Cookie header form.
                    header.append(header.length() > 0 ? "; " : "").append(cookie.getName()).append('=').append(cookie.getValue());
                }
            }
        }
        return header.toString();
    }

    private static void send(final String method, final String url, final byte[] body, final String contentType,
                             final AsyncHttpResponseHandler handler) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = open(method, url, contentType);
                    if (body != null) {
                        connection.setDoOutput(true);
                        OutputStream out = connection.getOutputStream();
                        out.write(body);
                        out.close();
                    }
                    // getResponseCode is what sends the request and waits for the status line.
                    final int status = connection.getResponseCode();
                    final String reason = connection.getResponseMessage();
                    // From 400 up the body is on the error stream, which can be null; that gives
                    // empty content.
                    InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    // The reply is decoded as UTF-8 whatever charset the server declares.
                    final String content = in == null ? "" : new String(read(in), "UTF-8");
                    connection.disconnect();
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only 2xx counts as success; a 3xx the connection did not follow and
                            // any 4xx or 5xx go to onFailure with status, reason and body.
                            if (status < 300) {
                                handler.onSuccess(status, content);
                            } else {
                                handler.onFailure(status, reason, content);
                            }
                            // onFinish runs after either callback, as deliverFailure also does.
                            handler.onFinish();
                        }
                    });
                } catch (IOException e) {
                    deliverFailure(handler, e);
                }
            }
        });
    }

    private static void deliverFailure(final AsyncHttpResponseHandler handler, final Throwable error) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                handler.onFailure(error, (String) null);
                handler.onFinish();
            }
        });
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at end of stream, which ends the loop.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}

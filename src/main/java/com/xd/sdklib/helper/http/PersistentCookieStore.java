/*
 * Keeps cookies in a map keyed "name@domain" and mirrors each one into SharedPreferences as a JSON
 * string under the same key. The constructor rebuilds the map from every stored entry. addCookie,
 * clearExpired and clear change the map and the prefs together, so both hold the same keys. All
 * public methods are synchronized on the store.
 */
package com.xd.sdklib.helper.http;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Cookies kept in SharedPreferences, so a web login outlives the process.
 */
public class PersistentCookieStore implements CookieStore {
    private static final String PREFS_NAME = "CookiePrefsFile";

    private final SharedPreferences prefs;
    /**
     * Insertion order is kept, so getCookies lists cookies in the order first added; replacing a
     * cookie keeps its place.
     */
    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            try {
                JSONObject json = new JSONObject((String) entry.getValue());
                BasicClientCookie cookie = new BasicClientCookie(json.getString("name"), json.getString("value"));
                // A stored cookie without a domain gets none; one without a path gets "/".
                cookie.setDomain(json.optString("domain", null));
                cookie.setPath(json.optString("path", "/"));
                // Without "expiry" the cookie has no expiry date.
                if (json.has("expiry")) {
                    cookie.setExpiryDate(new Date(json.getLong("expiry")));
                }
                cookies.put(entry.getKey(), cookie);
            } catch (JSONException | ClassCastException e) {
                // An entry that is not a readable cookie is skipped in memory but stays in the
                // prefs.
                e.printStackTrace();
            }
        }
    }

    private static String key(Cookie cookie) {
        return cookie.getName() + "@" + cookie.getDomain();
    }

    @Override
    public synchronized void addCookie(Cookie cookie) {
        String key = key(cookie);
        // An expired cookie deletes any cookie under the same key instead of being stored.
        if (cookie.isExpired(new Date())) {
            cookies.remove(key);
            prefs.edit().remove(key).apply();
            return;
        }
        cookies.put(key, cookie);
        JSONObject json = new JSONObject();
        try {
            json.put("name", cookie.getName());
            json.put("value", cookie.getValue());
            json.put("domain", cookie.getDomain());
            json.put("path", cookie.getPath());
            if (cookie.getExpiryDate() != null) {
                json.put("expiry", cookie.getExpiryDate().getTime());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        prefs.edit().putString(key, json.toString()).apply();
    }

    @Override
    public synchronized List<Cookie> getCookies() {
        // A copy is returned, so callers cannot change the map or race with later additions.
        return new ArrayList<>(cookies.values());
    }

    @Override
    public synchronized boolean clearExpired(Date date) {
        boolean cleared = false;
        for (Iterator<Map.Entry<String, Cookie>> it = cookies.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Cookie> entry = it.next();
            if (entry.getValue().isExpired(date)) {
                // Removing through the iterator avoids a ConcurrentModificationException while the
                // map is walked.
                prefs.edit().remove(entry.getKey()).apply();
                it.remove();
                cleared = true;
            }
        }
        return cleared;
    }

    @Override
    public synchronized void clear() {
        cookies.clear();
        // Clears every key in this prefs file, not only the cookie keys in the map.
        prefs.edit().clear().apply();
    }
}

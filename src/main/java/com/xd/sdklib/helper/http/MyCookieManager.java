/*
 * Restricts the JDK cookie handler to an allow-list: cookies are stored from, and sent to, only
 * URLs that check accepts, while others are silently dropped on put and hidden on get.
 */
package com.xd.sdklib.helper.http;

import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MyCookieManager extends CookieManager {

    private List<String> whiteList = new ArrayList<>();

    public MyCookieManager() {
        whiteList.add("http://www.vendor.example/users/registerService");
        whiteList.add("api-sdk.vendor.example");
        whiteList.add("api-gf.vendor.example");
    }

    private boolean check(String url) {
        if (url == null || url.length() == 0) {
            return false;
        }
        String host;
        try {
            host = new URI(url).getHost();
        } catch (URISyntaxException e) {
            return false;
        }
        for (String s : whiteList) {
            if (s.contains("://")) {
                if (url.startsWith(s)) return true;
            } else if (host != null && host.equalsIgnoreCase(s)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) throws IOException {
        // Returning an empty map means no Cookie header is added for this request.
        if (uri != null && !check(uri.toString())) {
            return Collections.emptyMap();
        }
        return super.get(uri, requestHeaders);
    }

    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
        if (uri == null || check(uri.toString())) {
            super.put(uri, responseHeaders);
        }
    }
}

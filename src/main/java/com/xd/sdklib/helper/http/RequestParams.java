/*
 * Holds a request's fields in the order first put; a repeated key replaces its value but keeps its
 * place, whether set by put or add. toString turns them into the encoded string sent as a query or
 * form.
 */
package com.xd.sdklib.helper.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fields of a request, sent as a query string or a form.
 */
public class RequestParams {
    private final Map<String, String> params = new LinkedHashMap<>();

    public void put(String key, String value) {
        params.put(key, value);
    }

    public void add(String key, String value) {
        params.put(key, value);
    }

    /** The fields, URL-encoded as name=value pairs joined by '&'. */
    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (out.length() > 0) {
                    out.append('&');
                }
                // A null value is sent as an empty value; URLEncoder turns a space into '+', so
                // {"a b": "x&y"} gives "a+b=x%26y".
                out.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this only converts a checked exception the encoder
            // declares.
            throw new IllegalStateException(e);
        }
        return out.toString();
    }
}

package com.xd.sdklib.helper.http;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Reads the body as JSON. A success reaches onSuccess(int, JSONObject), then
 * onSuccess(JSONObject), or onSuccess(JSONArray); a body that is no JSON is a failure. An error
 * status with a JSON body reaches onFailure(Throwable, JSONObject) or onFailure(Throwable,
 * JSONArray), then onFailure(Throwable); one without goes on as in the parent.
 */
public class JsonHttpResponseHandler extends AsyncHttpResponseHandler {

    @Override
    public void onSuccess(int statusCode, String content) {
        Object json;
        try {
            json = parse(content);
        } catch (JSONException e) {
            onFailure(e, content);
            return;
        }
        if (json instanceof JSONObject) {
            onSuccess(statusCode, (JSONObject) json);
        } else if (json instanceof JSONArray) {
            onSuccess((JSONArray) json);
        } else {
            onFailure(new JSONException("Not JSON: " + content), content);
        }
    }

    public void onSuccess(int statusCode, JSONObject response) {
        onSuccess(response);
    }

    public void onSuccess(JSONObject response) {
    }

    public void onSuccess(JSONArray response) {
    }

    @Override
    public void onFailure(int statusCode, String errorString, String content) {
        Object json = null;
        try {
            json = parse(content);
        } catch (JSONException ignored) {
        }
        Throwable error = new java.io.IOException("HTTP " + statusCode + " " + errorString);
        if (json instanceof JSONObject) {
            onFailure(error, (JSONObject) json);
        } else if (json instanceof JSONArray) {
            onFailure(error, (JSONArray) json);
        } else {
            super.onFailure(statusCode, errorString, content);
        }
    }

    public void onFailure(Throwable error, JSONObject errorResponse) {
        onFailure(error);
    }

    public void onFailure(Throwable error, JSONArray errorResponse) {
        onFailure(error);
    }

    private static Object parse(String content) throws JSONException {
        return content == null || content.trim().isEmpty() ? null : new JSONTokener(content).nextValue();
    }
}

package com.xd.sdklib.helper.http;

import java.io.IOException;

/**
 * Receives the result of one request on the main thread. Each form passes on to the next more
 * general one unless overridden: a success reaches onSuccess(int, String), then onSuccess(String);
 * an HTTP error status reaches onFailure(int, String, String), then onFailure(int), then
 * onFailure(Throwable); a request that got no answer reaches onFailure(Throwable, String), then
 * onFailure(Throwable). onFinish() comes last in every case.
 */
public class AsyncHttpResponseHandler {

    public void onSuccess(int statusCode, String content) {
        onSuccess(content);
    }

    public void onSuccess(String content) {
    }

    public void onFailure(int statusCode, String errorString, String content) {
        onFailure(statusCode);
    }

    public void onFailure(int statusCode) {
        onFailure(new IOException("HTTP " + statusCode));
    }

    public void onFailure(Throwable error, String content) {
        onFailure(error);
    }

    public void onFailure(Throwable error) {
    }

    public void onFinish() {
    }
}

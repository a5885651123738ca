/*
 * Exposes selected XDSDK calls under string names through the IscService and IscMethod
 * annotations. Calls that return directly are passed straight through. Calls that report through
 * an OnResultListener are wrapped in an Observable, and the XDSDK request is made inside
 * OnSubscribe.call rather than when the method returns. Each wrapper maps state 0 to onNext with
 * the message and any other state to onError with the message inside a RuntimeException, then
 * calls onCompleted in both cases.
 */
package com.xd.sdklib.helper.api;

import android.content.Context;

import com.tds.common.isc.IscMethod;
import com.tds.common.isc.IscService;
import com.tds.common.reactor.Observable;
import com.tds.common.reactor.Subscriber;
import com.xd.xdsdk.OnResultListener;
import com.xd.xdsdk.XDSDK;

import org.json.JSONObject;

@IscService("IscXDSDKService")
public class IscXDSDKService {

    /**
     * Returns the value from XDSDK directly, so no Observable wrapper is needed.
     */
    @IscMethod("getAdChannelName")
    public static String getAdChannelName(Context context) {
        return XDSDK.getAdChannelName(context);
    }

    /**
     * useCache is captured as final so the anonymous OnSubscribe can pass it unchanged to
     * XDSDK.getCurrentTapToken when call runs.
     */
    @IscMethod("getCurrentTapToken")
    public static Observable<String> getCurrentTapToken(final boolean useCache) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                XDSDK.getCurrentTapToken(useCache, new OnResultListener() {
                    @Override
                    public void onResult(int state, String msg) {
                        // Only state 0 counts as success; msg is then emitted as the value, and
                        // otherwise it becomes the error text.
                        if (state == 0) {
                            subscriber.onNext(msg);
                        } else {
                            subscriber.onError(new RuntimeException(msg));
                        }
                        subscriber.onCompleted();
                    }
                });
            }
        });
    }

    /**
     * No input; the emitted string is whatever XDSDK.getCurrentUserInfo passes as msg, under the
     * same state rule.
     */
    @IscMethod("getCurrentUserInfo")
    public static Observable<String> getCurrentUserInfo() {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                XDSDK.getCurrentUserInfo(new OnResultListener() {
                    @Override
                    public void onResult(int state, String msg) {
                        if (state == 0) {
                            subscriber.onNext(msg);
                        } else {
                            subscriber.onError(new RuntimeException(msg));
                        }
                        subscriber.onCompleted();
                    }
                });
            }
        });
    }

    /**
     * Exposed as getTokenByLoginTap but backed by XDSDK.getTapToken, so callers reaching it
     * through the service must use the annotation name.
     */
    @IscMethod("getTokenByLoginTap")
    public static Observable<String> getTokenByLoginTap() {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                XDSDK.getTapToken(new OnResultListener() {
                    @Override
                    public void onResult(int state, String msg) {
                        if (state == 0) {
                            subscriber.onNext(msg);
                        } else {
                            subscriber.onError(new RuntimeException(msg));
                        }
                        subscriber.onCompleted();
                    }
                });
            }
        });
    }

    /**
     * params is neither read nor checked here; the same reference is handed to
     * XDSDK.validateTapToken only when call runs, so changes made to it before then are seen.
     */
    @IscMethod("validateTapToken")
    public static Observable<String> validateTapToken(final JSONObject params) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                XDSDK.validateTapToken(params, new OnResultListener() {
                    @Override
                    public void onResult(int state, String msg) {
                        if (state == 0) {
                            subscriber.onNext(msg);
                        } else {
                            subscriber.onError(new RuntimeException(msg));
                        }
                        subscriber.onCompleted();
                    }
                });
            }
        });
    }

    /**
     * Same pattern as validateTapToken: params goes to XDSDK.bindTapAccount unchanged when call
     * runs.
     */
    @IscMethod("bindTapAccount")
    public static Observable<String> bindTapAccount(final JSONObject params) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                XDSDK.bindTapAccount(params, new OnResultListener() {
                    @Override
                    public void onResult(int state, String msg) {
                        if (state == 0) {
                            subscriber.onNext(msg);
                        } else {
                            subscriber.onError(new RuntimeException(msg));
                        }
                        subscriber.onCompleted();
                    }
                });
            }
        });
    }

    /**
     * Takes no arguments; whatever result the dialog reports through the listener is forwarded
     * under the same state-0 rule.
     */
    @IscMethod("openBindTapDialog")
    public static Observable<String> openBindTapDialog() {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                XDSDK.openBindTapDialog(new OnResultListener() {
                    @Override
                    public void onResult(int state, String msg) {
                        if (state == 0) {
                            subscriber.onNext(msg);
                        } else {
                            subscriber.onError(new RuntimeException(msg));
                        }
                        subscriber.onCompleted();
                    }
                });
            }
        });
    }

    /**
     * Returns nothing, so callers get no result or error from this request.
     */
    @IscMethod("sendRealNameInfo")
    public static void sendRealNameInfo(String name, String id) {
        XDSDK.sendRealNameInfo(name, id);
    }

    /**
     * Also returns nothing; config and xdId are forwarded unchanged.
     */
    @IscMethod("openUserMoment")
    public static void openUserMoment(String config, String xdId) {
        XDSDK.openUserMoment(config, xdId);
    }
}

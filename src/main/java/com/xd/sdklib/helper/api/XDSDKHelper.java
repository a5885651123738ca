/*
 * Reaches the XDSDK class only through reflection, so this helper loads and runs whether or not
 * that class is on the classpath. Each request first calls hasXDSdk, then looks up a static-style
 * XDSDK method taking an OnResultListener, wraps an InvokeHandler in a dynamic proxy implementing
 * that interface, and invokes the method with the proxy. Reflective failures are caught and
 * printed, so callers get neither a result nor an exception.
 */
package com.xd.sdklib.helper.api;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * for TapTap
 *
 */


public class XDSDKHelper {
    /**
     * Tags passed to InvokeHandler so one handler class can tell which request a callback belongs
     * to.
     */
    private static final int METHOD_GET_TOKEN = 0;
    private static final int METHOD_GET_USER_INFO = 1;
    private static final int METHOD_BIND_TAP = 2;

    private static final int STATUS_FAIL = -1;
    private static final int STATUS_SUCCESS = 0;
    private static final int STATUS_CANCEL = -2;

    /**
     * Looks up XDSDK, OnResultListener and getCurrentTapToken(OnResultListener); any lookup
     * exception yields false and is printed, not thrown. Only that one method is probed, so true
     * says nothing about the other methods called below.
     */
    public static boolean hasXDSdk() {
        boolean result = true;
        try {
            Class<?> xdsdkClazz = Class.forName("com.xd.xdsdk.XDSDK");
            Class<?> resultListenerClazz = Class.forName("com.xd.xdsdk.OnResultListener");

            xdsdkClazz.getDeclaredMethod("getCurrentTapToken", resultListenerClazz);
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    public static void getCurrentTapToken() {
        if (hasXDSdk()) {
            try {
                Class<?> xdsdkClazz = Class.forName("com.xd.xdsdk.XDSDK");
                Class<?> resultListenerClazz = Class.forName("com.xd.xdsdk.OnResultListener");

                Method getTokenMethod = xdsdkClazz.getDeclaredMethod("getCurrentTapToken", resultListenerClazz);
                InvokeHandler invokeHandler = new InvokeHandler(METHOD_GET_TOKEN);
                // The listener interface must be visible from this class's loader, otherwise
                // newProxyInstance throws IllegalArgumentException, which the catch below absorbs.
                Object listener = Proxy.newProxyInstance(XDSDKHelper.class.getClassLoader(), new Class[]{resultListenerClazz}, invokeHandler);

                // A null receiver requires the target to be static; otherwise Method.invoke throws
                // NullPointerException, absorbed by the catch.
                getTokenMethod.invoke(null, listener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void getUserInfo() {
        if (hasXDSdk()) {
            try {
                Class<?> xdsdkClazz = Class.forName("com.xd.xdsdk.XDSDK");
                Class<?> resultListenerClazz = Class.forName("com.xd.xdsdk.OnResultListener");

                // Unlike the probe, this looks up getCurrentUserInfo, so if only that method is
                // absent the NoSuchMethodException is caught and printed here.
                Method getUserInfoMethod = xdsdkClazz.getDeclaredMethod("getCurrentUserInfo", resultListenerClazz);
                InvokeHandler invokeHandler = new InvokeHandler(METHOD_GET_USER_INFO);
                Object listener = Proxy.newProxyInstance(XDSDKHelper.class.getClassLoader(), new Class[]{resultListenerClazz}, invokeHandler);

                getUserInfoMethod.invoke(null, listener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void openBindTapDialog() {
        if (hasXDSdk()) {
            try {
                Class<?> xdsdkClazz = Class.forName("com.xd.xdsdk.XDSDK");
                Class<?> resultListenerClazz = Class.forName("com.xd.xdsdk.OnResultListener");

                Method openBindTapDialogMethod = xdsdkClazz.getDeclaredMethod("openBindTapDialog", resultListenerClazz);
                InvokeHandler invokeHandler = new InvokeHandler(METHOD_BIND_TAP);
                Object listener = Proxy.newProxyInstance(XDSDKHelper.class.getClassLoader(), new Class[]{resultListenerClazz}, invokeHandler);

                openBindTapDialogMethod.invoke(null, listener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static class InvokeHandler implements InvocationHandler {
        private int type = 0;

        InvokeHandler(int type) {
            this.type = type;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // All three tags fall through to the same empty branch, so every callback returns null
            // without reading its method or arguments.
            switch (type) {
                case METHOD_GET_TOKEN:
                case METHOD_GET_USER_INFO:
                case METHOD_BIND_TAP:
                    break;
            }
            return null;
        }
    }

}

/*
 * Forwards friend-feature calls to an optional TapFriends class found by name at runtime, so the
 * app still runs when that module is absent. Each public method looks the class up again, finds a
 * static method by its exact parameter types, and invokes it. If the class or method is missing,
 * or the call throws, the failure is logged under the TapFriends tag and the call does nothing.
 */
package com.xd.sdklib.helper.api;

import android.app.Activity;
import android.util.Log;

import com.xd.xdsdk.XDCore;

import java.lang.reflect.Method;

public class TapFriendsHelper {

    /**
     * Returns null instead of throwing when the class is not on the classpath; callers treat that
     * as a silent no-op.
     */
    private static Class getTapFriendsClass() {
        Class tapFriendsCls = null;
        try {
            tapFriendsCls = Class.forName("com.taptap.ttos.TapFriends");
        } catch (Exception e) {
            Log.d("TapFriends", " NOT HAVE FRIENDS MODEL");
            e.printStackTrace();
        }
        return tapFriendsCls;
    }

    public static void init(Activity activity, String weChatId, String qqId) {
        try {
            Class tapFriendsCls = getTapFriendsClass();
            if (tapFriendsCls != null) {
                Method method = tapFriendsCls.getMethod("init", Activity.class, String.class, String.class);
                method.invoke(null, activity, weChatId, qqId);
            }
        } catch (Exception e) {
            Log.d("TapFriends", " NOT HAVE FRIENDS MODEL");
            e.printStackTrace();
        }
    }

    /**
     * Calls the five-string online method, with the current access token placed ahead of the four
     * role fields. The overload below targets the four-string online method and has no extra
     * field.
     */
    public static void setRole(String roleId, String roleName, String roleAvatar, String extra) {
        try {
            Class tapFriendsCls = getTapFriendsClass();
            if (tapFriendsCls != null) {
                Method method = tapFriendsCls.getMethod("online", String.class, String.class, String.class, String.class, String.class);
                method.invoke(null, XDCore.getAccessToken(), roleId, roleName, roleAvatar, extra);
            }
        } catch (Exception e) {
            Log.d("TapFriends", " NOT HAVE FRIENDS MODEL");
            e.printStackTrace();
        }
    }

    public static void setRole(String roleId, String roleName, String roleAvatar) {
        try {
            Class tapFriendsCls = getTapFriendsClass();
            if (tapFriendsCls != null) {
                Method method = tapFriendsCls.getMethod("online", String.class, String.class, String.class, String.class);
                method.invoke(null, XDCore.getAccessToken(), roleId, roleName, roleAvatar);
            }
        } catch (Exception e) {
            Log.d("TapFriends", " NOT HAVE FRIENDS MODEL");
            e.printStackTrace();
        }
    }

    /**
     * Calls the static no-argument offline method; without the module, this does nothing.
     */
    public static void clearRole() {
        try {
            Class tapFriendsCls = getTapFriendsClass();
            if (tapFriendsCls != null) {
                Method method = tapFriendsCls.getMethod("offline");
                method.invoke(null);
            }
        } catch (Exception e) {
            Log.d("TapFriends", " NOT HAVE FRIENDS MODEL");
            e.printStackTrace();
        }
    }

    /**
     * Forwards to the static onResume of TapFriends. Like onStop, it has no effect without the
     * module.
     */
    public static void onResume() {
        try {
            Class tapFriendsCls = getTapFriendsClass();
            if (tapFriendsCls != null) {
                Method method = tapFriendsCls.getMethod("onResume");
                method.invoke(null);
            }
        } catch (Exception e) {
            Log.d("TapFriends", " NOT HAVE FRIENDS MODEL");
            e.printStackTrace();
        }
    }

    public static void onStop() {
        try {
            Class tapFriendsCls = getTapFriendsClass();
            if (tapFriendsCls != null) {
                Method method = tapFriendsCls.getMethod("onStop");
                method.invoke(null);
            }
        } catch (Exception e) {
            Log.d("TapFriends", " NOT HAVE FRIENDS MODEL");
            e.printStackTrace();
        }
    }
}

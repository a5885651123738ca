/*
 * Compares protocol versions given as a JSON object of name-to-int entries against versions stored
 * in the "protocol_config" private shared preferences of the held activity, and can save the given
 * versions there. One instance is created lazily and shared, keeping the activity and JSON from
 * the first getInstance call; later arguments are ignored. checkProtocolState sets the first-check
 * flag, so isFirstCheck is meaningful only after that call. The activity is held weakly, and the
 * preference methods do nothing or return null once it is gone.
 */
package com.xd.sdklib.helper;

import android.app.Activity;
import android.content.SharedPreferences;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ProtocolConfigUtil {
    private static final String PROTOCOL_CONFIG_NAME = "protocol_config";
    private static volatile ProtocolConfigUtil instance;
    private WeakReference<Activity> activity;
    private JSONObject versionList;

    private boolean isFirstCheck = true;

    private ProtocolConfigUtil(Activity activity, JSONObject versionList) {
        this.activity = new WeakReference<>(activity);
        this.versionList = versionList;
    }

    public static ProtocolConfigUtil getInstance(Activity activity, JSONObject versionList) {
        if (instance == null) {
            synchronized (ProtocolConfigUtil.class) {
                if (instance == null) {
                    instance = new ProtocolConfigUtil(activity, versionList);
                }
            }
        }
        return instance;
    }

    public String checkProtocolState() {
        if (activity == null || activity.get() == null || versionList == null)
            return null;
        List<String> outdatedKeys = new ArrayList<>();
        Iterator<String> iter = versionList.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            int currentVersion = getProtocolVersion(key);
            int newVersion =  versionList.optInt(key, -1);
            // A stored -1 means no version was ever saved for that key; any saved key marks this
            // as not the first check, and nothing sets the flag back to true.
            if (currentVersion != -1) isFirstCheck = false;
            // A JSON value that cannot be read as an int gives -1 and is never outdated; a key
            // saved as 1 with a new version of 2 is outdated, as is an unsaved key with any
            // version of 0 or more.
            if (currentVersion < newVersion) outdatedKeys.add(key);
        }
        int size = outdatedKeys.size();
        StringBuilder stringBuilder = new StringBuilder();
        // Joins outdated names with underscores, so keys a and b give "a_b"; when nothing is
        // outdated no names are appended, unlike the null returned when the activity or JSON is
        // missing.
        for (int i = 0; i < size; i++) {
            if (i == 0)
                stringBuilder.append(outdatedKeys.get(i));
            else
                stringBuilder.append("_").append(outdatedKeys.get(i));
        }
        return stringBuilder.toString();
    }

    public boolean isFirstCheck() {
        return isFirstCheck;
    }

    public void updateProtocolVersions() {
        if (activity == null || activity.get() == null || versionList == null) return;
        Iterator<String> iter = versionList.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            // Values that cannot be read as an int are saved as -1, the same as an unsaved key.
            setProtocolVersion(key, versionList.optInt(key, -1));
        }
    }

    public void setProtocolVersion(String protocolName, int version) {
        if (activity == null || activity.get() == null) return;
        SharedPreferences sp = activity.get().getSharedPreferences(PROTOCOL_CONFIG_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(protocolName, version);
        // apply gives no result, so a failed write is not reported to the caller.
        editor.apply();
    }

    private int getProtocolVersion(String protocolName) {
        int version = -1;
        if (activity == null || activity.get() == null) return version;
        SharedPreferences sp = activity.get().getSharedPreferences(PROTOCOL_CONFIG_NAME, Activity.MODE_PRIVATE);
        version = sp.getInt(protocolName, -1);
        return version;
    }
}

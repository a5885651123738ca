/*
 * Bridges to the ad SDK class com.xd.ads.XDAdSdk through reflection, so the host runs whether or
 * not that class is present. Each reflective call catches any exception and logs it. The channel
 * and channel name come from the JSON asset "adConfig" and are cached in static fields. initAdSdk
 * reloads both, forwards isDebug and calls init. sendEvent, sendIsDebug and
 * sendRegisterEventWithUniqueId do nothing until both cached values are non-empty, so initAdSdk,
 * or both getters, must run first. sendSessionEvent has no such check.
 */
package com.xd.sdklib.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdSdkUtill {
    private static final String TAG = "AdSdkUtil";

    /**
     * These are the int codes passed to logAction, or to logSessionAction for the resume and pause
     * codes.
     */
    public static final int EVENT_REGISTER = 20; //注册
    public static final int EVENT_LOGIN = 14; //登录
    public static final int EVENT_UNIQUE_ID = 19; //匹配到玩家设备标识
    public static final int EVENT_ON_RESUME = 25; //返回前台
    public static final int EVENT_ON_PAUSE = 26; //切换至后台

    /**
     * Cached from adConfig. It stays null while the asset is missing or cannot be parsed.
     */
    private static String channel;
    private static String channelName;

    /**
     * readLine strips line breaks, so the lines are joined directly, which is harmless for JSON.
     * Returns null on IOException, for example when the asset does not exist.
     */
    private static String getSDKConfig(Context context){

        AssetManager assetManager = context.getAssets();
        BufferedReader bf = null;
        try {
            InputStream inputStream = assetManager.open("adConfig");
            bf = new BufferedReader(new InputStreamReader(
                    inputStream));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bf.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();

        } catch (IOException e) {
            Log.e(TAG,"get sdk config file error = " + e.getMessage());
            e.printStackTrace();
        }finally {
            if (bf != null){
                try {
                    bf.close();
                } catch (IOException e) {
                    e.printStackTrace();

                }
            }
        }

        return null;
    }

    public static String getChannelName(Context context){

        // Only a successful read is cached. After a parse failure the field stays null, so the
        // next call reads the asset again.
        if (channelName == null) {

            String originStr = getSDKConfig(context);
            if (originStr == null) return null;

            try {
                JSONObject json = new JSONObject(originStr);
                channelName = json.getString("channelName");
                return channelName;
            } catch (JSONException e) {
                Log.e(TAG," AdSdk 渠道配置文件格式出错");
                e.printStackTrace();
            }
        }else {
            return channelName;
        }
        // Reached only after a JSONException, and returns null.
        return channelName;
    }

    public static String getAdChannel(Context context){

        if (channel == null) {

            String originStr = getSDKConfig(context);
            if (originStr == null) return null;

            try {
                JSONObject json = new JSONObject(originStr);
                channel = json.getString("channel");
                return channel;
            } catch (JSONException e) {
                Log.e(TAG," AdSdk 渠道配置文件格式出错");
                e.printStackTrace();
            }
        }else {
            return channel;
        }
        return channel;
    }

    /**
     * Unlike the getters, this always re-reads the asset and overwrites both cached fields.
     */
    public static String initAdSdk(Context context,String xdAppId){

        String originStr = getSDKConfig(context);

        if (originStr == null) return null;

        try {
            JSONObject json = new JSONObject(originStr);
            // If "channel" is missing, getString throws before anything is assigned. channelName
            // and isDebug are then not read either, and the fields keep their earlier values.
            channel = json.getString("channel");
            channelName = json.getString("channelName");
            boolean isDebug = json.optBoolean("isDebug");
            // Both fields were just assigned, so sendIsDebug goes through unless either value is
            // an empty string.
            sendIsDebug(isDebug);

        } catch (JSONException e) {
            Log.e(TAG," AdSdk 配置文件格式出错");
        }

        // Returns channelName even when the channel is invalid, possibly null or empty, and in
        // that case skips init.
        if (isChannelInvalid()) return channelName;

        try {
            Log.d(TAG," get channel = " + channel + " channelName = " + channelName);
            Class adSdkClass = Class.forName("com.xd.ads.XDAdSdk");
            // The target must be a static init(Context, String, String, String), which is why
            // invoke is given a null receiver.
            Method init = adSdkClass.getMethod("init",Context.class,String.class,String.class,String.class);
            init.invoke(null,context,xdAppId,channel,channelName);
        }catch (Exception e){
            Log.e(TAG,"未导入AdSdk jar包");
            e.printStackTrace();
        }

        return channelName;
    }

    /**
     * There is no channel check, so session events are forwarded even if initAdSdk never ran.
     */
    public static void sendSessionEvent(int event, Context context){
        try {
            Log.d(TAG," send SessionEvent = " + event);
            Class adSdkClass = Class.forName("com.xd.ads.XDAdSdk");
            Method logSessionAction = adSdkClass.getMethod("logSessionAction",int.class,Context.class);
            logSessionAction.invoke(null,event,context);
        }catch (Exception e){
            Log.e(TAG," send session event error = " + e);
            e.printStackTrace();
        }
    }

    public static void sendEvent(int event, String data){
        if (isChannelInvalid()) return;
        try {
            Log.d(TAG," send Event = " + event);
            Class adSdkClass = Class.forName("com.xd.ads.XDAdSdk");
            Method logAction = adSdkClass.getMethod("logAction",int.class,String.class);
            logAction.invoke(null,event,data);
        }catch (Exception e){
            Log.e(TAG," send session event error = " + e);
            e.printStackTrace();
        }
    }

    public static void sendIsDebug(boolean isDebug){
        if (isChannelInvalid()) return;
        try {
            Log.d(TAG," set debug " + isDebug);
            Class adSdkClass = Class.forName("com.xd.ads.XDAdSdk");
            Method setIsDebug = adSdkClass.getMethod("setIsDebug",boolean.class);
            setIsDebug.invoke(null,isDebug);
        }catch (Exception e){
            Log.e(TAG," set debug  error = " + e);
            e.printStackTrace();
        }
    }

    /**
     * Known ids are kept as a comma-separated string under "id" in the "uniqueId" preferences. A
     * register event is sent only the first time an id is seen; a login event is sent every time.
     * For example, with "a,b" stored, id "c" stores "a,b,c" and sends both events, while id "b"
     * sends only login.
     */
    public static void sendRegisterEventWithUniqueId(Context context, String uniqueId,String loginWay){

        if (isChannelInvalid()) return;

        boolean needRegister = false;

        SharedPreferences prefs = context.getSharedPreferences("uniqueId", Context.MODE_PRIVATE);
        String storedIds = prefs.getString("id", null);

        if (storedIds == null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("id", uniqueId);
            // apply writes to disk asynchronously; the in-memory preferences are updated
            // immediately.
            editor.apply();
            needRegister = true;

        }else {
            String[] ids = storedIds.split(",");
            List<String> idsList = Arrays.asList(ids);
            int index = idsList.indexOf(uniqueId);

            if (index < 0) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("id", storedIds + "," + uniqueId);
                editor.apply();
                needRegister = true;
            }
        }

        JSONObject json = new JSONObject();

        try {
            json.put("method",loginWay);
            // Success is always reported, as the string "1".
            json.put("isSuccess","1");

            if (needRegister)  AdSdkUtill.sendEvent(AdSdkUtill.EVENT_REGISTER, json.toString());
            AdSdkUtill.sendEvent(AdSdkUtill.EVENT_LOGIN, json.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Both values must be non-null and non-empty for the channel to count as valid.
     */
    private static boolean isChannelInvalid(){

        return channel == null
                || channel.length() == 0
                || channelName == null
                || channelName.length() == 0;
    }
}

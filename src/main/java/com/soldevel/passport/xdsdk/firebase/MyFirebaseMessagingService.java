/*
 * Shows Firebase push messages as system notifications and decides what a tap opens.
 * onMessageReceived takes a url from the data payload only for a matching user, checks a stored
 * on/off switch, and passes the notification title and body to notify1. handleIntent1 rebuilds a
 * message from an intent's extras and feeds it into the same path. notify1 builds the tap target,
 * creates the channel on Android 8.0 and later, picks an icon through getIconResource and posts
 * the notification. Every instance shares the static counter nId, which numbers each posted
 * notification.
 */
package com.soldevel.passport.xdsdk.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Static, so every instance in the process shares it; it is both the notification id and the
     * PendingIntent request code. It starts at 0 and rises by one after each post, so the first
     * push is 0 and the second is 1; it restarts at 0 when the process restarts.
     */
    private static int nId = 0;
    boolean isForeground = false;
    /**
     * The builder in notify1 uses the same id, which ties each notification to the channel created
     * there.
     */
    String channelId = "txwy_channel";
    String channelName = "TXWY";

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d(TAG, " 推送服务：MyFirebaseMessagingService onCreate");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage != null) {
            LogUtil.d(TAG, "接收到推送消息--onMessageReceived");
            if (remoteMessage.getData() != null) {
                LogUtil.d(TAG, "remoteMessage.getData():" + remoteMessage.getData().toString());
            }
            String url = "";
            if (remoteMessage.getData() != null) {
                String openUrl = remoteMessage.getData().get("xdg_notify_url");
                if (!TextUtils.isEmpty(openUrl)) {
                    // Only open the url when the message has no target uid or targets the logged-in user
                    String uid = remoteMessage.getData().get("xdg_uid");
                    // A missing stored UID becomes "-1"; the match is a plain string compare, so
                    // stored 1234 matches xdg_uid "1234" but not "01234".
                    String loginUid = String.valueOf(SP.getInt(this, Constants.UID, -1));
                    if (uid == null) {
                        url = openUrl;
                    } else if (TextUtils.equals(uid, loginUid)) {
                        url = openUrl;
                    }
                }
            }
            // url stays an empty string when there is no xdg_notify_url or the uid does not match,
            // so notify1 falls back to launching the app.
            LogUtil.d(TAG, "openUrl: " + url);
            isForeground = true;
            // The switch defaults to true, so notifications show unless the setting was explicitly
            // saved as false.
            boolean isShow = SP.getBoolean(MyFirebaseMessagingService.this, Constants.FIREBASE_MESSAGE_SWITCH, true);
            LogUtil.d(TAG, "是否显示推送：" + isShow);
            if (isShow) {
                String title = "";
                String body = "";
                // A data-only message has no notification part, so title and body stay empty
                // strings.
                if (remoteMessage.getNotification() != null) {
                    title = remoteMessage.getNotification().getTitle();
                    body = remoteMessage.getNotification().getBody();
                }
                notify1(title, body, url);
            }
        }
    }

    /**
     * Copies every extra as a string data entry, so xdg_notify_url and xdg_uid in the intent get
     * the same uid check. Any exception while copying is swallowed and nothing is shown.
     */
    public void handleIntent1(Intent intent) {
        LogUtil.d(TAG, "程序在后台");
        boolean isShow = SP.getBoolean(MyFirebaseMessagingService.this, Constants.FIREBASE_MESSAGE_SWITCH, true);
        LogUtil.d(TAG, "我在后台，是否显示推送：" + isShow);
        if (isShow) {
            try {
                if (intent.getExtras() != null) {
                    RemoteMessage.Builder rm = new RemoteMessage.Builder("MyFirebaseMessagingService");
                    for (String key : intent.getExtras().keySet()) {
                        Object value = intent.getExtras().get(key);
                        rm.addData(key, value.toString());
                    }
                    // The message built here carries only data, so the notification is posted with
                    // an empty title and body; the switch is read again inside onMessageReceived.
                    onMessageReceived(rm.build());
                }
            } catch (Exception e) {
            }
            LogUtil.d(TAG, "接收到推送消息 handleIntent");
        }
    }

    public void notify1(String title, String body, String openUrl) {
        LogUtil.d(TAG, "---notify---title: " + title);
        LogUtil.d(TAG, "---notify---body: " + body);
        Intent intent;
        PackageManager packageManager = getPackageManager();
        // With no url, a tap brings up the app's launcher activity; otherwise NotificationActivity
        // receives the url under the "url" extra.
        if (TextUtils.isEmpty(openUrl)) {
            intent = packageManager.getLaunchIntentForPackage(getPackageName());
            intent.setAction(Intent.ACTION_MAIN);//"android.intent.action.MAIN"
            intent.addCategory(Intent.CATEGORY_LAUNCHER);//"android.intent.category.LAUNCHER"
        } else {
            intent = new Intent(this, NotificationActivity.class);
            intent.putExtra("url", openUrl);
            // NEW_TASK is needed to start an activity from outside one; CLEAR_TASK empties that
            // task first, so the page opens on its own.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        if (intent != null) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(
                    Context.NOTIFICATION_SERVICE);
            // Each notification's request code is its own id, and FLAG_UPDATE_CURRENT puts this
            // push's url in, so no push opens an earlier one's page; FLAG_ONE_SHOT lets it fire
            // at most once.
            PendingIntent pActivity = PendingIntent.getActivity(this, nId, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            // Channels exist only from Android 8.0, so the channel is created on each notify for
            // those versions only.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.enableLights(true);//是否开启指示灯
                notificationChannel.setLightColor(Color.RED);//指示灯颜色
                notificationChannel.setShowBadge(true);//是否在久按桌面图标时显示此渠道的通知
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);//在锁屏屏幕是否显示
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 600});
                notificationChannel.setBypassDnd(true);//是否绕过请勿打扰模式
                notificationManager.createNotificationChannel(notificationChannel);
            }

            // The same resource id serves as the small icon and is decoded into the large-icon
            // bitmap.
            int iconId = getIconResource(packageManager, intent);
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), iconId);
            NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(this, channelId);
            notifyBuilder.setSmallIcon(iconId);//设置状态栏的通知图标
            notifyBuilder.setLargeIcon(bitmap);//设置通知栏的图标
            notifyBuilder.setContentTitle(title);//设置通知内容的标题
            notifyBuilder.setContentText(body);//设置通知内容
            notifyBuilder.setAutoCancel(true);
            notifyBuilder.setContentIntent(pActivity);
            // Visibility, priority and category are set only on Lollipop and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notifyBuilder.setVisibility(NotificationCompat.VISIBILITY_SECRET)
                        .setPriority(Notification.PRIORITY_DEFAULT)
                        .setCategory(Notification.CATEGORY_MESSAGE);
            }
            notificationManager.notify(nId, notifyBuilder.build());//id：发送通知的唯一标识
            // Incrementing after the post gives each later push a new id, so it adds a new
            // notification instead of replacing the last one.
            nId++;
        }
    }

    /**
     * Returns the icon named by the default_notification_icon meta-data in the manifest, using -1
     * to mean not found. Otherwise it returns the icon of the activity the tap intent resolves to.
     */
    private int getIconResource(PackageManager packageManager, Intent intent) {
        int iconRes = -1;
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null) {
                iconRes = info.metaData.getInt("com.google.firebase.messaging.default_notification_icon", -1);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package leaves iconRes at -1, so the activity-icon fallback below still
            // runs.
            e.printStackTrace();
        }

        if (iconRes == -1) {
            LogUtil.d(TAG, "获得icon失败");
            ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            iconRes = resolveInfo.getIconResource();
            LogUtil.d(TAG, "AndroidManifest中没有配置meta data，,使用AppIcon");
        }
        return iconRes;
    }
}

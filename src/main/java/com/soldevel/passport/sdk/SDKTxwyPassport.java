/*
 * Static entry point that a host game calls for sign-in, payment, sharing, event tracking,
 * permissions and store-review prompts. Most methods log and then forward to the CometPassport
 * model, FacebookHelper, ThirdParty, ShareHelper or XDHelper. Web flows (third-party pay, bug
 * report, user center) open XDWayLoginActivity, which reads the "type" extra to pick the flow, all
 * with request code 1. The host must forward its own onResume, onStop, onRequestPermissionsResult
 * and onActivityResult here. Values written to SP (role level, Firebase switch) are read by other
 * code, and the share methods share one static click throttle.
 */
package com.soldevel.passport.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.soldevel.passport.xdsdk.fragment.XDWayLoginActivity;
import com.soldevel.passport.xdsdk.CometPassport;
import com.soldevel.passport.xdsdk.CometUtility;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.CustomDeviceIdHelper;
import com.soldevel.passport.xdsdk.FacebookHelper;
import com.soldevel.passport.xdsdk.ThirdParty;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.permission.PermissionsActivity;
import com.soldevel.passport.xdsdk.permission.PermissionsChecker;
import com.soldevel.passport.xdsdk.share.ShareHelper;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;
import com.soldevel.passport.xdsdk.utils.Utils;
import com.xindong.tyrantdb.TyrantdbGameTracker;

import java.net.URL;

/**
 * passport类
 */
public class SDKTxwyPassport {

    public static final String TAG = "SDK";

    /**
     * 注册回调委托接口。
     */
    public interface SignInDelegete{
        /**
         * 登录回调接口。该接口在注册流程执行完毕时回调。
         */
        void txwyDidPassport();
    }

    /**
     * 支付回调委托接口。
     */
    public interface PassportPayDelegete{
        /**
         * 支付开始准备时回调。在程序即将产生支付动作时回调，表示准备支付。
         * @param orderNO 订单号
         * @param price 价格
         * @param currency 货币
         * @param count 商品数量
         */
        void txwyWillPay(String orderNO, Number price, String currency, Number count);

        /**
         * 支付回调接口。该接口在向GooglePlay提交支付信息时回调。
         * @param orderNO 订单号
         * @param price 价格
         * @param currency 货币
         * @param count 商品数量
         */
        void txwyDidBindAdExchange(String orderNO, Number price, String currency, Number count);

        /**
         * 支付回调接口。在完成支付之后回调。
         * @param orderNO 订单号
         * @param price 价格
         * @param currency 货币
         * @param count 商品数量
         * @param productId 商品id
         */
        void txwyDidPay(String orderNO, Number price, String currency, Number count, String productId);

        /**
         * 支付回调接口。在取消支付时回调。
         * @param orderNO 订单号
         */
        void txwyPayCancelled(String orderNO);
    }

    /**
     * 评论回调委托接口
     */
    public interface storeReviewListener{
        /*** 点击评论*/
        void onClickReview();

        /***拒绝评论*/
        void onClickRefuse();

        /*** 点击提示过段时间评论*/
        void onClickWait();
    }


    /**
     * 请求FackBook分享回调接口。
     */
    public interface feedDelegete{
        /**
         *分享回调函数。
         * @param statu 分享状态。取值如下：</br>
         *               success：分享成功</br>
         *               cancel：取消分享</br>
         *               error：分享错误
         */
        void txwyDidFeed(String statu);
    }

    /**
     * 更新本地appId,appKey,fuid
     * 方法不推荐使用，请使用带5个参数的方法替代
     * @param ctx 参数对象
     * @param appId safesdk://appId
     * @param appKey safesdk://appKey
     * @param fuid safesdk://fuid
     */
    @Deprecated
    public static final void setAppInfo(Activity ctx, String appId, String appKey, String fuid) {
        LogUtil.d(TAG, String.format("setAppInfo(%s, %s, %s)", appId, appKey, fuid));
        // Unlike the five-argument overload, this does not change the language.
        CometPassport.model().setAppInfo(ctx, appId, appKey, fuid);
    }

    /**
     * 更新本地appId,appKey,fuid
     * * @param ctx 参数对象
     * @param lan 语言类型（设置的是哪一个国际化语言）
     * @param appId safesdk://appId
     * @param appKey safesdk://appKey
     * @param fuid safesdk://fuid
     */
    public static final void setAppInfo(Activity ctx, @NonNull String appId, @NonNull String appKey, @NonNull String fuid,@NonNull String lan) {
        LogUtil.d(TAG, String.format("setAppInfo(%s, %s, %s)", appId, appKey, fuid));
        // The language is applied first, then the identifiers are stored through the same model
        // call as the deprecated overload.
        setLanguage(ctx, lan);
        CometPassport.model().setAppInfo(ctx, appId, appKey, fuid);
    }

    /**
     * 需要在app入口文件添加权限回调
     * @param ctx  上下文
     * @param requestCode 请求Code
     * @param permissions 具体权限
     * @param grantResults 权限返回值
     */
    public static final void onRequestPermissionsResult(Activity ctx, int requestCode,
                                                        String[] permissions, int[] grantResults){
        LogUtil.d(TAG, "权限回调！onRequestPermissionsResult ");
        // The custom device id is saved on every permission result, whatever the requestCode or
        // grant outcome, so a permission granted here is picked up at once.
        CustomDeviceIdHelper.saveCustomDeviceId(ctx);
        // The results reach the tracker only when ThirdParty reports a tracker id for this app.
        // The same check guards onResume and onStop.
        if(ThirdParty.hasTyrantdbID(ctx)){
            TyrantdbGameTracker.onRequestPermissionsResult(requestCode,permissions,grantResults);
        }
    }

    /**
     * 需要在app入口文件添加资源释放回调
     * @param ctx 上下文
     */
    public static final void onResume(Activity ctx){
        if(ThirdParty.hasTyrantdbID(ctx)){
            TyrantdbGameTracker.onResume(ctx);
        }
    }

    /**
     * 需要在app入口文件添加资源释放回调
     * @param ctx 上下文
     */
    public static final void onStop(Activity ctx){
        if(ThirdParty.hasTyrantdbID(ctx)){
            TyrantdbGameTracker.onStop(ctx);
        }
    }

    /**
     * 弹出透模式注册界面。
     *
     * @param ctx      需要显示注册界面的 Activity。
     */
    public static final void signIn(Activity ctx, SignInDelegete delegete)
    {
        LogUtil.d(TAG, "signIn");
        // Passing false selects the normal sign-in mode, and signInWithReviewMode passes true. The
        // delegate's txwyDidPassport is the signal that the flow has ended.
        CometPassport.model().showSignIn(ctx, delegete, false);
    }

    /**
     * 弹出不透模式注册界面。
     *
     * @param ctx      需要显示注册界面的 Activity。 *
     */
    public static final void signInWithReviewMode(Activity ctx, SignInDelegete delegete)
    {
        LogUtil.d(TAG, "signIn");
        // This logs the same "signIn" tag as signIn, so the log does not tell the two modes apart.
        CometPassport.model().showSignIn(ctx, delegete, true);
    }

    /**
     * 登出当前帐号。
     *
     * @param ctx 需要登出帐号的 Activity
     */
    public static final void signOut(Activity ctx) {
        LogUtil.d(TAG, "signOut");
        CometPassport.model().signOut(ctx);
    }

    /**
     * 获取护照信息。
     * @param ctx 要获取护照信息的 Activity
     * @return 返回护照信息，需要解析PassportInfo方法获取所需信息
     */
    public static final SDKTxwyPassportInfo getPassportInfo(Activity ctx) {
        LogUtil.d(TAG, "getPassportInfo");
        return CometPassport.model().getPassportInfo(ctx);
    }

    /**
     * @see android.app.Activity#onActivityResult(int, int, Intent)
     */
    public static final boolean handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

        LogUtil.d(TAG, "handleActivityResult");
        // Call this from the host Activity's onActivityResult. The boolean from FacebookHelper is
        // returned unchanged.
        return FacebookHelper.model().onActivityResult(activity, requestCode, resultCode, data);
    }


    /**
     * 设置是否获取Web支付权限
     * @param context      程序上下文
     * @param levelNumber  角色等级
     * @return             是否支持Web支付
     */
    public static final boolean isSupportWebPayment(Activity context, Integer levelNumber){
        LogUtil.d(TAG, String.format("isSupportWebPayment(%d)", levelNumber));
        // The threshold comes from SP under WEB_PAYMENT_LEVEL and defaults to 0, so with nothing
        // stored any level of 0 or more gives true. With a threshold of 10, a level of 5 gives
        // false and 10 gives true. A null levelNumber throws NullPointerException when unboxed.
        return levelNumber >= SP.getInt(context, Constants.WEB_PAYMENT_LEVEL, 0);
    }




    /**
     * 请求支付。
     *
     * @param ctx      事件相关的 Activity。
     * @param svrId    角色所在服务器号。
     */
    public static final void payWithWeb(Activity ctx, String svrId)
    {
        LogUtil.d(TAG, String.format("payWithWeb(%s)", svrId));

        // XDWayLoginActivity reads "type" to pick the flow. Here it gets "thirdPay", an empty mark and a
        // fixed level of 1.
        Intent intent = new Intent(ctx, XDWayLoginActivity.class);
        intent.putExtra("type", "thirdPay");
        intent.putExtra("svrId", svrId);
        intent.putExtra("mark", "");
        intent.putExtra("level", 1);

        // payWithWeb, bugReport and userCenter all use request code 1, so the host's
        // onActivityResult cannot tell them apart by code alone.
        ctx.startActivityForResult(intent, 1);
    }

    public static void evtCreateRole(final Activity context){
    }


    /***
     * 请求第三方角色事件
     * @param svrId 角色所在的服务器id
     * @param level 当前角色等级
     */
    public static void trackAccount(Activity activity, final String svrId, final Integer level) {
        LogUtil.d(TAG, String.format("trackAccount(%s, %s)", svrId, level));
        // The level is stored in SP under ROLE_LEVEL before it is forwarded, so other code can
        // read the latest role level later.
        SP.putInt(activity, Constants.ROLE_LEVEL, level);
        ThirdParty.trackAccount(activity, svrId,level);
    }

    /***
     * 用户是否完新手教学
     */
    public static void evtCompletedTutorial(Activity activity) {
        LogUtil.d(TAG, "evtCompletedTutorial");
        // Forwarding only; ThirdParty decides which trackers receive the event.
        ThirdParty.eventCompletedTutorial(activity);
    }

    /***
     * 用户是否解锁成就
     */
    public static void evtUnlockedAchievement(Activity activity) {
        LogUtil.d(TAG, "evtUnlockedAchievement");
        ThirdParty.eventUnlockedAchievement(activity);
    }


    /***
     *  用户自定义的第三方事件
     * @param evtName 事件名称
     */
    public static void evtTrack(Activity activity ,String evtName) {
        LogUtil.d(TAG, "evtTrack -- evtName : " + evtName);
        // The name is passed through as given, with no check for null or empty.
        ThirdParty.evtTrack(activity, evtName);
    }

    public static void setLanguage(Activity activity ,String lang) {
        LogUtil.d(TAG, String.format("setLanguage(%s)", lang));
        // The five-argument setAppInfo also calls this, before it stores the app identifiers.
        CometUtility.setLanguage(activity, lang);
    }

    public static final void bugReport(Activity context, String svrId, String nickname, String level){
        LogUtil.d(TAG, String.format("bugReport(%s, %s, %s)", svrId, nickname, level));

        // This uses the same activity and request code as payWithWeb, with type "bugReport".
        Intent intent = new Intent(context, XDWayLoginActivity.class);
        intent.putExtra("type", "bugReport");
        intent.putExtra("svrId", svrId);
        intent.putExtra("nickname", nickname);
        // The level string is sent under the extra key "version", not "level".
        intent.putExtra("version", level);

        context.startActivityForResult(intent, 1);
    }

    /**
     * 帐号中心。
     *
     * @param ctx      事件相关的Activity。
     */
    public static final void userCenter(Activity ctx, String svrId,String nickname,String level)
    {
        LogUtil.d(TAG, String.format("userCenter(%s, %s, %s)", svrId, nickname, level));

        // The extras are the same as in bugReport; only the "type" value differs.
        Intent intent = new Intent(ctx, XDWayLoginActivity.class);
        intent.putExtra("type", "userCenter");
        intent.putExtra("svrId", svrId);
        intent.putExtra("nickname", nickname);
        intent.putExtra("version", level);

        ctx.startActivityForResult(intent, 1);
    }

    public static void iLikeWithSvrID(Activity ctx, String svrId, String nickname){
        LogUtil.d(TAG, String.format("iLikeWithSvrID(%s, %s)", svrId, nickname));
        CometPassport.model().iLikeWithSvrID(ctx, svrId, nickname);
    }

    public static void shareToLine(Activity context, String str, URL url){
    }

    /**
     * Whole seconds since the epoch of the last accepted share click. feedWithLink, both
     * feedWithImage overloads and shareWithInstagram share this one public static, so a click on
     * any of them blocks the others for the same window.
     */
    public static long lastClick = 0;
    public static final void feedWithLink(Activity activity,String url, feedDelegete delegete){
        LogUtil.d(TAG, "feedWithImage-onclick");
        // Time is truncated to whole seconds before the difference is taken.
        long click = System.currentTimeMillis() / 1000L;
        // A click less than 3 whole seconds after the last accepted one is dropped. For example,
        // with lastClick at 100, a click at 102 returns here and one at 103 goes through. A
        // dropped click neither moves lastClick nor calls the delegate.
        if (click - lastClick < 3){
            return;
        }
        // The timestamp is updated before the share call, so the 3-second window starts even if
        // sharing fails.
        lastClick = click;
        FacebookHelper.model().feedWithLink(activity, url, delegete);
    }


    /**
     * 打开 Facebook 分享窗口。
     *
     * @param ctx              事件相关的 Activity。
     * @param url                图片链接。
     * @param message          分享语，不可以为空，必须控制在50字内。
     * @param delegete         回调。
     */
    @Deprecated
    public static final void feedWithImage(Activity ctx, URL url, String message, Bitmap bitmap, feedDelegete delegete){
        LogUtil.d(TAG, "feedWithImage-onclick");
        long click = System.currentTimeMillis() / 1000L;
        if (click - lastClick < 3){
            return;
        }
        lastClick = click;
        // Only ctx, bitmap and delegete are forwarded.
        FacebookHelper.model().feedWithImage(ctx, bitmap, delegete);
    }

    public static final void feedWithImage(Activity ctx, Bitmap bitmap, feedDelegete delegete){
        LogUtil.d(TAG, "feedWithImage-onclick");
        long click = System.currentTimeMillis() / 1000L;
        if (click - lastClick < 3){
            return;
        }
        lastClick = click;
        FacebookHelper.model().feedWithImage(ctx, bitmap, delegete);
    }

    /**
     * 打开 原生 Instagram 分享窗口。
     * @param activity  事件相关的 Activity。
     * @param bitmap    显示的图片
     */
    public static final void shareWithInstagram(Activity activity, Bitmap bitmap){
        LogUtil.d(TAG, "shareWithInstagram-onclick");
        long click = System.currentTimeMillis() / 1000L;
        if (click - lastClick < 3){
            return;
        }
        lastClick = click;
        // Instagram sharing goes through a static helper and reports no result back to the caller.
        FacebookHelper.instagramFeed(activity, bitmap);
    }

    public static void kakaoFeed(Activity activity, String path, Bitmap bitmap){
    }

    public static void chatroom(Activity context){
    }

    /**
     * 打开 原生 Twitter 分享窗口。
     * @param context      事件相关的 Activity。
     * @param message      分享语。
     * @param url          连接。
     * @param image        显示图片
     */
    public static void twitterFeed(Activity context, String message, URL url, Bitmap image){
        LogUtil.d(TAG, "twitterFeed-onclick");
        // Sharing runs only when the "twitter_need_open" setting equals exactly "true".
        // TextUtils.equals also returns false for null, so a missing setting returns silently.
        String has_open = XDHelper.getThirdParty(context, "twitter_need_open");
        if(!TextUtils.equals("true", has_open)){
            return;
        }

        // When the Twitter package is not installed, a toast shows the MSG_SHARED_ERROR string
        // instead, looked up by name in the app's own package.
        if(Utils.isInstalled(context, "com.twitter.android")){
            LogUtil.d(TAG, "twitterFeed");
            ShareHelper.shareToTwitter(context, message, url, image);
        } else {
            LogUtil.d(TAG, "twitter no installed");
            int res = context.getApplicationContext().getResources().getIdentifier("MSG_SHARED_ERROR", "string", context.getPackageName());
            String msg = context.getString(res);
            XDHelper.showToast(context, msg);
        }
    }

    private static long mClickTime = 0;

    /***
     * 检查权限
     * @param activity
     * @param requestCode 请求权限code
     * @param necessaryPermission 是否为必要权限
     */
    @Deprecated
    public static void startPermissionsAlert(Activity activity, int requestCode, boolean necessaryPermission){
        // Runtime permissions exist only from API 23; below that this does nothing.
        if (Build.VERSION.SDK_INT >= 23) {//6.0以上才动态申请权限
            PermissionsChecker mPermissionsChecker = new PermissionsChecker(activity);
            // The prompt opens only if HAS_SHOW_PERMISSIONS_ALERT is not yet true and at least one
            // listed permission is missing. This method never sets that flag itself.
            boolean hasShownAlert = SP.getBoolean(activity, Constants.HAS_SHOW_PERMISSIONS_ALERT,false);
            String[] permissionString = mPermissionsChecker.GetPermissionsList();
            if (!hasShownAlert &&mPermissionsChecker.lacksPermissions(permissionString)) {
                // This passes true as the second argument, where requstPermissionForResult passes
                // false.
                PermissionsActivity.startActivityForResult(activity, true, necessaryPermission,requestCode,permissionString);
            }
        }
    }

    /**
     * 单独申请系统单个权限
     * @param activity      上下文
     * @param permission    具体权限（参照文档介绍）
     * @param requestCode   请求吗（用于区别请求类型）
     * @param necessaryPermission 是否为必要权限
     */

    public static void requstPermissionForResult(Activity activity, String permission, int requestCode, boolean necessaryPermission){
        if (Build.VERSION.SDK_INT >= 23) {//6.0以上才动态申请权限
            PermissionsChecker permissionsChecker = new PermissionsChecker(activity);
            // The single permission is wrapped in an array so it goes through the same checker and
            // activity as the full list.
            String[] permissionString = new String[]{permission};
            if (permissionsChecker.lacksPermissions(permissionString)) {
                PermissionsActivity.startActivityForResult(activity, false, necessaryPermission,requestCode,permissionString);
            }
        }
    }

    public static void storeReview(final Activity activity, final storeReviewListener listener){
        LogUtil.d(TAG, "storeReview");
        // The work is posted to the UI thread because it may show a dialog, so callers on any
        // thread are fine.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, "ui_storeReview");


                // STORE_REVIEW 2 never shows the prompt. Value 3 always shows it. Any other value
                // shows it only when STORE_REVIEW_SDK is false. For example, 0 with the SDK flag
                // true is suppressed, while 3 with the same flag is shown.
                int	appointAudit = SP.getInt(activity, Constants.STORE_REVIEW, 0);
                if(appointAudit==2){
                    LogUtil.d(TAG, "Don't open!!!");
                }else{
                    boolean isUseSdkController = SP.getBoolean(activity, Constants.STORE_REVIEW_SDK, false);
                    if(isUseSdkController && appointAudit != 3){
                        LogUtil.d(TAG, "SDK Don't open!!!");
                    }else{
                        // The listener is registered before the alert opens so the alert's button
                        // callbacks reach it.
                        XDHelper.setStoreReviewListener(listener);
                        XDHelper.showReviewAlert(activity,true);
                    }
                }
            }
        });


    }

    public static void firebaseMessageSwitch(Activity activity,boolean isOpen){
        // Only the flag is stored here; any messaging behaviour comes from code that reads
        // FIREBASE_MESSAGE_SWITCH.
        SP.putBoolean(activity,Constants.FIREBASE_MESSAGE_SWITCH,isOpen);
    }
}

/*
 * Wraps the MobSDK SecVerify one-tap verification as an IAuthorize provider. authorize submits
 * policy consent, starts verification, and reports through the caller's OnCallback. On success it
 * passes a JSON string with the token, the "secveri" platform label and the app id for that label.
 * On failure it passes code 3 with a readable message, and OnCompleted follows either outcome.
 * IsAvailable defers to SecVerify's device support check, and onResult ignores activity results.
 */
package net.synevik.perosdk.platforms.mob;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.mob.MobSDK;
import com.mob.secverify.GetTokenCallback;
import com.mob.secverify.PageCallback;
import com.mob.secverify.SecVerify;
import com.mob.secverify.common.exception.VerifyException;
import com.mob.secverify.datatype.VerifyResult;

import net.synevik.perosdk.authorize.IAuthorize;
import net.synevik.perosdk.common.PerosdkTag;
import net.synevik.perosdk.isdk.AuthorizeSDK;
import net.synevik.perosdk.sdk.OnCallback;
import net.synevik.perosdk.sdk.Platform;

import org.json.JSONObject;

public class MobAuth implements IAuthorize {
    public static final String TagSubfix = "MobAuth";
    Activity mActivity;
    Platform mPlatform;
    /**
     * The stored activity is the one handed back in every callback.
     */
    MobAuth(Activity activity, Platform platform) {
        mActivity = activity;
        mPlatform = platform;
    }

    @Override
    public void authorize(final OnCallback<String> callback) {
        // Grants the privacy policy consent to MobSDK before the verification call is made.
        MobSDK.submitPolicyGrantResult(true, null);
        SecVerify.verify(new PageCallback() {
            // Page events are ignored; only the token callback drives the outcome.
            @Override
            public void pageCallback(int code, String msg) {
            }
        } ,new GetTokenCallback() {
            @Override
            public void onComplete(VerifyResult data) {
                JSONObject tokenObj = new JSONObject();
                try {
                    tokenObj.put("token", data.getToken());
                    tokenObj.put("platform", "secveri");
                    // The same "secveri" key that labels the platform selects the app id.
                    tokenObj.put("appid", AuthorizeSDK.getAppID("secveri"));
                } catch (Exception e) {
                    // If the JSON cannot be built, the caller gets failure code 3 and the early
                    // return keeps OnSucceed from running.
                    Log.e(PerosdkTag.Error(TagSubfix), "TokenToJSON: ", e.getCause());
                    callback.OnFailed(mActivity, 3, "登录失败: 返回为空");
                    callback.OnCompleted(mActivity);
                    return;
                }
                callback.OnSucceed(mActivity, tokenObj.toString());
                callback.OnCompleted(mActivity);
            }

            @Override
            public void onFailure(VerifyException exception) {
                //获取错误码、错误信息
                int tokenDemotionCode = exception.getCode();
                String tokenDemotionMsg = exception.getMessage();

                //还可以通过getCause（）获取催化该错误的原因。
                //若不存在，getCause（）返回空
                Throwable throwable = exception.getCause();
                String tokenDemotionDetail = null;
                if (throwable != null) {
                    tokenDemotionDetail = throwable.getMessage();
                }
                String tokenDemotionData;
                // With code 1, message "m" and no cause, the text is two lines; a non-empty cause
                // message adds a third.
                String endTokenDemotionData = "错误码: " + tokenDemotionCode + "\n错误信息: " + tokenDemotionMsg;
                if (!TextUtils.isEmpty(tokenDemotionDetail)) {
                    tokenDemotionData = endTokenDemotionData + "\n详细信息: " + tokenDemotionDetail;
                } else {
                    tokenDemotionData = endTokenDemotionData;
                }

                // SDK failures also use code 3, so callers tell them apart only by the message
                // text.
                callback.OnFailed(mActivity, 3, tokenDemotionData);
                callback.OnCompleted(mActivity);
            }
        });
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        return;
    }
    @Override
    public boolean IsAvailable() {
        return SecVerify.isVerifySupport();
    }
}

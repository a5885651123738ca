/*
 * Receives WeChat SDK callbacks for sharing and login. onCreate builds the IWXAPI with the app id
 * from XDCore and feeds it the launching intent, and onNewIntent does the same for later intents,
 * so api must already be set by onCreate. Share results go to XDWXShare's callback when one is
 * registered, or else are forwarded to the host app. Auth results either start a WeChat login
 * through XDCore or dismiss the progress bar. The activity finishes after every response.
 */
package com.xd.sdklib.helper;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xd.sdk.ui.BaseActivity;
import com.xd.xdsdk.XDCore;
import com.xd.xdsdk.XDPlatform;
import com.xd.xdsdk.share.XDWXShare;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	public static final String TAG = WXEntryActivity.class.getSimpleName();

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		api = WXAPIFactory.createWXAPI(this, XDCore.getWXAppId(), false);
		// handleIntent parses the intent and calls back onReq or onResp on this handler.
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes the later getIntent call, used when forwarding extras,
		// return this newest one.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp instanceof SendMessageToWX.Resp) {

			if (XDWXShare.getWXShareCallback() != null) {
				switch (resp.errCode) {
					case BaseResp.ErrCode.ERR_AUTH_DENIED:
						XDWXShare.getWXShareCallback().onWXShareFailed("ERR_AUTH_DENIED");
						break;
					case BaseResp.ErrCode.ERR_OK:
						XDWXShare.getWXShareCallback().onWXShareSucceed();
						break;
					case BaseResp.ErrCode.ERR_USER_CANCEL:
						XDWXShare.getWXShareCallback().onWXShareFailed("ERR_USER_CANCEL");
						break;
					default:
						// Unlisted codes, such as a communication error, are reported with the raw
						// number in the message.
						XDWXShare.getWXShareCallback().onWXShareFailed("ERROE CODE : " + resp.errCode);
						break;
				}
			} else {
				// No SDK share callback: hand the response on to the host app's own entry activity, if it has one
				Intent intent = new Intent();
				String cls = this.getPackageName() + ".wxapi.WXEntryForXDActivity";
				intent.setClassName(this.getPackageName(), cls);
				// Started only if the host app declares that activity; otherwise the response is
				// dropped.
				if (intent.resolveActivity(getPackageManager()) != null) {
					intent.putExtras(this.getIntent());
					startActivity(intent);
				}
				finish();
			}


		}

		if (resp instanceof SendAuth.Resp) {
			// Cleared first so the flag is reset even on the early return below.
			XDPlatform.isIn3rdActivity = false;
			// A logged-in non-guest ignores the result, while a guest continues so the WeChat
			// login can proceed.
			if (XDPlatform.isLoggedIn() && !XDUser.getUser().isGuester()) {
				finish();
				return;
			}

			String code;
			switch (resp.errCode) {
				case BaseResp.ErrCode.ERR_OK:

					// Only a successful response carries a usable code, which is sent with the
					// "app" marker.
					code = ((SendAuth.Resp) resp).code;
					XDCore.getInstance().wxLogin(code, "app");
					break;
				case BaseResp.ErrCode.ERR_AUTH_DENIED:
					// Failure cases only dismiss the progress bar; no failure is reported from
					// here.
					XDPlatform.dismissProgressBar();
					break;
				case BaseResp.ErrCode.ERR_USER_CANCEL:
					XDPlatform.dismissProgressBar();
					break;
				case BaseResp.ErrCode.ERR_UNSUPPORT:
				case BaseResp.ErrCode.ERR_COMM:
				default:
					XDPlatform.dismissProgressBar();
					break;
			}

		}
		// Any response type, including ones matching neither branch, closes the activity.
		finish();

	}
}

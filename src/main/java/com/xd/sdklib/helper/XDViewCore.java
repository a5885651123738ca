/*
 * Base dialog for the SDK's login, registration and payment screens. Each constructor sizes the
 * window from a fixed dp layout (360x260 in landscape, 290x330 in portrait). On tablets it scales
 * that up by 1.3, and it scrolls the content to the centre when it overflows the screen.
 * Subclasses then swap content into the inner frame with setView and wire back, close and submit
 * buttons through the setUp and submit helpers. The static isLandscape flag is written by each
 * constructor and read by the static size helpers, so the latest dialog decides the size used
 * everywhere. Static helpers open pages in XDWebView, show alerts on the current activity and
 * report outcomes through XDCore's result callback.
 */
package com.xd.sdklib.helper;

import android.R;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.xd.sdk.ActivityManager;
import com.xd.sdk.Callbacks;
import com.xd.sdk.ui.Res;
import com.xd.sdk.ui.XDAlert;
import com.xd.sdklib.helper.http.JsonHttpResponseHandler;
import com.xd.sdklib.helper.http.PersistentCookieStore;
import com.xd.sdklib.helper.utils.DensityUtil;
import com.xd.xdsdk.Constants;
import com.xd.xdsdk.XDCore;
import com.xd.xdsdk.XDPlatform;

import java.util.Stack;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public abstract class XDViewCore extends Dialog implements XDViewIF {

	protected LayoutInflater mInflater; // 从xml加载布局
	protected FrameLayout layout; // 主布局
	public Context context_; // context 上下文
	protected float scale; // 缩放比例
	protected FrameLayout layoutall; // 主布局
	/**
	 * Used only as a depth counter for push/pop animations: each PUSH adds an element, each POP
	 * removes one, and dismiss empties it; the element values are never read.
	 */
	protected Stack<R.integer> animStack;

	protected DisplayMetrics screenSize;
	protected Activity containerActivity;

	@SuppressLint("InflateParams")
	public XDViewCore(Context context) {
		super(context, Res.style("dialog"));
		goonInit(context, false);
	}

	@SuppressLint("InflateParams")
	public XDViewCore(Context context, Boolean landscape) {
		super(context, Res.style("dialog"));
		goonInit(context, landscape);
	}

	@SuppressLint("NewApi")
	private void goonInit(Context context, Boolean landscape) {
		// The transparent window background leaves only the inflated layout visible.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		animStack = new Stack<>();
		isLandscape = landscape;
		screenSize = setScreenSize(getDisplayMetrics(context));
		Log.v("log", "screenSize = " + screenSize.toString());
		context_ = context;
		mInflater = (LayoutInflater) context_.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The outer layout fills the window; the inner frame with the same id is the slot that
		// setView replaces, and the one that gets scaled.
		layoutall = (FrameLayout) mInflater.inflate(Res.layout("dialoglayout"), null);
		layout = (FrameLayout) layoutall.findViewById(Res.id("dialoglayout"));
		setContentView(layoutall);

		// The 0.67 fallback is kept only if getTransformScale throws NullPointerException, which
		// happens when XDPlatform._context is null.
		float scale = 0.67f;
		try {
			scale = getTransformScale();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		layout.setScaleX(scale);
		layout.setScaleY(scale);
		android.view.WindowManager.LayoutParams Lp = this.getWindow()
				.getAttributes();
		// The window size is the dp layout size converted with DensityUtil.dp2px, then multiplied
		// by the same scale as the content.
		Lp.height = (int) (DensityUtil.dp2px(context_, getXDWindowSize().heightPixels) * scale);
		Lp.width = (int) (DensityUtil.dp2px(context_, getXDWindowSize().widthPixels) * scale);
		Lp.dimAmount = 0.3f;// 设置灰度百分比

		this.getWindow().setAttributes(Lp);

		// 窗口超出屏幕时滚动到居中位置
		if (isLandscape) {
			// Only the dimension that matters for the orientation is checked: height in landscape,
			// width in portrait. Example: a scaled height of 900 px on a 720 px screen gives
			// offset (900-720)/2 = 90, so the content scrolls by 90 to sit centred.
			if ((DensityUtil.dp2px(context_, getXDWindowSize().heightPixels) * scale) > screenSize.heightPixels) {
				float offset = (DensityUtil.dp2px(context_, getXDWindowSize().heightPixels * scale) - screenSize.heightPixels) / 2;
				layoutall.scrollTo(0, (int) offset);
			}
		} else {
			if ((DensityUtil.dp2px(context_, getXDWindowSize().widthPixels * scale)) > screenSize.widthPixels) {
				float offset = (DensityUtil.dp2px(context_, getXDWindowSize().widthPixels * scale) - screenSize.widthPixels) / 2;
				layoutall.scrollTo((int) offset, 0);
			}
		}
	}

	public void setContainerActivity(Activity activity) {
		this.containerActivity = activity;
	}

	/**
	 * Shared by all instances and by the static helpers; each constructor overwrites it.
	 */
	protected static Boolean isLandscape = false;

	/**
	 * Returns 1.3 when isPad judges the display a tablet, else 1; XDPlatform._context must be an
	 * Activity, because getDisplayMetrics casts it.
	 */
	public static float getTransformScale() {
		float scale = 1f;
		if (isPad(getDisplayMetrics(XDPlatform._context))) {
			scale = 1.3f;
		} else {
			scale = 1f;
		}
		return scale;
	}

	/**
	 * 窗口尺寸（dp），根据横竖屏返回不同大小
	 */
	public static DisplayMetrics getXDWindowSize(){

		// Returns fresh metrics that hold dp values, not pixels, chosen by the shared isLandscape
		// flag; only width and height are set.
		DisplayMetrics dmDisplayMetrics = new DisplayMetrics();
		if (isLandscape) {
			dmDisplayMetrics.widthPixels = 360;
			dmDisplayMetrics.heightPixels = 260;
		} else {
			dmDisplayMetrics.widthPixels = 290;
			dmDisplayMetrics.heightPixels = 330;
		}

		return dmDisplayMetrics;
	}

	public static DisplayMetrics getScreenSize() {
		return setScreenSize(getDisplayMetrics(XDPlatform._context));
	}

	public static boolean isPad(DisplayMetrics dm) {
		// The pixel diagonal divided by dpi approximates the diagonal in inches, and anything
		// above 7 counts as a tablet. Example: 1920x1200 at 320 dpi gives about 2264/320 = 7.08, a
		// tablet; 1080x1920 at 480 dpi gives about 4.59, not a tablet.
		return (Math.sqrt(Math.pow(dm.widthPixels, 2) + Math.pow(dm.heightPixels, 2)) / dm.densityDpi) > 7f;
	}

	public void show(int viewid) {
		setView(viewid);
		this.show();
	}

	@Override
	public void show() {
		// This guard means repeated calls, such as show(viewid) on an open dialog, only replace
		// the content and never show the dialog twice.
		if (!isShowing())
			super.show();
	}

	protected static void openBroser(String url) {
		url = XDLoginService.getAutoLoginUrlWithRedirect(url);
		Log.d("open Browser", url);
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		XDPlatform._context.startActivity(i);
	}

	protected static void openWebView(String url) {
		openWebView(url, XDPlatform._context);
	}

	protected static void openWebView(String url, com.xd.sdk.Callback callback) {
		openWebView(XDPlatform._context, url, callback);
	}

	protected static void openWebView(String url, Context context) {
		openWebView(context, url, null);
	}

	/**
	 * All openWebView overloads end here. The intent is built against XDPlatform._context but
	 * started from the given context. A callback is stored through Callbacks.register, and only
	 * the value it returns travels in the extra.
	 */
	private static void openWebView(Context context, String url, com.xd.sdk.Callback callback) {
		url = XDLoginService.getAutoLoginUrlWithRedirect(url);
		Log.e("open webview", url);
		Intent i = new Intent(XDPlatform._context, XDWebView.class);
		i.putExtra("url", url);
		if (null != callback) {
			i.putExtra("callback", Callbacks.register(callback));
		}
		context.startActivity(i);
	}

	/**
	 * Same launch as openWebView, plus the userFeedback extra for XDWebView.
	 */
	protected static void openService(String url) {
		url = XDLoginService.getAutoLoginUrlWithRedirect(url);
		Intent i = new Intent(XDPlatform._context, XDWebView.class);
		i.putExtra("url", url);
		i.putExtra("userFeedback", true);
		XDPlatform._context.startActivity(i);
	}

	public static void openReport(String url) {
		url = XDLoginService.getAutoLoginUrlWithRedirect(url);
		Intent i = new Intent(XDPlatform._context, XDWebView.class);
		i.putExtra("url", url);
		XDPlatform._context.startActivity(i);
	}

	public boolean isContextChanged(Context cx) {
		// An identity comparison: true when the dialog was built for a different Context object.
		return context_ != cx;
	}

	// 设置窗体要展示的内容
	protected void setView(View v) {
		// Removing first keeps exactly one child in the content frame.
		layout.removeAllViews();
		layout.addView(v);
	}

	// 设置窗体要展示的内容
	protected void setView(int viewid) {
		layout.removeAllViews();
		layout.addView(mInflater.inflate(viewid, null));
	}

	// 设置窗体要展示的内容
	protected void setView(int viewid, AnimationEnum anim) {
		layout.removeAllViews();
		layout.addView(mInflater.inflate(viewid, null));
		Animation animation = null;
		// PUSH slides in from the right and records a level; POP slides in from the left only if a
		// level was recorded. Any other value, or POP on an empty stack, leaves animation null,
		// which clears any earlier animation on the frame.
		if (anim == AnimationEnum.PUSH) {
			animStack.push(new R.integer());
			animation = AnimationUtils.loadAnimation(context_,
					Res.anim("animation_from_right_slide"));
		} else if (anim == AnimationEnum.POP && !animStack.isEmpty()) {
			animStack.pop();
			animation = AnimationUtils.loadAnimation(context_,
					Res.anim("animation_from_left_slide"));
		}
		layout.setAnimation(animation);
	}

	protected static DisplayMetrics getDisplayMetrics(Context cx) {
		// Precondition: cx must be an Activity, or the cast throws ClassCastException.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) cx).getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	// 返回按钮：来自绑定页时返回绑定页，否则返回登录页
	protected void setUpBackButton(final Boolean isFromBindView) {
		// 根据按钮的状态订阅事件
		ImageButton switcher = (ImageButton) findViewById(Res.id("back"));
		switcher.setVisibility(View.VISIBLE);
		// isFromBindView is captured when the listener is set; either path goes back with a POP
		// animation.
		switcher.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isFromBindView) {
					showBind(AnimationEnum.POP, true);
				} else {
					showLogin(AnimationEnum.POP);
				}
			}
		});
	}

	//======支付宝返回========
	protected void setUpAlipayBackButton() {
		// 根据按钮的状态订阅事件
		ImageButton switcher = (ImageButton) findViewById(Res.id("back"));
		// Cancelling a payment dismisses the dialog, shows a toast and reports XD_PAYRESULT_CANCEL
		// with an empty message.
		switcher.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				Toast.makeText(context_, "支付取消", Toast.LENGTH_SHORT).show();
				XDCore.getInstance().getRetInfo().onResult(Constants.XD_PAYRESULT_CANCEL, "");
			}
		});
	}

	protected void setUpCloseButton() {

		ImageButton close = (ImageButton) findViewById(Res.id("close"));

		// The close button's tag picks the flow. For UserCenter, the first close while
		// isNeedCallback is false reports login success and sets the flag; later closes report
		// platform back. For Login while binding, the same rule applies, but a pending bind
		// callback reports guest bind failed; outside binding it reports login cancel, and
		// isNeedBindCallback is reset either way. For Register, outside binding it reports cancel,
		// but an unset isNeedCallback overrides that with login success. Any other non-null tag
		// reports nothing.
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == Res.id("close")) {
					Integer resultCode = null;

					if (v.getTag().equals("UserCenter")) {
						if (!XDPlatform.isNeedCallback) {
							XDPlatform.isNeedCallback = true;
							resultCode = Constants.XD_ACTION_RET_LOGIN_SUCCESS;
						} else {
							resultCode = Constants.XD_ACTION_RET_PLATFORM_BACK;
						}
					} else if (v.getTag().equals("Login")) {
						if (XDPlatform.isBinding) {
							XDPlatform.isBinding = false;
							if (!XDPlatform.isNeedCallback) {
								XDPlatform.isNeedCallback = true;
								resultCode = Constants.XD_ACTION_RET_LOGIN_SUCCESS;
							} else if (XDPlatform.isNeedBindCallback) {
								resultCode = Constants.XD_ACTION_GUEST_BIND_FAILED;
							} else {
								resultCode = Constants.XD_ACTION_RET_PLATFORM_BACK;
							}
						} else {
							resultCode = Constants.XD_ACTION_RET_LOGIN_CANCEL;
						}
						XDPlatform.isNeedBindCallback = false;
					} else if ("Register".equals(v.getTag())) {
						if (XDPlatform.isBinding) {
							XDPlatform.isBinding = false;
						} else {
							resultCode = Constants.XD_ACTION_RET_LOGIN_CANCEL;
						}
						if (!XDPlatform.isNeedCallback) {
							XDPlatform.isNeedCallback = true;
							resultCode = Constants.XD_ACTION_RET_LOGIN_SUCCESS;
						}
					}
					// The dialog and host activity are closed before the result is reported; a
					// null resultCode skips the report.
					dismiss();
					finishContainerActivity();
					if(null!=resultCode){
						XDCore.getInstance().getRetInfo().onResult(resultCode, "");
					}
				}
			}
		};
		close.setOnClickListener(listener);

	}


	protected void finishContainerActivity() {
		// Finishes XDViewActivity by class through ActivityManager, not through containerActivity.
		ActivityManager.getInstance().finishActivity(XDViewActivity.class);
	}

	// 提交登录信息的时候判断空
	protected void submitLogin(EditText usernameInput, EditText passwordInput) {

		// An empty field only moves focus and logs; no alert is shown and no request is sent.
		if (usernameInput.getText().toString().length() <= 0) {
			Log.d("login", "用户名空");
			usernameInput.requestFocus();
		} else if (passwordInput.getText().toString().length() <= 0) {
			Log.d("login", "密码空");
			passwordInput.requestFocus();
		} else {
			Log.d("login", "开始登录");
			XDLoginService.loginWithUsername(usernameInput.getText().toString(), passwordInput.getText().toString());
		}
	}

    /**
     * 向服务器提交登录验证码
     */
    protected void submitTwoAuth(final TextView usercodeView) {
        CharSequence usercode = usercodeView.getText();

        if (TextUtils.isEmpty(usercode)) {
            XDView.alert("请输入验证码");

            return;
        }

        // clearCode lives on this handler instance, so onSuccess sets it and onFinish reads it for
        // the same request.
        XDLoginService.loginWithCode(usercode.toString(), new JsonHttpResponseHandler() {
            private boolean clearCode;//验证码错误时为true，结束后清空输入

            @Override
            public void onSuccess(JSONObject response) {

                // Only an error response without needCaptcha is inspected; clearCode becomes true
                // when the error text mentions the verification code (验证码).
                if (response.has("error")) {
                    boolean needCaptcha = response.optBoolean("needCaptcha");

                    if (!needCaptcha) {
                        String error = response.optString("error");
                        this.clearCode = null != error && error.contains("验证码");
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // On failure the progress bar is hidden and a network toast shown; clearCode stays
                // false, so the typed code is kept.
                XDPlatform.dismissProgressBar();
                Toast.makeText(XDPlatform._context, "网络连接失败，请稍后再试",
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                //验证码错误的情况下,响应结束后需要去掉原来的验证码内容
                if (this.clearCode && usercodeView != null) {
                    // Clearing the field lets the user type a fresh code after a rejected one.
                    usercodeView.setText(null);
                }
            }
        });
    }

	protected void submitRegister(EditText usernameInput,
                                  EditText passwordInput, EditText countryCode, EditText phoneNumber,
                                  EditText usercodeInput) {
		// The checks stop at the first failure, in this order: username, password present,
		// password of at least 6 chars, phone, SMS code. Each failure alerts and focuses its
		// field.
		if (usernameInput.getText().length() <= 0) {
			Log.d("register", "用户名空");
			XDView.alert("用户名不能为空");
			usernameInput.requestFocus();
		} else if (passwordInput.getText().length() <= 0) {
			Log.d("register", "密码空");
			XDView.alert("密码不能为空");
			passwordInput.requestFocus();
		} else if (passwordInput.getText().length() < 6) {
			Log.d("register", "至少6位");
			XDView.alert("密码至少6位");
			passwordInput.requestFocus();
		} else if (phoneNumber.getText().length() <= 0) {
			Log.d("register", "电话号码空");
			XDView.alert("请输入手机号码");
			phoneNumber.requestFocus();
		}else if (usercodeInput.getText().length() <= 0) {
			XDView.alert("请输入短信验证码");
			usercodeInput.requestFocus();
		}else {
			Log.d("register", "开始注册");
			String code = countryCode.getText().toString();
			// An empty country code falls back to the field's hint text, so the field must have a
			// hint.
			if(code.length() <= 0){
				code = countryCode.getHint().toString();
			}
			XDLoginService.register(usernameInput.getText().toString(),
					passwordInput.getText().toString(), code,
					phoneNumber.getText().toString(), usercodeInput.getText().toString());
		}
	}

	protected void submitRegister(EditText usernameInput,
			EditText passwordInput, EditText confirmInput) {
		// All three fields are checked for emptiness before the length check, so an empty confirm
		// field is reported ahead of a short password; the match check comes last.
		if (usernameInput.getText().toString().length() <= 0) {
			Log.d("register", "用户名空");
			XDView.alert("用户名不能为空");
			usernameInput.requestFocus();
		} else if (passwordInput.getText().toString().length() <= 0) {
			Log.d("register", "密码空");
			XDView.alert("密码不能为空");
			passwordInput.requestFocus();
		} else if (confirmInput.getText().toString().length() <= 0) {
			Log.d("register", "确认密码空");
			XDView.alert("确认密码不能为空");
			confirmInput.requestFocus();
		} else if (passwordInput.getText().toString().length() < 6) {
			Log.d("register", "至少6位");
			XDView.alert("密码至少6位");
			passwordInput.requestFocus();
		} else if (!confirmInput.getText().toString()
				.contentEquals(passwordInput.getText().toString())) {
			Log.d("register", "确认密码不相同");
			XDView.alert("确认密码不相同");
			confirmInput.requestFocus();
		} else {
			Log.d("register", "开始注册");
			// The confirm text, already equal to the password, is passed as the third argument.
			XDLoginService.register(usernameInput.getText().toString(),
					passwordInput.getText().toString(), confirmInput.getText()
							.toString());
		}
	}

	public static void close() {
		// A static close for when no instance is at hand: it closes the platform's root dialog and
		// finishes XDViewActivity.
		XDPlatform.getInstance().closeRootDialog();
		ActivityManager.getInstance().finishActivity(XDViewActivity.class);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Clearing here means that after the dialog reopens, a POP has no level to pop and plays
		// no animation.
		if (animStack != null)
			animStack.clear();
	}

	public static void alert(CharSequence message) {
		alert(message, (View.OnClickListener) null);
	}

	public static void alert(Context context, CharSequence message) {
		alert(context, message, (View.OnClickListener) null);
	}

	public static void alert(Context context, CharSequence message,
			View.OnClickListener listener) {
		// message is cast to String, so at runtime it must be a String; any other CharSequence
		// throws ClassCastException.
		XDAlert.alert(context, (String) message, "确定", listener);
	}

	public static void alert(CharSequence message, View.OnClickListener listener) {
		// Overloads without a Context show the alert on ActivityManager's current activity.
		Activity ac = ActivityManager.getInstance().currentActivity();
		XDAlert.alert(ac, (String) message, "确定", listener);
	}

	public static void alert(CharSequence message, boolean b, View.OnClickListener listener){
		Activity ac = ActivityManager.getInstance().currentActivity();
		XDAlert.alert(ac, (String) message, "确定", listener , b);
	}

	public static void alert(CharSequence message, CharSequence title,
			View.OnClickListener okListener, View.OnClickListener cancelListener, final String btn_ok, final String btn_cancel) {
		Activity ctx = ActivityManager.getInstance().currentActivity();
		alert(ctx, message, title, okListener, cancelListener, btn_ok, btn_cancel);
	}

	public static void alert(Context ctx, CharSequence message,
			CharSequence title, View.OnClickListener okListener,
			View.OnClickListener cancelListener, final String btn_ok, final String btn_cancel) {
			XDAlert.alert(ctx, (String)message, btn_ok, btn_cancel, okListener, cancelListener, false);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		//点击空白位置 隐藏软键盘
		if(ev.getAction() == MotionEvent.ACTION_DOWN ){
			View v = getCurrentFocus();
			if (XDView.isShouldHideInput(v, ev)&&XDView.hideInputMethod(context_, v)) {
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	public static boolean isShouldHideInput(View v, MotionEvent event) {
		// Only an EditText with focus counts. The touch is compared with the view's window bounds
		// using strict inequalities, so a touch exactly on an edge counts as outside. Example: a
		// field at (100,200) sized 300x80 keeps the keyboard for a touch at (250,240) and hides it
		// for one at (250,300).
		if (v != null && v instanceof EditText) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
	
	public static Boolean hideInputMethod(Context ctx, View v) {
		InputMethodManager imm = (InputMethodManager) ctx
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Returns false when there is no InputMethodManager; otherwise it returns what
		// hideSoftInputFromWindow reports for v's window.
		return imm != null ? imm.hideSoftInputFromWindow(v.getWindowToken(), 0)
				: false;
	}

	@SuppressLint("SetJavaScriptEnabled")
	protected void setUpWebView(String url) {
		final ProgressBar progressbar = (ProgressBar) findViewById(Res.id("webview_progressbar"));
		WebView webview = (WebView)findViewById(Res.id("web"));
		WebSettings settings = webview.getSettings();

		Log.e("AliQRPay", url);
		// In emulator pay mode a desktop user agent replaces the default one.
		if (XDCore.isEmulatorPay()) {
			// 模拟支付时使用桌面版 UA
			settings.setUserAgentString("(Macintosh; Intel Mac OS X 10_9_5) Chrome/45.0.2454.93");
		}

		webview.setWebViewClient(new WebViewClient() {
			// This flag is set once navigation reaches the payment host. It lives as long as this
			// WebViewClient, so it spans the later redirects.
			private boolean isPaidflag=false;
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				/**
				 * 响应 webview 内超链接点击
				 *
				 * @param view
				 *            显示url的webview
				 * @param url
				 *            访问的url
				 * @return true表示此事件在此处被处理
				 */
				Log.d("Web", "Processing webview url click..." + url);
				// Any http or https URL on a subdomain of the payment host marks the payment as
				// started.
				if(url.matches("^(http|https)://.*\\.alipay\\.com/.*")) {
					isPaidflag =true;
				}
				// On the OAuth callback, the WebView's cookies for the site are copied into the
				// HTTP client's persistent cookie store and then the user is checked. The callback
				// URL itself is not loaded.
				if (url.contains("/m/oauth_callback")) {
					PersistentCookieStore myCookieStore = new PersistentCookieStore(
							XDPlatform._context);
					String cookieslist = CookieManager.getInstance().getCookie(
							"http://www.gamesdk.example/");
					// A cookie string such as "a=1; b=x=y" yields a=1 and b=x=y, because split
					// with a limit of 2 keeps any later '=' in the value; no cookies gives an
					// empty array.
					String[] cookieitems = cookieslist == null ? new String[0] : cookieslist.split(";");
					for (String cookiestring : cookieitems) {
						String[] cookieset = cookiestring.trim().split("=", 2);
						BasicClientCookie newCookie = new BasicClientCookie(
								cookieset[0], cookieset[1]);
						newCookie.setVersion(0);
						// The leading-dot domain and the root path make each cookie apply to all
						// subdomains and paths of the site.
						newCookie.setDomain(".gamesdk.example");
						newCookie.setPath("/");
						myCookieStore.addCookie(newCookie);
					}
					XDHTTPService.initialize_client().setCookieStore(myCookieStore);
					XDPlatform.getInstance().checkUser();
				} else {
					// The first return to the site after visiting the payment host counts as a
					// success; resetting the flag reports it only once.
					if(isPaidflag && url.matches("^(http|https)://.*\\.gamesdk\\.example/.*")) {
						// 支付宝页面跳回本站，视为支付成功
						isPaidflag=false;
						dismiss();
						Toast.makeText(context_, "支付成功", Toast.LENGTH_SHORT).show();
						XDCore.getInstance().getRetInfo().onResult(Constants.XD_PAYRESULT_SUCCESS, "");
					}else{
						// Other links load in this same WebView; returning true means the WebView
						// never loads a URL on its own.
						view.loadUrl(url);
					}
				}
				return true;
			}
			@Override
			public void doUpdateVisitedHistory(WebView view, String url,
											   boolean isReload) {
				Log.d("Web", "doUpdateVisitedHistory: " + url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				/**
				 * 顾名思义 在页面加载结束时调用
				 *
				 * @param view
				 *            显示url的webview
				 * @param url
				 *            访问的url
				 */
				view.setInitialScale(57);

				// Payment pages are scrolled so the element with id content sits at the top.
				if (url.matches("^(http|https)://.*\\.alipay\\.com/.*")) {
					view.loadUrl("javascript:window.scrollTo(0,document.getElementById(\"content\").offsetTop)");
				}

				Log.d("Web", "Finished loading URL: " + url);

				// The second callback path repeats the cookie copy and user check, but after its
				// page has loaded rather than instead of loading it.
				if (url.contains("oauth/weixin_callback")) {
					PersistentCookieStore myCookieStore = new PersistentCookieStore(
							XDPlatform._context);
					String cookieslist = CookieManager.getInstance().getCookie(
							"http://www.gamesdk.example/");
					String[] cookieitems = cookieslist == null ? new String[0] : cookieslist.split(";");
					for (String cookiestring : cookieitems) {
						String[] cookieset = cookiestring.trim().split("=", 2);
						BasicClientCookie newCookie = new BasicClientCookie(
								cookieset[0], cookieset[1]);
						newCookie.setVersion(0);
						newCookie.setDomain(".gamesdk.example");
						newCookie.setPath("/");
						myCookieStore.addCookie(newCookie);
					}
					XDHTTPService.initialize_client().setCookieStore(myCookieStore);
					XDPlatform.getInstance().checkUser();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
				/**
				 * 顾名思义 在webview访问url遇到错误时调用
				 *
				 * @param view
				 *            显示url的webview
				 * @param errorCode
				 *            访问的url出现的error errorCode
				 * @param description
				 *            访问的url出现的error description
				 * @param failingUrl
				 *            访问的url出现的error url
				 */
				Log.d("Web", "Error: " + description);
			}
		});

		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				/**
				 * 加载进度变化时更新进度条
				 *
				 * @param view
				 * @param newProgress
				 *            0-100
				 */
				if (progressbar != null) {
					// 100 hides the bar; any lower value shows it again if it was hidden, so each
					// new navigation shows its progress.
					if (newProgress == 100) {
						progressbar.setVisibility(android.view.View.GONE);
					} else {
						if (progressbar.getVisibility() == android.view.View.GONE)
							progressbar.setVisibility(android.view.View.VISIBLE);
						progressbar.setProgress(newProgress);
					}
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		// Web View设置
		settings.setJavaScriptEnabled(true);
		// No cache, a wide viewport and overview mode make every load fetch fresh content and
		// start zoomed out to the page width.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		// Third-party cookie control exists only from API 21.
		if (Build.VERSION.SDK_INT >= 21)
			CookieManager.getInstance().setAcceptThirdPartyCookies(webview, true);
		webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webview.loadUrl(url);
	}
	
	public void paySuccess(){
		// A plain confirmation dialog on context_; its button only dismisses it and reports
		// nothing.
		AlertDialog.Builder builder = new AlertDialog.Builder(context_);
		builder.setMessage("充值成功！");
		builder.setTitle("恭喜您");
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	public void payFail(){
		AlertDialog.Builder builder = new AlertDialog.Builder(context_);
		builder.setMessage("充值失败，请重试");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	public void gotoAlipayQRcode(String orderid){

		String origin_url = "https://www.gamesdk.example/orders/pay/";
		// The order id is appended after the auto-login wrapping, and openWebView then passes the
		// result through the same wrapping before launching XDWebView. Meanwhile the dialog shows
		// the web layout, whose back button reports a payment cancel.
		String url = XDLoginService.getAutoLoginUrlWithRedirect(origin_url);
		Log.d("AliQR CODE", url);
		setView(Res.layout("web"));
		setUpAlipayBackButton();
		openWebView(url + orderid);
	}

	public static int dip2px(Integer dipValue){
		float scale = XDPlatform._context.getResources().getDisplayMetrics().density;
		// Rounds to nearest by adding 0.5 before truncation: 10 dip at density 2.75 gives 27.5 +
		// 0.5 = 28. Negative values round toward zero instead, e.g. -5 gives -13.
		return (int)(dipValue* scale + 0.5f);
	}

	private static DisplayMetrics setScreenSize(DisplayMetrics size) {
		// 横屏时保证宽大于高
		if (XDPlatform.getLandscape()) {
			if (size.widthPixels < size.heightPixels) {
				size.widthPixels = size.widthPixels + size.heightPixels;
				size.heightPixels = size.widthPixels - size.heightPixels;
				size.widthPixels = size.widthPixels - size.heightPixels;
			}
		}
		return size;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * The back key is ignored, so the dialog closes only through its buttons or through code.
	 */
	@Override
	public void onBackPressed() {
		// 屏蔽返回键
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void hideNavigationBar() {
		// The immersive sticky flags exist only from API 19; on older versions the bars stay
		// visible.
		if (Build.VERSION.SDK_INT >= 19) {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			getWindow().setAttributes(params);
		}
	}
}

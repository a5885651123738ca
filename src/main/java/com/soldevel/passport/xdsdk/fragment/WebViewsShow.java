package com.soldevel.passport.xdsdk.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.CometPassport;
import com.soldevel.passport.xdsdk.CometUtility;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.IVerifyListener;
import com.soldevel.passport.xdsdk.IWebLoginListener;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.ui.TxwyNoNetworkLayout;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;
import com.soldevel.passport.xdsdk.wight.CustomProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Locale;

/**
 * Loads the page and keeps it interactive. It answers header clicks as a View.OnClickListener and
 * takes part in back handling as a FragmentBackHandler, where onBackPressed returns true when it
 * consumed the press.
 */
public class WebViewsShow extends Fragment implements View.OnClickListener, FragmentBackHandler{

    private static final String TAG = "SDK";
    private TextView webTittle;
    private LinearLayout view;
    private WebView mWebView;
    /**
     * Read from the "webType" argument in init(), with 0 when the argument is absent.
     */
    private int webType;
    private Dialog mDialog;
    /**
     * The first URL loaded. onBackPressed compares the current URL with it, so history navigation
     * stops once the first page is reached.
     */
    private String url;
    /**
     * When true, init() shows no loading dialog and no white background, and onJustWebview() hides
     * the header and tints the WebView.
     */
    private boolean justWebview = false;
    /**
     * Null unless the matching constructor was used; sdk_web_login links are swallowed while it is
     * null.
     */
    private IWebLoginListener iWebLoginListener;
    /**
     * Null unless the matching constructor was used; captcha codes from sdk_web_captcha links are
     * dropped while it is null.
     */
    private IVerifyListener iVerifyListener;
    /**
     * Created in onCreateView only after init() has started loading, so each error callback checks
     * it for null before showing it.
     */
    private TxwyNoNetworkLayout noNetworkLayout;

    public WebViewsShow() {}

    public WebViewsShow(boolean justWebview) {
        this.justWebview = justWebview;
    }

    public WebViewsShow(boolean justWebview, IVerifyListener iVerifyListener) {
        this.justWebview = justWebview;
        this.iVerifyListener = iVerifyListener;
    }

    public WebViewsShow(boolean justWebview, IWebLoginListener mIWebLoginListener) {
        this.justWebview = justWebview;
        this.iWebLoginListener = mIWebLoginListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Sets full screen on the host activity's window every time this view is created.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The root is cast to LinearLayout because the no-network overlay is later inserted into
        // it with addView at index 0.
        view = (LinearLayout)inflater.inflate(XDHelper.getIdentifier(getActivity(),"txwy_webview_show","layout"), container,false);
        view.findViewById(XDHelper.getIdentifier(getActivity(),"back", "id")).setOnClickListener(this);
        view.findViewById(XDHelper.getIdentifier(getActivity(),"close", "id")).setOnClickListener(this);
        // init() must run after view is assigned, because it finds the title and WebView inside
        // it. onJustWebview() must run after init(), because it does nothing while mWebView is
        // null.
        init();
        if (justWebview){
            onJustWebview();
        }

        // The overlay starts hidden and is shown by the SSL and load-error callbacks. Tapping it
        // leaves the page through back().
        noNetworkLayout = new TxwyNoNetworkLayout(getActivity());
        noNetworkLayout.setVisibility(View.GONE);
        noNetworkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        view.addView(noNetworkLayout, 0);
        return view;
    }

    /**
     * Hides the header and gives the WebView a black background with alpha byte 0x7D. It then sets
     * the drawable alpha to 40 of 255, so the page behind shows through more.
     */
    private void onJustWebview() {
        if (view != null && mWebView != null){
            View headView = view.findViewById(XDHelper.getIdentifier(getActivity(),"head", "id"));
            if (headView != null){
                headView.setVisibility(View.GONE);
            }
            mWebView.setBackgroundColor(0x7D000000);
            mWebView.getBackground().setAlpha(40);
        }
    }

    /**
     * Runs when a loaded URL contains "#_withoutheader.html". It hides the header and makes both
     * the root and the WebView background fully transparent.
     */
    private void onJustWebviewTransparent() {
        if (view != null && mWebView != null){
            View headView = view.findViewById(XDHelper.getIdentifier(getActivity(),"head", "id"));
            if (headView != null){
                headView.setVisibility(View.GONE);
            }
            view.setBackgroundColor(Color.TRANSPARENT);
            mWebView.getBackground().setAlpha(0);
        }
    }

    /**
     * Sets up the loading dialog, the WebView settings and the navigation client, then starts
     * loading the "url" argument.
     */
    private void init(){

        if (!justWebview){
            // The dialog can be cancelled with back but not by touching outside. onPageFinished
            // dismisses it once the first page is done.
            mDialog = CustomProgressDialog.createLoadingDialog(getActivity(), getResources().getString(XDHelper.getIdentifier(getActivity(),"MSG_LOADING", "string")));
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();
            view.setBackgroundColor(Color.WHITE);
        }
        webTittle = (TextView)view.findViewById(XDHelper.getIdentifier(getActivity(),"txwy_xd_tv_web", "id"));
        mWebView = (WebView)view.findViewById(XDHelper.getIdentifier(getActivity(),"wv_webview_show", "id"));

        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        //网页缓存
        mWebView.getSettings().setAppCacheEnabled(false);
        // With app cache off and LOAD_NO_CACHE, every page is fetched from the network.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        // Colour 0 is fully transparent. onJustWebview() replaces it later when justWebview is
        // set.
        mWebView.setBackgroundColor(0);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                LogUtil.d("sdk uri", uri.toString());
                if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_webview_close") == 0){
                    getActivity().finish();
                }else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_web_game_quit")>=0){
                    LogUtil.d("WebView", "sdk_web_game_quit");
                    SDKTxwyPassport.signOut(getActivity());
                    CometPassport.exist();
                }else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_payment_callback") == 0) {
                    Intent intent = new Intent();
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                    LogUtil.d("WebView", "sdk txwyDidPay start");
                    LogUtil.d("WebView", "sdk txwyDidPay end");
                }
                else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_question_callback") == 0) {
                    Intent intent = new Intent();
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
                else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_bind_phone?platform_uid=") == 0) {
                    String uriStr = uri.toString();
                    int index = uriStr.indexOf("=");
                    String platform_uid = uriStr.substring(index + 1);
                    SP.putString(
                            getActivity(), Constants.WEGAMES_PLATFORM_UID, platform_uid);
                    Intent intent = new Intent();
                    intent.setAction("PASSPORT_UPDATED");
                    if (getActivity() != null) {
                        getActivity().sendBroadcast(intent);
                    }
                    LogUtil.d(
                            TAG,
                            "-WebViewsShow---Platform_uid: "
                                    + platform_uid);
                    LogUtil.d(TAG, "-WebViewsShow-sendBroadcast-- " +
                            "Action: PASSPORT_UPDATED");
                }
                else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://switch_cafe_widget") == 0) {
                    CometPassport.model().userControllerGlink();
                }
                else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_request_storereview") == 0) {
                    // Uses the WebView's context, not getActivity(), to show the review alert.
                    XDHelper.showReviewAlert(view.getContext(), false);
                }
                else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_webview_close") == 0){
                    getActivity().finish();
                }
                else if(uri.toString().toLowerCase(Locale.CHINESE).indexOf("sdk_target_outside")>=0){
                    CometUtility.startBrower(getActivity(), uri);

                }
                else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_should_take_photos") == 0) {
                    // Replies to the page by calling its sdk_should_take_snapshot function with
                    // 'ok'. The sdk_should_guest_bind_* branches below answer their matching page
                    // functions the same way.
                    view.loadUrl(String.format("javascript:sdk_should_take_snapshot('%s');", "ok"));
                }
                else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_should_guest_bind_facebook") == 0) {
                    LogUtil.d("SDK", "------------sdk_should_guest_bind_facebook-----------");
                    view.loadUrl(String.format("javascript:sdk_should_guest_bind_facebook('%s');", "ok"));
                }
                else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_guest_bind_facebook") == 0) {
                    // The sdk_guest_bind_* links start a guest binding for the named provider
                    // through CometPassport.guestbinding.
                    CometPassport.guestbinding(getActivity(), "facebook");
                }
                else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_should_guest_bind_google") == 0) {
                    LogUtil.d("SDK", "------------sdk_should_guest_bind_google-----------");
                    view.loadUrl(String.format("javascript:sdk_should_guest_bind_google('%s');", "ok"));
                }
                else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_should_guest_bind_twitter") == 0) {
                    LogUtil.d("SDK", "------------sdk_should_guest_bind_twitter-----------");
                    view.loadUrl(String.format("javascript:sdk_should_guest_bind_twitter('%s');", "ok"));
                }
                else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_guest_bind_google") == 0) {
                    CometPassport.guestbinding(getActivity(), "google");
                }
                else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_guest_bind_twitter") == 0) {
                    CometPassport.guestbinding(getActivity(), "twitter");
                }
                else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_request_photos") == 0) {
                    // Opens a system picker for any image type. Request code 5002 must match
                    // FILECHOOSER_RESULTCODE in onActivityResult, which sends the chosen picture
                    // back to the page.
                    Intent intent=new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(intent, 5002);
                }else if(uri.toString().toLowerCase(Locale.CHINESE).indexOf("cometid://signin_with_queue")==0) {
                    Intent intent = new Intent();
                    intent.setAction("SIGNIN_WITH_QUEUE");
                    if (getActivity() != null) {
                        getActivity().sendBroadcast(intent);
                    }
                    LogUtil.d(
                            TAG,
                            "-WebViewsShow---排队结束，请重新触发登录。");

                    if (getFragmentManager() != null){
                        getFragmentManager().popBackStack();
                    }
                }
                else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_webview_dismiss") == 0){
                    LogUtil.d(
                            TAG,
                            "-WebViewsShow---webview close");

                    if (getFragmentManager() != null){
                        getFragmentManager().popBackStack();
                    }
                }else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_webview_signin_continue") == 0){
                    // The activity is finished first. Then the stored LOGIN_MSG (empty when unset)
                    // is passed on, loginCallback runs, and loginSuccess follows with that
                    // message.
                    getActivity().finish();
                    String msg = SP.getString(getActivity(),Constants.LOGIN_MSG, "");
                    CometPassport.model().loginCallback(getActivity());
                    CometPassport.model().loginSuccess(getActivity(),msg);
                }else {
                    // The login type comes from the "type" query parameter. A missing or empty
                    // type, or a null listener, consumes the link without doing anything.
                    if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_web_login?type=") == 0){
                        String type = uri.getQueryParameter("type");
                        LogUtil.d(TAG, "sdk_web_login: " + type);
                        if (type == null || type.length() == 0){
                            return true;
                        }
                        if (iWebLoginListener == null){
                            LogUtil.d(TAG, "");
                            return true;
                        }

                        switch (type) {
                            case "phone":
                                String phone = uri.getQueryParameter("phone");
                                String captcha = uri.getQueryParameter("captcha");
                                // Only the phone number is logged; the captcha is masked. No
                                // callback is made unless both values are present.
                                LogUtil.d_permission(TAG, "phone: " + phone);
                                LogUtil.d_permission(TAG, "captcha: ***");
                                if (phone == null || captcha == null){
                                    return true;
                                }
                                iWebLoginListener.cellphone(phone,captcha);
                                break;
                            case "pwd":
                                try {
                                    // Both name and pwd must be present, otherwise the link is
                                    // ignored. The password is never logged in clear text.
                                    String name = uri.getQueryParameter("name");
                                    String pwd = uri.getQueryParameter("pwd");
                                    if (name == null || pwd == null){
                                        return true;
                                    }
                                    LogUtil.d_permission(TAG, "name: " + name);
                                    LogUtil.d_permission(TAG, "pwd: ***");
                                    iWebLoginListener.userLogin(name,pwd);
                                }catch (Exception e){
                                    LogUtil.d(TAG, "解析pwd失败" + e.toString());
                                }
                                break;
                            // The fb, gg, tw and guest types carry no parameters and just call the
                            // matching listener method. An unknown type falls through the switch
                            // with no action.
                            case "fb":
                                iWebLoginListener.facebookLogin();
                                break;
                            case "gg":
                                iWebLoginListener.googleLogin();
                                break;
                            case "tw":
                                iWebLoginListener.twitterLogin();
                                break;
                            case "guest":
                                iWebLoginListener.guestLogin();
                                break;
                            case "token":
                                try {
                                    String userid_s = uri.getQueryParameter("userid");
                                    String token = uri.getQueryParameter("token");
                                    LogUtil.d_permission(TAG, "userid: " + userid_s);
                                    LogUtil.d_permission(TAG, "token: ***");
                                    if (userid_s == null || token == null){
                                        return true;
                                    }
                                    // The userid must parse as an int. For example, "userid=abc"
                                    // throws NumberFormatException, which is caught and logged, so
                                    // tokenLogin is not called.
                                    int userid = Integer.parseInt(userid_s);
                                    iWebLoginListener.tokenLogin(userid,token);
                                }catch (Exception e){
                                    LogUtil.d(TAG, "解析pwd失败" + e.toString());
                                }
                                break;
                        }
                    }

                    if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_web_captcha?code=") == 0){
                        String uriStr = uri.toString();
                        int begin = uriStr.indexOf("code=") + 5;
                        int end = uriStr.length();
                        String code = uriStr.substring(begin,end);
                        LogUtil.d_permission(TAG, "验证码：" + code);
                        if (iVerifyListener != null){
                            iVerifyListener.submit(code);
                        }
                    }

                    // A greater-than-zero test, so the marker must appear after the start of the
                    // URL.
                    if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("#_withoutheader.html") > 0) {
                        LogUtil.d(TAG, "-----withoutheader----");
                        onJustWebviewTransparent();
                    }

                    if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://") != 0) {
                        view.loadUrl(url);
                    }
                }

                // Always true, so the WebView never navigates by itself. Normal pages load only
                // through the explicit loadUrl above.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Shows the page title in the header. The loading dialog is dismissed only while
                // the activity is still alive, and any error from dismissing is ignored.
                webTittle.setText(view.getTitle());
                try {
                    if (mDialog != null && mDialog.isShowing() && getActivity() != null && !getActivity().isFinishing()) {
                        mDialog.dismiss();
                    }
                }catch (Exception e){
                    //empty
                }
            }
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap
                    bitmap) {
                super.onPageStarted(webView, url, bitmap);
                // Placeholder title shown until onPageFinished sets the real one.
                webTittle.setText("Loading...");
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // The status code is only available from Lollipop on. It is just logged, and the
                // page stays on screen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (errorResponse == null) return;
                    int statusCode = errorResponse.getStatusCode();
                    try {
                        LogUtil.d(TAG, "myLog: -- onReceivedHttpError :" + statusCode);
                    }catch (Exception e){
                        //empty
                    }
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The base WebViewClient implementation cancels the load on an SSL error, so the
                // no-network overlay is shown in its place.
                super.onReceivedSslError(view, handler, error);
                if (noNetworkLayout != null) {
                    noNetworkLayout.setVisibility(View.VISIBLE);
                }
                LogUtil.d(TAG, "onReceivedSslError!!!!!!");
            }

            @Deprecated
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Error callback used on older platforms; it shows the same overlay as the newer
                // one below.
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogUtil.d(TAG, "Deprecated:onReceivedError -- errorCode :" + errorCode);
                LogUtil.d(TAG, "Deprecated:onReceivedError -- description :" + description);
                if (noNetworkLayout != null) {
                    noNetworkLayout.setVisibility(View.VISIBLE);
                }
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // The request-based callback is only acted on from Marshmallow on. A null error is
                // ignored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (error == null) return;
                    LogUtil.d(TAG, "--onReceivedError--" + error.getErrorCode());
                    LogUtil.d(TAG, "--onReceivedError--" + error.getDescription());
                    if (noNetworkLayout != null) {
                        noNetworkLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // getArguments() must contain the "url" to load; init() reads both values here before the
        // first load.
        webType = getArguments().getInt("webType");
        url = getArguments().getString("url");

        LogUtil.d_permission(TAG, "url:" + url);
        mWebView.loadUrl(url);
    }

    /**
     * Handles only the image picker result. A cancelled pick gives null data and returns before
     * super is called. The image is decoded, recompressed as JPEG at quality 85, and
     * Base64-encoded with NO_WRAP, so the string has no line breaks and fits inside the quoted
     * argument of sdk_snapshot. If decoding gives no bitmap, the exception from compress is caught
     * and only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        final int FILECHOOSER_RESULTCODE = 5002;
        if (requestCode == FILECHOOSER_RESULTCODE)
        {
            if (null == data) return;
            Uri uri = data.getData();
            LogUtil.d("uri", uri.toString());
            ContentResolver cr = getActivity().getContentResolver();

            try (InputStream in = cr.openInputStream(uri)) {
                Bitmap image = BitmapFactory.decodeStream(in);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                image.compress(Bitmap.CompressFormat.JPEG, 85, baos);
                String pic = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
                mWebView.loadUrl(String.format("javascript:sdk_snapshot('%s');", pic));
            }
            catch (Exception e) {
                LogUtil.d("Exception", e.getMessage());
            }
        }

        // Any other request code is passed to the Fragment's own handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Close finishes the activity when it was launched with a non-empty "type" extra, then pops
     * the back stack in every case. Back goes through onBackPressed, so it steps through web
     * history first.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == XDHelper.getIdentifier((Activity) v.getContext(),"close", "id")){
            LogUtil.d("WebView", "sdk onClick start");
            Intent intent = getActivity().getIntent();
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if(bundle.getString("type" , "").length()>0){
                    getActivity().finish();
                }
            }
            getFragmentManager().popBackStack();
        }else if (v.getId() == XDHelper.getIdentifier((Activity) v.getContext(),"back", "id")){
            onBackPressed();
        }
    }

    @Override
    public boolean onBackPressed() {
        Intent intent = getActivity().getIntent();
        Bundle bundle = intent.getExtras();
        LogUtil.d("WebView", "sdk onClick start");
        if (mWebView.canGoBack() && !mWebView.getUrl().equals(url)){
            mWebView.goBack();
            return true;
        }
        else {
            return back();
        }
    }

    /**
     * Returns true without any action when the fragment is no longer attached to an activity.
     * Otherwise it finishes the activity if it has a non-empty "type" extra, pops the back stack,
     * and returns false.
     */
    private boolean back() {
        boolean isBack;
        if (getActivity() == null){
            LogUtil.d("SDK", "------getActivity() == null-------");
            isBack = true;
        }else {
            Intent intent = getActivity().getIntent();
            Bundle bundle = intent.getExtras();

            if (bundle != null) {
                if (bundle.getString("type", "").length() > 0) {
                    getActivity().finish();
                }
            }

            getFragmentManager().popBackStack();
            isBack = false;
        }
        return isBack;
    }
}

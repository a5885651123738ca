package com.xd.sdklib.helper;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.xd.sdk.Callback;
import com.xd.sdk.Callbacks;
import com.xd.sdk.ui.BaseActivity;
import com.xd.sdk.ui.Res;
import com.xd.xdsdk.XDCore;
import com.xd.xdsdk.XDPlatform;

/**
 * The SDK's web page screen, started with the extras "url", "showPrivacyData", "userFeedback" and
 * "callback". A login page that ends on its OAuth callback logs in: Apple's with its code and id
 * token, the others with the access token they give. A page with a callback ends it by loading a
 * URL with "success=true" (onSuccess with that URL); leaving the page before fails it. The
 * feedback page may pick files to send.
 */
public class XDWebView extends BaseActivity {
    private static final int PICK_FILES = 1;

    private Callback callback;
    private ValueCallback<Uri[]> pickedFiles;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Res.layout(this, "little_web"));
        callback = Callbacks.take(getIntent().getIntExtra("callback", 0));
        final boolean userFeedback = getIntent().getBooleanExtra("userFeedback", false);
        final WebView web = (WebView) findViewById(Res.id(this, "web"));
        final ProgressBar progressbar = (ProgressBar) findViewById(Res.id(this, "webview_progressbar"));
        findViewById(Res.id(this, "back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (web.canGoBack()) {
                    web.goBack();
                } else {
                    finish();
                }
            }
        });
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return onPage(url);
            }
        });
        web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressbar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
                progressbar.setProgress(newProgress);
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> files, FileChooserParams params) {
                if (!userFeedback) {
                    return false;
                }
                pickedFiles = files;
                startActivityForResult(params.createIntent(), PICK_FILES);
                return true;
            }
        });
        web.loadUrl(getIntent().getStringExtra("url"));
    }

    /** Whether the URL ends this page: an OAuth callback that logs in, or the callback's success. */
    private boolean onPage(String url) {
        Uri uri = Uri.parse(url);
        String token = uri.getQueryParameter("access_token");
        if (url.contains("sdk_apple_callback") && uri.getQueryParameter("code") != null) {
            XDCore.getInstance().appleLogin(uri.getQueryParameter("code"), uri.getQueryParameter("id_token"),
                    uri.getQueryParameter("nickname"), "web");
        } else if ((url.contains("/m/oauth_callback") || url.contains("oauth/weixin_callback")) && token != null) {
            new XDLoginService().getUserByToken(XDPlatform.getLis(), token);
        } else if (callback != null && "true".equals(uri.getQueryParameter("success"))) {
            callback.onSuccess(url);
            callback = null;
        } else {
            return false;
        }
        finish();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_FILES && pickedFiles != null) {
            pickedFiles.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            pickedFiles = null;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        if (callback != null) {
            callback.onFailure();
        }
        super.onDestroy();
    }
}

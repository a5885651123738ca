/*
 * Shows the privacy agreement in a dialog and records the user's answer. onCreate fills the title,
 * the body and a line of tappable link names from PrivacyData, and each link opens its URL in
 * XDWebView. Tapping disagree hides the dialog behind a confirmation alert, which either shows the
 * dialog again or ends the process. Tapping agree reports success to the caller's Callback,
 * dismisses the dialog, then posts the agreement with the current user's token. A successful post
 * is passed on to the platform listener.
 */
package com.xd.sdk.privacy;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.xd.sdk.Callback;
import com.xd.sdk.ui.Res;
import com.xd.sdk.ui.XDDialog;
import com.xd.sdklib.helper.SpecialGameUtil;
import com.xd.sdklib.helper.XDHTTPService;
import com.xd.sdklib.helper.XDUser;
import com.xd.sdklib.helper.XDView;
import com.xd.sdklib.helper.XDWebView;
import com.xd.sdklib.helper.http.AsyncHttpResponseHandler;
import com.xd.sdklib.helper.http.RequestParams;
import com.xd.xdsdk.Constants;
import com.xd.xdsdk.XDPlatform;

public class PrivacyDialog extends XDDialog {

    /**
     * Endpoint used by submitResult; the access token is the only form field sent to it.
     */
    private String SUBMIT_URL = "https://api.gamesdk.example/v3/sdk/agreePrivacyAgreement";
    Callback callback;
    PrivacyData data;
    ViewGroup container;
    Button bt_disagree;
    Button bt_agree;
    TextView tv_title;
    TextView tv_content;
    TextView tv_linkTip;

    public PrivacyDialog(Context context, PrivacyData data, Callback callback) {
        super(context);
        this.data = data;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        //隐藏头部
        findViewById("header").setVisibility(View.GONE);
        // The orientation is read from the current configuration when the dialog is created, so
        // the logo rule reflects how the screen is held at that moment.
        int orientation = getContext().getResources().getConfiguration().orientation;
        //竖屏时隐藏logo
        if(orientation == Configuration.ORIENTATION_PORTRAIT){
            findViewById("logo").setVisibility(View.GONE);
        }
        setContentView(Res.layout(this.getContext(), "dialog_privacy"));
        container = (ViewGroup) findViewById("privacy_container");
        bt_disagree = (Button) findViewById("privacy_disagree");
        bt_agree = (Button) findViewById("privacy_agree");
        tv_title = (TextView) findViewById("privacy_title");
        tv_content = (TextView) findViewById("privacy_content");
        tv_linkTip = (TextView) findViewById("privacy_link_tip");
        //taptap 游戏使用白色样式
        if(SpecialGameUtil.isTapTapGame()){
            // resetStyle runs only after every view above has been looked up, because it restyles
            // each of them; other games keep the layout's default look.
            resetStyle();
        }
        tv_title.setText(data.getTitle());
        tv_content.setText(data.getContent());
        tv_linkTip.setText(generateLinkString());
        // The transparent highlight stops a tapped link from flashing a background colour. The
        // LinkMovementMethod is what lets the ClickableSpans in this text receive taps at all.
        tv_linkTip.setHighlightColor(Color.TRANSPARENT);
        tv_linkTip.setMovementMethod(LinkMovementMethod.getInstance());
        bt_disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide, not dismiss, keeps the dialog and its state alive so the alert's first
                // button can bring it back with show().
                PrivacyDialog.this.hide();
                // Listener order matches label order: the first button re-shows the privacy
                // dialog, and the second ends the whole process with status 0.
                XDView.alert(data.getDisagreeTip(),"",new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PrivacyDialog.this.show();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.exit(0);
                    }
                },"查看协议","仍不同意");
            }
        });
        bt_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is optional. It runs with a null Object array before the dialog is
                // dismissed and before the request is sent, so the caller carries on without
                // waiting for the server's reply.
                if(callback!=null){
                    callback.onSuccess((Object[]) null);
                }
                dismiss();
                submitResult();
            }
        });
    }

    private void resetStyle(){
        container.setBackgroundResource(Res.drawable(getContext(),"start_bg_white_round"));
        tv_title.setTextColor(Color.BLACK);
        tv_content.setTextColor(Color.parseColor("#999999"));
        tv_content.setBackgroundResource(Res.drawable(getContext(),"fa_round_bg"));
        tv_linkTip.setTextColor(Color.parseColor("#999999"));
        bt_disagree.setBackgroundResource(Res.drawable(getContext(),"xd_button_taptap_white"));
        bt_disagree.setTextColor(Color.BLACK);
        bt_agree.setBackgroundResource(Res.drawable(getContext(),"blue_round_button_bg"));
    }
    /**
     * Uses the same TapTap check as resetStyle, so the link colour matches whichever style was
     * applied.
     */
    private String getLinkColor(){
        return SpecialGameUtil.isTapTapGame()?"#00b9c8":"#ff6600";
    }
    /**
     * Builds the tip prefix followed by the link names, giving each name its own ClickableSpan.
     * This expects the link tip to contain 《 and expects links to hold a URL at every index of
     * linkNames, since spans look URLs up by the same index.
     */
    private SpannableStringBuilder generateLinkString(){
        // The prefix is everything before the first 《. If 《 were absent, indexOf would return -1
        // and substring would throw.
        String validLinkTip = data.getLinkTip().substring(0,data.getLinkTip().indexOf("《"));
        SpannableStringBuilder builder = new SpannableStringBuilder(validLinkTip);
        int size = data.linkNames.size();
        int i = 0;
        for(;i<size;i++){
            // No separator goes before the first name, 和 goes before the last of several names,
            // and 、 goes before any other name. Two names give a和b; three give a、b和c.
            if(size>1&&i>0){
                if(i==size-1)
                    builder.append("和");
                else
                    builder.append("、");
            }
            builder.append(data.linkNames.get(i));
        }
        int startIndex = validLinkTip.length();
        for(i = 0; i<size; i++){
            // The anonymous span needs an effectively final copy of the loop index to capture.
            int finalI = i;
            // Both separators are one character long, so every name after the first starts one
            // position past the end of the previous one. Example: with a 3-character prefix and
            // names of length 6 and 4, the spans cover [3,9) and [10,14).
            int separatorLength = finalI>0? 1:0;
            int currentLength = data.linkNames.get(finalI).length();
            builder.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(Color.parseColor(getLinkColor()));
                }

                @Override
                public void onClick(View widget) {
                    String url = data.links.get(finalI);
                    Intent intent = new Intent(XDPlatform.getActivity(), XDWebView.class);
                    intent.putExtra("url", url);
                    intent.putExtra("showPrivacyData", true);
                    XDPlatform.getActivity().startActivity(intent);
                }
            },startIndex+separatorLength,startIndex+separatorLength+currentLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            startIndex+=separatorLength+currentLength;
        }
        // Each span is exclusive at its end, so the trailing space falls outside every link.
        builder.append(" ");
        return builder;
    }
    /**
     * On success, XD_ACTION_AGREE_PROTOCOL is reported with an empty string. On failure, only the
     * base handler runs, so no listener hears about it. The call needs XDUser.getUser() to return
     * a user.
     */
    private void submitResult() {
        RequestParams param = new RequestParams();
        param.add("access_token", XDUser.getUser().getToken());
        XDHTTPService.post(SUBMIT_URL, param, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                XDPlatform.getLis().onResult(Constants.XD_ACTION_AGREE_PROTOCOL, "");
            }

            @Override
            public void onFailure(Throwable e, String s) {
                super.onFailure(e, s);
            }
        });
    }
}

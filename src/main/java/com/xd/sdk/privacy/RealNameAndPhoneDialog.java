/*
 * Shows a dialog that cannot be cancelled and that takes a user through identity registration (a
 * name and an ID number), phone binding, and then a success page. The constructor reads the
 * current user to pick a state. onCreate then builds a three-page pager whose page order and
 * starting page follow that state, and the pages change only through setCurrentItem calls. There
 * are three submit paths: both items in one form request, the ID alone through RealNameHelper, or
 * the phone alone as a JSON body; each success moves to page 2 and then requests user info. Static
 * openers check the user first, build and show the dialog on the UI thread, and record it in a
 * weak reference that setCloseUnable and currentIsShowing read.
 */
package com.xd.sdk.privacy;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.xd.sdk.ActivityManager;
import com.xd.sdk.Callback;
import com.xd.sdk.security.VerificationHelper;
import com.xd.sdk.ui.Res;
import com.xd.sdk.ui.XDDialog;
import com.xd.sdklib.helper.XDHTTPService;
import com.xd.sdklib.helper.XDLoginService;
import com.xd.sdklib.helper.XDUser;
import com.xd.sdklib.helper.XDView;
import com.xd.sdklib.helper.http.JsonHttpResponseHandler;
import com.xd.sdklib.helper.http.RequestParams;
import com.xd.xdsdk.Constants;
import com.xd.xdsdk.OnResultListener;
import com.xd.xdsdk.XDPlatform;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RealNameAndPhoneDialog extends XDDialog {

    private static final String TAG = RealNameAndPhoneDialog.class.getSimpleName();

    /**
     * Held weakly so this static slot does not keep a dropped dialog, or the context it was built
     * with, reachable. Only setReference writes it, so it points at the latest dialog shown
     * through the static openers.
     */
    private static WeakReference<RealNameAndPhoneDialog> realNameAndPhoneDialogWeakReference;

    /**
     * 既没有实名，又没有手机号
     */
    public static final int STATE_EMPTY_ALL = 0;
    /**
     * 已有手机号，只有实名为空
     */
    public static final int STATE_HAS_PHONE = 1;
    /**
     * 已有实名，只有手机号为空
     */
    public static final int STATE_HAS_REAL_NAME = 2;

    /**
     * Optional. When set, the back button is visible from the first page onward, and onBack runs
     * just before the dialog dismisses itself from any page other than 1.
     */
    private BackPressListener backPressListener;

    public interface BackPressListener {

        void onBack();

    }//BackPressListener

    /**
     * Endpoint for the single form request in onSubmit, which sends the name, ID number, phone,
     * area code, verify code and token together.
     */
    private static final String URL = "https://api-sdk.vendor.example/v2/user/bind_mobile_and_shiming";

    private EditText et_phone;
    private EditText et_area;
    private EditText et_code;
    private EditText et_name;
    private EditText et_identifyNum;
    private ImageView bt_close;
    private ImageView bt_back;
    private Button bt_phone;
    private Button bt_submit;
    private Button bt_name;
    private Button bt_finish;
    private TextView tv_step1;
    private TextView tv_step2;
    private PopupWindow popupWindow;
    /**
     * Cached by getDefaultBackListener, so every call to resetBackState(true) attaches the same
     * listener object.
     */
    private View.OnClickListener addressBackListener;

    /**
     * Sent as access_token by onSubmit and addressSingleBindMobile, and passed to
     * RealNameHelper.fetch by addressSingleRealName.
     */
    private String accessToken = "";
    /**
     * In this class it is read only by the close button, where it chooses which result code the
     * listener receives.
     */
    private int strict = 0;
    private OnResultListener onResultListener;
    /**
     * One of the three STATE_ constants. It decides the page order, the label of the real-name
     * button, which submit path runs, and whether the pager starts on page 0 or page 1.
     */
    private int state = STATE_EMPTY_ALL;
    private UnScrollViewPager viewPager;
    /**
     * When false, the close button is hidden in onCreate and never gets a click listener.
     */
    private boolean showClose = true;

    /**
     * The state comes from the user singleton. A non-blank phone wins, so a user with a phone and
     * a positive authoriz_state still gets STATE_HAS_PHONE. Otherwise a positive authoriz_state
     * gives STATE_HAS_REAL_NAME, and anything else, including a null user, keeps STATE_EMPTY_ALL.
     * For example, a phone of "  " trims to empty, so authoriz_state 1 gives STATE_HAS_REAL_NAME.
     */
    public RealNameAndPhoneDialog(Context context, String accessToken, OnResultListener onResultListener, int strict) {
        super(context);
        this.accessToken = accessToken;
        this.onResultListener = onResultListener;
        this.strict = strict;
        XDUser user = XDUser.getUser();
        if(user != null){
            if (user.getPhone() != null && user.getPhone().trim().length() > 0) { //Already bind to phone
                this.state = STATE_HAS_PHONE;
            } else if(user.getAuthoriz_state() > 0){
                this.state = STATE_HAS_REAL_NAME;
            }
        }
        // When the dialog appears, XDPlatform.dismissCountTimePopSimple is called so that popup is
        // gone before the forms are used.
        this.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                XDPlatform.dismissCountTimePopSimple();
            }
        });
        // The back key and outside touches do not cancel the dialog, so it ends only through the
        // close, back or finish buttons.
        this.setCancelable(false);
    }

    /**
     * Chains to the main constructor first, so the derived state is in place before the listener
     * is stored.
     */
    public RealNameAndPhoneDialog(Context context, String accessToken, OnResultListener onResultListener, int strict, BackPressListener backPressListener) {
        this(context,accessToken,onResultListener,strict);
        this.backPressListener = backPressListener;
    }

    /**
     * The same as the listener variant, plus a showClose flag that onCreate reads to decide
     * whether the close button is shown.
     */
    public RealNameAndPhoneDialog(Context context, String accessToken, OnResultListener onResultListener, int strict, BackPressListener backPressListener, boolean showClose) {
        this(context,accessToken,onResultListener,strict);
        this.backPressListener = backPressListener;
        this.showClose = showClose;
    }

    /**
     * The given state replaces the one derived from the user. onCreate's switch has no default, so
     * a value outside the three constants adds neither form page and leaves only the success page
     * in the pager.
     */
    public RealNameAndPhoneDialog(Context context, String accessToken, OnResultListener onResultListener, int strict,int state){
        this(context,accessToken,onResultListener,strict);
        this.state = state;
    }
    /**
     * Every widget and listener is built here from the state fixed at construction. The page
     * widgets themselves are looked up later, in the adapter, each time a page is instantiated.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View headView = findViewById("header");
        headView.setVisibility(View.GONE);
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) { //竖屏
            findViewById("logo").setVisibility(View.GONE);
            View content = findViewById("container");
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) content.getLayoutParams();
            params.topMargin = dpToPx(-15);
            content.setLayoutParams(params);
        }

        // 软键盘弹出时调整布局大小
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(Res.layout(getContext(), "viewpage_name_phone_container"));
        LinearLayout parentContainer = (LinearLayout) findViewById("ll_vp_container");
        final RadioButton step1 = (RadioButton) findViewById("rb_auth_step1");
        final RadioButton step2 = (RadioButton) findViewById("rb_auth_step2");
        final RadioButton step3 = (RadioButton) findViewById("rb_auth_step3");

        final RadioButton line1 = (RadioButton) findViewById("rb_auth_line1");
        final RadioButton line2 = (RadioButton) findViewById("rb_auth_line2");

        tv_step1 = (TextView) findViewById("tv_auth_step1");
        tv_step2 = (TextView) findViewById("tv_auth_step2");

        // The close button is wired only when showClose is true. Its result depends on strict, not
        // on the page currently shown.
        bt_close = (ImageView) findViewById("iv_auth_close");
        if(showClose) {
            bt_close.setClickable(true);
            bt_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Close result codes: with strict 2, or any value other than 1 and 3, the
                    // listener gets 2 with an empty message. With strict 1 or 3 it gets 5 with
                    // "REALNAME_CANCEL". With no listener the dialog just closes.
                    if (strict == 2) {
                        if (onResultListener != null) {
                            onResultListener.onResult(Constants.XD_ACTION_RET_LOGIN_SUCCESS, "");
                        }
                        dismiss();
                    } else if (strict == 1 || strict == 3) {
                        if (onResultListener != null) {
                            onResultListener.onResult(Constants.XD_ACTION_RET_LOGIN_CANCEL, "REALNAME_CANCEL");
                        }
                        dismiss();
                    } else {
                        if (onResultListener != null) {
                            onResultListener.onResult(Constants.XD_ACTION_RET_LOGIN_SUCCESS, "");
                        }
                        dismiss();
                    }
                }
            });
        } else {
            //只是设置不可见
            bt_close.setVisibility(View.INVISIBLE);
        }
        bt_back = (ImageView) findViewById("iv_auth_back");
        // With a back listener the back button shows even on the first page. Without one it stays
        // hidden until the page-change listener shows it on page 1.
        if(backPressListener != null){
            resetBackState(true);
        } else {
            resetBackState(false);
        }
        // Tapping the tip row toggles an explanatory popup anchored under it.
        final View tip = findViewById("ll_auth_tip");
        tip.setClickable(true);
        tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The soft keyboard is hidden first so it does not sit over the popup. The decor
                // view's window token is used because no particular input field is known here.
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    View view = null;
                    if(getWindow() == null){
                        view = null;
                    } else {
                        view = getWindow().getDecorView();
                    }
                    if (view != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
                int orientation = getContext().getResources().getConfiguration().orientation;
                // Built once and reused. Its width, height and background are chosen from the
                // orientation at the first tap: 330x86 dp in landscape, or 250x90 dp in portrait.
                if (popupWindow == null) {
                    popupWindow = new PopupWindow();
                    TextView textView = new TextView(getContext());
                    int width = dpToPx(330);
                    int height = dpToPx(86);
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
                        width = dpToPx(250);
                        height = dpToPx(90);
                    }
                    textView.setText("根据国家相关要求，所有网络游戏用户须登记本人有效实名信息。如使用其他身份证件，可联系示例客服协助登记。");
                    textView.setTextColor(Color.parseColor("#8c6a66"));
                    if(orientation == Configuration.ORIENTATION_PORTRAIT){
                        textView.setBackgroundResource(Res.drawable("pop_real_bg_port"));
                    } else {
                        textView.setBackgroundResource(Res.drawable("pop_real_bg_land"));
                    }
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12); //12dp
                    textView.setLineSpacing(dpToPx(1), 1f);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                        }
                    });
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                    textView.setLayoutParams(layoutParams);

                    popupWindow.setWidth(width);
                    popupWindow.setHeight(height);
                    popupWindow.setContentView(textView);
                    // With clipping disabled the popup may extend past the screen edges when it is
                    // offset from the anchor.
                    popupWindow.setClippingEnabled(false);
                    popupWindow.setOutsideTouchable(true);
                }

                // A second tap on the tip closes the popup; tapping the popup text also closes it.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        // Landscape shifts the popup 20 dp right and 32 dp up from the anchor. The
                        // portrait vertical offset is -5 raw pixels, not dp.
                        popupWindow.showAsDropDown(tip, dpToPx(20), dpToPx(-32));
                    } else {
                        popupWindow.showAsDropDown(tip, dpToPx(-75), -5);
                    }
                }
            }
        });

        // Inflated with no parent; the adapter attaches and detaches these views as the pager asks
        // for them.
        final View realNameView = LayoutInflater.from(getContext()).inflate(Res.layout(getContext(), "viewpage_realname"), null);
        final View bindPhoneView = LayoutInflater.from(getContext()).inflate(Res.layout(getContext(), "viewpage_bind_phone"), null);
        final View authSuccessView = LayoutInflater.from(getContext()).inflate(Res.layout(getContext(), "viewpage_auth_success"), null);

        // Page order by state. STATE_EMPTY_ALL and STATE_HAS_REAL_NAME use real name, then phone.
        // STATE_HAS_PHONE uses phone, then real name, and swaps the two step labels to match.
        final List<View> viewList = new ArrayList<>();
        switch (state) {
            case STATE_EMPTY_ALL:
                viewList.add(realNameView);
                viewList.add(bindPhoneView);
                break;
            case STATE_HAS_PHONE:
                tv_step1.setText("手机号");
                tv_step2.setText("身份证");
                viewList.add(bindPhoneView);
                viewList.add(realNameView);
                break;
            case STATE_HAS_REAL_NAME:
                viewList.add(realNameView);
                viewList.add(bindPhoneView);
                break;
        }

        // The success page is always appended last, and the setCurrentItem(2) calls rely on it
        // being at index 2.
        viewList.add(authSuccessView);

        viewPager = new UnScrollViewPager(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        parentContainer.addView(viewPager, params);
        // Step 1 starts checked. The other steps and lines are checked by the page-change listener
        // as pages are selected.
        step1.setChecked(true);
        // Only when both items are missing can step 1 be tapped, and then only to go back from
        // page 1 to page 0.
        if(state == STATE_EMPTY_ALL) { //空实名 空手机号
            step1.setClickable(true);
            step1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPager.getCurrentItem() == 1) { //on bind phone page (tab2)
                        viewPager.setCurrentItem(0);
                    }
                }
            });
        } else { //已完成实名或手机号其中一项
            // With one item already done, step 1 is drawn as completed, its text is cleared and it
            // cannot be tapped.
            step1.setBackgroundResource(Res.drawable("step_success"));
            step1.setText("");
            step1.setClickable(false);
        }
        step2.setClickable(false);
        line1.setClickable(false);
        line2.setClickable(false);
        step3.setClickable(false);
        // The adapter serves the three views in list order, and the number of pages is the list
        // size.
        viewPager.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                return viewList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key, so identity comparison
                // is enough.
                return view == object;
            }


            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Detaching a page drops it from the pager, but its views stay referenced by the
                // list and by the fields bound to them.
                container.removeView(viewList.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup parent, int position) {
                // The page is added to the pager first. The lookups below then find its widgets
                // through the dialog rather than through the page view, and they rebind the fields
                // and listeners each time the page is instantiated.
                parent.addView(viewList.get(position));
                if (viewList.get(position) == realNameView) { //实名验证页面
                    et_name = (EditText) findViewById("et_auth_name");
                    et_identifyNum = (EditText) findViewById("et_auth_number");
                    bt_name = (Button) findViewById("bt_nextStep1");
                    // In STATE_HAS_PHONE this page is the last form, so its button submits instead
                    // of moving on.
                    if(state == STATE_HAS_PHONE) {
                        bt_name.setText("提交");
                    }
                    bt_name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //Check for name and identify here
                            String name = et_name.getText().toString();
                            String identifyNum = et_identifyNum.getText().toString();
                            // Only lengths are checked. For example, a 2-character name with a
                            // 15-character ID passes, while a 16-character ID shows the toast.
                            if (name.length() >= 2 && (identifyNum.length() == 18 || identifyNum.length() == 15)) {
                                // STATE_HAS_PHONE submits the ID alone. The other states move to
                                // the phone page, and the ID is sent later with the phone by
                                // onSubmit.
                                if(state == STATE_HAS_PHONE) {
                                    addressSingleRealName();
                                } else {
                                    viewPager.setCurrentItem(1);
                                }
                            } else {
                                Toast.makeText(getContext(), "请输入有效身份信息", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else if (viewList.get(position) == bindPhoneView) { //绑定手机号页面
                    // Each field is set to numeric input on a single line.
                    et_phone = (EditText) findViewById("et_auth_phone_number");
                    et_phone.setInputType(InputType.TYPE_CLASS_NUMBER);
                    et_phone.setMaxLines(1);

                    et_area = (EditText) findViewById("et_auth_country_code");
                    et_area.setInputType(InputType.TYPE_CLASS_NUMBER);
                    et_area.setMaxLines(1);
                    // Area codes are limited to 4 digits.
                    et_area.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
                    et_code = (EditText) findViewById("et_auth_verify_code");
                    et_code.setInputType(InputType.TYPE_CLASS_NUMBER);
                    et_code.setMaxLines(1);

                    bt_phone = (Button) findViewById("bt_auth_verify_action");
                    bt_submit = (Button) findViewById("bt_auth_verify_submit");
                    // A new helper is built on each instantiation. It is given the send-code
                    // button, the area field, the phone field and the user's token, and this
                    // method never uses it again.
                    VerificationHelper verificationHelper = new VerificationHelper(bt_phone, et_area, et_phone);
                    verificationHelper.setIsShiming(true, XDUser.getUser().getToken());
                    bt_submit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String phone = et_phone.getText().toString();
                            String verifyCode = et_code.getText().toString();
                            // The 11-digit rule applies only when the trimmed area code is exactly
                            // "86". For example, area "1" with a 7-digit phone passes this check.
                            // The verify code only has to be non-empty.
                            if ("86".equals(et_area.getText().toString().trim()) && phone.length() != 11) {
                                Toast.makeText(getContext(), "请输入有效手机号信息", Toast.LENGTH_SHORT).show();
                            } else if (verifyCode.length() == 0) {
                                Toast.makeText(getContext(), "请输入有效手机验证码", Toast.LENGTH_SHORT).show();
                            } else {
                                // With both items missing, the name, ID and phone go out together.
                                // Otherwise only the phone is bound.
                                if (state == STATE_EMPTY_ALL) {
                                    onSubmit();
                                } else {
                                    addressSingleBindMobile();
                                }
                            }
                        }
                    });
                } else { //认证成功页面
                    // The only exit from the success page: it reports success with
                    // "REALNAME_SUBMIT_SUCCESS" and then dismisses.
                    bt_finish = (Button) findViewById("bt_auth_finish");
                    bt_finish.setOnClickListener(new View.OnClickListener() { //完成按钮
                        @Override
                        public void onClick(View v) {
                            if (onResultListener != null) {
                                onResultListener.onResult(Constants.XD_ACTION_RET_LOGIN_SUCCESS, "REALNAME_SUBMIT_SUCCESS");
                            }
                            dismiss();
                        }
                    });
                }
                return viewList.get(position);
            }
        });

        // Keeps the step indicators, the back button and the close button in line with whichever
        // page the code has selected.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 1) { //绑定手机号页面
                    step2.setChecked(true);
                    line1.setChecked(true);
                    // Focus goes to the phone field only when page 1 is the phone page. It is
                    // skipped if that page's widgets have not been looked up yet.
                    if(viewList.get(1) == bindPhoneView) {
                        if (et_phone != null) {
                            et_phone.requestFocus();
                        }
                    }
                    // In the two-step flow, back becomes usable on page 1 so the user can return
                    // to the ID page.
                    if (state == STATE_EMPTY_ALL) {
                        if(bt_back.getVisibility() == View.INVISIBLE) {
                            resetBackState(true);
                        }
                    }
                } else if (position == 0) { //实名认证页面
                    // Returning to page 0 unchecks step 2 and hides back again, unless a back
                    // listener needs it kept.
                    step2.setChecked(false);
                    line1.setChecked(false);
                    if(backPressListener == null) {
                        resetBackState(false);
                    }
                } else { //认证成功
                    // On success, step 1, the tip, back and close are all disabled, so only the
                    // finish button remains.
                    step3.setChecked(true);
                    line2.setChecked(true);
                    step1.setClickable(false);
                    tip.setVisibility(View.GONE);
                    resetBackState(false);
                    // In single-item states steps 2 and 3 are also drawn as completed, with their
                    // text cleared.
                    if (state != STATE_EMPTY_ALL) {//只需填写一项的状态
                        step2.setBackgroundResource(Res.drawable("step_success"));
                        step2.setText("");
                        step2.setClickable(false);
                        step3.setBackgroundResource(Res.drawable("step_success"));
                        step3.setText("");
                        step3.setClickable(false);
                    }
                    bt_close.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int scrollState) {
            }
        });

        // With one item already done, the pager starts on page 1, the missing item. Selecting page
        // 1 here runs the page-change listener registered above, which checks step 2.
        if (state != STATE_EMPTY_ALL) {
            viewPager.setCurrentItem(1);
        }

    }

    /**
     * On page 1 the back button goes to page 0. On any other page it calls onBack, if a back
     * listener is set, and then dismisses.
     */
    private View.OnClickListener getDefaultBackListener(){
        if(addressBackListener == null){
            addressBackListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (viewPager.getCurrentItem() == 1) {
                        viewPager.setCurrentItem(0);
                    } else {
                        if(backPressListener != null){
                            backPressListener.onBack();
                        }
                        dismiss();
                    }
                }
            };
        }
        return addressBackListener;
    }
    /**
     * Hiding the button clears its clickability but leaves the listener attached, and showing it
     * always reattaches the cached default listener.
     */
    private void resetBackState(boolean usable){
        if(usable){
            bt_back.setVisibility(View.VISIBLE);
            bt_back.setClickable(true);
            bt_back.setOnClickListener(getDefaultBackListener());
        } else {
            bt_back.setVisibility(View.INVISIBLE);
            bt_back.setClickable(false);
        }
    }


    /**
     * Uses strict 3 and routes results to the global listener. A null user also takes the else
     * branch and is reported as REALNAME_SUCCESS.
     */
    public static void openRealNameAndPhoneDialog() {
        final XDUser user = XDUser.getUser();
        // The dialog opens only for an existing user who lacks either a positive authoriz_state or
        // a non-empty phone. Otherwise the global listener hears success (25) at once.
        if (user != null && (user.getAuthoriz_state() <= 0 || user.getPhone() == null || user.getPhone().length() <= 0)) {
            ActivityManager.getInstance().currentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Construction and show() run on the UI thread of the current activity. Any
                    // exception there is reported to the global listener as a failure (26).
                    try {
                        // The inner listener maps LOGIN_SUCCESS to REALNAME_SUCCESS with an empty
                        // message. Any other code becomes REALNAME_FAILED and carries the dialog's
                        // message through, for example "REALNAME_CANCEL" from the close button
                        // under strict 3.
                        RealNameAndPhoneDialog dialog = new RealNameAndPhoneDialog(ActivityManager.getInstance().currentActivity(), XDUser.getUser().getToken(), new OnResultListener() {
                            @Override
                            public void onResult(int resultCode, String msg) {
                                if (resultCode == Constants.XD_ACTION_RET_LOGIN_SUCCESS) {
                                    XDPlatform.getLis().onResult(Constants.XD_ACTION_RET_REALNAME_SUCCESS, "");
                                } else {
                                    XDPlatform.getLis().onResult(Constants.XD_ACTION_RET_REALNAME_FAILED, msg);
                                }
                            }
                        }, 3);

                        // The reference is recorded before show(), so setCloseUnable can find the
                        // dialog as soon as it is showing.
                        setReference(dialog);
                        dialog.show();
                    } catch (Exception es) {
                        es.printStackTrace();
                        XDPlatform.getLis().onResult(Constants.XD_ACTION_RET_REALNAME_FAILED, "Real name verify failed.");
                    }
                }
            });
        } else {
            Log.d(TAG, " openRealNameAndPhoneDialog() return user = " + user);
            XDPlatform.getLis().onResult(Constants.XD_ACTION_RET_REALNAME_SUCCESS, "");
        }
    }

    /**
     * The same as the no-argument opener, except that the caller's strict value chooses the
     * close-button result codes.
     */
    public static void openRealNameAndPhoneDialog(final int strict) {
        final XDUser user = XDUser.getUser();
        if (user != null && (user.getAuthoriz_state() <= 0 || user.getPhone() == null || user.getPhone().length() <= 0)) {
            ActivityManager.getInstance().currentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        RealNameAndPhoneDialog dialog = new RealNameAndPhoneDialog(ActivityManager.getInstance().currentActivity(), XDUser.getUser().getToken(), new OnResultListener() {
                            @Override
                            public void onResult(int resultCode, String msg) {
                                if (resultCode == Constants.XD_ACTION_RET_LOGIN_SUCCESS) {
                                    XDPlatform.getLis().onResult(Constants.XD_ACTION_RET_REALNAME_SUCCESS, "");
                                } else {
                                    XDPlatform.getLis().onResult(Constants.XD_ACTION_RET_REALNAME_FAILED, msg);
                                }
                            }
                        }, strict);

                        setReference(dialog);
                        dialog.show();
                    } catch (Exception es) {
                        es.printStackTrace();
                        XDPlatform.getLis().onResult(Constants.XD_ACTION_RET_REALNAME_FAILED, "Real name verify failed.");
                    }
                }
            });
        } else {
            Log.d(TAG, " openRealNameAndPhoneDialog() return user = " + user);
            XDPlatform.getLis().onResult(Constants.XD_ACTION_RET_REALNAME_SUCCESS, "");
        }
    }

    /**
     * The caller's listener gets the dialog's own codes unmapped. A failure to build or show the
     * dialog reports LOGIN_FAIL, and a user with nothing missing, or a null user, gets
     * LOGIN_SUCCESS at once.
     */
    public static void openRealNameAndPhoneDialog(final OnResultListener listener, final int strict) {
        final XDUser user = XDUser.getUser();
        if (user != null && (user.getAuthoriz_state() <= 0 || user.getPhone() == null || user.getPhone().length() <= 0)) {
            ActivityManager.getInstance().currentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        RealNameAndPhoneDialog dialog = new RealNameAndPhoneDialog(ActivityManager.getInstance().currentActivity(), XDUser.getUser().getToken(), listener, strict);

                        setReference(dialog);
                        dialog.show();
                    } catch (Exception es) {
                        es.printStackTrace();
                        if (listener != null) {
                            listener.onResult(Constants.XD_ACTION_RET_LOGIN_FAIL, "Real name verify failed.");
                        }
                    }
                }
            });
        } else {
            Log.d(TAG, " openRealNameAndPhoneDialog() return user = " + user);
            if (listener != null) {
                listener.onResult(Constants.XD_ACTION_RET_LOGIN_SUCCESS, "");
            }
        }
    }

    /**
     * The same as the listener opener, but passes a back listener, so the back button is shown
     * from the first page.
     */
    public static void openRealNameAndPhoneDialog(final OnResultListener listener, final int strict, final BackPressListener backPressListener) {
        final XDUser user = XDUser.getUser();
        if (user != null && (user.getAuthoriz_state() <= 0 || user.getPhone() == null || user.getPhone().length() <= 0)) {
            ActivityManager.getInstance().currentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        RealNameAndPhoneDialog dialog = new RealNameAndPhoneDialog(ActivityManager.getInstance().currentActivity(), XDUser.getUser().getToken(), listener, strict, backPressListener);

                        setReference(dialog);
                        dialog.show();
                    } catch (Exception es) {
                        es.printStackTrace();
                        if (listener != null) {
                            listener.onResult(Constants.XD_ACTION_RET_LOGIN_FAIL, "Real name verify failed.");
                        }
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.onResult(Constants.XD_ACTION_RET_LOGIN_SUCCESS, "");
            }
            Log.d(TAG, " openRealNameAndPhoneDialog return user = " + user);
        }
    }

    /**
     * The same as the back-listener opener, and also lets the caller hide the close button.
     */
    public static void openRealNameAndPhoneDialog(final OnResultListener listener, final int strict, final BackPressListener backPressListener,final boolean showClose) {
        final XDUser user = XDUser.getUser();
        if (user != null && (user.getAuthoriz_state() <= 0 || user.getPhone() == null || user.getPhone().length() <= 0)) {
            ActivityManager.getInstance().currentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        RealNameAndPhoneDialog dialog = new RealNameAndPhoneDialog(ActivityManager.getInstance().currentActivity(), XDUser.getUser().getToken(), listener, strict, backPressListener, showClose);

                        setReference(dialog);
                        dialog.show();
                    } catch (Exception es) {
                        es.printStackTrace();
                        if (listener != null) {
                            listener.onResult(Constants.XD_ACTION_RET_LOGIN_FAIL, "Real name verify failed.");
                        }
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.onResult(Constants.XD_ACTION_RET_LOGIN_SUCCESS, "");
            }
            Log.d(TAG, " openRealNameAndPhoneDialog return user = " + user);
        }
    }

    /**
     * The decision to show the dialog comes from the given JSON. A missing or empty "phone", or an
     * authoriz_state that is missing or not positive, opens it. The dialog's own starting state is
     * still read from the user singleton.
     */
    public static void checkRealName(final Context context, JSONObject user, final OnResultListener onResultListener, final int strict) {
        try {
            // A non-numeric authoriz_state makes getInt throw, which the outer catch reports as
            // LOGIN_FAIL.
            boolean isAuth = user.has("authoriz_state") && user.getInt("authoriz_state") > 0;
            boolean bindedPhone = user.has("phone") && user.getString("phone").length() > 0;
            if (!bindedPhone || !isAuth) {
                // The token is read before posting to the UI thread, so the dialog uses the token
                // that was current at the time of the check.
                final String accessToken = XDUser.getUser().getToken();
                // This dialog is not passed to setReference, so setCloseUnable and
                // currentIsShowing do not see it.
                ActivityManager.getInstance().currentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (strict == 1 || strict == 3) {
                                RealNameAndPhoneDialog realNameAndPhoneDialog = new RealNameAndPhoneDialog(context, accessToken, onResultListener, strict);
                                realNameAndPhoneDialog.show();
                            } else {
                                RealNameAndPhoneDialog realNameAndPhoneDialog = new RealNameAndPhoneDialog(context, accessToken, onResultListener, strict);
                                realNameAndPhoneDialog.show();
                            }
                        } catch (Exception es) {
                            es.printStackTrace();
                            onResultListener.onResult(Constants.XD_ACTION_RET_LOGIN_FAIL, "Real name verify failed.");
                        }
                    }
                });
            } else {
                onResultListener.onResult(Constants.XD_ACTION_RET_LOGIN_SUCCESS, "");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            onResultListener.onResult(Constants.XD_ACTION_RET_LOGIN_FAIL, "Real name verify failed.");
        }
    }

    /**
     * Requests user info with null arguments after each successful submit. Nothing here waits for
     * or reads the response.
     */
    private void authorizationAntiAddiction(){
        XDLoginService loginService = new XDLoginService();
        loginService.getUserInfo(null, null);
    }

    /**
     * The one-request path for STATE_EMPTY_ALL. It reads the name and ID fields from the first
     * page and the phone fields from the second, so both pages must have been instantiated.
     */
    private void onSubmit() {
        // The progress bar shown here is dismissed in each object-success and failure callback
        // below.
        XDPlatform.showProgressBar(getContext());
        final String name = et_name.getText().toString();
        final String id = et_identifyNum.getText().toString();
        final String phone = et_phone.getText().toString();
        RequestParams params = new RequestParams();
        params.put("realname", name);
        params.put("realid", id);
        params.put("mobile", phone);
        params.put("area_code", et_area.getText().toString());
        params.put("access_token", accessToken);
        params.put("code", et_code.getText().toString());
        // Sent as form parameters. The handler overrides both array and object response forms for
        // success and failure.
        XDHTTPService.post(URL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONArray response) {
                super.onSuccess(response);
                XDUser.setAuthoriz_state(1);
                XDUser.setPhone(phone);
                authorizationAntiAddiction();
            }

            @Override
            public void onFailure(int statusCode) {
                super.onFailure(statusCode);
                XDPlatform.dismissProgressBar();
                XDView.alert(getContext(), "认证失败");
            }

            @Override
            public void onSuccess(JSONObject response) {
                // The local user is marked as authorised (state 1) with the submitted phone, and
                // the server's "userInfo" string is stored before the pager moves to the success
                // page.
                super.onSuccess(response);
                XDUser.setAuthoriz_state(1);
                XDUser.setPhone(phone);
                XDUser.getUser().setUserInfo(response.optString("userInfo"));
                XDPlatform.dismissProgressBar();
                viewPager.setCurrentItem(2);
                authorizationAntiAddiction();
            }

            @Override
            public void onFailure(Throwable e, String content) {
                super.onFailure(e, content);
                XDPlatform.dismissProgressBar();
                XDView.alert(getContext(), "认证失败");
            }

            @Override
            public void onFailure(Throwable e, JSONArray errorResponse) {
                super.onFailure(e, errorResponse);
                XDPlatform.dismissProgressBar();
                XDView.alert(getContext(), "信息有误");
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                super.onFailure(e, errorResponse);
                XDPlatform.dismissProgressBar();
                // Used when the error body lacks error_description. A body that has it shows that
                // text instead.
                String errorMessage = "信息有误";
                try {
                    errorMessage = errorResponse.getString("error_description");
                } catch (Exception er) {
                    er.printStackTrace();
                }
                XDView.alert(getContext(), errorMessage);
            }
        });
    }

    /**
     * The ID-only path for STATE_HAS_PHONE, which goes through RealNameHelper rather than the
     * combined endpoint.
     */
    private void addressSingleRealName() {
        XDPlatform.showProgressBar(getContext());
        String name = et_name.getText().toString();
        String number = et_identifyNum.getText().toString();
        XDUser user = XDUser.getUser();
        // With no current user, the request is sent as a guest request.
        boolean isTemp = true;
        if(user != null){
            isTemp = user.isGuester();
        }
        RealNameHelper.fetch(name, number, accessToken, isTemp, new Callback() {
            @Override
            public void onSuccess(Object... objects) {
                Log.i(TAG, XDPlatform.buildMessage(""));
                viewPager.setCurrentItem(2);
                // Only the local authoriz_state is updated; the phone was already bound.
                XDUser.setAuthoriz_state(1);
                XDPlatform.dismissProgressBar();
                authorizationAntiAddiction();
            }

            @Override
            public void onFailure(Object... objects) {
                Log.e(TAG, XDPlatform.buildMessage("认证失败"));
                XDPlatform.dismissProgressBar();
                String message = "认证失败";
                // A String as the first callback argument replaces the default failure text; any
                // other argument type keeps it.
                if(objects != null && objects.length > 0 && objects[0] instanceof String){
                    message = (String) objects[0];
                }
                XDView.alert(getContext(), message);
            }
        });
    }

    /**
     * The phone-only path for STATE_HAS_REAL_NAME. It posts a JSON body rather than form
     * parameters.
     */
    private void addressSingleBindMobile() {
        XDPlatform.showProgressBar(getContext());
        // JSONObject.put with string values and non-null keys does not fail here, so the catch
        // only logs.
        JSONObject params = new JSONObject();
        final String phone = et_phone.getText().toString();
        try {
            params.put("mobile", phone);
            params.put("area_code", et_area.getText().toString());
            params.put("access_token", accessToken);
            params.put("code", et_code.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            StringEntity entity = new StringEntity(params.toString());
            XDHTTPService.post("https://api-sdk.vendor.example/v1/user/bind_mobile", entity, "application/json;charset=utf-8", new JsonHttpResponseHandler() {
                @Override
                public void onFailure(Throwable e, JSONObject errorResponse) {
                    super.onFailure(e, errorResponse);
                    // The server's error_description is shown when it is non-empty; otherwise the
                    // default failure text is shown.
                    String errorString = errorResponse.optString("error_description");
                    Log.e(TAG, XDPlatform.buildMessage("认证失败"));
                    XDPlatform.dismissProgressBar();
                    String message = "认证失败";
                    if (errorString != null && errorString.length() != 0) {
                        message = errorString;
                    }
                    XDView.alert(getContext(), message);
                }

                @Override
                public void onFailure(Throwable e, String content) {
                    super.onFailure(e, content);
                    XDPlatform.dismissProgressBar();
                    XDView.alert(getContext(), "认证失败");
                }

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    super.onSuccess(statusCode, response);
                    Log.d(TAG, XDPlatform.buildMessage("认证成功"));
                    XDPlatform.dismissProgressBar();
                    // Only the local phone is updated, after the pager has moved to the success
                    // page.
                    viewPager.setCurrentItem(2);
                    XDUser.setPhone(phone);
                    authorizationAntiAddiction();
                }
            });
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, " send request error message = " + e.getMessage());
        }

    }

    /**
     * Clears the old reference before replacing it, so only the newest tracked dialog can be
     * reached.
     */
    private static void setReference(RealNameAndPhoneDialog dialog) {
        if (realNameAndPhoneDialogWeakReference != null) {
            realNameAndPhoneDialogWeakReference.clear();
        }
        realNameAndPhoneDialogWeakReference = new WeakReference<>(dialog);
    }

    /**
     * 隐藏返回和关闭按钮，并使其不可点击
     */
    public static void setCloseUnable() {
        // Runs on the platform activity's UI thread because it changes views. It does nothing when
        // no tracked dialog is showing or when onCreate has not yet bound the buttons.
        XDPlatform.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (realNameAndPhoneDialogWeakReference != null) {
                    RealNameAndPhoneDialog dialog = realNameAndPhoneDialogWeakReference.get();
                    if (dialog != null && dialog.isShowing()) {
                        if(dialog.bt_back != null && dialog.bt_close != null) {
                            dialog.bt_back.setVisibility(View.INVISIBLE);
                            dialog.bt_close.setVisibility(View.INVISIBLE);
                            dialog.bt_close.setClickable(false);
                            dialog.bt_back.setClickable(false);
                        }
                    }
                }
            }
        });
    }


    /**
     * True only while the latest tracked dialog is still reachable and showing. Dialogs from
     * checkRealName are never counted.
     */
    public static boolean currentIsShowing() {
        if (realNameAndPhoneDialogWeakReference != null) {
            RealNameAndPhoneDialog dialog = realNameAndPhoneDialogWeakReference.get();
            if (dialog != null && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The result is truncated toward zero. For example, at density 1.5, 330 dp gives 495 px and
     * -15 dp gives -22.5, which becomes -22.
     */
    private int dpToPx(int dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getContext().getResources().getDisplayMetrics()));
    }

    /**
     * Declines every touch, both interception and handling, and every arrow-key scroll, so neither
     * swipes nor the keyboard can change the page; only setCurrentItem can.
     */
    class UnScrollViewPager extends ViewPager {

        public UnScrollViewPager(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return false;
        }

        /**
         * Returning false here stops ViewPager's key handling from moving between pages on arrow
         * keys.
         */
        @Override
        public boolean arrowScroll(int direction) {
            return false;
        }

    }

}

/*
 * Drives an email sign-in or bind screen: the user types an email, requests a verification code,
 * then submits the code, which is authorized and linked to the current account. The
 * "notifyBindEmail" argument, read once in initView, picks the mode. In bind mode, results go to
 * SdkCallBackManager through callbackBindEmail and the screen finishes. Otherwise they go to
 * authCallBack, and the current user's "7 days" choice may be stored. The path runs initView, then
 * setListener, then sendCode (with a retry carrying a captcha from onActivityResult), setCountDown
 * and loginEmail, whose authorize call is followed by linkUser; onDestroy cancels the running
 * countdown.
 */
package com.taltator.airisdk.core.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltator.airisdk.core.R;
import com.taltator.airisdk.core.TaltaTorSDK;
import com.taltator.airisdk.core.base.BaseUserService;
import com.taltator.airisdk.core.config.GameApplication;
import com.taltator.airisdk.core.config.SdkConfig;
import com.taltator.airisdk.core.config.UserConfig;
import com.taltator.airisdk.core.model.CaptchaEntity;
import com.taltator.airisdk.core.model.SdkCallBackManager;
import com.taltator.airisdk.core.net.CallBack;
import com.taltator.airisdk.core.net.LoginCallBack;
import com.taltator.airisdk.core.net.NetResponseMod;
import com.taltator.airisdk.core.net.ResponseMod;
import com.taltator.airisdk.core.plugins.PluginManage;
import com.taltator.airisdk.core.plugins.analytics.IAnalyticsComponent;
import com.taltator.airisdk.core.plugins.core.CoreComponent;
import com.taltator.airisdk.core.plugins.third.ThirdAuthBean;
import com.taltator.airisdk.core.plugins.third.email.auth.AuthService;
import com.taltator.airisdk.core.utils.AiRiUtils;
import com.taltator.airisdk.core.utils.AppUtils;
import com.taltator.airisdk.core.utils.CheckUtils;
import com.taltator.airisdk.core.utils.GsonUtils;
import com.taltator.airisdk.core.utils.TipUtil;
import com.taltator.airisdk.core.utils.ToUnityResult;
import com.taltator.airisdk.core.views.CountDownTimerEmail;

import java.util.HashMap;

/**
 * Builds on LoginFragment, which supplies the header views (ivBack, ivClose, lineTitle, ivTitle,
 * tvTitle), bundleArguments, mActivity and finish used here.
 */
public class LoginLinkEmailFragment extends LoginFragment {
    private LinearLayout llEmail,llEmailCode, ll7Days;
    private EditText etEmail, etEmailCode;
    private ImageView ivEmail, ivEmailCode;
    private TextView tvSendCode;
    private Button btnLogin;
    private CheckBox cb7Days;
    /**
     * Created in initView and used only after a successful authorize, to link the returned
     * third-party identity.
     */
    protected BaseUserService loginService;
    /**
     * Used only when notifyBindEmail is false; if it was never set, closing the screen or linking
     * successfully produces no callback.
     */
    private CallBack<ThirdAuthBean> authCallBack;
    public void setAuthCallBack(CallBack<ThirdAuthBean> authCallBack) {
        this.authCallBack = authCallBack;
    }
    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_login_link_email;
    }
    /**
     * Hides the back arrow and shows only the close button, so closing is the only way out of the
     * header.
     */
    private void setTopLayout(){
        ivBack.setVisibility(View.INVISIBLE);
        ivClose.setVisibility(View.VISIBLE);
        lineTitle.setVisibility(View.GONE);
        ivTitle.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.GONE);
    }
    /**
     * False when there are no arguments or the key is absent, which puts the screen in its default
     * (non-bind) mode.
     */
    private boolean notifyBindEmail;
    @Override
    protected void initView(View view) {
        super.initView(view);
        setTopLayout();
        notifyBindEmail = bundleArguments != null && bundleArguments.getBoolean("notifyBindEmail", false);
        llEmail = view.findViewById(R.id.ll_email);
        llEmailCode = view.findViewById(R.id.ll_email_code);
        etEmail = view.findViewById(R.id.et_email);
        etEmailCode = view.findViewById(R.id.et_email_code);
        ivEmail = view.findViewById(R.id.iv_email);
        ivEmailCode = view.findViewById(R.id.iv_email_code);
        tvSendCode = view.findViewById(R.id.tv_send_code);
        btnLogin = view.findViewById(R.id.btn_login);
        ll7Days = view.findViewById(R.id.ll_7_days);
        cb7Days = view.findViewById(R.id.cb_7_days);

        // Three visual themes: the Tw channel, the Mn channel, and a default for every other
        // channel. Only colors and backgrounds differ, not behavior.
        if (SdkConfig.isTwChannel()) {
            btnLogin.setTextColor(getResources().getColor(R.color.c_ffffff));
            btnLogin.setBackgroundResource(R.drawable.bg_4486f7_radius_20);
            llEmail.setBackgroundResource(R.drawable.bg_f0f0f0_radius_20);
            llEmailCode.setBackgroundResource(R.drawable.bg_f0f0f0_radius_20);
            etEmail.setHintTextColor(getResources().getColor(R.color.c_a4a4a4));
            etEmailCode.setHintTextColor(getResources().getColor(R.color.c_a4a4a4));
            tvSendCode.setTextColor(getResources().getColor(R.color.c_a4a4a4));
        } else if (SdkConfig.isMnChannel()) {
            btnLogin.setTextColor(getResources().getColor(R.color.c_ffffff));
            btnLogin.setBackgroundResource(R.drawable.bg_607aae_radius_8);
            llEmail.setBackgroundResource(R.drawable.bg_stroke_606060);
            llEmailCode.setBackgroundResource(R.drawable.bg_stroke_606060);
            etEmail.setHintTextColor(getResources().getColor(R.color.c_a4a4a4));
            etEmailCode.setHintTextColor(getResources().getColor(R.color.c_a4a4a4));
            tvSendCode.setTextColor(getResources().getColor(R.color.c_a4a4a4));
        } else {
            btnLogin.setTextColor(getResources().getColor(R.color.c_ffe656));
            btnLogin.setBackgroundResource(R.drawable.bg_000000);
            llEmail.setBackgroundResource(R.drawable.bg_stroke_eaeaea);
            llEmailCode.setBackgroundResource(R.drawable.bg_stroke_eaeaea);
            etEmail.setHintTextColor(getResources().getColor(R.color.c_b9b9b9));
            etEmailCode.setHintTextColor(getResources().getColor(R.color.c_b9b9b9));
            tvSendCode.setTextColor(getResources().getColor(R.color.c_b9b9b9));
        }
        // Clear icons start hidden for empty fields; the text and focus listeners keep them in
        // sync afterwards.
        if (TextUtils.isEmpty(etEmail.getText())) {
            ivEmail.setVisibility(View.GONE);
        } else {
            ivEmail.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(etEmailCode.getText())) {
            ivEmailCode.setVisibility(View.GONE);
        } else {
            ivEmailCode.setVisibility(View.VISIBLE);
        }
        loginService = new BaseUserService();

        // setCompoundDrawables draws nothing unless bounds are set, so the checkbox icon is given
        // a square of dp14 on each side.
        int size = (int) getResources().getDimension(R.dimen.dp14);
        Drawable drawableLeft = getResources().getDrawable(R.drawable.select_agreement_cb);
        if (SdkConfig.isTwChannel()) {
            drawableLeft = getResources().getDrawable(R.drawable.select_agreement_cb_tw);
        } else if (SdkConfig.isMnChannel()) {
            drawableLeft = getResources().getDrawable(R.drawable.select_agreement_cb_mn);
        }
        drawableLeft.setBounds( 0, 0, size, size);
        cb7Days.setCompoundDrawables(drawableLeft, null, null, null);

        // The checkbox is hidden in bind mode because its state is read only in the non-bind
        // branches.
        ll7Days.setVisibility(notifyBindEmail ? View.GONE : View.VISIBLE);

        setListener();
    }
    private void setListener() {
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Bind mode finishes first, then reports code 101604 with the message that
                // TaltaTorSDK looks up for it. Non-bind mode records the current time against the
                // user's loginUid when the box is checked, then calls onSuccess(null).
                if (notifyBindEmail) {
                    finish();
                    callbackBindEmail(101604, TaltaTorSDK.queryErrorMsg(GameApplication.getApplication(), 101604));
                } else if(authCallBack != null){
                    if (cb7Days.isChecked()) {
                        SdkConfig.setLoginLinkEmail7(UserConfig.getCurrentUser().loginUid, System.currentTimeMillis());
                    }
                    authCallBack.onSuccess(null);
                }
            }
        });
        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When the send-code view's tag holds Boolean true, its color and enabled state
                // are left alone. Otherwise an empty email disables it and a non-empty one enables
                // it.
                if (TextUtils.isEmpty(s)) {
                    ivEmail.setVisibility(View.GONE);
                    if(!(tvSendCode.getTag() != null && tvSendCode.getTag() instanceof Boolean && (Boolean) tvSendCode.getTag())){
                        tvSendCode.setTextColor(getResources().getColor(R.color.c_b9b9b9));
                        tvSendCode.setEnabled(false);
                    }
                } else {
                    ivEmail.setVisibility(View.VISIBLE);
                    if(!(tvSendCode.getTag() != null && tvSendCode.getTag() instanceof Boolean && (Boolean) tvSendCode.getTag())) {
                        tvSendCode.setTextColor(getResources().getColor(R.color.c_000000));
                        tvSendCode.setEnabled(true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        etEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear icon shows only while the field has focus and text; losing focus
                // always hides it.
                if (hasFocus) {
                    ivEmail.setVisibility(TextUtils.isEmpty(etEmail.getText().toString()) ? View.GONE : View.VISIBLE);
                } else {
                    ivEmail.setVisibility(View.GONE);
                }
            }
        });
        etEmailCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    ivEmailCode.setVisibility(View.GONE);
                } else {
                    ivEmailCode.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        etEmailCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ivEmailCode.setVisibility(TextUtils.isEmpty(etEmailCode.getText().toString()) ? View.GONE : View.VISIBLE);
                } else {
                    ivEmailCode.setVisibility(View.GONE);
                }
            }
        });
        // Clearing with setText("") fires the text watcher, which then hides the icon and may
        // disable the send-code view.
        ivEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etEmail.setText("");
            }
        });
        ivEmailCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etEmailCode.setText("");
            }
        });
        tvSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first request carries no captcha; a captcha-backed retry arrives through
                // onActivityResult.
                sendCode(null);
            }
        });
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginEmail();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A valid JSON captcha entity from CaptchaActivity triggers sendCode again with that
        // entity. A cancelled result, missing data or unparsable JSON does nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == CaptchaActivity.CAPTCHA_RESULT) {
            if (data != null) {
                CaptchaEntity captchaEntity = GsonUtils.gsonToBean(data.getStringExtra(CaptchaActivity.CAPTCHA_ENTITY), CaptchaEntity.class);
                if (captchaEntity != null) {
                    sendCode(captchaEntity);
                }
            }
        }
    }

    /**
     * Validates in order, empty email then format, so only one toast is shown. Only valid input
     * reaches the network, behind a progress view that both callbacks dismiss.
     */
    private void sendCode(CaptchaEntity captchaEntity) {
        String email = etEmail.getText().toString().trim();
        // Runs before any of the string lookups below.
        AppUtils.setAppLanguage(mActivity);
        if (TextUtils.isEmpty(email)) {
            TipUtil.getInstance().showToast(mActivity.getString(R.string.please_email));
        } else if (!CheckUtils.checkEmail(email)) {
            TipUtil.getInstance().showToast(mActivity.getString(R.string.input_correct_email));
        } else {
            TipUtil.getInstance().showProgressView();
            AuthService.getInstance().requestCaptcha(email, captchaEntity, new CallBack<HashMap<String, Object>>() {
                @Override
                public void onSuccess(ResponseMod<HashMap<String, Object>> responseMod) {
                    TipUtil.getInstance().dismissProgressView();
                    setCountDown();
                    TipUtil.getInstance().showToast(mActivity.getString(R.string.send_verification_code_success));
                    focusEmailCode();
                }

                @Override
                public void onFail(ResponseMod<HashMap<String, Object>> responseMod) {
                    TipUtil.getInstance().dismissProgressView();
                    TipUtil.getInstance().showError(responseMod.code, responseMod.msg);
                }
            });
        }

    }

    /**
     * The field is made focusable before requestFocus, and the soft keyboard is shown explicitly.
     */
    private void focusEmailCode() {
        etEmailCode.setFocusable(true);
        etEmailCode.setFocusableInTouchMode(true);
        etEmailCode.requestFocus();
        InputMethodManager imm = (InputMethodManager) etEmailCode.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(etEmailCode, 0);
    }


    /**
     * Checks in order: empty email, email format, empty code, then code length. The code must be
     * exactly 6 characters after trimming, so "12345" or "1234567" is rejected before any request.
     */
    private void loginEmail() {
        String email = etEmail.getText().toString().trim();
        String captcha = etEmailCode.getText().toString().trim();
        AppUtils.setAppLanguage(mActivity);
        if (TextUtils.isEmpty(email)) {
            TipUtil.getInstance().showToast(mActivity.getString(R.string.please_email));
        } else if (!CheckUtils.checkEmail(email)) {
            TipUtil.getInstance().showToast(mActivity.getString(R.string.input_correct_email));
        } else if (TextUtils.isEmpty(captcha)) {
            TipUtil.getInstance().showToast(mActivity.getString(R.string.please_verification_code));
        } else if (captcha.length() != 6) {
            TipUtil.getInstance().showToast(mActivity.getString(R.string.input_correct_code));
        } else {
            // Only the non-bind path runs emailLoginPrepare, before the progress view appears.
            if (!notifyBindEmail) {
                CoreComponent.getInstance().emailLoginPrepare(mActivity, this);
            }
            TipUtil.getInstance().showProgressView();
            // Two network stages: authorize with the email and code, then linkUser with the
            // identity it returns. Either failure dismisses the progress view and shows the
            // server's code and message.
            AuthService.getInstance().authorize(10001, email, captcha, new LoginCallBack<ThirdAuthBean>() {
                @Override
                public void onSuccess(NetResponseMod<ThirdAuthBean> netResponseMod) {
                    // A new ThirdAuthBean is built from the response's uid, token and user fields.
                    // The same 4 is passed here and to transPlatform below, and notifyBindEmail is
                    // forwarded as the last argument.
                    loginService.linkUser(4, new ThirdAuthBean(netResponseMod.data.third_uid, netResponseMod.data.third_token, netResponseMod.data.third_user), new CallBack<HashMap<String, Object>>() {
                        @Override
                        public void onSuccess(ResponseMod<HashMap<String, Object>> responseMod) {
                            TipUtil.getInstance().dismissProgressView();
                            // The result goes to the bind callback or to authCallBack, matching
                            // the close button's two branches; only the non-bind branch stores the
                            // 7-day timestamp.
                            if (notifyBindEmail) {
                                finish();
                                callbackBindEmail(0, " success ");
                            } else if(authCallBack != null){
                                if (cb7Days.isChecked()) {
                                    SdkConfig.setLoginLinkEmail7(UserConfig.getCurrentUser().loginUid, System.currentTimeMillis());
                                }
                                authCallBack.onSuccess(null);
                            }
                            // The bind analytics event is sent after the callback in both modes,
                            // and only if an analytics component is loaded.
                            IAnalyticsComponent analyticsComponent = PluginManage.loadAnalyticsComponent();
                            if (analyticsComponent != null) {
                                analyticsComponent.ysdk_account_bind(AiRiUtils.transPlatform(4));
                            }
                        }

                        @Override
                        public void onFail(ResponseMod<HashMap<String, Object>> responseMod) {
                            TipUtil.getInstance().dismissProgressView();
                            TipUtil.getInstance().showError(responseMod.code, responseMod.msg);
                        }
                    }, false, notifyBindEmail);
                }

                @Override
                public void onFail(NetResponseMod<ThirdAuthBean> responseMod) {
                    TipUtil.getInstance().dismissProgressView();
                    TipUtil.getInstance().showError(responseMod.code, responseMod.msg);
                }
            });
        }
    }

    /**
     * Builds the bind-email result map, sets R_CODE and R_MSG (null or empty becomes ""), and
     * hands it to the callback SdkCallBackManager picks for that map.
     */
    private void callbackBindEmail(int code, String msg) {
        HashMap<String, Object> result = ToUnityResult.buildBindEmailResult();
        result.put("R_CODE", code);
        result.put("R_MSG", TextUtils.isEmpty(msg) ? "" : msg);
        SdkCallBackManager.getCallBack(result).onCallBack(result);
    }


    /**
     * The send-code view is disabled and greyed before the timer starts. With 60 * 1000 ms total
     * and 1000 ms steps, the timer runs for 60 seconds and ticks about once a second.
     */
    private void setCountDown() {
        tvSendCode.setEnabled(false);
        tvSendCode.setTextColor(getResources().getColor(R.color.c_b9b9b9));
        // 传入总时长,每隔一秒多一次 onTick
        countDownTimerEmail = new CountDownTimerEmail(mActivity, etEmail, tvSendCode, 60 * 1000, 1000);
        countDownTimerEmail.start();
    }

    /**
     * Holds the latest timer so onDestroy can cancel it; each call to setCountDown replaces it.
     */
    public CountDownTimerEmail countDownTimerEmail;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops the timer from updating tvSendCode and etEmail after the fragment is
        // gone; nulling it makes a repeated destroy a no-op.
        if (countDownTimerEmail != null) {
            countDownTimerEmail.cancle();
            countDownTimerEmail = null;
        }
    }
}

/*
 * Handles email sign-in in two server steps. sendCode checks the address and asks for a code,
 * starting a 60-second resend countdown on success. login checks the address and the code,
 * authorizes them and passes the account to authCallBack. checkedEmail is shared by both steps, so
 * the same prompts appear. Progress is shown before each request and dismissed in both outcomes,
 * and the countdown timer is cancelled in onDestroy.
 */
package com.taltator.airisdk.core.fragment;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.taltator.airisdk.core.R;
import com.taltator.airisdk.core.config.SdkConfig;
import com.taltator.airisdk.core.config.UserConfig;
import com.taltator.airisdk.core.net.CallBack;
import com.taltator.airisdk.core.net.LoginCallBack;
import com.taltator.airisdk.core.net.NetResponseMod;
import com.taltator.airisdk.core.net.ResponseMod;
import com.taltator.airisdk.core.plugins.core.CoreComponent;
import com.taltator.airisdk.core.plugins.third.ThirdAuthBean;
import com.taltator.airisdk.core.plugins.third.email.auth.AuthService;
import com.taltator.airisdk.core.utils.CheckUtils;
import com.taltator.airisdk.core.utils.TipUtil;
import com.taltator.airisdk.core.views.CountDownTimerEmail;

import java.util.HashMap;

/**
 * Email login screen: a 6-digit code is mailed to the email; email + code give the email
 * account, which the region's channel logs in. Also offers guest login and account recovery.
 */
public class LoginEmailFragment extends LoginFragment {
    private EditText etEmail, etEmailCode;
    private TextView tvSendCode;
    private CountDownTimerEmail countDownTimerEmail;
    private CallBack<ThirdAuthBean> authCallBack;

    /**
     * The channel's hook that logs the verified email account in (set through emailLoginPrepare
     * on the first login, or beforehand by a login plugin).
     */
    public void setAuthCallBack(CallBack<ThirdAuthBean> authCallBack) {
        this.authCallBack = authCallBack;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_login_email;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // Only the image title is shown on this screen; the line and the text title are hidden.
        lineTitle.setVisibility(View.GONE);
        ivTitle.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.GONE);
        etEmail = view.findViewById(R.id.et_email);
        etEmailCode = view.findViewById(R.id.et_email_code);
        tvSendCode = view.findViewById(R.id.tv_send_code);
        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // While the countdown runs (tag TRUE) the button stays off.
                if (!Boolean.TRUE.equals(tvSendCode.getTag())) {
                    // The button is enabled as soon as the field holds any character; the format
                    // is checked only on click.
                    tvSendCode.setEnabled(s.length() > 0);
                    tvSendCode.setTextColor(getResources().getColor(s.length() > 0 ? R.color.c_000000 : R.color.c_b9b9b9));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        tvSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        view.findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        view.findViewById(R.id.btn_guest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CoreComponent.getInstance().guestLoginPrepare(mActivity);
            }
        });
        View tvRecovery = view.findViewById(R.id.tv_recovery);
        // The recovery link appears only when the app config defines ACCOUNT_RETRIEVAL.
        tvRecovery.setVisibility(SdkConfig.getAppConfig().ACCOUNT_RETRIEVAL != null ? View.VISIBLE : View.GONE);
        tvRecovery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CoreComponent.getInstance().accountRecovery(mActivity, UserConfig.getCurrentUser(), false);
            }
        });
    }

    /**
     * The entered email, or null after telling the user what is wrong with it.
     */
    private String checkedEmail() {
        // Surrounding spaces are dropped before both checks, so the trimmed address is the one
        // that is sent.
        String email = etEmail.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            TipUtil.getInstance().showToast(getString(R.string.please_email));
        } else if (!CheckUtils.checkEmail(email)) {
            TipUtil.getInstance().showToast(getString(R.string.input_correct_email));
        } else {
            return email;
        }
        // Reached in both the empty and the malformed case; callers just return on null.
        return null;
    }

    private void sendCode() {
        String email = checkedEmail();
        if (email == null) {
            return;
        }
        TipUtil.getInstance().showProgressView();
        AuthService.getInstance().requestCaptcha(email, null, new CallBack<HashMap<String, Object>>() {
            @Override
            public void onSuccess(ResponseMod<HashMap<String, Object>> mod) {
                TipUtil.getInstance().dismissProgressView();
                // 60 * 1000 ms gives 60 s in total, ticking every 1000 ms; the timer is handed the
                // email field and the send button.
                countDownTimerEmail = new CountDownTimerEmail(mActivity, etEmail, tvSendCode, 60 * 1000, 1000);
                countDownTimerEmail.start();
                TipUtil.getInstance().showToast(getString(R.string.send_verification_code_success));
                // Moves the cursor to the code field, since typing the code is the next step.
                etEmailCode.requestFocus();
            }

            @Override
            public void onFail(ResponseMod<HashMap<String, Object>> mod) {
                TipUtil.getInstance().dismissProgressView();
                // Shows the server's code and message; no countdown starts, so the user can ask
                // again.
                TipUtil.getInstance().showError(mod.code, mod.msg);
            }
        });
    }

    private void login() {
        String email = checkedEmail();
        if (email == null) {
            return;
        }
        String code = etEmailCode.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            TipUtil.getInstance().showToast(getString(R.string.please_verification_code));
            return;
        }
        // Only the length is checked here: "12345" and "1234567" are refused before any request,
        // while "abc123" goes on to the server.
        if (code.length() != 6) {
            TipUtil.getInstance().showToast(getString(R.string.input_correct_code));
            return;
        }
        TipUtil.getInstance().showProgressView();
        AuthService.getInstance().authorize(10001, email, code, new LoginCallBack<ThirdAuthBean>() {
            @Override
            public void onSuccess(NetResponseMod<ThirdAuthBean> mod) {
                TipUtil.getInstance().dismissProgressView();
                // When no hook has been set, emailLoginPrepare receives this fragment before the
                // hook is called.
                if (authCallBack == null) {
                    CoreComponent.getInstance().emailLoginPrepare(mActivity, LoginEmailFragment.this);
                }
                // The server's data is rewrapped with code 0 and the server's message for the
                // hook.
                authCallBack.onSuccess(new ResponseMod<>(0, mod.msg, mod.data));
            }

            @Override
            public void onFail(NetResponseMod<ThirdAuthBean> mod) {
                TipUtil.getInstance().dismissProgressView();
                TipUtil.getInstance().showError(mod.code, mod.msg);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is null when no code was ever sent; cancelling stops ticks from touching the
        // views of a destroyed screen.
        if (countDownTimerEmail != null) {
            countDownTimerEmail.cancle();
        }
    }
}

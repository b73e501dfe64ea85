package com.taltator.airisdk.core.plugins.third;

import android.app.Activity;
import android.text.TextUtils;

import com.taltator.airisdk.core.base.BaseUserService;
import com.taltator.airisdk.core.config.SdkConfig;
import com.taltator.airisdk.core.config.UserConfig;
import com.taltator.airisdk.core.fragment.AbsFragment;
import com.taltator.airisdk.core.fragment.FragmentOperateManager;
import com.taltator.airisdk.core.fragment.LoginActivity;
import com.taltator.airisdk.core.fragment.LoginLinkEmailFragment;
import com.taltator.airisdk.core.model.AgreementVersion;
import com.taltator.airisdk.core.model.LoginEntity;
import com.taltator.airisdk.core.model.UserDetailEntity;
import com.taltator.airisdk.core.net.CallBack;
import com.taltator.airisdk.core.net.LoginCallBack;
import com.taltator.airisdk.core.net.NetResponseMod;
import com.taltator.airisdk.core.net.ResponseMod;
import com.taltator.airisdk.core.utils.TipUtil;

import java.util.HashMap;

/**
 * The login flow of a region: gets the account (guest, email, web token), opens its session and
 * reports the result map to callBack. Regions override the gates: showAgreement (before a
 * session), loginBindFail (a lost guest session) and beforePay.
 */
public abstract class BaseThirdChannel {
    protected Activity activity;
    private BaseThirdAuthHelp authHelp;
    private final CallBack<HashMap<String, Object>> callBack;
    /** Set once a lost guest session was replaced, so a failing new guest does not loop. */
    private boolean guestRenewed;
    /** Set when the session is this device's guest from guestLogin, which offers the email link. */
    private boolean guestSession;
    private static final long DAYS_7 = 7 * 24 * 3600 * 1000L;

    public interface OnProcessCallback {
        void onProcessNext();
    }

    public interface OnParamProcessCallback {
        void onParamProcessNext(ResponseMod mod);
    }

    public BaseThirdChannel(Activity activity, BaseThirdAuthHelp authHelp, CallBack<HashMap<String, Object>> callBack) {
        this.activity = activity;
        this.authHelp = authHelp;
        this.callBack = callBack;
    }

    public BaseThirdChannel(Activity activity) {
        this(activity, null, null);
    }

    /**
     * Logs in with this device's guest account (authHelp is a GuestAuthHelp); a guest without an
     * email is then offered to link one (see offerEmailLink).
     */
    public void guestLogin() {
        authHelp.auth(null, new CallBack<ThirdAuthBean>() {
            @Override
            public void onSuccess(ResponseMod<ThirdAuthBean> mod) {
                guestSession = true;
                sessionLogin(0, mod.data.third_uid, mod.data.third_token);
            }

            @Override
            public void onFail(ResponseMod<ThirdAuthBean> mod) {
                callBack.onFail(new ResponseMod<>(mod.code, mod.msg, null));
            }
        });
    }

    /**
     * Hooks an email screen (authHelp is a TaltatorAuthHelper): its email account logs in, or,
     * from the link screen (null credentials), the current account goes on with its session.
     */
    public void emailLogin(AbsFragment screen) {
        authHelp.auth(screen, new CallBack<ThirdAuthBean>() {
            @Override
            public void onSuccess(ResponseMod<ThirdAuthBean> mod) {
                if (mod == null || mod.data == null) {
                    UserConfig user = UserConfig.getCurrentUser();
                    sessionLogin(user.loginPlatform, user.loginUid, user.loginToken);
                } else {
                    accountLogin("", 4, mod.data.third_uid, mod.data.third_token, mod.data.third_user);
                }
            }

            @Override
            public void onFail(ResponseMod<ThirdAuthBean> mod) {
                callBack.onFail(new ResponseMod<>(mod.code, mod.msg, null));
            }
        });
    }

    /**
     * Logs in with a web token from the recovery / migration pages.
     */
    public void webTokenLogin(String token) {
        accountLogin(token, 4, "", "", "");
    }

    /**
     * user/login (or user/webtoken-login when webToken is set), then the session of the account it
     * gives. The session goes as an email login (4): the account details keep 4 when the account
     * has an email, else it counts as a guest.
     */
    protected void accountLogin(String webToken, int platform, String openId, String token, String userName) {
        TipUtil.getInstance().showProgressView();
        new BaseUserService().userLogin(webToken, platform, openId, token, userName, "", 0, new LoginCallBack<LoginEntity>() {
            @Override
            public void onSuccess(NetResponseMod<LoginEntity> mod) {
                TipUtil.getInstance().dismissProgressView();
                LoginEntity.UserInfoBean info = mod.data.getUserInfo();
                sessionLogin(4, info.getID(), info.getToken());
            }

            @Override
            public void onFail(NetResponseMod<LoginEntity> mod) {
                TipUtil.getInstance().dismissProgressView();
                callBack.onFail(new ResponseMod<>(mod.code, mod.msg, mod.resultMap));
            }
        });
    }

    /**
     * Makes the account the current user, passes the agreement gate and opens its session
     * (user/quick-login, which stores the account details). A lost session of this device's guest
     * goes through loginBindFail to a new guest.
     */
    public void sessionLogin(int loginPlatform, String uid, String token) {
        UserConfig user = UserConfig.getCurrentUser();
        user.loginPlatform = loginPlatform;
        user.loginUid = uid;
        user.loginToken = token;
        user.save();
        boolean localGuest = user.isLoginLocalGuest();
        showAgreement(SdkConfig.getAppConfig().AGREEMENT_VERSION, new OnProcessCallback() {
            @Override
            public void onProcessNext() {
                TipUtil.getInstance().showProgressView();
                new BaseUserService().quickLogin(loginPlatform, uid, token, new LoginCallBack<UserDetailEntity>() {
                    @Override
                    public void onSuccess(NetResponseMod<UserDetailEntity> mod) {
                        TipUtil.getInstance().dismissProgressView();
                        ResponseMod<HashMap<String, Object>> result = new ResponseMod<>(0, mod.msg, mod.resultMap);
                        UserConfig user = UserConfig.getCurrentUser();
                        if (guestSession && TextUtils.isEmpty(user.taltator_username)
                                && System.currentTimeMillis() - SdkConfig.getLoginLinkEmail7(user.loginUid) > DAYS_7) {
                            offerEmailLink(result);
                        } else {
                            callBack.onSuccess(result);
                        }
                    }

                    @Override
                    public void onFail(NetResponseMod<UserDetailEntity> mod) {
                        TipUtil.getInstance().dismissProgressView();
                        // A network failure keeps the guest and a pending deletion (reported with
                        // the account's details) is told; any other server refusal replaces it.
                        if (localGuest && !guestRenewed && mod.code != 100404 && mod.data == null) {
                            guestRenewed = true;
                            loginBindFail(new OnProcessCallback() {
                                @Override
                                public void onProcessNext() {
                                    UserConfig.getCurrentUser().removeGuestUser();
                                    authHelp = new GuestAuthHelp();
                                    guestLogin();
                                }
                            });
                        } else {
                            callBack.onFail(new ResponseMod<>(mod.code, mod.msg, mod.resultMap));
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows LoginLinkEmailFragment (plain mode) over the login screens; closing it (its box skips
     * the offer for 7 days) reports the held guest login. Linking logs in through its own
     * emailLoginPrepare channel, which reports the login instead.
     */
    private void offerEmailLink(final ResponseMod<HashMap<String, Object>> result) {
        LoginLinkEmailFragment screen = new LoginLinkEmailFragment();
        screen.setAuthCallBack(new CallBack<ThirdAuthBean>() {
            @Override
            public void onSuccess(ResponseMod<ThirdAuthBean> mod) {
                callBack.onSuccess(result);
            }

            @Override
            public void onFail(ResponseMod<ThirdAuthBean> mod) {
                callBack.onFail(new ResponseMod<>(mod.code, mod.msg, null));
            }
        });
        LoginActivity.isDestroyCallBcak = true;
        FragmentOperateManager.getInstance().replaceFragmentLogin(screen);
    }

    /**
     * Reports a cancelled login (101601) and closes the login screens.
     */
    public void resultCancelLogin() {
        TipUtil.getInstance().dismissProgressView();
        LoginActivity.isDestroyCallBcak = true;
        LoginActivity.reportCancel(activity);
        FragmentOperateManager.getInstance().closeAllFragment();
    }

    /**
     * Gate before a session opens; the base has no agreements to show.
     */
    protected void showAgreement(AgreementVersion agreementVersion, OnProcessCallback callback) {
        callback.onProcessNext();
    }

    /**
     * The guest session was lost; the base goes on with a new guest at once.
     */
    protected void loginBindFail(OnProcessCallback callback) {
        callback.onProcessNext();
    }

    /**
     * Gate before a payment; the base lets every payment through.
     */
    public void beforePay(String extraData, CallBack<HashMap<String, Object>> callBack) {
        callBack.onSuccess(null);
    }
}

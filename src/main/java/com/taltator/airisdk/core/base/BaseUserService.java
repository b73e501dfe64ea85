/*
 * Turns each user-account action into one HTTP round trip. A request bean is filled and serialized
 * with GsonUtils, and that JSON string goes to getHeaderAuth while the bean goes to the Retrofit
 * call, which is enqueued with an HttpCallBack. In each callback, onResponse sends server Code 200
 * to the caller's onSuccess, and other codes and caught exceptions are routed into the same
 * callback's onFailure. Login and detail paths read captcha data from SdkData and write the shared
 * UserConfig current user. Link, unlink and the Play Games path chain further requests before
 * answering.
 */
package com.taltator.airisdk.core.base;

import android.app.Activity;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.taltator.airisdk.core.TaltaTorSDK;
import com.taltator.airisdk.core.config.DeviceKeep;
import com.taltator.airisdk.core.config.GameApplication;
import com.taltator.airisdk.core.config.MyActivityManager;
import com.taltator.airisdk.core.config.SdkConfig;
import com.taltator.airisdk.core.config.SdkData;
import com.taltator.airisdk.core.config.UserConfig;
import com.taltator.airisdk.core.model.BaseResposeEntity;
import com.taltator.airisdk.core.model.BirthdayLimit;
import com.taltator.airisdk.core.model.DeleteAccountEntity;
import com.taltator.airisdk.core.model.DestroyReq;
import com.taltator.airisdk.core.model.DeviceListEntity;
import com.taltator.airisdk.core.model.DeviceRemoveReq;
import com.taltator.airisdk.core.model.GTCaptchaEntity;
import com.taltator.airisdk.core.model.GeetestReq;
import com.taltator.airisdk.core.model.GenKMCUrlEntity;
import com.taltator.airisdk.core.model.LoginEntity;
import com.taltator.airisdk.core.model.LoginReq;
import com.taltator.airisdk.core.model.LoginThirdReq;
import com.taltator.airisdk.core.model.NetReportEntity;
import com.taltator.airisdk.core.model.NetWorkReportReq;
import com.taltator.airisdk.core.model.NoBodyReq;
import com.taltator.airisdk.core.model.PGSOauthEntity;
import com.taltator.airisdk.core.model.PGSOauthReq;
import com.taltator.airisdk.core.model.SurveyEntity;
import com.taltator.airisdk.core.model.SurveyReq;
import com.taltator.airisdk.core.model.TokenMigrateEntity;
import com.taltator.airisdk.core.model.TokenMigrateReq;
import com.taltator.airisdk.core.model.UserDetailEntity;
import com.taltator.airisdk.core.model.UserSetReq;
import com.taltator.airisdk.core.model.WebTokenLoginReq;
import com.taltator.airisdk.core.model.TaltatorPassTokenReq;
import com.taltator.airisdk.core.model.TaltatorPassTokenUrlEntity;
import com.taltator.airisdk.core.net.CallBack;
import com.taltator.airisdk.core.net.HttpCallBack;
import com.taltator.airisdk.core.net.LoginCallBack;
import com.taltator.airisdk.core.net.NetResponseMod;
import com.taltator.airisdk.core.net.ResponseMod;
import com.taltator.airisdk.core.net.UserServiceApi;
import com.taltator.airisdk.core.plugins.PluginManage;
import com.taltator.airisdk.core.plugins.analytics.IAnalyticsComponent;
import com.taltator.airisdk.core.plugins.third.BaseThirdChannel;
import com.taltator.airisdk.core.plugins.third.ThirdAuthBean;
import com.taltator.airisdk.core.utils.AiRiUtils;
import com.taltator.airisdk.core.utils.GsonUtils;
import com.taltator.airisdk.core.utils.LogUtil;
import com.taltator.airisdk.core.utils.ToUnityResult;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;

import retrofit2.Call;

/**
 * Wraps the user endpoints of UserServiceApi. Every operation has a short overload that starts on
 * the primary line (bl false). Each async callback repeats the same operation on the BL line when
 * it sees code 100610. Results only reach the caller through callbacks. Failure callbacks carry
 * the text from TaltaTorSDK.queryErrorMsg, while the raw message goes into R_MSG and postLog.
 */
public class BaseUserService extends BaseService {
    /**
     * Retrofit proxy built from the superclass's primary client. Every short overload reaches it,
     * because they pass bl false and each long overload picks this proxy when bl is false.
     */
    private UserServiceApi mApiService;
    /**
     * Stays null when retrofit2BL is null. It is read only on the bl true branch of each method,
     * and the code sets bl true only inside an onFailure that saw code 100610.
     */
    private UserServiceApi mApiServiceBL;

    /**
     * Reads retrofit2 and retrofit2BL from BaseService. Java runs the superclass constructor
     * before this body, so those fields must already be set by then. The proxies are created once
     * per service instance and are reused by every call and retry.
     */
    public BaseUserService() {
        mApiService = retrofit2.create(UserServiceApi.class);
        if (retrofit2BL != null) {//BL线路可能未配置
            mApiServiceBL = retrofit2BL.create(UserServiceApi.class);
        }
    }

    //用户登录
    public void userLogin(String webToken, int platform, String openId, String token, String twitterName, String twitterSecret, int checkAccount, LoginCallBack<LoginEntity> callBack) {
        // Starts on the primary line. A retry re-enters the long overload below with the same
        // arguments and bl true, so the caller's callBack is handed along rather than answered
        // here.
        userLogin(webToken, platform, openId, token, twitterName, twitterSecret, checkAccount, callBack, false);
    }

    //用户登录
    public void userLogin(String webToken, int platform, String openId, String token, String twitterName, String twitterSecret, int checkAccount, LoginCallBack<LoginEntity> callBack, boolean bl) {
        // A fresh result map is built per attempt from the platform value. Both onResponse and
        // onFailure of the callback below capture it, so R_CODE and R_MSG written on failure end
        // up in the same map the caller receives. A 100610 retry builds its own map and leaves
        // this one unused.
        HashMap<String, Object> resultMap = ToUnityResult.buildLoginResult(platform);
        // The current user is read once, before any request is built. Its loginUid feeds both the
        // auth header and the HttpCallBack constructor, so a user change after this line does not
        // affect this attempt.
        final UserConfig user = UserConfig.getCurrentUser();
        String loginUid = user.loginUid;
        String loginToken = user.loginToken;
        Call<BaseResposeEntity<LoginEntity>> call;
        GeetestReq.GeetestDTO geetestDTO = null;
        //WebToken登录和用户登录区分开
        if (TextUtils.isEmpty(webToken)) {
            // TextUtils.isEmpty treats null and "" alike, so either one selects the third-party
            // login body. Any non-empty webToken selects the web-token endpoint instead.
            LoginReq loginReq = new LoginReq();
            loginReq.setType(AiRiUtils.transPlatform(platform));
            loginReq.setOpenID(openId);
            loginReq.setToken(token);
            loginReq.setUserName(twitterName);
            loginReq.setSecret(twitterSecret);
            // LoginThirdReq is produced by serializing the LoginReq to JSON and parsing it back.
            // Fields whose JSON names match are carried over. The checkAccount flag and the
            // captcha block are then set on the copy, because LoginReq has no place for them here.
            LoginThirdReq loginThirdReq = GsonUtils.gsonToBean(GsonUtils.gsonToString(loginReq), LoginThirdReq.class);
            loginThirdReq.setCheckAccount(checkAccount);
            SdkData sdkData = SdkData.getInstance();
            GTCaptchaEntity gtCaptchaEntity = sdkData.getGTCaptchaEntity();
            // The captcha DTO is created even when SdkData holds no captcha entity, and in that
            // case it is sent with its fields unset. Because it is non-null on this branch, the
            // analytics reports in onResponse can fire for third-party logins. On the web-token
            // branch geetestDTO stays null and both reports are skipped.
            geetestDTO = new GeetestReq.GeetestDTO();
            if (gtCaptchaEntity != null) {
                geetestDTO.setCaptchaID(gtCaptchaEntity.getCaptcha_id());
                geetestDTO.setPassToken(gtCaptchaEntity.getPass_token());
                geetestDTO.setLotNumber(gtCaptchaEntity.getLot_number());
                geetestDTO.setGenTime(gtCaptchaEntity.getGen_time());
                geetestDTO.setCaptchaOutput(gtCaptchaEntity.getCaptcha_output());
            }
            loginThirdReq.setGeetest(geetestDTO);
            // The JSON string is taken only after setGeetest. The text handed to getHeaderAuth
            // therefore matches the loginThirdReq passed as the body, and serializing any earlier
            // would give a string without the captcha block.
            String gsonBodyToString = GsonUtils.gsonToString(loginThirdReq);
            if (bl) {
                call = mApiServiceBL.airisdk_login(getHeaderAuth(loginUid, loginToken, gsonBodyToString), loginThirdReq);
            } else {
                call = mApiService.airisdk_login(getHeaderAuth(loginUid, loginToken, gsonBodyToString), loginThirdReq);
            }
        } else {
            // The web-token body holds only the token. The header pairs the current loginUid with
            // the token argument, not with UserConfig's loginToken as the third-party branch does.
            WebTokenLoginReq webTokenLoginReq = new WebTokenLoginReq();
            webTokenLoginReq.setToken(webToken);
            String gsonBodyToString = GsonUtils.gsonToString(webTokenLoginReq);
            if (bl) {
                call = mApiServiceBL.airisdk_webtoken_login(getHeaderAuth(loginUid, token, gsonBodyToString), webTokenLoginReq);
            } else {
                call = mApiService.airisdk_webtoken_login(getHeaderAuth(loginUid, token, gsonBodyToString), webTokenLoginReq);
            }
        }

        // geetestDTO is assigned more than once above, so it is not effectively final. Java lets
        // an anonymous class capture only effectively final locals, so this copy is what the
        // callback reads.
        GeetestReq.GeetestDTO finalGeetestDTO = geetestDTO;
        call.enqueue(new HttpCallBack<BaseResposeEntity<LoginEntity>>(loginUid) {
            @Override
            public void onResponse(BaseResposeEntity entity) {
                // code1 is declared outside the try so the catch can still pass the server's code
                // to onFailure. If a cast or null access fails while handling a 200, the caller
                // receives onFail with code 200 and the stack trace as R_MSG.
                int code1 = entity.Code;
                try {
                    // An empty raw message is the default. Codes without their own case reach
                    // onFailure with "", so R_MSG and the postLog text are empty for them.
                    String msg = "";
                    if (code1 == 200) {
                        LoginEntity loginEntity = (LoginEntity) entity.Data;
                        //登录成功
                        if (SdkConfig.getAppConfig().GEETEST_ENABLE) {
                            //极验埋点
                            IAnalyticsComponent analyticsComponent = PluginManage.loadAnalyticsComponent();
                            // Reports only when an analytics plugin is loaded and captcha data was
                            // sent. Success goes out as code "0", and a null lot number as an
                            // empty string.
                            if (analyticsComponent != null && finalGeetestDTO != null) {
                                String checkCode = String.valueOf(0);
                                String checkMsg = "success";
                                String captchaId = SdkConfig.getAppConfig().GEETEST_ID;
                                String lotNumber = finalGeetestDTO.getLotNumber();
                                if (lotNumber == null) {
                                    lotNumber = "";
                                }
                                analyticsComponent.yostarsdk_behavior_check(checkCode, checkMsg, captchaId, lotNumber);
                            }
                        }
                        // On success the map goes out exactly as ToUnityResult built it. Unlike
                        // quickLogin, this path adds no R_CODE, R_MSG or user fields; the login
                        // data travels as the typed LoginEntity.
                        callBack.onSuccess(new NetResponseMod<>(0, "success", resultMap, loginEntity));
                    } else {
                        // Java matches a switch by case value, not by textual order, so placing
                        // default first does not shadow the cases below it. Any code not listed
                        // falls into default and gets an empty raw message.
                        switch (code1) {
                            default:
                                onFailure(code1, msg);
                                break;
                            case 100190:
                                // The assignment leaves code1 at the value the case already
                                // matched. What each case adds is the raw msg text, which ends up
                                // in R_MSG and postLog, while the caller's message still comes
                                // from queryErrorMsg(code).
                                code1 = 100190;
                                msg = "verification failed, uid and token do not match";
                                onFailure(code1, msg);
                                break;
                            case 100236:
                                code1 = 100236;
                                msg = "This login method is not enabled";
                                onFailure(code1, msg);
                                break;
                            case 100700:
                                code1 = 100700;
                                msg = "CBT login restricted";
                                // Before failing, the stored user record is cleared. A local-guest
                                // login also drops the guest record through
                                // removeGuestAndCurrentUser, and other logins drop only the
                                // current user. The 400400 case below clears the same way.
                                UserConfig userConfig = UserConfig.getCurrentUser();
                                if (UserConfig.getCurrentUser().isLoginLocalGuest()) {
                                    userConfig.removeGuestAndCurrentUser();
                                } else {
                                    userConfig.removeCurrentUser();
                                }
                                onFailure(code1, msg);
                                break;
                            case 100900:
                                // 100900 and 100902 take the same route as default: onFailure with
                                // an empty raw message, so they are handled exactly like unlisted
                                // codes.
                                code1 = 100900;
                                onFailure(code1, msg);
                                break;
                            case 100902:
                                code1 = 100902;
                                onFailure(code1, msg);
                                break;
                            case 110200:
                            case 110210:
                                //直接走fail回调，并带上返回数据
                                callBack.onFail(new NetResponseMod<>(code1, TaltaTorSDK.queryErrorMsg(GameApplication.getApplication(), code1), resultMap, (LoginEntity) entity.Data));
                                break;
                            case 400400:
                                code1 = 400400;
                                msg = "TaltatorPass account migration failed, please contact customer service";
                                UserConfig currentUser = UserConfig.getCurrentUser();
                                if (UserConfig.getCurrentUser().isLoginLocalGuest()) {
                                    currentUser.removeGuestAndCurrentUser();
                                } else {
                                    currentUser.removeCurrentUser();
                                }
                                onFailure(code1, msg);
                                break;
                            case 100311:
                                // A captcha rejection reports to analytics with the string
                                // "100311" as its check code, where the success report uses "0".
                                // It then fails with a fixed raw message. Without an analytics
                                // plugin or a captcha DTO, only the failure happens.
                                code1 = 100311;
                                String errorMsg = "Geetest login error";
                                IAnalyticsComponent analyticsComponent = PluginManage.loadAnalyticsComponent();
                                if (analyticsComponent != null && finalGeetestDTO != null) {
                                    String checkCode = String.valueOf(code1);
                                    String checkMsg = "Geetest login error";
                                    String captchaId = SdkConfig.getAppConfig().GEETEST_ID;
                                    String lotNumber = finalGeetestDTO.getLotNumber();
                                    if (lotNumber == null) {
                                        lotNumber = "";
                                    }
                                    analyticsComponent.yostarsdk_behavior_check(checkCode, checkMsg, captchaId, lotNumber);
                                }
                                onFailure(code1, errorMsg);
                                break;
                        }
                    }
                } catch (Exception e) {
                    // Any exception thrown while reading the response is turned into a failure
                    // carrying the full stack trace as its raw text. That text is stored in R_MSG
                    // and sent to postLog, while the caller's message is still looked up from the
                    // code.
                    StringWriter writer = new StringWriter();
                    e.printStackTrace(new PrintWriter(writer));
                    onFailure(code1, writer.toString());
                }
            }


            @Override
            public void onFailure(int code, String msg) {
                // A 100610 code reruns the whole method with bl true. That rebuilds the request
                // and re-reads UserConfig and the captcha entity from SdkData, so values changed
                // in between are picked up, and this attempt sends nothing to the caller itself.
                if (code == 100610) {
                    userLogin(webToken, platform, openId, token, twitterName, twitterSecret, checkAccount, callBack, true);
                } else {
                    // R_CODE and R_MSG hold the raw code and text. The message field of the
                    // NetResponseMod is the localized text from queryErrorMsg for the same code,
                    // so the two can differ for one failure.
                    resultMap.put("R_CODE", code);
                    resultMap.put("R_MSG", msg);
                    callBack.onFail(new NetResponseMod<>(code, TaltaTorSDK.queryErrorMsg(GameApplication.getApplication(), code), resultMap, null));
                    postLog(code, "/user/login", msg);
                }
            }
        });
    }

    //用户快速登录
    public void quickLogin(int platform, String loginUid, String loginToken, LoginCallBack<UserDetailEntity> callBack) {
        // Short overload for the primary line; the 100610 branch of its callback calls the long
        // overload with bl true.
        quickLogin(platform, loginUid, loginToken, callBack, false);
    }

    /**
     * Unlike userLogin, the uid and token come from the arguments, not from UserConfig. The header
     * therefore authenticates whichever stored account the caller names, and the same loginUid
     * labels the HttpCallBack.
     */
    public void quickLogin(int platform, String loginUid, String loginToken, LoginCallBack<UserDetailEntity> callBack, boolean bl) {
        HashMap<String, Object> resultMap = ToUnityResult.buildLoginResult(platform);
        // The quick-login body carries nothing but the captcha block. Identity travels only in the
        // header built from loginUid and loginToken.
        GeetestReq geetestReq = new GeetestReq();
        SdkData sdkData = SdkData.getInstance();
        GTCaptchaEntity gtCaptchaEntity = sdkData.getGTCaptchaEntity();
        GeetestReq.GeetestDTO geetestDTO = new GeetestReq.GeetestDTO();
        // The captcha DTO is non-null even when SdkData has no entity. So in the 100311 case below
        // the analytics report depends only on an analytics plugin being loaded, and a missing lot
        // number is sent as "".
        if (gtCaptchaEntity != null) {
            geetestDTO.setCaptchaID(gtCaptchaEntity.getCaptcha_id());
            geetestDTO.setPassToken(gtCaptchaEntity.getPass_token());
            geetestDTO.setLotNumber(gtCaptchaEntity.getLot_number());
            geetestDTO.setGenTime(gtCaptchaEntity.getGen_time());
            geetestDTO.setCaptchaOutput(gtCaptchaEntity.getCaptcha_output());
        }
        geetestReq.setGeetest(geetestDTO);
        String gsonBodyToString = GsonUtils.gsonToString(geetestReq);
        Call<BaseResposeEntity<UserDetailEntity>> call;
        if (bl) {
            call = mApiServiceBL.airisdk_quicklogin(getHeaderAuth(loginUid, loginToken, gsonBodyToString), geetestReq);
        } else {
            call = mApiService.airisdk_quicklogin(getHeaderAuth(loginUid, loginToken, gsonBodyToString), geetestReq);
        }
        call.enqueue(new HttpCallBack<BaseResposeEntity<UserDetailEntity>>(loginUid) {
            @Override
            public void onResponse(BaseResposeEntity entity) {
                int code1 = entity.Code;
                // Only code 200 enters the path that reads entity.Data, and it has its own try.
                // Non-200 codes go to a separate switch with a separate try, so an exception in
                // either part still ends in onFailure with the original code.
                if (code1 == 200) {
                    try {
                        //快速登录成功
                        final UserDetailEntity userDetailEntity = (UserDetailEntity) entity.Data;
                        UserDetailEntity.UserInfoBean userInfoBean = userDetailEntity.getUserInfo();
                        UserDetailEntity.DestroyBean taltatorDestroy = userDetailEntity.getTaltatorDestroy();
                        UserDetailEntity.DestroyBean userDestroy = userDetailEntity.getDestroy();
                        // The destroy checks run in a fixed order: both records present gives
                        // 101235, only taltatorDestroy gives 101234, only userDestroy gives 100233.
                        // Any record present ends the handler at the return below. If its
                        // DestroyAt is not later than ServerNowAt, the handler only logs, and
                        // neither onSuccess nor onFail is called. Example: ServerNowAt 1000 and
                        // DestroyAt 1500 reports the delete code, while DestroyAt 900 only logs.
                        // With both records, both must be later than ServerNowAt. If only one is,
                        // the handler just logs.
                        if (taltatorDestroy != null && userDestroy != null) {
                            if (taltatorDestroy.getDestroyAt() > userDetailEntity.getServerNowAt()
                                    && userDestroy.getDestroyAt() > userDetailEntity.getServerNowAt()) {
                                int deleteCode = 101235;
                                removeCallBack(resultMap, userDetailEntity, deleteCode, callBack);
                            } else {
                                LogUtil.i("userDetail-removeCallBack getServerNowAt-" + userDetailEntity.getServerNowAt() + "taltatorDestory.getDestroyAt()-" + taltatorDestroy.getDestroyAt() + " userDestory.getDestroyAt()-" + userDestroy.getDestroyAt());
                            }
                            return;
                        }
                        if (taltatorDestroy != null) {
                            if (taltatorDestroy.getDestroyAt() > userDetailEntity.getServerNowAt()) {
                                int deleteCode = 101234;
                                removeCallBack(resultMap, userDetailEntity, deleteCode, callBack);
                            } else {
                                LogUtil.i("userDetail-removeCallBack getServerNowAt-" + userDetailEntity.getServerNowAt() + "taltatorDestory.getDestroyAt()-" + taltatorDestroy.getDestroyAt());
                            }
                            return;
                        }
                        if (userDestroy != null) {
                            if (userDestroy.getDestroyAt() > userDetailEntity.getServerNowAt()) {
                                int deleteCode = 100233;
                                removeCallBack(resultMap, userDetailEntity, deleteCode, callBack);
                            } else {
                                LogUtil.i("userDetail-removeCallBack getServerNowAt-" + userDetailEntity.getServerNowAt() + "userDestory.getDestroyAt()-" + userDestroy.getDestroyAt());
                            }
                            return;
                        }
                        // The platform reported to the caller is derived from the requested
                        // platform and the server's key list. A result of 0 leaves LOGIN_NAME out
                        // of the map, and every other key below is still filled.
                        int currentPlatform = AiRiUtils.transPlatformWithDetail(platform, userDetailEntity.getKeys());
                        // saveUser runs before UserConfig.getCurrentUser() is called on the next
                        // line. So the uid, token and names copied into resultMap are read after
                        // the save, and moving this call below those reads would change what the
                        // map holds.
                        userDetailEntity.saveUser(currentPlatform, userInfoBean, userDetailEntity.getTaltator(), userDetailEntity.isTestAccount());
                        final UserConfig user = UserConfig.getCurrentUser();
                        // When the session was a local guest but the user just saved is not a
                        // guest account, the leftover guest record is removed. A guest that stays
                        // a guest keeps its record.
                        if (user.isLoginLocalGuest() && !user.isGuestUser()) {
                            user.removeGuestUser();
                        }
                        if (currentPlatform != 0)
                            resultMap.put("LOGIN_NAME", user.loginUserName);
                        resultMap.put("LOGIN_UID", user.loginUid);
                        // LOGIN_UID_2 is taken from the server's UserInfoBean through
                        // String.valueOf, not from UserConfig. pgsDetailInit, by contrast, fills
                        // this key from user.loginUid2 as stored.
                        resultMap.put("LOGIN_UID_2", String.valueOf(userInfoBean.getUID2()));
                        resultMap.put("LOGIN_TOKEN", user.loginToken);
                        resultMap.put("AMAZON_NAME", user.amazon_username);
                        resultMap.put("STEAM_NAME", user.steam_username);
                        resultMap.put("TALTATOR_NAME", user.taltator_username);
                        resultMap.put("GOOGLE_EMAIL", user.google_username);
                        resultMap.put("APPLE_ID", user.apple_username);
                        resultMap.put("APPLE_ID_HK", user.apple_username_hk);
                        resultMap.put("APPLE_ID_JP", user.apple_username_jp);
                        resultMap.put("TWITTER_NAME", user.twitter_username);
                        resultMap.put("FACEBOOK_NAME", user.facebook_username);
                        resultMap.put("MIGRATION_CODE", userInfoBean.getTransCode());
                        resultMap.put("R_CODE", 0);
                        resultMap.put("R_MSG", " success ");
                        // DeviceKeep.checkKeep runs with the newly saved uid before onSuccess.
                        // Work it starts therefore begins before the caller reacts to the login.
                        DeviceKeep.checkKeep(user.loginUid);
                        // This success path sets R_CODE 0 and R_MSG " success " in the map as well
                        // as in the response object. The spaces around the word are part of the
                        // string.
                        callBack.onSuccess(new NetResponseMod<>(0, " success ", resultMap, userDetailEntity));
                    } catch (Exception e) {
                        StringWriter writer = new StringWriter();
                        e.printStackTrace(new PrintWriter(writer));
                        // A failure inside the 200 path, such as a null UserInfoBean, becomes
                        // onFailure(200, stack trace). Example: Data without UserInfo reaches
                        // getUID2 on a null bean, so the caller gets onFail with R_CODE 200 and
                        // nothing is saved or removed.
                        onFailure(code1, writer.toString());
                    }
                } else {
                    try {
                        // Non-200 codes: 100311 reports captcha analytics, and 100700 clears the
                        // stored user. 100133 and any other code fail with an empty raw message.
                        switch (code1) {
                            default:
                                onFailure(code1, "");
                                break;
                            case 100311:
                                code1 = 100311;
                                String errorMsg = "Geetest login error";
                                IAnalyticsComponent analyticsComponent = PluginManage.loadAnalyticsComponent();
                                if (analyticsComponent != null && geetestDTO != null) {
                                    String checkCode = String.valueOf(code1);
                                    String checkMsg = "Geetest login error";
                                    String captchaId = SdkConfig.getAppConfig().GEETEST_ID;
                                    String lotNumber = geetestDTO.getLotNumber();
                                    if (lotNumber == null) {
                                        lotNumber = "";
                                    }
                                    analyticsComponent.yostarsdk_behavior_check(checkCode, checkMsg, captchaId, lotNumber);
                                }
                                onFailure(code1, errorMsg);
                                break;
                            case 100700:
                                code1 = 100700;
                                String msg = "CBT login restricted";
                                UserConfig userConfig = UserConfig.getCurrentUser();
                                // Same clearing rule as in userLogin: a local-guest session loses
                                // both the guest and the current record, and other sessions lose
                                // only the current record, before the failure is reported.
                                if (UserConfig.getCurrentUser().isLoginLocalGuest()) {
                                    userConfig.removeGuestAndCurrentUser();
                                } else {
                                    userConfig.removeCurrentUser();
                                }
                                onFailure(code1, msg);
                                break;
                            case 100133:
                                onFailure(code1, "");
                                break;
                        }
                    } catch (Exception e) {
                        StringWriter writer = new StringWriter();
                        e.printStackTrace(new PrintWriter(writer));
                        onFailure(code1, writer.toString());
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                //改用BL服务重试
                if (code == 100610) {
                    // The retry rebuilds the captcha DTO from SdkData and resends with the same
                    // uid and token on the BL proxy. This attempt's result map is not passed
                    // along.
                    quickLogin(platform, loginUid, loginToken, callBack, true);
                } else {
                    resultMap.put("R_CODE", code);
                    resultMap.put("R_MSG", msg);
                    callBack.onFail(new NetResponseMod<>(code, TaltaTorSDK.queryErrorMsg(GameApplication.getApplication(), code), resultMap, null));
                    postLog(code, "/user/quick-login", msg);
                }

            }
        });
    }

    /**
     * Shared by quickLogin and the platform userDetail for accounts scheduled for deletion. It
     * clears the stored user first, the same way as the 100700 handling, then fails with
     * deleteCode. The entity goes along so the caller can read the destroy records. Only R_CODE is
     * set; there is no R_MSG, retry check or postLog.
     */
    public void removeCallBack(HashMap<String, Object> resultMap, final UserDetailEntity userDetailEntity, int deleteCode, LoginCallBack<UserDetailEntity> callBack) {
        final UserConfig user = UserConfig.getCurrentUser();
        if (UserConfig.getCurrentUser().isLoginLocalGuest()) {
            user.removeGuestAndCurrentUser();
        } else {
            user.removeCurrentUser();
        }
        resultMap.put("R_CODE", deleteCode);
        callBack.onFail(new NetResponseMod<>(deleteCode, TaltaTorSDK.queryErrorMsg(GameApplication.getApplication(), deleteCode), resultMap, userDetailEntity));
    }

    /**
     * The token argument becomes loginToken of the long overload, which builds the header from
     * these values rather than from UserConfig.
     */
    public void userDetail(int platform, String loginUid, String token, LoginCallBack<UserDetailEntity> callBack) {
        userDetail(platform, loginUid, token, callBack, false);
    }

    //用户详情接口
    public void userDetail(int platform, String loginUid, String loginToken, LoginCallBack<UserDetailEntity> callBack, boolean bl) {
        // Same success and deletion handling as quickLogin. It differs in sending an empty body
        // with no captcha block and in having no 100311 or 100700 cases.
        HashMap<String, Object> resultMap = ToUnityResult.buildLoginResult(platform);
        NoBodyReq noBodyReq = new NoBodyReq();
        // The header string comes from this NoBodyReq instance, while the call body is a second
        // new NoBodyReq. Both are freshly constructed with nothing set on them.
        String gsonBodyToString = GsonUtils.gsonToString(noBodyReq);
        Call<BaseResposeEntity<UserDetailEntity>> call;
        if (bl) {
            call = mApiServiceBL.airisdk_detail(getHeaderAuth(loginUid, loginToken, gsonBodyToString), new NoBodyReq());
        } else {
            call = mApiService.airisdk_detail(getHeaderAuth(loginUid, loginToken, gsonBodyToString), new NoBodyReq());
        }
        call.enqueue(new HttpCallBack<BaseResposeEntity<UserDetailEntity>>(loginUid) {
            @Override
            public void onResponse(BaseResposeEntity entity) {
                int code1 = entity.Code;
                if (code1 == 200) {
                    try {
                        //获取用户详情成功
                        final UserDetailEntity userDetailEntity = (UserDetailEntity) entity.Data;
                        UserDetailEntity.UserInfoBean userInfoBean = userDetailEntity.getUserInfo();
                        UserDetailEntity.DestroyBean taltatorDestroy = userDetailEntity.getTaltatorDestroy();
                        UserDetailEntity.DestroyBean userDestroy = userDetailEntity.getDestroy();
                        // Same destroy order and codes as in quickLogin: both records 101235, only
                        // taltatorDestroy 101234, only userDestroy 100233. A record whose DestroyAt
                        // is not after ServerNowAt is only logged, and the method returns with no
                        // callback.
                        if (taltatorDestroy != null && userDestroy != null) {
                            if (taltatorDestroy.getDestroyAt() > userDetailEntity.getServerNowAt()
                                    && userDestroy.getDestroyAt() > userDetailEntity.getServerNowAt()) {
                                int deleteCode = 101235;
                                // The account is scheduled for deletion on both sides, so the
                                // stored user is cleared and the caller gets onFail with 101235
                                // and the detail entity. No user data is saved on this path.
                                removeCallBack(resultMap, userDetailEntity, deleteCode, callBack);
                            } else {
                                LogUtil.i("userDetail-removeCallBack getServerNowAt-" + userDetailEntity.getServerNowAt() + "taltatorDestory.getDestroyAt()-" + taltatorDestroy.getDestroyAt() + " userDestory.getDestroyAt()-" + userDestroy.getDestroyAt());
                            }
                            return;
                        }
                        if (taltatorDestroy != null) {
                            if (taltatorDestroy.getDestroyAt() > userDetailEntity.getServerNowAt()) {
                                int deleteCode = 101234;
                                removeCallBack(resultMap, userDetailEntity, deleteCode, callBack);
                            } else {
                                LogUtil.i("userDetail-removeCallBack getServerNowAt-" + userDetailEntity.getServerNowAt() + "taltatorDestory.getDestroyAt()-" + taltatorDestroy.getDestroyAt());
                            }
                            return;
                        }
                        if (userDestroy != null) {
                            if (userDestroy.getDestroyAt() > userDetailEntity.getServerNowAt()) {
                                int deleteCode = 100233;
                                removeCallBack(resultMap, userDetailEntity, deleteCode, callBack);
                            } else {
                                LogUtil.i("userDetail-removeCallBack getServerNowAt-" + userDetailEntity.getServerNowAt() + "userDestory.getDestroyAt()-" + userDestroy.getDestroyAt());
                            }
                            return;
                        }
                        int currentPlatform = AiRiUtils.transPlatformWithDetail(platform, userDetailEntity.getKeys());
                        // The profile is persisted here on every successful, non-deleted detail
                        // fetch. That is why linkUser and unlinkUser call this overload after they
                        // succeed: it refreshes the stored login record.
                        userDetailEntity.saveUser(currentPlatform, userInfoBean, userDetailEntity.getTaltator(), userDetailEntity.isTestAccount());
                        final UserConfig user = UserConfig.getCurrentUser();
                        if (user.isLoginLocalGuest() && !user.isGuestUser()) {
                            user.removeGuestUser();
                        }
                        if (currentPlatform != 0)
                            resultMap.put("LOGIN_NAME", user.loginUserName);
                        resultMap.put("LOGIN_UID", user.loginUid);
                        resultMap.put("LOGIN_UID_2", String.valueOf(userInfoBean.getUID2()));
                        resultMap.put("LOGIN_TOKEN", user.loginToken);
                        resultMap.put("AMAZON_NAME", user.amazon_username);
                        resultMap.put("STEAM_NAME", user.steam_username);
                        resultMap.put("TALTATOR_NAME", user.taltator_username);
                        resultMap.put("GOOGLE_EMAIL", user.google_username);
                        resultMap.put("APPLE_ID", user.apple_username);
                        resultMap.put("APPLE_ID_HK", user.apple_username_hk);
                        resultMap.put("APPLE_ID_JP", user.apple_username_jp);
                        resultMap.put("TWITTER_NAME", user.twitter_username);
                        resultMap.put("FACEBOOK_NAME", user.facebook_username);
                        resultMap.put("MIGRATION_CODE", userInfoBean.getTransCode());
                        resultMap.put("R_CODE", 0);
                        resultMap.put("R_MSG", " success ");
                        DeviceKeep.checkKeep(user.loginUid);
                        callBack.onSuccess(new NetResponseMod<>(0, " success ", resultMap, userDetailEntity));
                    } catch (Exception e) {
                        StringWriter writer = new StringWriter();
                        e.printStackTrace(new PrintWriter(writer));
                        onFailure(code1, writer.toString());
                    }
                } else {
                    try {
                        // 100133 and default both end in onFailure with an empty raw message, so
                        // every non-200 code is treated alike here.
                        switch (code1) {
                            default:
                                onFailure(code1, "");
                                break;
                            case 100133:
                                onFailure(code1, "");
                                break;
                        }
                    } catch (Exception e) {
                        StringWriter writer = new StringWriter();
                        e.printStackTrace(new PrintWriter(writer));
                        onFailure(code1, writer.toString());
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (code == 100610) {
                    // The retry uses the same platform, uid and token on the BL proxy. A fresh
                    // result map replaces this one.
                    userDetail(platform, loginUid, loginToken, callBack, true);
                } else {
                    resultMap.put("R_CODE", code);
                    resultMap.put("R_MSG", msg);
                    callBack.onFail(new NetResponseMod<>(code, TaltaTorSDK.queryErrorMsg(GameApplication.getApplication(), code), resultMap, null));
                    postLog(code, "/user/detail", msg);
                }

            }
        });
    }

    //用户详情接口
    public void userDetail(String loginUid, String loginToken, LoginCallBack<UserDetailEntity> callBack) {
        // Lightweight overload: there is no result map, no saveUser, no destroy checks and no
        // guest cleanup. It only fetches the detail for the given uid and token.
        userDetail(loginUid, loginToken, callBack, false);
    }

    //用户详情接口
    public void userDetail(String loginUid, String loginToken, LoginCallBack<UserDetailEntity> callBack, boolean bl) {
        NoBodyReq noBodyReq = new NoBodyReq();
        String gsonBodyToString = GsonUtils.gsonToString(noBodyReq);
        Call<BaseResposeEntity<UserDetailEntity>> call;
        if (bl) {
            call = mApiServiceBL.airisdk_detail(getHeaderAuth(loginUid, loginToken, gsonBodyToString), new NoBodyReq());
        } else {
            call = mApiService.airisdk_detail(getHeaderAuth(loginUid, loginToken, gsonBodyToString), new NoBodyReq());
        }
        // The second constructor argument is called when HttpCallBack's parameter processing
        // reports an error. That path fails with the ResponseMod's own code and msg and a null
        // map, bypassing onFailure, so there is no retry check and no postLog.
        call.enqueue(new HttpCallBack<BaseResposeEntity<UserDetailEntity>>(loginUid, new BaseThirdChannel.OnParamProcessCallback() {
            @Override
            public void onParamProcessNext(ResponseMod mod) {
                //参数处理出错时回调失败
                callBack.onFail(new NetResponseMod<UserDetailEntity>(mod.code, mod.msg, null, null));
            }
        }) {
            @Override
            public void onResponse(BaseResposeEntity entity) {
                int code1 = entity.Code;
                try {
                    if (code1 == 200) {

                        //获取用户详情成功
                        final UserDetailEntity userDetailEntity = (UserDetailEntity) entity.Data;

                        // The caller receives the raw UserDetailEntity with a null map, so nothing
                        // in UserConfig changes on this path.
                        callBack.onSuccess(new NetResponseMod<UserDetailEntity>(0, " success ", null, userDetailEntity));


                    } else {
                        switch (code1) {
                            default:
                                onFailure(code1, "");
                                break;
                            case 100133:
                                onFailure(code1, "");
                                break;
                        }
                    }
                } catch (Exception e) {
                    StringWriter writer = new StringWriter();
                    e.printStackTrace(new PrintWriter(writer));
                    onFailure(code1, writer.toString());
                }

            }

            @Override
            public void onFailure(int code, String msg) {
                if (code == 100610) {
                    userDetail(loginUid, loginToken, callBack, true);
                } else {
                    // Unlike the other failures here, the caller's message is the raw msg, not
                    // queryErrorMsg text, and the payload is an empty HashMap and a new
                    // UserDetailEntity rather than nulls.
                    callBack.onFail(new NetResponseMod<UserDetailEntity>(code, msg, new HashMap<String, Object>(), new UserDetailEntity()));
                    postLog(code, "/user/detail", msg);
                }

            }
        });


    }

    //绑定对应用户
    public void linkUser(int platform, ThirdAuthBean authBean, CallBack<HashMap<String, Object>> callBack) {
        // Defaults to the primary line and, through the next overload, to isBackground false, so
        // success waits for the detail refresh.
        linkUser(platform, authBean, callBack, false);
    }

    //绑定对应用户
    public void linkUser(int platform, ThirdAuthBean authBean, CallBack<HashMap<String, Object>> callBack, boolean bl) {
        linkUser(platform, authBean, callBack, bl, false);
    }

    /**
     * 绑定 用户
     *
     * @param platform     平台渠道
     * @param authBean     第三方用户信息
     * @param callback     回调
     * @param bl           是否使用BL服务
     * @param isBackground 是否先回调成功，再静默刷新用户详情
     */
    public void linkUser(int platform, ThirdAuthBean authBean, CallBack<HashMap<String, Object>> callback, boolean bl, boolean isBackground) {
        // The map comes from buildLinkResult. Link-specific keys set on success, such as
        // SOCAIL_NAME, are added to it later.
        HashMap<String, Object> resultMap = ToUnityResult.buildLinkResult(platform);

        // The request is filled from the third-party auth bean: third_uid as OpenID, third_token
        // as Token, third_user as UserName and twitter_authSecret as Secret. unlinkUser builds its
        // body the same way.
        LoginReq loginReq = new LoginReq();
        loginReq.setType(AiRiUtils.transPlatform(platform));
        loginReq.setOpenID(authBean.third_uid);
        loginReq.setToken(authBean.third_token);
        loginReq.setUserName(authBean.third_user);
        loginReq.setSecret(authBean.twitter_authSecret);
        String gsonBodyToString = GsonUtils.gsonToString(loginReq);
        Call<BaseResposeEntity<Object>> call;
        if (bl) {
            // Uses the one-argument getHeaderAuth, so the identity sent is whatever BaseService
            // supplies by default. No uid or token is passed here, unlike the login and detail
            // calls.
            call = mApiServiceBL.airisdk_link(getHeaderAuth(gsonBodyToString), loginReq);
        } else {
            call = mApiService.airisdk_link(getHeaderAuth(gsonBodyToString), loginReq);
        }
        call.enqueue(new HttpCallBack<BaseResposeEntity<Object>>(UserConfig.getCurrentUser().loginUid) {
            @Override
            public void onResponse(BaseResposeEntity entity) {
                int code1 = entity.Code;

                try {
                    String errorMsg = "";
                    //绑定成功
                    if (code1 == 200) {
                        resultMap.put("R_CODE", 0);
                        resultMap.put("R_MSG", " success ");
                        // The key is spelled SOCAIL_NAME, and any reader of the map has to use
                        // that exact spelling.
                        resultMap.put("SOCAIL_NAME", authBean.third_user);
                        final UserConfig user = UserConfig.getCurrentUser();
                        // With isBackground true the caller gets success at once, and the
                        // userDetail refresh that follows only logs a failure. With false, success
                        // waits for the refresh. Example: link returns 200 and detail returns
                        // 100133, so the caller gets onFail with 100133 and the detail's map even
                        // though the link took effect.
                        if (isBackground) {
                            callback.onSuccess(new ResponseMod<>(0, " success ", resultMap));
                            //再去拿detail数据下发给unity
                            BaseUserService.this.userDetail(user.loginPlatform, user.loginUid, user.loginToken, new LoginCallBack<UserDetailEntity>() {
                                @Override
                                public void onSuccess(NetResponseMod<UserDetailEntity> response) {
                                    //静默刷新，不做回调
                                }

                                @Override
                                public void onFail(NetResponseMod<UserDetailEntity> response) {
                                    // When the failure response object is null, the log falls back
                                    // to printing 100404 instead of a code.
                                    LogUtil.e("linkUser-silent userDetail failed:" + (response != null ? response.code : 100404));
                                }
                            });
                        } else {
                            //再去拿detail数据下发给unity
                            BaseUserService.this.userDetail(user.loginPlatform, user.loginUid, user.loginToken, new LoginCallBack<UserDetailEntity>() {
                                @Override
                                public void onSuccess(NetResponseMod<UserDetailEntity> response) {
                                    callback.onSuccess(new ResponseMod<>(0, " success ", resultMap));
                                }

                                @Override
                                public void onFail(NetResponseMod<UserDetailEntity> response) {
                                    // The failure reported here is the detail call's code, its
                                    // localized message and its result map, not the link's.
                                    callback.onFail(new ResponseMod<>(response.code, response.msg, response.resultMap));
                                }
                            });
                        }
                    } else {
                        // 400200, 400201, 400202 and 100190 only attach a fixed raw text. 400400
                        // also clears the stored user the same way as in userLogin. Other codes
                        // fail with "".
                        switch (code1) {
                            default:
                                onFailure(code1, errorMsg);
                                break;
                            case 400200:
                                //当前绑定第三方账号已被其他Airi账号下的uid绑定。
                                code1 = 400200;
                                errorMsg = "The provided taltator, twitter or FB account has been bundled with other Airi UIDs.";
                                onFailure(code1, errorMsg);
                                break;
                            case 400201:
                                //当前用户uid已绑定过其他第三方账号。
                                code1 = 400201;
                                errorMsg = "The user is bound to another three-way account";
                                onFailure(code1, errorMsg);
                                break;
                            case 400202:
                                //当前第三方账号已绑定过uid。
                                code1 = 400202;
                                errorMsg = "The binding was successful and cannot be repeated";
                                onFailure(code1, errorMsg);
                                break;
                            case 400400:
                                code1 = 400400;
                                errorMsg = "TaltatorPass account migration failed, please contact customer service";
                                UserConfig userConfig = UserConfig.getCurrentUser();
                                if (UserConfig.getCurrentUser().isLoginLocalGuest()) {
                                    userConfig.removeGuestAndCurrentUser();
                                } else {
                                    userConfig.removeCurrentUser();
                                }
                                onFailure(code1, errorMsg);
                                break;
                            case 100190:
                                //第三方平台token校验失败
                                code1 = 100190;
                                errorMsg = "The token and secret authentication of the provided Taltator, twitter or FB failed.";
                                onFailure(code1, errorMsg);
                                break;
                        }
                    }
                } catch (Exception e) {
                    StringWriter writer = new StringWriter();
                    e.printStackTrace(new PrintWriter(writer));
                    onFailure(code1, writer.toString());
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (code == 100610) {
                    // The retry keeps isBackground, so a BL attempt answers the caller with the
                    // same timing rule.
                    linkUser(platform, authBean, callback, true, isBackground);
                } else {
                    resultMap.put("R_CODE", code);
                    resultMap.put("R_MSG", msg);
                    callback.onFail(new ResponseMod<HashMap<String, Object>>(code, TaltaTorSDK.queryErrorMsg(GameApplication.getApplication(), code), resultMap));
                    postLog(code, "/user/link", msg);
                }
            }
        });
    }

    public void unlinkUser(int platform, ThirdAuthBean authBean, CallBack<HashMap<String, Object>> callBack) {
        unlinkUser(platform, authBean, callBack, false);
    }

    //解绑对应用户
    public void unlinkUser(int platform, ThirdAuthBean authBean, CallBack<HashMap<String, Object>> callBack, boolean bl) {
        // The map comes from buildUnlinkResult and is filled the same way as in linkUser. The
        // request body has the same shape but goes to the unlink endpoint.
        HashMap<String, Object> resultMap = ToUnityResult.buildUnlinkResult(platform);

        LoginReq loginReq = new LoginReq();
        loginReq.setType(AiRiUtils.transPlatform(platform));
        loginReq.setOpenID(authBean.third_uid);
        loginReq.setToken(authBean.third_token);
        loginReq.setUserName(authBean.third_user);
        loginReq.setSecret(authBean.twitter_authSecret);
        String gsonBodyToString = GsonUtils.gsonToString(loginReq);
        Call<BaseResposeEntity<Object>> call;
        if (bl) {
            call = mApiServiceBL.airisdk_unlink(getHeaderAuth(gsonBodyToString), loginReq);
        } else {
            call = mApiService.airisdk_unlink(getHeaderAuth(gsonBodyToString), loginReq);
        }
        call.enqueue(new HttpCallBack<BaseResposeEntity<Object>>(UserConfig.getCurrentUser().loginUid) {
            @Override
            public void onResponse(BaseResposeEntity entity) {
                int code1 = entity.Code;

                try {
                    String errorMsg = "";
                    //解绑成功
                    if (code1 == 200) {
                        resultMap.put("R_CODE", 0);
                        resultMap.put("R_MSG", " success ");
                        resultMap.put("SOCAIL_NAME", authBean.third_user);
                        final UserConfig user = UserConfig.getCurrentUser();
                        //再去拿detail数据下发给unity
                        BaseUserService.this.userDetail(user.loginPlatform, user.loginUid, user.loginToken, new LoginCallBack<UserDetailEntity>() {
                            @Override
                            public void onSuccess(NetResponseMod<UserDetailEntity> response) {
                                callBack.onSuccess(new ResponseMod<>(0, " success ", resultMap));
                            }

                            @Override
                            public void onFail(NetResponseMod<UserDetailEntity> response) {
                                callBack.onFail(new ResponseMod<>(response.code, response.msg, response.resultMap));
                            }
                        });
                    } else {
                        // Each listed code attaches a fixed raw text that ends up only in R_MSG
                        // and postLog. 100180 and 400134 share the same text. Unlisted codes fail
                        // with "".
                        switch (code1) {
                            default:
                                onFailure(code1, errorMsg);
                                break;
                            case 100180:
                                code1 = 100180;
                                errorMsg = "The binding relationship does not exist or has been unLinked";
                                onFailure(code1, errorMsg);
                                break;
                            case 100213:
                                code1 = 100213;
                                errorMsg = "FB,TW can not be untied, at least FB, TW, YoAccout at least one";
                                onFailure(code1, errorMsg);
                                break;
                            case 400132:
                                //当前uid无邮箱，无法解绑邮箱。
                                code1 = 400132;
                                errorMsg = "Email not bound";
                                onFailure(code1, errorMsg);
                                break;
                            case 400133:
                                //目前不支持这个解绑动作。
                                code1 = 400133;
                                errorMsg = "This unbinding operation is not currently supported";
                                onFailure(code1, errorMsg);
                                break;
                            case 400134:
                                //此用户UID与provider缺少绑定关系。
                                code1 = 400134;
                                errorMsg = "The binding relationship does not exist or has been unLinked";
                                onFailure(code1, errorMsg);
                                break;
                            case 100190:
                                //第三方平台token校验失败
                                code1 = 100190;
                                errorMsg = "The token and secret authentication of the provided Taltator, twitter or FB failed.";
                                onFailure(code1, errorMsg);
                                break;
                        }
                    }
                } catch (Exception e) {
                    StringWriter writer = new StringWriter();
                    e.printStackTrace(new PrintWriter(writer));
                    onFailure(code1, writer.toString());
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (code == 100610) {
                    unlinkUser(platform, authBean, callBack, true);
                } else {
                    resultMap.put("R_CODE", code);
                    resultMap.put("R_MSG", msg);
                    callBack.onFail(new ResponseMod<HashMap<String, Object>>(code, TaltaTorSDK.queryErrorMsg(GameApplication.getApplication(), code), resultMap));
                    postLog(code, "/user/unlink", msg);
                }
            }
        });
    }

    //生成转移码
    public void transcodeRequest(CallBack<HashMap<String, Object>> callBack) {
        transcodeRequest(callBack, false);
    }

    //生成转移码
    public void transcodeRequest(CallBack<HashMap<String, Object>> callBack, boolean bl) {
        // Only the current session is used: the body is empty, the header comes from the
        // one-argument getHeaderAuth, and the HttpCallBack is labelled with the current loginUid.
        HashMap<String, Object> resultMap = ToUnityResult.buildTranscodeResult();

        NoBodyReq noBodyReq = new NoBodyReq();
        String gsonBodyToString = GsonUtils.gsonToString(noBodyReq);
        Call<BaseResposeEntity<LoginEntity.UserInfoBean>> call;
        if (bl) {
            call = mApiServiceBL.transcodeRequest(getHeaderAuth(gsonBodyToString), noBodyReq);
        } else {
            call = mApiService.transcodeRequest(getHeaderAuth(gsonBodyToString), noBodyReq);
        }
        call.enqueue(new HttpCallBack<BaseResposeEntity<LoginEntity.UserInfoBean>>(UserConfig.getCurrentUser().loginUid) {
            @Override
            public void onResponse(BaseResposeEntity entity) {
                int code1 = entity.Code;

                try {
                    //生成转移码成功
                    if (code1 == 200) {
                        // Data is typed as LoginEntity.UserInfoBean. Its ID goes to UID and its
                        // TransCode to MIGRATION_CODE. A missing Data object throws here and
                        // becomes onFailure(200, stack trace).
                        LoginEntity.UserInfoBean userInfoBean = (LoginEntity.UserInfoBean) entity.Data;
                        resultMap.put("R_CODE", 0);
                        resultMap.put("R_MSG", " success ");
                        resultMap.put("UID", userInfoBean.getID());
                        resultMap.put("MIGRATION_CODE", userInfoBean.getTransCode());
                        callBack.onSuccess(new ResponseMod<HashMap<String, Object>>(0, " success ", resultMap));

                    } else {
                        onFailure(code1, "");
                    }
                } catch (Exception e) {
                    StringWriter writer = new StringWriter();
                    e.printStackTrace(new PrintWriter(writer));
                    onFailure(code1, writer.toString());
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (code == 100610) {
                    transcodeRequest(callBack, true);
                } else {
                    resultMap.put("R_CODE", code);
                    resultMap.put("R_MSG", msg);
                    callBack.onFail(new ResponseMod<HashMap<String, Object>>(code, TaltaTorSDK.queryErrorMsg(GameApplication.getApplication(), code), resultMap));
                    postLog(code, "/user/gen-transcode", msg);
                }
            }
        });
    }

    //注销账号
    public void deleteAccount(LoginCallBack<DeleteAccountEntity> callBack) {
        deleteAccount(callBack, false);
    }

    //注销账号
    public void deleteAccount(LoginCallBack<DeleteAccountEntity> callBack, boolean bl) {
        // The two notify URLs and the extra data are read from SdkConfig at call time, so values
        // changed before a 100610 retry are sent in the retried request.
        HashMap<String, Object> resultMap = ToUnityResult.buildDeleteAccountResult();
        DestroyReq destroyReq = new DestroyReq();
        destroyReq.setAfterDestroyURL(SdkConfig.getAccountDeleteNotifyUrl());
        destroyReq.setAfterRestoreURL(SdkConfig.getAccountRecoveredNotifyUrl());
        destroyReq.setExtraData(SdkConfig.getDeleteExtraData());
        String gsonBodyToString = GsonUtils.gsonToString(destroyReq);
        Call<BaseResposeEntity<DeleteAccountEntity>> call;
        if (bl) {
            call = mApiServiceBL.destroy(getHeaderAuth(gsonBodyToString), destroyReq);
        } else {
            call = mApiService.destroy(getHeaderAuth(gsonBodyToString), destroyReq);
        }
        call.enqueue(new HttpCallBack<BaseResposeEntity<DeleteAccountEntity>>(UserConfig.getCurrentUser().loginUid) {
            @Override
            public void onResponse(BaseResposeEntity entity) {
                int code1 = entity.Code;

                try {
                    //删除账号成功
                    if (code1 == 200) {
                        resultMap.put("R_CODE", 0);
                        resultMap.put("R_MSG", " success ");
                        // The DeleteAccountEntity from the server is handed over as the typed
                        // payload next to the map.
                        callBack.onSuccess(new NetResponseMod<>(0, " success ", resultMap, (DeleteAccountEntity) entity.Data));
                    } else {
                        switch (code1) {
                            default:
                                onFailure(code1, "");
                                break;
                            case 100235:
                                code1 = 100235;
                                // 100235 is the only code given its own raw text; other codes fail
                                // with "".
                                onFailure(code1, "User delete function is not enabled");
                                break;
                        }
                    }
                } catch (Exception e) {
                    StringWriter writer = new StringWriter();
                    e.printStackTrace(new PrintWriter(writer));
                    onFailure(code1, writer.toString());
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (code == 100610) {
                    deleteAccount(callBack, true);
                } else {
                    resultMap.put("R_CODE", code);
                    resultMap.put("R_MSG", msg);
                    callBack.onFail(new NetResponseMod<>(code, TaltaTorSDK.queryErrorMsg(GameApplication.getApplication(), code), resultMap, null));
                    postLog(code, "/user/destroy", msg);
                }
            }
        });
    }

    //恢复账号
    public void rebornAccount(String loginUid, String loginToken, CallBack<HashMap<String, Object>> callBack) {
        rebornAccount(loginUid, loginToken, callBack, false);
    }

    //恢复账号
    public void rebornAccount(String loginUid, String loginToken, CallBack<HashMap<String, Object>> callBack, boolean bl) {
        // Like quickLogin, the header is built from the uid and token passed in rather than from
        // the current session, and the same loginUid labels the HttpCallBack.
        HashMap<String, Object> resultMap = ToUnityResult.buildRebornAccountResult();
        NoBodyReq noBodyReq = new NoBodyReq();
        String gsonBodyToString = GsonUtils.gsonToString(noBodyReq);
        Call<BaseResposeEntity<Object>> call;
        if (bl) {
            call = mApiServiceBL.reborn(getHeaderAuth(loginUid, loginToken, gsonBodyToString), noBodyReq);
        } else {
            call = mApiService.reborn(getHeaderAuth(loginUid, loginToken, gsonBodyToString), noBodyReq);
        }
        call.enqueue(new HttpCallBack<BaseResposeEntity<Object>>(loginUid) {
            @Override
            public void onResponse(BaseResposeEntity entity) {
                int code1 = entity.Code;

                try {
                    //恢复账号成功
                    if (code1 == 200) {
                        resultMap.put("R_CODE", 0);
                        resultMap.put("R_MSG", " success ");
                        callBack.onSuccess(new ResponseMod<HashMap<String, Object>>(0, " success ", resultMap));
                    } else {
                        switch (code1) {
                            default:
                                onFailure(code1, "");
                                break;
                            case 100232:
                                code1 = 100232;
                                onFailure(code1, "The account has not been deleted and cannot be restored");
                                break;
                        }
                    }
                } catch (Exception e) {
                    StringWriter writer = new StringWriter();
                    e.printStackTrace(new PrintWriter(writer));
                    onFailure(code1, writer.toString());
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (code == 100610) {
                    rebornAccount(loginUid, loginToken, callBack, true);
                } else {
                    resultMap.put("R_CODE", code);
                    resultMap.put("R_MSG", msg);
                    callBack.onFail(new ResponseMod<HashMap<String, Object>>(code, TaltaTorSDK.queryErrorMsg(GameApplication.getApplication(), code), resultMap));
                    // The endpoint string passed to postLog here has no leading slash.
                    postLog(code, "user/cancel-destroy", msg);
                }
            }
        });
    }

    //设置生日
    public void setBirthday(boolean confirmed, String birthday, CallBack<BirthdayLimit> callBack) {
        setBirthday(confirmed, birthday, callBack, false);
    }

    //设置生日
    public void setBirthday(boolean confirmed, String birthday, CallBack<BirthdayLimit> callBack, boolean bl) {
        // The key is "Birthday", and the value goes as the caller gave it, with no date check on
        // this side. The confirmed flag rides in the same request.
        UserSetReq userSetReq = new UserSetReq();
        userSetReq.setKey("Birthday");
        userSetReq.setValue(birthday);
        userSetReq.setConfirmed(confirmed);
        String gsonBodyToString = GsonUtils.gsonToString(userSetReq);
        Call<BaseResposeEntity<BirthdayLimit>> call;
        if (bl) {
            call = mApiServiceBL.setUserInfoBirthday(getHeaderAuth(gsonBodyToString), userSetReq);
        } else {
            call = mApiService.setUserInfoBirthday(getHeaderAuth(gsonBodyToString), userSetReq);
        }
        call.enqueue(new HttpCallBack<BaseResposeEntity<BirthdayLimit>>(UserConfig.getCurrentUser().loginUid) {
            @Override
            public void onResponse(BaseResposeEntity entity) {
                int code1 = entity.Code;

                try {
                    //设置生日成功
                    if (code1 == 200) {
                        // On success the server's BirthdayLimit object is the whole payload; no
                        // result map is used here.
                        BirthdayLimit birthdayLimit = (BirthdayLimit) entity.Data;
                        callBack.onSuccess(new ResponseMod<BirthdayLimit>(0, " success ", birthdayLimit));
                    } else {
                        switch (code1) {
                            default:
                                onFailure(code1, "");
                                break;
                            case 100133:
                                code1 = 100133;
                                onFailure(code1, "");
                                break;
                            case 100160:
                                code1 = 100160;
                                onFailure(code1, "user has set a birthday");
                                break;
                            case 100161:
                                code1 = 100161;
                                onFailure(code1, "Birthday is greater than current date");
                                break;
                        }
                    }
                } catch (Exception e) {
                    StringWriter writer = new StringWriter();
                    e.printStackTrace(new PrintWriter(writer));
                    onFailure(code1, writer.toString());
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (code == 100610) {
                    setBirthday(confirmed, birthday, callBack, true);
                } else {
                    // Failures carry a null payload and the localized message. The raw text, for
                    // example "user has set a birthday" for 100160, reaches only postLog.
                    callBack.onFail(new ResponseMod<BirthdayLimit>(code, TaltaTorSDK.queryErrorMsg(GameApplication.getApplication(), code), null));
                    postLog(code, "/user/set", msg);
                }
            }
        });
    }

    //设置yostar账号昵称
    public void setTaltatorNickname(String nickname, CallBack<HashMap<String, Object>> callBack) {
        setTaltatorNickname(nickname, callBack, false);
    }

    //设置yostar账号昵称
    public void setTaltatorNickname(String nickname, CallBack<HashMap<String, Object>> callBack, boolean bl) {
        // Same set endpoint family as setBirthday but with key "Nickname" and no confirmed flag,
        // sent through setUserInfo with an Object-typed response.
        UserSetReq userSetReq = new UserSetReq();
        userSetReq.setKey("Nickname");
        userSetReq.setValue(nickname);
        String gsonBodyToString = GsonUtils.gsonToString(userSetReq);
        Call<BaseResposeEntity<Object>> call;
        if (bl) {
            call = mApiServiceBL.setUserInfo(getHeaderAuth(gsonBodyToString), userSetReq);
        } else {
            call = mApiService.setUserInfo(getHeaderAuth(gsonBodyToString), userSetReq);
        }
        call.enqueue(new HttpCallBack<BaseResposeEntity<Object>>(UserConfig.getCurrentUser().loginUid) {
            @Override
            public void onResponse(BaseResposeEntity entity) {
                int code1 = entity.Code;

                try {
                    //设置昵称成功
                    if (code1 == 200) {
                        // Success has no payload, because the server's Data is not read.
                        callBack.onSuccess(new ResponseMod<HashMap<String, Object>>(0, " success ", null));
                    } else {
                        switch (code1) {
                            default:
                                onFailure(code1, "");
                                break;
                            case 400131:
                                code1 = 400131;
                                onFailure(code1, "TaltatorPass nickname format is incorrect");
                                break;
                            case 400135:
                                code1 = 400135;
                                onFailure(code1, "TaltatorPass nickname is illegal");
                                break;
                            case 400136:
                                code1 = 400136;
                                onFailure(code1, "The current TaltatorPass nickname is under review, please try again later");
                                break;
                        }
                    }
                } catch (Exception e) {
                    StringWriter writer = new StringWriter();
                    e.printStackTrace(new PrintWriter(writer));
                    onFailure(code1, writer.toString());
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (code == 100610) {
                    setTaltatorNickname(nickname, callBack, true);
                } else {
                    callBack.onFail(new ResponseMod<HashMap<String, Object>>(code, TaltaTorSDK.queryErrorMsg(GameApplication.getApplication(), code), null));
                    postLog(code, "/user/set", msg);
                }
            }
        });
    }

    //获取调研
    public void getSurvey(Activity activity, String activityId, String gameUid, String gameNotifyURL, String extraData, LoginCallBack<SurveyEntity> callBack) {
        getSurvey(activity, activityId, gameUid, gameNotifyURL, extraData, callBack, false);
    }

    //获取调研
    public void getSurvey(Activity activity, String activityId, String gameUid, String gameNotifyURL, String extraData, LoginCallBack<SurveyEntity> callBack, boolean bl) {
        // The survey type is the fixed string "wjx". The other fields come from the arguments as
        // given. The map from buildUserSurveyResult receives R_CODE and R_MSG on both success and
        // failure.
        HashMap<String, Object> resultMap = ToUnityResult.buildUserSurveyResult();
        SurveyReq surveyReq = new SurveyReq();
        surveyReq.setType("wjx");
        surveyReq.setActivity(activityId);
        surveyReq.setGameId(gameUid);
        surveyReq.setGameNotifyURL(gameNotifyURL);
        surveyReq.setExtraData(extraData);
        String gsonBodyToString = GsonUtils.gsonToString(surveyReq);
        Call<BaseResposeEntity<SurveyEntity>> call;
        if (bl) {
            call = mApiServiceBL.getSurvey(getHeaderAuth(gsonBodyToString), surveyReq);
        } else {
            call = mApiService.getSurvey(getHeaderAuth(gsonBodyToString), surveyReq);
        }
        call.enqueue(new HttpCallBack<BaseResposeEntity<SurveyEntity>>(UserConfig.getCurrentUser().loginUid) {
            @Override
            public void onResponse(BaseResposeEntity entity) {
                int code1 = entity.Code;

                try {
                    //获取调研成功
                    if (code1 == 200) {
                        final SurveyEntity surveyEntity = (SurveyEntity) entity.Data;
                        resultMap.put("R_CODE", 0);
                        resultMap.put("R_MSG", " success ");
                        callBack.onSuccess(new NetResponseMod<>(0, " success ", resultMap, surveyEntity));

                    } else {
                        switch (code1) {
                            default:
                                onFailure(code1, "");
                                break;
                            case 100801:
                                code1 = 100801;
                                onFailure(code1, "user survey request error");
                                break;
                            case 100802:
                                code1 = 100802;
                                onFailure(code1, "user surveyID not find");
                                break;
                        }
                    }
                } catch (Exception e) {
                    StringWriter writer = new StringWriter();
                    e.printStackTrace(new PrintWriter(writer));
                    onFailure(code1, writer.toString());
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                //改用BL服务重试
                if (code == 100610) {
                    getSurvey(activity, activityId, gameUid, gameNotifyURL, extraData, callBack, true);
                } else {
                    resultMap.put("R_CODE", code);
                    resultMap.put("R_MSG", msg);
                    callBack.onFail(new NetResponseMod<SurveyEntity>(code, TaltaTorSDK.queryErrorMsg(GameApplication.getApplication(), code), resultMap, null));
                    postLog(code, "/user/survey", msg);
                }

            }
        });
    }

    //网络状况上报
    public void networkReport(Activity activity, NetWorkReportReq networkReportReq, LoginCallBack<NetReportEntity> callBack) {
        networkReport(activity, networkReportReq, callBack, false);
    }

    //网络状况上报
    public void networkReport(Activity activity, NetWorkReportReq networkReportReq, LoginCallBack<NetReportEntity> callBack, boolean bl) {
        // The caller's request object is serialized and sent as it is. This method builds no body
        // of its own, so the caller owns its contents.
        String gsonBodyToString = GsonUtils.gsonToString(networkReportReq);
        Call<BaseResposeEntity<NetReportEntity>> call;
        if (bl) {
            call = mApiServiceBL.networkReport(getHeaderAuth(gsonBodyToString), networkReportReq);
        } else {
            call = mApiService.networkReport(getHeaderAuth(gsonBodyToString), networkReportReq);
        }
        call.enqueue(new HttpCallBack<BaseResposeEntity<NetReportEntity>>(UserConfig.getCurrentUser().loginUid) {
            @Override
            public void onResponse(BaseResposeEntity entity) {
                int code1 = entity.Code;

                try {
                    //上报成功
                    if (code1 == 200) {
                        NetReportEntity netReportEntity = (NetReportEntity) entity.Data;
                        // Success carries the NetReportEntity with a null map, and failures
                        // likewise carry a null map.
                        callBack.onSuccess(new NetResponseMod<>(0, " success ", null, netReportEntity));

                    } else {
                        onFailure(code1, "");
                    }
                } catch (Exception e) {
                    StringWriter writer = new StringWriter();
                    e.printStackTrace(new PrintWriter(writer));
                    onFailure(code1, writer.toString());
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                //改用BL服务重试
                if (code == 100610) {
                    networkReport(activity, networkReportReq, callBack, true);
                } else {
                    callBack.onFail(new NetResponseMod<>(code, TaltaTorSDK.queryErrorMsg(GameApplication.getApplication(), code), null, null));
                    postLog(code, "/user/network-report", msg);
                }

            }
        });
    }

    //获取账号设备列表
    public void getDeviceList(LoginCallBack<DeviceListEntity> callBack) {
        getDeviceList(callBack, false);
    }

    //获取账号设备列表
    public void getDeviceList(LoginCallBack<DeviceListEntity> callBack, boolean bl) {
        // The device list uses an empty body, the default header and the current loginUid.
        NoBodyReq noBodyReq = new NoBodyReq();
        String gsonBodyToString = GsonUtils.gsonToString(noBodyReq);
        Call<BaseResposeEntity<DeviceListEntity>> call;
        if (bl) {
            call = mApiServiceBL.getDeviceList(getHeaderAuth(gsonBodyToString), noBodyReq);
        } else {
            call = mApiService.getDeviceList(getHeaderAuth(gsonBodyToString), noBodyReq);
        }
        call.enqueue(new HttpCallBack<BaseResposeEntity<DeviceListEntity>>(UserConfig.getCurrentUser().loginUid) {
            @Override
            public void onResponse(BaseResposeEntity entity) {
                int code1 = entity.Code;

                try {
                    //获取设备列表成功
                    if (code1 == 200) {
                        final DeviceListEntity deviceListEntity = (DeviceListEntity) entity.Data;
                        // The DeviceListEntity is forwarded unchanged, with no caching or
                        // filtering here.
                        callBack.onSuccess(new NetResponseMod<>(0, " success ", null, deviceListEntity));
                    } else {
                        onFailure(code1, "");
                    }
                } catch (Exception e) {
                    StringWriter writer = new StringWriter();
                    e.printStackTrace(new PrintWriter(writer));
                    onFailure(code1, writer.toString());
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                //改用BL服务重试
                if (code == 100610) {
                    getDeviceList(callBack, true);
                } else {
                    callBack.onFail(new NetResponseMod<>(code, TaltaTorSDK.queryErrorMsg(GameApplication.getApplication(), code), null, null));
                    postLog(code, "/user/device-list", msg);
                }

            }
        });
    }

    //移除账号设备
    public void removeDevice(String id, String deviceId, LoginCallBack<Object> callBack) {
        removeDevice(id, deviceId, callBack, false);
    }

    //移除账号设备
    public void removeDevice(String id, String deviceId, LoginCallBack<Object> callBack, boolean bl) {
        // Both identifiers are put into the body as passed; which device is removed is decided by
        // the server.
        DeviceRemoveReq deviceRemoveReq = new DeviceRemoveReq();
        deviceRemoveReq.setID(id);
        deviceRemoveReq.setDeviceID(deviceId);
        String gsonBodyToString = GsonUtils.gsonToString(deviceRemoveReq);
        Call<BaseResposeEntity<Object>> call;
        if (bl) {
            call = mApiServiceBL.removeDevice(getHeaderAuth(gsonBodyToString), deviceRemoveReq);
        } else {
            call = mApiService.removeDevice(getHeaderAuth(gsonBodyToString), deviceRemoveReq);
        }
        call.enqueue(new HttpCallBack<BaseResposeEntity<Object>>(UserConfig.getCurrentUser().loginUid) {
            @Override
            public void onResponse(BaseResposeEntity entity) {
                int code1 = entity.Code;

                try {
                    //移除设备成功
                    if (code1 == 200) {
                        // Success carries neither map nor data. The caller learns only that the
                        // server answered 200.
                        callBack.onSuccess(new NetResponseMod<>(0, " success ", null, null));
                    } else {
                        onFailure(code1, "");
                    }
                } catch (Exception e) {
                    StringWriter writer = new StringWriter();
                    e.printStackTrace(new PrintWriter(writer));
                    onFailure(code1, writer.toString());
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                //改用BL服务重试
                if (code == 100610) {
                    removeDevice(id, deviceId, callBack, true);
                } else {
                    callBack.onFail(new NetResponseMod<>(code, TaltaTorSDK.queryErrorMsg(GameApplication.getApplication(), code), null, null));
                    postLog(code, "/user/remove-device", msg);
                }

            }
        });
    }

    //pgs-获取授权码
    public void pgsOauth(String google_client_id, HashMap<String, Object> resultMap, CallBack<HashMap<String, Object>> callback) {
        // Starts on the primary line. A 100610 from the server later restarts the whole flow
        // through the long overload.
        pgsOauth(google_client_id, resultMap, callback, false);

    }

    //pgs-获取授权码
    public void pgsOauth(String google_client_id, HashMap<String, Object> resultMap, CallBack<HashMap<String, Object>> callback, boolean bl) {
        //调用pgs获取code
        Activity activity = MyActivityManager.getInstance().getCurrentActivity();
        LogUtil.i("pgsOauth:");
        // The auth code comes from the Play Games sign-in client bound to the activity in front.
        // requestServerSideAccess with false asks for a code without forcing a token refresh. The
        // task's result is the code string sent to the server.
        PlayGames.getGamesSignInClient(activity)
                .requestServerSideAccess(google_client_id, false)
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        try {
                            LogUtil.i("pgsOauth:onComplete");
                            // getResult(ApiException.class) rethrows a Play Games ApiException,
                            // which the catch below handles. No server request is made then,
                            // stored PGS data is removed and the caller still gets success.
                            String taskCode = task.getResult(ApiException.class);
                            LogUtil.i("pgsOauth:taskCode");
                            PGSOauthReq pgsOauthReq = new PGSOauthReq();
                            pgsOauthReq.setCode(taskCode);
                            String gsonBodyToString = GsonUtils.gsonToString(pgsOauthReq);
                            Call<BaseResposeEntity<PGSOauthEntity>> call;
                            if (bl) {
                                call = mApiServiceBL.pgsOauth(getHeaderAuth(gsonBodyToString), pgsOauthReq);
                            } else {
                                call = mApiService.pgsOauth(getHeaderAuth(gsonBodyToString), pgsOauthReq);
                            }
                            call.enqueue(new HttpCallBack<BaseResposeEntity<PGSOauthEntity>>(UserConfig.getCurrentUser().loginUid) {
                                @Override
                                public void onResponse(BaseResposeEntity entity) {
                                    int code1 = entity.Code;
                                    //授权码校验成功
                                    if (code1 == 200) {
                                        LogUtil.i("pgsOauth:onResponse:code:" + code1);
                                        PGSOauthEntity pgsOauthEntity = (PGSOauthEntity) entity.Data;
                                        // The PGS data is stored before pgsDetailInit runs. Later
                                        // readers therefore see it whether or not the detail
                                        // lookup changes the login.
                                        UserConfig.savePGS(pgsOauthEntity);
                                        //此处用token初始化pgs.detail()
                                        BaseUserService.this.pgsDetailInit(pgsOauthEntity.getPGSLocalToken(), resultMap, callback);
                                    } else {
                                        LogUtil.i("pgsOauth:onResponse:code:" + code1);
                                        onFailure(code1, "");
                                    }
                                }

                                @Override
                                public void onFailure(int code, String msg) {
                                    // Retrying calls pgsOauth again, so a new server-side access
                                    // code is requested from Play Games, not only the HTTP call.
                                    if (code == 100610) {
                                        //改用BL服务重试
                                        pgsOauth(google_client_id, resultMap, callback, true);
                                    } else {
                                        postLog(code, "/user/pgs-oauth-code", msg);
                                        LogUtil.i("pgsOauth:onFailure:code:" + code + ":message:" + msg);
                                        UserConfig.removePGS();
                                        // Other failures are logged, the stored PGS data is
                                        // removed, and the caller is still told success with the
                                        // map it passed in. The PGS step therefore never fails the
                                        // caller.
                                        callback.onSuccess(new ResponseMod<HashMap<String, Object>>(0, " success ", resultMap));
                                    }
                                }
                            });
                        } catch (ApiException e) {
                            StringWriter writer = new StringWriter();
                            e.printStackTrace(new PrintWriter(writer));
                            LogUtil.i("pgsOauth:exception:" + writer.toString());
                            UserConfig.removePGS();
                            callback.onSuccess(new ResponseMod<HashMap<String, Object>>(0, " success ", resultMap));
                        }
                    }
                });
    }

    //pgs-pgsDetail
    public void pgsDetailInit(String pgs_token, HashMap<String, Object> resultMap, CallBack<HashMap<String, Object>> callBack) {
        pgsDetailInit(pgs_token, resultMap, callBack, false);
    }

    //pgs-pgsDetail
    public void pgsDetailInit(String pgs_token, HashMap<String, Object> resultMap, CallBack<HashMap<String, Object>> callback, boolean bl) {
        // The body uses type "pgs" with only the token set, and OpenID, UserName and Secret are
        // empty strings. pgsBind and pgsReBind send the same shape.
        LoginReq loginReq = new LoginReq();
        loginReq.setType("pgs");
        loginReq.setOpenID("");
        loginReq.setToken(pgs_token);
        loginReq.setUserName("");
        loginReq.setSecret("");
        String gsonBodyToString = GsonUtils.gsonToString(loginReq);
        Call<BaseResposeEntity<UserDetailEntity>> call;
        if (bl) {
            // The header is built with empty uid and token, so the request is authenticated only
            // by what getHeaderAuth derives from the body.
            call = mApiServiceBL.pgsDetail(getHeaderAuth("", "", gsonBodyToString), loginReq);
        } else {
            call = mApiService.pgsDetail(getHeaderAuth("", "", gsonBodyToString), loginReq);
        }
        call.enqueue(new HttpCallBack<BaseResposeEntity<UserDetailEntity>>(UserConfig.getCurrentUser().loginUid) {
            @Override
            public void onResponse(BaseResposeEntity entity) {
                int code1 = entity.Code;

                try {
                    //获取pgs详情成功
                    if (code1 == 200) {
                        final UserDetailEntity userDetailEntity = (UserDetailEntity) entity.Data;
                        UserDetailEntity.UserInfoBean userInfoBean = userDetailEntity.getUserInfo();
                        final UserDetailEntity.TaltatorPass pgsBean = userDetailEntity.getTaltator();
                        //没返回pgs信息，则用原始resultMap再去下发一次
                        if (pgsBean == null || TextUtils.isEmpty(pgsBean.getID())) {
                            callback.onSuccess(new ResponseMod<>(0, " success ", resultMap));
                        } else {
                            // Platform detection starts from the fixed value 104 and the returned
                            // keys. A result of 0 again ends with the original map and no save.
                            int currentPlatform = AiRiUtils.transPlatformWithDetail(104, userDetailEntity.getKeys());
                            if (currentPlatform == 0) {
                                callback.onSuccess(new ResponseMod<>(0, " success ", resultMap));
                            } else {
                                //保存登录信息
                                userDetailEntity.saveUser(currentPlatform, userInfoBean, pgsBean, userDetailEntity.isTestAccount());
                                final UserConfig user = UserConfig.getCurrentUser();

                                if (currentPlatform != 0)
                                    resultMap.put("LOGIN_NAME", user.loginUserName);
                                resultMap.put("LOGIN_UID", user.loginUid);
                                // Unlike quickLogin, LOGIN_UID_2 is taken from UserConfig's
                                // loginUid2 right after saveUser, and it is not converted with
                                // String.valueOf.
                                resultMap.put("LOGIN_UID_2", user.loginUid2);
                                resultMap.put("LOGIN_TOKEN", user.loginToken);
                                resultMap.put("AMAZON_NAME", user.amazon_username);
                                resultMap.put("STEAM_NAME", user.steam_username);
                                resultMap.put("TALTATOR_NAME", user.taltator_username);
                                resultMap.put("GOOGLE_EMAIL", user.google_username);
                                resultMap.put("APPLE_ID", user.apple_username);
                                resultMap.put("APPLE_ID_HK", user.apple_username_hk);
                                resultMap.put("APPLE_ID_JP", user.apple_username_jp);
                                resultMap.put("TWITTER_NAME", user.twitter_username);
                                resultMap.put("FACEBOOK_NAME", user.facebook_username);
                                resultMap.put("MIGRATION_CODE", userInfoBean.getTransCode());
                                resultMap.put("R_CODE", 0);
                                resultMap.put("R_MSG", " success ");
                                callback.onSuccess(new ResponseMod<>(0, " success ", resultMap));
                            }
                        }
                    } else {
                        //没返回pgs信息，则用原始resultMap再去下发一次
                        callback.onSuccess(new ResponseMod<>(0, " success ", resultMap));
                    }
                } catch (Exception e) {
                    StringWriter writer = new StringWriter();
                    e.printStackTrace(new PrintWriter(writer));
                    // An exception reaches onFailure, which reports success for any code except
                    // 100610. Example: if getTransCode throws after the earlier puts, the caller
                    // gets success with a map that is already partly overwritten.
                    onFailure(code1, writer.toString());
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                //改用BL服务重试
                if (code == 100610) {
                    pgsDetailInit(pgs_token, resultMap, callback, true);
                } else {
                    //没返回pgs信息，则用原始resultMap再去下发一次
                    callback.onSuccess(new ResponseMod<>(0, " success ", resultMap));
                }

            }
        });
    }

    //pgs-初次绑定PGS
    public void pgsBind(String pgsToken, CallBack<HashMap<String, Object>> callBack) {
        pgsBind(pgsToken, callBack, false);
    }

    //pgs-初次绑定PGS
    public void pgsBind(String pgsToken, CallBack<HashMap<String, Object>> callback, boolean bl) {
        // First-time PGS binding on the current session. The body has the same shape as in
        // pgsDetailInit, but the header comes from the one-argument getHeaderAuth.
        LoginReq loginReq = new LoginReq();
        loginReq.setType("pgs");
        loginReq.setOpenID("");
        loginReq.setToken(pgsToken);
        loginReq.setUserName("");
        loginReq.setSecret("");
        String gsonBodyToString = GsonUtils.gsonToString(loginReq);
        Call<BaseResposeEntity<Object>> call;
        if (bl) {
            call = mApiServiceBL.pgsLink(getHeaderAuth(gsonBodyToString), loginReq);
        } else {
            call = mApiService.pgsLink(getHeaderAuth(gsonBodyToString), loginReq);
        }
        call.enqueue(new HttpCallBack<BaseResposeEntity<Object>>(UserConfig.getCurrentUser().loginUid) {
            @Override
            public void onResponse(BaseResposeEntity entity) {
                int code1 = entity.Code;

                try {
                    //绑定成功
                    if (code1 == 200) {
                        callback.onSuccess(new ResponseMod<>(0, " success ", null));
                    } else {
                        // Every listed code, like default, passes an empty raw text, so the code
                        // is the only thing that tells them apart.
                        switch (code1) {
                            default:
                                onFailure(code1, "");
                                break;
                            case 400200:
                                //当前绑定第三方账号已被其他Airi账号下的uid绑定。
                                code1 = 400200;
                                onFailure(code1, "");
                                break;
                            case 400201:
                                //当前用户uid已绑定过其他第三方账号。
                                code1 = 400201;
                                onFailure(code1, "");
                                break;
                            case 400202:
                                //当前第三方账号已绑定过uid。
                                code1 = 400202;
                                onFailure(code1, "");
                                break;
                            case 400137:
                                code1 = 400137;
                                onFailure(code1, "");
                                break;
                            case 400138:
                                code1 = 400138;
                                onFailure(code1, "");
                                break;
                        }
                    }
                } catch (Exception e) {
                    StringWriter writer = new StringWriter();
                    e.printStackTrace(new PrintWriter(writer));
                    onFailure(code1, writer.toString());
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                //改用BL服务重试
                if (code == 100610) {
                    pgsBind(pgsToken, callback, true);
                } else {
                    // The caller gets the raw msg, not queryErrorMsg text: "" for server codes, or
                    // a stack trace after an exception. No postLog is sent.
                    callback.onFail(new ResponseMod<>(code, msg, null));
                }

            }
        });
    }

    //pgs-重新绑定PGS
    public void pgsReBind(String pgsToken, CallBack<HashMap<String, Object>> callBack) {
        pgsReBind(pgsToken, callBack, false);
    }

    //pgs-重新绑定PGS
    public void pgsReBind(String pgsToken, CallBack<HashMap<String, Object>> callback, boolean bl) {
        // Rebinding sends the same body as pgsBind but to pgsLinkExist. Failure handling differs:
        // the server's Msg is kept as the raw text, and the caller gets the localized message.
        LoginReq loginReq = new LoginReq();
        loginReq.setType("pgs");
        loginReq.setOpenID("");
        loginReq.setToken(pgsToken);
        loginReq.setUserName("");
        loginReq.setSecret("");
        String gsonBodyToString = GsonUtils.gsonToString(loginReq);
        Call<BaseResposeEntity<Object>> call;
        if (bl) {
            call = mApiServiceBL.pgsLinkExist(getHeaderAuth(gsonBodyToString), loginReq);
        } else {
            call = mApiService.pgsLinkExist(getHeaderAuth(gsonBodyToString), loginReq);
        }
        call.enqueue(new HttpCallBack<BaseResposeEntity<Object>>(UserConfig.getCurrentUser().loginUid) {
            @Override
            public void onResponse(BaseResposeEntity entity) {
                int code1 = entity.Code;

                try {
                    //重新绑定成功
                    if (code1 == 200) {
                        callback.onSuccess(new ResponseMod<>(0, " success ", null));
                    } else {
                        // entity.Msg from the server is used as the raw message, so postLog
                        // records the server's own text.
                        onFailure(code1, entity.Msg);
                    }
                } catch (Exception e) {
                    StringWriter writer = new StringWriter();
                    e.printStackTrace(new PrintWriter(writer));
                    onFailure(code1, writer.toString());
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (code == 100610) {
                    //改用BL服务重试
                    pgsReBind(pgsToken, callback, true);
                } else {
                    callback.onFail(new ResponseMod<HashMap<String, Object>>(code, TaltaTorSDK.queryErrorMsg(GameApplication.getApplication(), code), null));
                    postLog(code, "/user/pgs-link-exist", msg);
                }

            }
        });
    }

    //genTaltatorPassToken
    public void taltatorPassToken(String url, String authPID, LoginCallBack<TaltatorPassTokenUrlEntity> callBack) {
        taltatorPassToken(url, authPID, callBack, false);
    }

    //genTaltatorPassToken
    public void taltatorPassToken(String url, String authPID, LoginCallBack<TaltatorPassTokenUrlEntity> callBack, boolean bl) {
        // The map comes from buildTaltatorPassTokenResult. The URL and authPID are sent as given,
        // and the header uses the current session.
        HashMap<String, Object> resultMap = ToUnityResult.buildTaltatorPassTokenResult();

        TaltatorPassTokenReq taltatorPassTokenReq = new TaltatorPassTokenReq();
        taltatorPassTokenReq.setURL(url);
        taltatorPassTokenReq.setAuthPID(authPID);
        String gsonBodyToString = GsonUtils.gsonToString(taltatorPassTokenReq);
        Call<BaseResposeEntity<TaltatorPassTokenUrlEntity>> call;
        if (bl) {
            call = mApiServiceBL.getTaltatorPassToken(getHeaderAuth(gsonBodyToString), taltatorPassTokenReq);
        } else {
            call = mApiService.getTaltatorPassToken(getHeaderAuth(gsonBodyToString), taltatorPassTokenReq);
        }
        call.enqueue(new HttpCallBack<BaseResposeEntity<TaltatorPassTokenUrlEntity>>(UserConfig.getCurrentUser().loginUid) {
            @Override
            public void onResponse(BaseResposeEntity entity) {
                int code1 = entity.Code;

                try {
                    //获取token成功
                    if (code1 == 200) {
                        final TaltatorPassTokenUrlEntity taltatorPassTokenUrlEntity = (TaltatorPassTokenUrlEntity) entity.Data;
                        resultMap.put("R_CODE", 0);
                        resultMap.put("R_MSG", " success ");
                        // The caller receives the TaltatorPassTokenUrlEntity together with the
                        // map, whose R_CODE is 0.
                        callBack.onSuccess(new NetResponseMod<>(0, " success ", resultMap, taltatorPassTokenUrlEntity));

                    } else {
                        onFailure(code1, "");
                    }
                } catch (Exception e) {
                    StringWriter writer = new StringWriter();
                    e.printStackTrace(new PrintWriter(writer));
                    onFailure(code1, writer.toString());
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (code == 100610) {
                    taltatorPassToken(url, authPID, callBack, true);
                } else {
                    resultMap.put("R_CODE", code);
                    resultMap.put("R_MSG", msg);
                    callBack.onFail(new NetResponseMod<TaltatorPassTokenUrlEntity>(code, TaltaTorSDK.queryErrorMsg(GameApplication.getApplication(), code), resultMap, null));
                    postLog(code, "/taltator/gen-token", msg);
                }
            }
        });
    }

    //getTaltatorPassTokenUnlogin
    public void taltatorPassTokenUnlogin(LoginCallBack<TaltatorPassTokenUrlEntity> callBack) {
        taltatorPassTokenUnlogin(callBack, false);
    }

    //getTaltatorPassTokenUnlogin
    public void taltatorPassTokenUnlogin(LoginCallBack<TaltatorPassTokenUrlEntity> callBack, boolean bl) {
        // Shares the result map builder with taltatorPassToken but sends an empty body to a
        // different endpoint.
        HashMap<String, Object> resultMap = ToUnityResult.buildTaltatorPassTokenResult();

        NoBodyReq noBodyReq = new NoBodyReq();
        String gsonBodyToString = GsonUtils.gsonToString(noBodyReq);
        Call<BaseResposeEntity<TaltatorPassTokenUrlEntity>> call;
        if (bl) {
            call = mApiServiceBL.getTaltatorPassTokenUnlogin(getHeaderAuth(gsonBodyToString), noBodyReq);
        } else {
            call = mApiService.getTaltatorPassTokenUnlogin(getHeaderAuth(gsonBodyToString), noBodyReq);
        }
        call.enqueue(new HttpCallBack<BaseResposeEntity<TaltatorPassTokenUrlEntity>>(UserConfig.getCurrentUser().loginUid) {
            @Override
            public void onResponse(BaseResposeEntity entity) {
                int code1 = entity.Code;

                try {
                    //获取url成功
                    if (code1 == 200) {
                        final TaltatorPassTokenUrlEntity taltatorPassTokenUrlEntity = (TaltatorPassTokenUrlEntity) entity.Data;
                        resultMap.put("R_CODE", 0);
                        resultMap.put("R_MSG", " success ");
                        callBack.onSuccess(new NetResponseMod<>(0, " success ", resultMap, taltatorPassTokenUrlEntity));

                    } else {
                        onFailure(code1, "");
                    }
                } catch (Exception e) {
                    StringWriter writer = new StringWriter();
                    e.printStackTrace(new PrintWriter(writer));
                    onFailure(code1, writer.toString());
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (code == 100610) {
                    taltatorPassTokenUnlogin(callBack, true);
                } else {
                    resultMap.put("R_CODE", code);
                    resultMap.put("R_MSG", msg);
                    callBack.onFail(new NetResponseMod<TaltatorPassTokenUrlEntity>(code, TaltaTorSDK.queryErrorMsg(GameApplication.getApplication(), code), resultMap, null));
                    postLog(code, "/taltator/get-account-center-url", msg);
                }
            }
        });
    }

    //获取token2
    public void tokenMigrate(int platform, long uid2, String token2, LoginCallBack<TokenMigrateEntity> callBack) {
        tokenMigrate(platform, uid2, token2, callBack, false);
    }

    //获取token2
    public void tokenMigrate(int platform, long uid2, String token2, LoginCallBack<TokenMigrateEntity> callBack, boolean bl) {
        // The result map uses the login builder for the given platform, although this call sends
        // only uid2 and token2 in the body under the current session's header.
        HashMap<String, Object> resultMap = ToUnityResult.buildLoginResult(platform);

        TokenMigrateReq tokenMigrateReq = new TokenMigrateReq();
        tokenMigrateReq.setUID2(uid2);
        tokenMigrateReq.setToken2(token2);
        String gsonBodyToString = GsonUtils.gsonToString(tokenMigrateReq);
        Call<BaseResposeEntity<TokenMigrateEntity>> call;
        if (bl) {
            call = mApiServiceBL.getTokenMigrate(getHeaderAuth(gsonBodyToString), tokenMigrateReq);
        } else {
            call = mApiService.getTokenMigrate(getHeaderAuth(gsonBodyToString), tokenMigrateReq);
        }
        call.enqueue(new HttpCallBack<BaseResposeEntity<TokenMigrateEntity>>(UserConfig.getCurrentUser().loginUid) {
            @Override
            public void onResponse(BaseResposeEntity entity) {
                int code1 = entity.Code;

                try {
                    //迁移成功
                    if (code1 == 200) {
                        final TokenMigrateEntity tokenMigrateEntity = (TokenMigrateEntity) entity.Data;
                        resultMap.put("R_CODE", 0);
                        resultMap.put("R_MSG", " success ");
                        callBack.onSuccess(new NetResponseMod<>(0, " success ", resultMap, tokenMigrateEntity));

                    } else {
                        // The server's Msg is kept as the raw text, so R_MSG and postLog show what
                        // the server said, while the callback message is localized.
                        onFailure(code1, entity.Msg);
                    }
                } catch (Exception e) {
                    StringWriter writer = new StringWriter();
                    e.printStackTrace(new PrintWriter(writer));
                    onFailure(code1, writer.toString());
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (code == 100610) {
                    tokenMigrate(platform, uid2, token2, callBack, true);
                } else {
                    resultMap.put("R_CODE", code);
                    resultMap.put("R_MSG", msg);
                    callBack.onFail(new NetResponseMod<TokenMigrateEntity>(code, TaltaTorSDK.queryErrorMsg(GameApplication.getApplication(), code), resultMap, null));
                    postLog(code, "/user/token-migrate", msg);
                }
            }
        });
    }

    //获取KMC url
    public void genKMCUrl(LoginCallBack<GenKMCUrlEntity> callback) {
        genKMCUrl(callback, false);
    }

    //获取KMC url
    public void genKMCUrl(LoginCallBack<GenKMCUrlEntity> callback, boolean bl) {

        // Empty body on the current session; success returns the GenKMCUrlEntity with a null map.
        NoBodyReq noBodyReq = new NoBodyReq();
        String gsonBodyToString = GsonUtils.gsonToString(noBodyReq);
        Call<BaseResposeEntity<GenKMCUrlEntity>> call;
        if (bl) {
            call = mApiServiceBL.getKMCUrl(getHeaderAuth(gsonBodyToString), noBodyReq);
        } else {
            call = mApiService.getKMCUrl(getHeaderAuth(gsonBodyToString), noBodyReq);
        }
        call.enqueue(new HttpCallBack<BaseResposeEntity<GenKMCUrlEntity>>(UserConfig.getCurrentUser().loginUid) {
            @Override
            public void onResponse(BaseResposeEntity entity) {
                int code1 = entity.Code;

                try {
                    //获取url成功
                    if (code1 == 200) {
                        final GenKMCUrlEntity genKMCUrlEntity = (GenKMCUrlEntity) entity.Data;
                        callback.onSuccess(new NetResponseMod<>(0, " success ", null, genKMCUrlEntity));

                    } else {
                        onFailure(code1, "");
                    }
                } catch (Exception e) {
                    StringWriter writer = new StringWriter();
                    e.printStackTrace(new PrintWriter(writer));
                    onFailure(code1, writer.toString());
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                //改用BL服务重试
                if (code == 100610) {
                    genKMCUrl(callback, true);
                } else {
                    // Failures carry no map and no entity, only the code and its localized
                    // message. The raw text goes to postLog.
                    callback.onFail(new NetResponseMod<GenKMCUrlEntity>(code, TaltaTorSDK.queryErrorMsg(GameApplication.getApplication(), code), null, null));
                    postLog(code, "/user/kmc-url", msg);
                }

            }
        });
    }


}

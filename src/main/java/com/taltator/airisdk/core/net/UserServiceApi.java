/*
 * Retrofit declaration of the user, pass-account and pgs endpoints of the SDK server. Every method
 * is a POST of one typed request body plus an Authorization header. Each returns an unsent Call
 * whose reply is a BaseResposeEntity with typed Data. Callers create the interface from a Retrofit
 * instance and enqueue the Call with a callback such as HttpCallBack, then read Code, Msg and Data
 * from the entity.
 */
package com.taltator.airisdk.core.net;

import com.taltator.airisdk.core.model.BaseResposeEntity;
import com.taltator.airisdk.core.model.BirthdayLimit;
import com.taltator.airisdk.core.model.DeleteAccountEntity;
import com.taltator.airisdk.core.model.DestroyReq;
import com.taltator.airisdk.core.model.DeviceListEntity;
import com.taltator.airisdk.core.model.DeviceRemoveReq;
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
import com.taltator.airisdk.core.model.TaltatorPassTokenReq;
import com.taltator.airisdk.core.model.TaltatorPassTokenUrlEntity;
import com.taltator.airisdk.core.model.TokenMigrateEntity;
import com.taltator.airisdk.core.model.TokenMigrateReq;
import com.taltator.airisdk.core.model.UserDetailEntity;
import com.taltator.airisdk.core.model.UserSetReq;
import com.taltator.airisdk.core.model.WebTokenLoginReq;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * The user endpoints of the SDK server. The header is BaseService.getHeaderAuth over the JSON of
 * exactly the body that is sent.
 */
public interface UserServiceApi {
    /**
     * Login with the credentials in LoginThirdReq answers with LoginEntity, whereas quick-login,
     * detail and pgs-detail answer with the full UserDetailEntity.
     */
    @POST("user/login")
    Call<BaseResposeEntity<LoginEntity>> airisdk_login(@Header("Authorization") String auth, @Body LoginThirdReq req);

    /**
     * Exchanges the token in WebTokenLoginReq for the same LoginEntity reply that user/login
     * gives.
     */
    @POST("user/webtoken-login")
    Call<BaseResposeEntity<LoginEntity>> airisdk_webtoken_login(@Header("Authorization") String auth, @Body WebTokenLoginReq req);

    /**
     * Quick login sends a GeetestReq rather than a login request, and its UserDetailEntity reply
     * is the shape that UserDetailEntity.saveUser stores.
     */
    @POST("user/quick-login")
    Call<BaseResposeEntity<UserDetailEntity>> airisdk_quicklogin(@Header("Authorization") String auth, @Body GeetestReq req);

    /**
     * NoBodyReq is sent wherever the endpoint takes no parameters, so only the Authorization
     * header identifies the call.
     */
    @POST("user/detail")
    Call<BaseResposeEntity<UserDetailEntity>> airisdk_detail(@Header("Authorization") String auth, @Body NoBodyReq req);

    /**
     * Link and unlink share LoginReq and an untyped Object reply, so only Code and Msg carry typed
     * meaning.
     */
    @POST("user/link")
    Call<BaseResposeEntity<Object>> airisdk_link(@Header("Authorization") String auth, @Body LoginReq req);

    @POST("user/unlink")
    Call<BaseResposeEntity<Object>> airisdk_unlink(@Header("Authorization") String auth, @Body LoginReq req);

    /**
     * The reply is only the user-info part of LoginEntity, not a whole login reply.
     */
    @POST("user/gen-transcode")
    Call<BaseResposeEntity<LoginEntity.UserInfoBean>> transcodeRequest(@Header("Authorization") String auth, @Body NoBodyReq req);

    @POST("user/destroy")
    Call<BaseResposeEntity<DeleteAccountEntity>> destroy(@Header("Authorization") String auth, @Body DestroyReq req);

    @POST("user/cancel-destroy")
    Call<BaseResposeEntity<Object>> reborn(@Header("Authorization") String auth, @Body NoBodyReq req);

    /**
     * setUserInfoBirthday and setUserInfo post the same UserSetReq to the same path. They differ
     * only in how Data is parsed: BirthdayLimit for a birthday, and Object for other keys such as
     * Nickname.
     */
    @POST("user/set")
    Call<BaseResposeEntity<BirthdayLimit>> setUserInfoBirthday(@Header("Authorization") String auth, @Body UserSetReq req);

    @POST("user/set")
    Call<BaseResposeEntity<Object>> setUserInfo(@Header("Authorization") String auth, @Body UserSetReq req);

    @POST("user/survey")
    Call<BaseResposeEntity<SurveyEntity>> getSurvey(@Header("Authorization") String auth, @Body SurveyReq req);

    @POST("user/network-report")
    Call<BaseResposeEntity<NetReportEntity>> networkReport(@Header("Authorization") String auth, @Body NetWorkReportReq req);

    @POST("user/device-list")
    Call<BaseResposeEntity<DeviceListEntity>> getDeviceList(@Header("Authorization") String auth, @Body NoBodyReq req);

    @POST("user/remove-device")
    Call<BaseResposeEntity<Object>> removeDevice(@Header("Authorization") String auth, @Body DeviceRemoveReq req);

    /**
     * pgs-oauth-code takes PGSOauthReq, and the other three pgs paths take LoginReq. pgs-detail
     * answers with a UserDetailEntity like user/detail, while pgs-link and pgs-link-exist answer
     * untyped.
     */
    @POST("user/pgs-oauth-code")
    Call<BaseResposeEntity<PGSOauthEntity>> pgsOauth(@Header("Authorization") String auth, @Body PGSOauthReq req);

    @POST("user/pgs-detail")
    Call<BaseResposeEntity<UserDetailEntity>> pgsDetail(@Header("Authorization") String auth, @Body LoginReq req);

    @POST("user/pgs-link")
    Call<BaseResposeEntity<Object>> pgsLink(@Header("Authorization") String auth, @Body LoginReq req);

    @POST("user/pgs-link-exist")
    Call<BaseResposeEntity<Object>> pgsLinkExist(@Header("Authorization") String auth, @Body LoginReq req);

    /**
     * Both pass endpoints answer with TaltatorPassTokenUrlEntity. gen-token sends the URL and
     * AuthPID of TaltatorPassTokenReq, while get-account-center-url sends no parameters.
     */
    @POST("taltator/gen-token")
    Call<BaseResposeEntity<TaltatorPassTokenUrlEntity>> getTaltatorPassToken(@Header("Authorization") String auth, @Body TaltatorPassTokenReq req);

    @POST("taltator/get-account-center-url")
    Call<BaseResposeEntity<TaltatorPassTokenUrlEntity>> getTaltatorPassTokenUnlogin(@Header("Authorization") String auth, @Body NoBodyReq req);

    /**
     * Trades the legacy UID2/Token2 pair for the UID4/Token4 of TokenMigrateEntity; UID2 is sent
     * as a long, not a string.
     */
    @POST("user/token-migrate")
    Call<BaseResposeEntity<TokenMigrateEntity>> getTokenMigrate(@Header("Authorization") String auth, @Body TokenMigrateReq req);

    @POST("user/kmc-url")
    Call<BaseResposeEntity<GenKMCUrlEntity>> getKMCUrl(@Header("Authorization") String auth, @Body NoBodyReq req);
}

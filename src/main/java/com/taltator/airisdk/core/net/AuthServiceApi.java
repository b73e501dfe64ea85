package com.taltator.airisdk.core.net;

import com.taltator.airisdk.core.model.BaseResposeEntity;
import com.taltator.airisdk.core.plugins.third.ThirdAuthBean;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * The email account endpoints of the SDK server that AuthService calls.
 */
public interface AuthServiceApi {
    /** Body {Email, Captcha (the CaptchaEntity or null)}: mails a 6-digit code. */
    @POST("taltator/send-code")
    Call<BaseResposeEntity<Object>> requestCaptcha(@Header("Authorization") String auth, @Body HashMap<String, Object> body);

    /** Body {Type, Email, Code}: a valid code gives the email account's third_uid/third_token/third_user. */
    @POST("taltator/auth")
    Call<BaseResposeEntity<ThirdAuthBean>> authorize(@Header("Authorization") String auth, @Body HashMap<String, Object> body);
}

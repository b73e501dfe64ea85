/*
 * Sends email verification codes and exchanges an email plus a code for account credentials, each
 * as a request through the AuthServiceApi interface on the inherited retrofit2 client. Each method
 * builds a HashMap body, signs its Gson JSON with getHeaderAuth, and enqueues an HttpCallBack
 * tagged with the current user's loginUid. A server Code of 200 becomes a success with code 0. Any
 * other Code goes into the same onFailure as transport errors, which swaps the server message for
 * the locally looked-up text of that code and logs the raw message under the endpoint path.
 */
package com.taltator.airisdk.core.plugins.third.email.auth;

import com.taltator.airisdk.core.TaltaTorSDK;
import com.taltator.airisdk.core.base.BaseService;
import com.taltator.airisdk.core.config.GameApplication;
import com.taltator.airisdk.core.config.UserConfig;
import com.taltator.airisdk.core.model.BaseResposeEntity;
import com.taltator.airisdk.core.model.CaptchaEntity;
import com.taltator.airisdk.core.net.AuthServiceApi;
import com.taltator.airisdk.core.net.CallBack;
import com.taltator.airisdk.core.net.HttpCallBack;
import com.taltator.airisdk.core.net.LoginCallBack;
import com.taltator.airisdk.core.net.NetResponseMod;
import com.taltator.airisdk.core.net.ResponseMod;
import com.taltator.airisdk.core.plugins.third.ThirdAuthBean;
import com.taltator.airisdk.core.utils.GsonUtils;

import java.util.HashMap;

/**
 * Email account verification on the SDK server: mails a 6-digit code and trades email + code
 * for the email account's credentials. Failures carry the cached message of the code.
 */
public class AuthService extends BaseService {
    /**
     * Lazily created by getInstance on first use; the service keeps no other state of its own.
     */
    private static AuthService instance;

    private AuthService() {
    }

    public static AuthService getInstance() {
        if (instance == null) {
            instance = new AuthService();
        }
        return instance;
    }

    /**
     * Sends the code to email; captcha is the solved captcha, null on the first try.
     */
    public void requestCaptcha(String email, CaptchaEntity captcha, CallBack<HashMap<String, Object>> callBack) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("Email", email);
        body.put("Captcha", captcha);
        // The auth header is computed over the JSON of this exact map, so every key must be put
        // before this line.
        retrofit2.create(AuthServiceApi.class).requestCaptcha(getHeaderAuth(GsonUtils.gsonToString(body)), body)
                .enqueue(new HttpCallBack<BaseResposeEntity<Object>>(UserConfig.getCurrentUser().loginUid) {
                    @Override
                    public void onResponse(BaseResposeEntity entity) {
                        if (entity.Code == 200) {
                            callBack.onSuccess(new ResponseMod<>(0, "success", null));
                        } else {
                            // Server-side error codes reuse onFailure, so the caller and the log
                            // see them the same way as network failures; entity.Msg reaches only
                            // the log.
                            onFailure(entity.Code, entity.Msg);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // The caller gets the message looked up locally for code, never msg, and
                        // the data is null on failure.
                        callBack.onFail(new ResponseMod<>(code, TaltaTorSDK.queryErrorMsg(GameApplication.getApplication(), code), null));
                        // The path string only labels the log entry; it does not choose the
                        // request.
                        postLog(code, "/taltator/send-code", msg);
                    }
                });
    }

    /**
     * Checks the code sent to email (type 10001 = email code login) and gives the account's
     * credentials.
     */
    public void authorize(int type, String email, String code, LoginCallBack<ThirdAuthBean> callBack) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("Type", type);
        body.put("Email", email);
        body.put("Code", code);
        retrofit2.create(AuthServiceApi.class).authorize(getHeaderAuth(GsonUtils.gsonToString(body)), body)
                .enqueue(new HttpCallBack<BaseResposeEntity<ThirdAuthBean>>(UserConfig.getCurrentUser().loginUid) {
                    @Override
                    public void onResponse(BaseResposeEntity entity) {
                        if (entity.Code == 200) {
                            // entity.Data is cast to ThirdAuthBean; with the raw BaseResposeEntity
                            // type this cast is unchecked.
                            callBack.onSuccess(new NetResponseMod<>(0, "success", null, (ThirdAuthBean) entity.Data));
                        } else {
                            onFailure(entity.Code, entity.Msg);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // Both payload fields are null on failure, so callers must check the code
                        // before reading the bean.
                        callBack.onFail(new NetResponseMod<>(code, TaltaTorSDK.queryErrorMsg(GameApplication.getApplication(), code), null, null));
                        postLog(code, "/taltator/auth", msg);
                    }
                });
    }
}

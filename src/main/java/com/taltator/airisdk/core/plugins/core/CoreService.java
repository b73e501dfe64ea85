package com.taltator.airisdk.core.plugins.core;

import android.app.Activity;
import android.text.TextUtils;

import com.taltator.airisdk.core.TaltaTorSDK;
import com.taltator.airisdk.core.base.BaseService;
import com.taltator.airisdk.core.config.GameApplication;
import com.taltator.airisdk.core.config.SdkConfig;
import com.taltator.airisdk.core.config.UserConfig;
import com.taltator.airisdk.core.db.DbService;
import com.taltator.airisdk.core.model.BaseResposeEntity;
import com.taltator.airisdk.core.model.CheckTextEntity;
import com.taltator.airisdk.core.model.ErrorCodeEntity;
import com.taltator.airisdk.core.model.EuropeanUnionEntity;
import com.taltator.airisdk.core.model.SettingEntity;
import com.taltator.airisdk.core.net.CallBack;
import com.taltator.airisdk.core.net.CoreServiceApi;
import com.taltator.airisdk.core.net.HttpCallBack;
import com.taltator.airisdk.core.net.ResponseMod;
import com.taltator.airisdk.core.utils.GsonUtils;
import com.taltator.airisdk.core.utils.LogUtil;
import com.taltator.airisdk.core.utils.ToUnityResult;

import java.util.HashMap;

import retrofit2.Call;

/**
 * The app endpoints behind CoreComponent: settings (init), error messages, EU flag and text check.
 * A request answered with 100610 is repeated once on the BL line. Failures reach the caller with
 * the cached error text for the code (else the server's message) and go to the log store.
 */
public class CoreService extends BaseService {
    /** True while the error list is loading, so cache misses meanwhile start no second load. */
    private static boolean loadingErrorMsg;

    private interface Request<T> {
        Call<BaseResposeEntity<T>> call(CoreServiceApi api, String auth, HashMap<String, Object> body);
    }

    /**
     * Fetches the settings for the game's pid and stores them; the game gets the init map.
     */
    public void getSettings(Activity activity, final CallBack<HashMap<String, Object>> callBack, final String pid) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("PID", pid);
        post(false, "/app/settings", body, CoreServiceApi::getSettings, new CallBack<SettingEntity>() {
            @Override
            public void onSuccess(ResponseMod<SettingEntity> mod) {
                SdkConfig.setSettings(mod.data);
                initAllErrorMsg();
                HashMap<String, Object> result = ToUnityResult.buildInitResult();
                result.put("SDK_PID", pid);
                result.put("R_CODE", 0);
                result.put("R_MSG", "success");
                callBack.onSuccess(new ResponseMod<>(0, "success", result));
            }

            @Override
            public void onFail(ResponseMod<SettingEntity> mod) {
                callBack.onFail(new ResponseMod<HashMap<String, Object>>(mod.code, mod.msg, null));
            }
        });
    }

    /**
     * Reloads the server's error list into the local cache.
     */
    public void initAllErrorMsg() {
        if (loadingErrorMsg) {
            return;
        }
        loadingErrorMsg = true;
        post(false, "/app/error-codes", new HashMap<>(), CoreServiceApi::getErrorCodes, new CallBack<ErrorCodeEntity>() {
            @Override
            public void onSuccess(ResponseMod<ErrorCodeEntity> mod) {
                loadingErrorMsg = false;
                if (mod.data != null && mod.data.getList() != null) {
                    DbService.saveErrorMsg(GameApplication.getApplication(), mod.data.getList());
                }
            }

            @Override
            public void onFail(ResponseMod<ErrorCodeEntity> mod) {
                loadingErrorMsg = false;
            }
        });
    }

    public void getEuropeanUnion(CallBack<EuropeanUnionEntity> callBack) {
        post(false, "/app/european-union", new HashMap<>(), CoreServiceApi::getEuropeanUnion, callBack);
    }

    /**
     * Checks the text against the server's word list; a failure still carries any reply data.
     */
    public void checkText(Activity activity, String text, CallBack<CheckTextEntity> callBack) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("Text", text);
        post(false, "/app/check-text", body, CoreServiceApi::checkText, callBack);
    }

    /**
     * Sends the body with the stored user's header; Code 200 → onSuccess(0, "success", Data).
     */
    private <T> void post(final boolean bl, final String path, final HashMap<String, Object> body,
                          final Request<T> request, final CallBack<T> callBack) {
        CoreServiceApi api = (bl ? retrofit2BL : retrofit2).create(CoreServiceApi.class);
        String auth = getHeaderAuth(GsonUtils.gsonToString(body));
        request.call(api, auth, body).enqueue(new HttpCallBack<BaseResposeEntity<T>>(UserConfig.getCurrentUser().loginUid) {
            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(BaseResposeEntity entity) {
                if (entity.Code == 200) {
                    callBack.onSuccess(new ResponseMod<>(0, "success", (T) entity.Data));
                } else {
                    fail(entity.Code, entity.Msg, entity.Msg, (T) entity.Data);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                fail(code, "", msg, null);
            }

            /** shown: the server's message (none for transport errors); raw goes to the log. */
            private void fail(int code, String shown, String raw, T data) {
                if (code == 100610 && !bl && retrofit2BL != null) {
                    post(true, path, body, request, callBack);
                    return;
                }
                LogUtil.e("CoreService " + path + " failed: " + code + " " + raw);
                String text = TaltaTorSDK.queryErrorMsg(GameApplication.getApplication(), code);
                callBack.onFail(new ResponseMod<>(code, TextUtils.isEmpty(text) ? shown : text, data));
                postLog(code, path, raw);
            }
        });
    }
}

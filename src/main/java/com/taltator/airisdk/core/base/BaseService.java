package com.taltator.airisdk.core.base;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.taltator.airisdk.core.TaltaTorSDK;
import com.taltator.airisdk.core.config.SdkConfig;
import com.taltator.airisdk.core.config.UserConfig;
import com.taltator.airisdk.core.model.AssetConfigEntity;
import com.taltator.airisdk.core.plugins.log.LogUploadComponent;
import com.taltator.airisdk.core.utils.AppUtils;
import com.taltator.airisdk.core.utils.DesTool;
import com.taltator.airisdk.core.utils.DeviceUtils;
import com.taltator.airisdk.core.utils.GsonUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Base of the server services: the Retrofit of the area's SDK line (retrofit2) and of its optional
 * BL line (retrofit2BL, null when the area names none). Replies are delivered on the main thread.
 */
public class BaseService {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    /**
     * The same Gson settings as GsonUtils, so the body that is sent is the JSON the header signs.
     */
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    protected Retrofit retrofit2;
    protected Retrofit retrofit2BL;

    public BaseService() {
        retrofit2 = build(SdkConfig.getSdkUrl());
        AssetConfigEntity.RegionsBean.AreaBean area = SdkConfig.getCurrentAssetConfig();
        if (area != null && !TextUtils.isEmpty(area.getSdk_BL_Url())) {
            retrofit2BL = build(area.getSdk_BL_Url());
        }
    }

    private static Retrofit build(String url) {
        Handler main = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder().baseUrl(url).client(CLIENT)
                .addConverterFactory(GsonConverterFactory.create(GSON))
                .callbackExecutor(main::post).build();
    }

    /**
     * The Authorization header: who calls (game, store, device, user) and a signature over the
     * body, Sign = md5(UID + Token + Time + body).
     */
    public String getHeaderAuth(String uid, String token, String body) {
        uid = uid == null ? "" : uid;
        token = token == null ? "" : token;
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        Map<String, String> head = new LinkedHashMap<>();
        head.put("PID", SdkConfig.getSdkPid());
        head.put("Channel", SdkConfig.getPayStoreId());
        head.put("Platform", "android");
        head.put("Version", TaltaTorSDK.VERSION);
        head.put("DeviceID", DeviceUtils.getDeviceId());
        head.put("Lang", AppUtils.getSDKLanguageOnly());
        head.put("UID", uid);
        head.put("Token", token);
        head.put("Time", time);
        head.put("Sign", DesTool.md5(uid + token + time + body));
        return GsonUtils.gsonToString(head);
    }

    /**
     * The header for the stored current user.
     */
    public String getHeaderAuth(String body) {
        UserConfig user = UserConfig.getCurrentUser();
        return getHeaderAuth(user.loginUid, user.loginToken, body);
    }

    /**
     * Sends a failed request to the log store: its code, endpoint and raw message.
     */
    public void postLog(int code, String path, String msg) {
        Map<String, String> log = new HashMap<>();
        log.put("code", String.valueOf(code));
        log.put("path", path);
        log.put("msg", msg);
        log.put("uid", UserConfig.getCurrentUser().loginUid);
        log.put("pid", SdkConfig.getSdkPid());
        LogUploadComponent.getInstance().sendLog(log);
    }
}

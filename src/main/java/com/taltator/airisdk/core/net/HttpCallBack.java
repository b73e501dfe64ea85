package com.taltator.airisdk.core.net;

import com.taltator.airisdk.core.model.BaseResposeEntity;
import com.taltator.airisdk.core.plugins.third.BaseThirdChannel;
import com.taltator.airisdk.core.utils.LogUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Turns Retrofit's callbacks into onResponse(entity) for any readable reply and onFailure(code, msg)
 * for the rest: 100404 when the server cannot be reached, the HTTP status for an HTTP error and
 * 900 for a reply that has no readable body. With a param callback, an unreadable reply goes to
 * it instead.
 */
public abstract class HttpCallBack<T extends BaseResposeEntity> implements Callback<T> {
    private final String uid;
    private final BaseThirdChannel.OnParamProcessCallback paramProcessCallback;

    public HttpCallBack(String uid) {
        this(uid, null);
    }

    public HttpCallBack(String uid, BaseThirdChannel.OnParamProcessCallback paramProcessCallback) {
        this.uid = uid;
        this.paramProcessCallback = paramProcessCallback;
    }

    public abstract void onResponse(BaseResposeEntity entity);

    public abstract void onFailure(int code, String msg);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        LogUtil.d("http " + call.request().url() + " uid:" + uid + " status:" + response.code());
        if (!response.isSuccessful()) {
            onFailure(response.code(), response.message());
        } else if (response.body() == null) {
            unreadable("empty body");
        } else {
            onResponse(response.body());
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        if (t instanceof IOException) {
            onFailure(100404, writer.toString());
        } else {
            unreadable(writer.toString());
        }
    }

    private void unreadable(String msg) {
        if (paramProcessCallback != null) {
            paramProcessCallback.onParamProcessNext(new ResponseMod<>(900, msg, null));
        } else {
            onFailure(900, msg);
        }
    }
}

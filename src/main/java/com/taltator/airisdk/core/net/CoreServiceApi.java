package com.taltator.airisdk.core.net;

import com.taltator.airisdk.core.model.BaseResposeEntity;
import com.taltator.airisdk.core.model.CheckTextEntity;
import com.taltator.airisdk.core.model.ErrorCodeEntity;
import com.taltator.airisdk.core.model.EuropeanUnionEntity;
import com.taltator.airisdk.core.model.SettingEntity;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * The app endpoints of the SDK server that CoreService calls.
 */
public interface CoreServiceApi {
    /** Body {PID}. */
    @POST("app/settings")
    Call<BaseResposeEntity<SettingEntity>> getSettings(@Header("Authorization") String auth, @Body HashMap<String, Object> body);

    /** Body {}. */
    @POST("app/error-codes")
    Call<BaseResposeEntity<ErrorCodeEntity>> getErrorCodes(@Header("Authorization") String auth, @Body HashMap<String, Object> body);

    /** Body {}. */
    @POST("app/european-union")
    Call<BaseResposeEntity<EuropeanUnionEntity>> getEuropeanUnion(@Header("Authorization") String auth, @Body HashMap<String, Object> body);

    /** Body {Text}. */
    @POST("app/check-text")
    Call<BaseResposeEntity<CheckTextEntity>> checkText(@Header("Authorization") String auth, @Body HashMap<String, Object> body);
}

package com.taltator.airisdk.plugins.pay;

import com.taltator.airisdk.core.model.BaseResposeEntity;
import com.taltator.airisdk.plugins.pay.model.GetProductsEntity;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * The pay endpoints of the SDK server.
 */
public interface PayServiceApi {
    /** Body {ProductID, GameOrder, ExtraData, StoreID}: Data {OrderNo, ProductID, ExtraData}. */
    @POST("pay/create-order")
    Call<BaseResposeEntity<HashMap<String, Object>>> createOrder(@Header("Authorization") String auth, @Body HashMap<String, Object> body);

    /** Body: the SdkPurchase fields; Data {OrderNo, ProductID, ExtraData} of the order it pays. */
    @POST("pay/verify")
    Call<BaseResposeEntity<HashMap<String, Object>>> verify(@Header("Authorization") String auth, @Body HashMap<String, Object> body);

    /** Body {ProductIDs (comma-separated), StoreID}: the products with their discounts. */
    @POST("pay/products")
    Call<BaseResposeEntity<GetProductsEntity>> getProducts(@Header("Authorization") String auth, @Body HashMap<String, Object> body);

    /** Body {PayMethod, PaymentMode, ProductID, ProductName, Price, GameOrder, ExtraData}: Data {OrderNo, PayUrl, CurrencyCode, PaymentPartner}. */
    @POST("gmo/create-order")
    Call<BaseResposeEntity<HashMap<String, Object>>> createGmoOrder(@Header("Authorization") String auth, @Body HashMap<String, Object> body);
}

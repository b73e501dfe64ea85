package com.taltator.airisdk.plugins.pay;

import android.app.Activity;
import android.content.Intent;

import com.taltator.airisdk.core.model.TaltatorLogEventCommonPay;
import com.taltator.airisdk.core.net.CallBack;
import com.taltator.airisdk.core.net.LoginCallBack;
import com.taltator.airisdk.core.net.ResponseMod;

import java.util.ArrayList;
import java.util.List;

/**
 * One store's billing client (Google Play, Samsung). init must succeed before any other call.
 */
public interface IPayHelp {
    void init(Activity activity, CallBack<ResponseMod> callBack);

    /**
     * The store's purchases that are not consumed yet, as a List of SdkPurchase.
     */
    void checkHistoryOrderNeedConfirm(boolean isQueryApi, CallBack<List> callBack);

    void querySkuDetailsAsync(boolean isQueryAPI, String extInfo, ArrayList<String> skus, LoginCallBack<List<SdkSduDetail>> listener);

    /**
     * Buys productId for the SDK order outTradeNo; the purchases arrive already stored in pay.db.
     */
    void pay(Activity activity, String productId, String outTradeNo, String extInfo, TaltatorLogEventCommonPay commonPay, LoginCallBack<List<SdkPurchase>> callBack);

    void consumeAsync(SdkPurchase sdkPurchase, CallBack<Object> callBack);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}

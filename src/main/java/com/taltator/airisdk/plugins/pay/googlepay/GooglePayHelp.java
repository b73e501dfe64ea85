/*
 * Connects the SDK's payment interface to the Google Play Billing library for one-time in-app
 * products. init builds one BillingClient, which reports its setup and purchase results back to
 * this class, and then connects. pay first queries product details through querySkuDetailsAsync
 * and then launches the billing flow; the outcome comes back later in onPurchasesUpdated, which
 * answers the stored pay callback once, caches the purchases through DbService and hands them on
 * as SdkPurchase objects. checkHistoryOrderNeedConfirm lists owned purchases, consumeAsync
 * consumes one by its token, and getErrorCode turns billing codes into the SDK's numeric codes,
 * where 0 means success.
 */
package com.taltator.airisdk.plugins.pay.googlepay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingConfig;
import com.android.billingclient.api.BillingConfigResponseListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.taltator.airisdk.core.TaltaTorSDK;
import com.taltator.airisdk.core.config.GameApplication;
import com.taltator.airisdk.core.config.MyActivityManager;
import com.taltator.airisdk.core.config.SdkConfig;
import com.taltator.airisdk.core.config.UserConfig;
import com.taltator.airisdk.core.model.TaltatorLogEventCommonPay;
import com.taltator.airisdk.core.net.CallBack;
import com.taltator.airisdk.core.net.LoginCallBack;
import com.taltator.airisdk.core.net.NetResponseMod;
import com.taltator.airisdk.core.net.ResponseMod;
import com.taltator.airisdk.core.plugins.PluginManage;
import com.taltator.airisdk.core.plugins.analytics.IAnalyticsComponent;
import com.taltator.airisdk.core.utils.DesTool;
import com.taltator.airisdk.core.utils.LogUtil;
import com.taltator.airisdk.core.utils.ToUnityResult;
import com.taltator.airisdk.plugins.pay.IPayHelp;
import com.taltator.airisdk.plugins.pay.SdkPurchase;
import com.taltator.airisdk.plugins.pay.SdkSduDetail;
import com.taltator.airisdk.plugins.pay.db.DbService;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as both the client's connection listener and its purchase listener, so setup results and
 * purchase outcomes for every flow it starts return into this one object and its fields.
 */
public class GooglePayHelp implements BillingClientStateListener, PurchasesUpdatedListener, IPayHelp {

    /**
     * Created once in init from the application context and then reused. Methods that start
     * billing calls use it without a null check, except fetchBillingConfig, so init must run
     * first.
     */
    private BillingClient billingClient;
    /**
     * Callback of the latest init call, answered on each completed setup. It is cleared when the
     * service disconnects, so later setup results are only logged.
     */
    private CallBack<ResponseMod> billingClientConnectListener;
    /**
     * Analytics record of the current pay call. querySkuDetailsAsync fills in its product name,
     * amount and currency, and onPurchasesUpdated fills in its order number and uses it for the
     * cancel event.
     */
    private TaltatorLogEventCommonPay mCommonPay;
    /**
     * Callback of the pending pay call. onPurchasesUpdated takes it and clears it, so each pay is
     * answered by at most one update; a new pay call made before then replaces it.
     */
    private LoginCallBack payListener;

    /**
     * Purchase outcomes reach this class through onPurchasesUpdated, which init registers as the
     * client's listener, so nothing happens here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Can be called again: the existing client is kept and only the listener is replaced. Pending
     * one-time purchases are enabled, so updates can carry purchases not yet paid, and their
     * purchase state is copied into SdkPurchase.
     */
    @Override
    public void init(Activity activity, CallBack listener) {
        // Set before connecting, because both the immediate answer in connectToPlayBillingService
        // and onBillingSetupFinished read it.
        this.billingClientConnectListener = listener;
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(GameApplication.getApplication()).setListener(this)
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                    .enableAutoServiceReconnection().build();
        }
        connectToPlayBillingService();
    }

    /**
     * Stores the analytics record and the callback before the query, so the asynchronous detail
     * answer and the later purchase update can reach them. The callback is answered here only when
     * the query fails or returns nothing.
     */
    @Override
    public void pay(Activity activity, String productId, String outTradeNo, String extInfo, TaltatorLogEventCommonPay payData, LoginCallBack callBack) {
        this.mCommonPay = payData;
        this.payListener = callBack;


        ArrayList<String> skus = new ArrayList<>(1);
        skus.add(productId);

        // Passing false marks this as a pay query: the result map gets the pay shape with extInfo
        // as EXTRA_DATA, and a single returned product fills in mCommonPay.
        querySkuDetailsAsync(false, extInfo, skus, new LoginCallBack<List<SdkSduDetail>>() {
            @Override
            public void onSuccess(NetResponseMod<List<SdkSduDetail>> result) {
                //支付
                if (result.data != null && result.data.size() > 0) {
                    // Both ids are hashed with DesTool.md5 before they go to the store.
                    // checkHistoryOrderNeedConfirm and onPurchasesUpdated later read the profile
                    // id, the hash of outTradeNo, back from the purchase's account identifiers.
                    String uid = UserConfig.getCurrentUser().getLoginUid();
                    String obfuscatedAccountId = DesTool.md5(uid);
                    String obfuscatedProfileId = DesTool.md5(outTradeNo);
                    LogUtil.d(uid + "  " + obfuscatedAccountId + "  " + outTradeNo + "  " + obfuscatedProfileId);

                    // Only the first detail is used. querySkuDetailsAsync stores a ProductDetails
                    // as the platform detail, which is what makes this cast hold.
                    ProductDetails productDetails = (ProductDetails) result.data.get(0).getPlatformSkuDetail();

                    ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                    productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails)

                            .build());

                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .setObfuscatedAccountId(obfuscatedAccountId)
                            .setObfuscatedProfileId(obfuscatedProfileId)
                            .build();
                    // Here the launch result is only logged; the purchase outcome arrives later in
                    // onPurchasesUpdated through payListener.
                    BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
                    LogUtil.d("launchBillingFlow: result  " + billingResult.toString());
                }else {
                    // result.resultMap is the pay-shaped map built by querySkuDetailsAsync, so the
                    // code is written into it before failing with the same code.
                    result.resultMap.put("R_CODE", 200350);
                    result.resultMap.put("R_MSG", "querySkuDetailsAsync response list is empty");
                    callBack.onFail(new NetResponseMod(200350, "querySkuDetailsAsync response list is empty", result.resultMap, null));
                }

            }

            @Override
            public void onFail(NetResponseMod<List<SdkSduDetail>> result) {
                // Rewrapped so the failure reaches the caller with the query's code, message and
                // map but no detail list.
                callBack.onFail(new NetResponseMod(result.code, result.msg, result.resultMap, null));

            }
        });

    }

    private void connectToPlayBillingService() {
        // When already connected, the listener is answered immediately instead of waiting for
        // onBillingSetupFinished. Both paths fetch the billing config once connected. (isReady()
        // is always true with auto reconnection, so the connection state is asked.)
        if (billingClient.getConnectionState() != BillingClient.ConnectionState.CONNECTED) {
            billingClient.startConnection(this);
        } else {
            fetchBillingConfig();
            if (billingClientConnectListener != null) {
                billingClientConnectListener.onSuccess(new ResponseMod(0, "success", null));
            }
        }
    }

    /**
     * Reports every in-app purchase the store still returns, whatever its purchase state, as
     * SdkPurchase objects. When none are found it succeeds with an empty list.
     */
    @Override
    public void checkHistoryOrderNeedConfirm(boolean query, CallBack<List> callBack) {


        // Filled inside the asynchronous listener and handed to callBack only after the query
        // returns.
        ArrayList<SdkPurchase> historyPurchases = new ArrayList<>();
        QueryPurchasesParams queryPurchasesParams =
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build();

        PurchasesResponseListener purchasesResponseListener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {

                LogUtil.i("checkHistoryOrderNeedConfirm-onQueryPurchasesResponse-billingResult:" + billingResult.getResponseCode() + billingResult.getDebugMessage());

                // A non-OK response fails with its mapped code; unmapped codes fall back to 200260.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    callBack.onFail(new ResponseMod<>(getErrorCode(billingResult.getResponseCode(), 200260), "checkHistoryOrderNeedConfirm fail:" + billingResult.getResponseCode() + "  " + billingResult.getDebugMessage(), null));
                    return;
                }

                // A null or empty list skips the loop and still succeeds, with zero purchases.
                if (list != null && list.size() > 0) {
                    for (Purchase purchase : list) {
                        // Purchases made through pay carry the md5 of outTradeNo here. Without
                        // account identifiers, an empty string is stored instead.
                        String obfuscatedProfileId;
                        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
                        if (accountIdentifiers != null) {
                            obfuscatedProfileId = accountIdentifiers.getObfuscatedProfileId();
                        } else {
                            obfuscatedProfileId = "";
                        }

                        // Only the first product id is kept. A purchase with no product id or with
                        // several is logged as an error but still added.
                        String skus = "";
                        if (purchase.getProducts() != null && purchase.getProducts().size() > 0 && purchase.getProducts().get(0) != null) {
                            skus = purchase.getProducts().get(0);
                        }
                        if (TextUtils.isEmpty(skus) || (purchase.getProducts() != null && purchase.getProducts().size() > 1)) {
                            LogUtil.e("checkHistoryOrderNeedConfirm-skus:" + purchase.getProducts().toString());
                        }

                        // SDK and user settings are read for each purchase when the callback runs,
                        // so they belong to the user who is logged in at that time.
                        String gl = SdkConfig.getAppConfig().APP_GL;
                        String sdkGid = SdkConfig.getSdkPid();
                        String storeId = SdkConfig.getPayStoreId();
                        String sdkUid = UserConfig.getCurrentUser().loginUid;
                        String sdkToken = UserConfig.getCurrentUser().loginToken;
                        String taltatorUrl = SdkConfig.getSdkUrl();
                        SdkPurchase sdkPurchase = new SdkPurchase(gl, sdkGid, storeId, sdkUid, sdkToken, taltatorUrl, purchase, skus, obfuscatedProfileId, purchase.getSignature(), purchase.getOriginalJson(), purchase.getPurchaseState());
                        historyPurchases.add(sdkPurchase);

                    }
                }
                LogUtil.d("checkHistoryOrderNeedConfirm: 发现  " + historyPurchases.size() + "笔订单需要补单");
                callBack.onSuccess(new ResponseMod<>(0, "success",historyPurchases));


            }
        };
        // Asynchronous: callBack is answered only from the listener above.
        billingClient.queryPurchasesAsync(queryPurchasesParams, purchasesResponseListener);


    }

    /**
     * Consumes the purchase by its purchase token, which lets a one-time product be bought again.
     * Unmapped failure codes fall back to 200390.
     */
    @Override
    public void consumeAsync(SdkPurchase sdkPurchase, CallBack callBack) {
        // The platform purchase must be a Play Billing Purchase, as built by
        // checkHistoryOrderNeedConfirm and onPurchasesUpdated.
        Purchase platformPurchase = (Purchase) sdkPurchase.getPlatformPurchase();
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(platformPurchase.getPurchaseToken())
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    callBack.onSuccess(new ResponseMod(0, "success", null));
                } else {
                    int errorCode = getErrorCode(billingResult.getResponseCode(), 200390);

                    String msg = "consumeAsync fail:" + billingResult.getResponseCode() + "  " + billingResult.getDebugMessage();
                    callBack.onFail(new ResponseMod(errorCode, msg, null));
                }
            }

        };

        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Asks the store for its billing config and only logs the country code; nothing is stored or
     * returned.
     */
    private void fetchBillingConfig() {
        if (billingClient == null) {
            LogUtil.d("fetchBillingConfig billingClient is nll");
            return;
        }
        GetBillingConfigParams params = GetBillingConfigParams.newBuilder().build();
        billingClient.getBillingConfigAsync(params, new BillingConfigResponseListener() {
            @Override
            public void onBillingConfigResponse(BillingResult billingResult, BillingConfig billingConfig) {
                LogUtil.d("fetchBillingConfig:" + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (billingConfig != null) {
                        LogUtil.d("fetchBillingConfig:onBillingConfigResponse:" + billingConfig.getCountryCode());
                    }
                }
            }
        });
    }

    /**
     * Runs on every setup result. The init callback, if it is still set, is answered each time
     * rather than just once.
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        String msg = "googlePay初始化结果: code: " + billingResult.getResponseCode() + ": " + billingResult.getDebugMessage();
        LogUtil.d(msg);

        // Only a client that is set up: with auto reconnection a call on a failed one reconnects,
        // and its setup result comes back here, without end.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            fetchBillingConfig();
        }

        if (billingClientConnectListener == null) {
            return;
        }
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            billingClientConnectListener.onSuccess(new ResponseMod(0, "success", null));
        } else {
            // Unmapped failure codes fall back to 200360, and the raw code and debug message are
            // kept in msg.
            int errorCode = getErrorCode(billingResult.getResponseCode(), 200360);
            billingClientConnectListener.onFail(new ResponseMod(errorCode, msg, null));
        }
    }

    /**
     * With the listener dropped, setups that finish after a disconnect still fetch the config but
     * answer no caller until init sets a new listener.
     */
    @Override
    public void onBillingServiceDisconnected() {
        billingClientConnectListener = null;
        LogUtil.e("googlePay服务断开, onBillingServiceDisconnected");
    }


    /**
     * Answers the pending pay callback from a purchase update. Failures get the SDK code and its
     * text from TaltaTorSDK.queryErrorMsg, with the raw codes kept in R_MSG; successes get the
     * purchases wrapped as SdkPurchase.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        String msg = "code:" + billingResult.getResponseCode() + ":  " + billingResult.getDebugMessage();
        LogUtil.d("onPurchasesUpdated: " + msg);
        if (list != null) {
            LogUtil.d("onPurchasesUpdated: " + list.size() + " 笔订单，详情 " + list);
        }



        // Updates that arrive before any pay() call, or after its update answered it, are logged
        // and dropped here. They are not written to DbService, so picking them up again relies on
        // checkHistoryOrderNeedConfirm.
        if (payListener == null) {
            return;
        }
        // Copied to a local and cleared before answering, so a second update cannot answer the
        // same pay call twice.
        LoginCallBack payListener = this.payListener;
        this.payListener = null;
        HashMap payResult = ToUnityResult.buildPayResult();


        int responseCode = billingResult.getResponseCode();
        // The sub-response code refines declines: for insufficient funds or an ineligible user,
        // getErrorCode returns 200430 or 200440 whatever the main code is.
        int subResponseCode = billingResult.getOnPurchasesUpdatedSubResponseCode();

        // Example: USER_CANCELED with no applicable sub code maps to 200340, which the next check
        // reports to analytics before failing. OK maps to 0 and carries on.
        int errorCode = getErrorCode(responseCode, subResponseCode, 200220);
        if(errorCode==200340){
            IAnalyticsComponent analyticsComponent = PluginManage.loadAnalyticsComponent();
            if(analyticsComponent!=null && mCommonPay!=null) {
                analyticsComponent.ysdk_user_pay_canceled(mCommonPay);
            }
        }
        if (errorCode != 0) {
            payResult.put("R_CODE", errorCode);
            payResult.put("R_MSG", "onPurchasesUpdated fail, " + msg+", subResponseCode:"+subResponseCode);

            payListener.onFail(new NetResponseMod<String>(errorCode, TaltaTorSDK.queryErrorMsg(GameApplication.getApplication(), errorCode), payResult, null));

            return;
        }

        // Each purchase is written through DbService with the current activity inside the loop, so
        // the cache holds it by the time the caller is answered.
        ArrayList<SdkPurchase> sduList = new ArrayList<>();
        for (Purchase purchase : list) {
            // With several purchases, mCommonPay ends up holding the order id of the last one.
            mCommonPay.setOriginal_order_no(purchase.getOrderId());

            String obfuscatedProfileId;
            AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
            if (accountIdentifiers != null) {
                obfuscatedProfileId = accountIdentifiers.getObfuscatedProfileId();
            } else {
                obfuscatedProfileId = "";
            }

            String skus = "";
            if (purchase.getProducts() != null && purchase.getProducts().size() > 0 && purchase.getProducts().get(0) != null) {
                skus = purchase.getProducts().get(0);
            }
            if (TextUtils.isEmpty(skus) || (purchase.getProducts() != null && purchase.getProducts().size() > 1)) {
                LogUtil.e("onPurchasesUpdated-skus:" + purchase.getProducts().toString());
            }

            String gl = SdkConfig.getAppConfig().APP_GL;
            String sdkGid = SdkConfig.getSdkPid();
            String storeId = SdkConfig.getPayStoreId();
            String sdkUid = UserConfig.getCurrentUser().loginUid;
            String sdkToken = UserConfig.getCurrentUser().loginToken;
            String taltatorUrl = SdkConfig.getSdkUrl();
            SdkPurchase sdkPurchase = new SdkPurchase(gl, sdkGid, storeId, sdkUid, sdkToken, taltatorUrl, purchase, skus, obfuscatedProfileId, purchase.getSignature(), purchase.getOriginalJson(), purchase.getPurchaseState());
            sduList.add(sdkPurchase);

            //数据库缓存
            DbService.addPurchase(MyActivityManager.getInstance().getCurrentActivity(),sdkPurchase);
        }


        // An OK response that carried no purchases still fails, with 200220.
        if (sduList.size() == 0) {
            payResult.put("R_CODE", 200220);
            payResult.put("R_MSG", "onPurchasesUpdated  list is empty");

            payListener.onFail(new NetResponseMod<String>(200220, TaltaTorSDK.queryErrorMsg(GameApplication.getApplication(), 200220), payResult, null));
        } else {
            payListener.onSuccess(new NetResponseMod(0, " success ", payResult, sduList));
        }
    }


    /**
     * Two-argument form for results that have no sub-response code, so only the main response code
     * decides.
     */
    private int getErrorCode(int code, int defaultErrorCode) {
        return getErrorCode(code, BillingClient.OnPurchasesUpdatedSubResponseCode.NO_APPLICABLE_SUB_RESPONSE_CODE, defaultErrorCode);
    }

    /**
     * Looks up one-time product details for the given ids and returns them as SdkSduDetail
     * objects. isQueryAPI selects the shape of the result map, and a pay query (false) also fills
     * in mCommonPay.
     */
    @Override
    public void querySkuDetailsAsync(boolean isQueryAPI, String extInfo, ArrayList<String> skus, LoginCallBack<List<SdkSduDetail>> listener) {
        HashMap resultMap = null;
        if (isQueryAPI) {
            resultMap = ToUnityResult.buildQuerySkuDetailsResult();
        } else {
            resultMap = ToUnityResult.buildPayResult();
            resultMap.put("EXTRA_DATA", extInfo);
        }
        // A null or empty id list fails at once with 200350, before any billing call is made.
        if (skus == null || skus.size() == 0) {
            resultMap.put("R_CODE", 200350);
            resultMap.put("R_MSG", "querySkuDetailsAsync sku 入参问题");

            listener.onFail(new NetResponseMod<List<SdkSduDetail>>(200350, TaltaTorSDK.queryErrorMsg(GameApplication.getApplication(), 200350), resultMap, null));
            return;
        }
        // resultMap is assigned in both branches above, so this final copy is what the anonymous
        // listener can capture. The same map is filled and passed to the listener on both
        // outcomes.
        final HashMap mapResult = resultMap;

        ArrayList<QueryProductDetailsParams.Product> skuList = new ArrayList<>();
        for (String skuId : skus) {
            // Every id is queried as an in-app product type.
            skuList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(skuId).setProductType(BillingClient.ProductType.INAPP).build());
        }

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(skuList).build();
        billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();

                    mapResult.put("R_CODE", 0);
                    mapResult.put("R_MSG", " success ");
                    ArrayList<SdkSduDetail> sduList = new ArrayList<>(productDetailsList.size());
                    for (ProductDetails productDetails : productDetailsList) {
                        String formattedPrice = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                        String priceCurrencyCode = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();


                        // Keeps only the number by removing the currency symbol from the formatted
                        // string, using the symbol that Currency gives for the code in the default
                        // locale. For example, formatted "$0.99" with code USD, whose symbol there
                        // is "$", gives "0.99".
                        String price = formattedPrice.replace(  Currency.getInstance(priceCurrencyCode).getSymbol(), "" );


                        // The ProductDetails object is kept as the platform detail, which pay
                        // casts back to launch the billing flow.
                        sduList.add(new SdkSduDetail(productDetails, productDetails.getProductId(), price, priceCurrencyCode));
                    }
                    // Only a pay query that found exactly one product fills in the analytics
                    // record. Unlike the SdkSduDetail price, the amount stored here is the
                    // formatted price with its symbol.
                    if (!isQueryAPI && productDetailsList!=null && productDetailsList.size()==1 && productDetailsList.get(0)!=null) {
                        if(mCommonPay!=null) {
                            ProductDetails productDetails = productDetailsList.get(0);
                            mCommonPay.setOriginal_product_name(productDetails.getTitle());
                            mCommonPay.setOriginal_amount(productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                            mCommonPay.setOriginal_currency(productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                        }
                    }
                    listener.onSuccess(new NetResponseMod<List<SdkSduDetail>>(0, "success", mapResult, sduList));
                } else {
                    // Unmapped failure codes fall back to 200350, the same code used for an empty
                    // id list.
                    int errorCode = getErrorCode(billingResult.getResponseCode(), 200350);
                    String msg = "querySkuDetailsAsync失败， code:" + billingResult.getResponseCode() + " " + billingResult.getDebugMessage();


                    mapResult.put("R_CODE", errorCode);
                    mapResult.put("R_MSG", msg);

                    listener.onFail(new NetResponseMod<List<SdkSduDetail>>(errorCode, TaltaTorSDK.queryErrorMsg(GameApplication.getApplication(), errorCode), mapResult, null));

                    return;
                }
            }
        });
    }

    /**
     * Sub-response codes are checked first and override the main code. Otherwise each listed
     * billing response maps to a fixed SDK code, OK maps to 0, and any other value maps to
     * defaultErrorCode; the errorCode parameter is reused to hold the result.
     */
    private int getErrorCode(int errorCode, int subResponseCode, int defaultErrorCode) {

        // Example: ERROR with PAYMENT_DECLINED_DUE_TO_INSUFFICIENT_FUNDS returns 200430, not the
        // 200260 that ERROR alone would give.
        if (subResponseCode == BillingClient.OnPurchasesUpdatedSubResponseCode.PAYMENT_DECLINED_DUE_TO_INSUFFICIENT_FUNDS) {
            errorCode = 200430;
        } else if (subResponseCode == BillingClient.OnPurchasesUpdatedSubResponseCode.USER_INELIGIBLE) {
            errorCode = 200440;
        } else {
            switch (errorCode) {
                case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                    errorCode = 200270;
                    break;
                case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                    errorCode = 200310;
                    break;
                case BillingClient.BillingResponseCode.OK:
                    // 0 is the success value that callers test for, as onPurchasesUpdated does
                    // with errorCode != 0.
                    errorCode = 0;
                    break;
                case BillingClient.BillingResponseCode.USER_CANCELED:
                    errorCode = 200340;
                    break;
                case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                    errorCode = 200330;
                    break;
                case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                    errorCode = 200240;
                    break;
                case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                    errorCode = 200300;
                    break;
                case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                    errorCode = 200250;
                    break;
                case BillingClient.BillingResponseCode.ERROR:
                    errorCode = 200260;
                    break;
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    errorCode = 200280;
                    break;
                case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                    errorCode = 200290;
                    break;
                case BillingClient.BillingResponseCode.NETWORK_ERROR:
                    errorCode = 200321;
                    break;
                // Example: a response code with no case here, reached from consumeAsync, returns
                // that caller's default of 200390.
                default:
                    errorCode = defaultErrorCode;
                    break;
            }
        }

        return errorCode;
    }


}

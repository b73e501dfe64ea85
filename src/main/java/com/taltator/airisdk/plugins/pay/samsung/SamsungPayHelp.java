/*
 * Adapts Samsung in-app purchasing to the IPayHelp contract through one IapHelper, which init
 * fetches and sets to test or production mode; the other methods use it directly, so init has to
 * run first. pay stores the caller's analytics record in a field and looks up the one product
 * through querySkuDetailsAsync, whose callback copies the product's name, price and currency into
 * that record; pay then starts the payment and saves a consumable purchase with DbService.
 * Purchases reach consumeAsync as a PurchaseVo from pay or as an OwnedProductVo from
 * checkHistoryOrderNeedConfirm. getErrorCode translates Samsung result codes, and failures from
 * pay and consumeAsync carry a ToUnityResult map with R_CODE and R_MSG entries.
 */
package com.taltator.airisdk.plugins.pay.samsung;

import android.app.Activity;
import android.content.Intent;

import com.samsung.android.sdk.iap.lib.constants.HelperDefine;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;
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
import java.util.HashMap;
import java.util.List;

public class SamsungPayHelp implements IPayHelp {

    private static final String TAG = "SamsungPay ";
    /**
     * Null until init runs; the methods below dereference it without a check.
     */
    private IapHelper mIapHelper;
    /**
     * Guards init so the helper is fetched and its operation mode set once per instance; repeated
     * init calls only report success.
     */
    private boolean isInit;
    /**
     * Set by pay and read by the querySkuDetailsAsync callback to add the original product name,
     * amount and currency. It is shared across calls and replaced by each pay.
     */
    private TaltatorLogEventCommonPay commonPay;

    /**
     * The SAMSUNG_SANDBOX_MODE store flag selects OPERATION_MODE_TEST when true and
     * OPERATION_MODE_PRODUCTION otherwise.
     */
    @Override
    public void init(Activity activity, CallBack<ResponseMod> callBack) {
        if (!isInit) {
            HelperDefine.OperationMode operationMode = SdkConfig.getStoreConfig().SAMSUNG_SANDBOX_MODE
                    ? HelperDefine.OperationMode.OPERATION_MODE_TEST
                    : HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION;
            LogUtil.d(TAG + "is_sandbox_mode:" + operationMode);
            // getInstance is given the application object from GameApplication rather than the
            // activity argument.
            mIapHelper = IapHelper.getInstance(GameApplication.getApplication());
            mIapHelper.setOperationMode(operationMode);
            isInit = true;
        }
        // Reached on every call, including when already initialised, and always with code 0.
        callBack.onSuccess(new ResponseMod(0, "success", null));
    }

    /**
     * Lists owned items from Samsung and reports only the consumable ones. Each is wrapped as an
     * SdkPurchase holding the OwnedProductVo, so consumeAsync can later read its purchase id. A
     * code-0 result with a null list still reports success with an empty list.
     */
    @Override
    public void checkHistoryOrderNeedConfirm(boolean is_query_api, CallBack<List> listener) {
        boolean b = mIapHelper.getOwnedList("all", new OnGetOwnedListListener() {
            @Override
            public void onGetOwnedProducts(ErrorVo _errorVO, ArrayList<OwnedProductVo> ownedProductList) {
                List<SdkPurchase<OwnedProductVo>> sdkPurchaseList = new ArrayList<>();
                if (_errorVO != null) {
                    if (_errorVO.getErrorCode() == 0) {
                        if (ownedProductList != null) {
                            for (OwnedProductVo ownedProductVo : ownedProductList) {
                                // Non-consumable owned items are skipped, so they never appear in
                                // the returned list.
                                boolean isConsumable = ownedProductVo.getIsConsumable();
                                if (isConsumable) {
                                    LogUtil.d(TAG + "onGetOwnedProducts ownprodctVo:" + ownedProductVo.getJsonString());
                                    // The purchase is tied to the logged-in user's uid and token
                                    // as they are at callback time, along with the app, pid, store
                                    // id and SDK URL from SdkConfig.
                                    SdkPurchase<OwnedProductVo> sdkPurchase = new SdkPurchase<>(SdkConfig.getAppConfig().APP_GL, SdkConfig.getSdkPid(),
                                            SdkConfig.getPayStoreId(), UserConfig.getCurrentUser().loginUid,
                                            UserConfig.getCurrentUser().loginToken, SdkConfig.getSdkUrl(),
                                            ownedProductVo, ownedProductVo.getItemId(), ownedProductVo.getObfuscatedProfileId(),
                                            ownedProductVo.getJsonString(), ownedProductVo.getPurchaseDate(), 1);
                                    sdkPurchaseList.add(sdkPurchase);
                                }
                            }
                        }
                        LogUtil.d(TAG + "onGetOwnedProducts code:" + 0 + " msg:success");
                        listener.onSuccess(new ResponseMod<>(0, "success", sdkPurchaseList));
                    } else {
                        // Samsung's code is translated, e.g. -1005 becomes 200505, and the ErrorVo
                        // dump goes into the message.
                        int code = getErrorCode(_errorVO.getErrorCode());
                        String msg = "onGetOwnedProducts:_errorVO:" + _errorVO.dump();
                        LogUtil.d(TAG + "onGetOwnedProducts code:" + code + " msg:" + msg);
                        listener.onFail(new ResponseMod<>(code, msg, null));
                    }
                }
            }
        });

        // A false return from getOwnedList fails the caller right away with 200516, without
        // waiting for the listener above.
        if (!b) {
            int code = 200516;
            String msg = "checkHistoryOrderNeedConfirm error";
            listener.onFail(new NetResponseMod(code, msg, null, null));
        }
    }

    /**
     * Fetches details for the given ids and reports them as SdkSduDetail entries (sku, price as a
     * string, currency) plus a result map. isQueryAPI picks which result map is built and whether
     * the analytics record is enriched; pay calls this with false.
     */
    @Override
    public void querySkuDetailsAsync(final boolean isQueryAPI, String extInfo, final ArrayList<String> skus, final LoginCallBack<List<SdkSduDetail>> listener) {
        // Samsung takes the ids as one comma-separated string, e.g. ["a", "b"] becomes "a,b".
        String itemIdList = String.join(",", skus);
        mIapHelper.getProductsDetails(itemIdList, new OnGetProductsDetailsListener() {

            @Override
            public void onGetProducts(ErrorVo _errorVO, ArrayList<ProductVo> productList) {
                LogUtil.d(TAG + "onGetProducts isQueryAPI:" + isQueryAPI);
                LogUtil.d(TAG + "onGetProducts ProductVo:" + (productList == null ? "null" : productList.toString()));
                // The pay-result map is built first and replaced by the query-result map when
                // isQueryAPI is true. The chosen map goes with both success and failure.
                HashMap<String, Object> resultMap = ToUnityResult.buildPayResult();
                if (isQueryAPI) {
                    resultMap = ToUnityResult.buildQuerySkuDetailsResult();
                }
                List<SdkSduDetail> sdkSduDetailList = new ArrayList<>();
                if (_errorVO != null) {
                    if (_errorVO.getErrorCode() == 0) {
                        if (productList != null && productList.size() > 0) {
                            for (ProductVo productVO : productList) {
                                // The price is carried as String.valueOf(getItemPrice()) together
                                // with the product's own currency code.
                                SdkSduDetail sdkSduDetail = new SdkSduDetail(productVO, productVO.getItemId(),
                                        String.valueOf(productVO.getItemPrice()), productVO.getCurrencyCode());
                                sdkSduDetailList.add(sdkSduDetail);
                            }
                            //补充日志字段
                            if (!isQueryAPI) {
                                // Enrichment needs exactly one returned product and a stored
                                // commonPay; with two or more products nothing is written.
                                if (productList.size() == 1 && SamsungPayHelp.this.commonPay != null) {
                                    ProductVo productVO = productList.get(0);
                                    if (productVO != null) {
                                        SamsungPayHelp.this.commonPay.setOriginal_product_name(productVO.getItemName());
                                        SamsungPayHelp.this.commonPay.setOriginal_amount(String.valueOf(productVO.getItemPrice()));//商品的定价
                                        SamsungPayHelp.this.commonPay.setOriginal_currency(productVO.getCurrencyCode());//商品的定价币种
                                    }
                                }
                            }
                        }
                        LogUtil.d(TAG + "onGetProducts code:" + 0 + " msg:success");
                        // Success is reported even when Samsung's list is null or empty, in which
                        // case the data list is empty; pay then turns that into its 200517
                        // failure.
                        listener.onSuccess(new NetResponseMod<>(0, "success", resultMap, sdkSduDetailList));
                    } else {
                        int code = getErrorCode(_errorVO.getErrorCode());
                        String msg = "onGetProducts:_errorVO:" + _errorVO.dump();
                        LogUtil.d(TAG + "onGetProducts code:" + code + " msg:" + msg);
                        listener.onFail(new NetResponseMod<>(code, msg, resultMap, null));
                    }
                } else {
                    LogUtil.d(TAG + "onGetProducts _errorVO null");
                }
            }
        });

    }

    /**
     * commonPay must be stored before the lookup below, because the lookup's callback reads this
     * field to add price details. On success the caller's listener gets a one-element purchase
     * list; on failure it gets a result map carrying R_CODE and R_MSG.
     */
    @Override
    public void pay(final Activity activity, String productId, final String orderId, String extInfo, final TaltatorLogEventCommonPay commonPay, final LoginCallBack<List<SdkPurchase>> listener) {
        SamsungPayHelp.this.commonPay = commonPay;

        ArrayList<String> productIdList = new ArrayList<>();
        productIdList.add(productId);
        // Passing isQueryAPI false makes the lookup enrich commonPay and use the pay-result map.
        querySkuDetailsAsync(false, extInfo, productIdList, new LoginCallBack<List<SdkSduDetail>>() {
            @Override
            public void onSuccess(NetResponseMod<List<SdkSduDetail>> netResponseMod) {
                List<SdkSduDetail> sdkSduDetailList = netResponseMod.data;
                if (sdkSduDetailList != null && sdkSduDetailList.size() > 0) {
                    // A payment is started for each returned detail, each with its own listener.
                    for (SdkSduDetail sdkSduDetail : sdkSduDetailList) {
                        // startPayment receives the DesTool.md5 results of the order id and the
                        // login uid, not the raw strings.
                        String encryptedOrderId = DesTool.md5(orderId);
                        String encryptedUserId = DesTool.md5(UserConfig.getCurrentUser().loginUid);
                        boolean paymentStarted = mIapHelper.startPayment(sdkSduDetail.getSku(), encryptedUserId, encryptedOrderId, new OnPaymentListener() {
                            @Override
                            public void onPayment(ErrorVo _errorVO, PurchaseVo _purchaseVO) {
                                if (_errorVO != null) {
                                    if (_errorVO.getErrorCode() == 0) {
                                        if (_purchaseVO != null) {
                                            if (_purchaseVO.getIsConsumable()) {
                                                LogUtil.d(TAG + "onPayment:_purchaseVO" + _purchaseVO.getJsonString());
                                                //设置订单号
                                                String orderNo = _purchaseVO.getOrderId();
                                                // Samsung's order id, not the orderId passed to pay,
                                                // is recorded as the original order number.
                                                if (commonPay != null) {
                                                    commonPay.setOriginal_order_no(orderNo);
                                                }
                                                SdkPurchase<PurchaseVo> sdkPurchase = new SdkPurchase<>(SdkConfig.getAppConfig().APP_GL, SdkConfig.getSdkPid(),
                                                        SdkConfig.getPayStoreId(), UserConfig.getCurrentUser().loginUid,
                                                        UserConfig.getCurrentUser().loginToken, SdkConfig.getSdkUrl(), _purchaseVO,
                                                        _purchaseVO.getItemId(), _purchaseVO.getObfuscatedProfileId(),
                                                        _purchaseVO.getJsonString(), _purchaseVO.getPurchaseDate(), 1);
                                                List<SdkPurchase> sdkPurchaseList = new ArrayList<>();
                                                sdkPurchaseList.add(sdkPurchase);
                                                // The purchase is saved with DbService against the
                                                // current activity before the listener hears of
                                                // success. The same SdkPurchase, holding the
                                                // PurchaseVo, is what consumeAsync later accepts.
                                                DbService.addPurchase(MyActivityManager.getInstance().getCurrentActivity(), sdkPurchase);
                                                listener.onSuccess(new NetResponseMod<>(0, "success", null, sdkPurchaseList));
                                            } else {
                                                LogUtil.d(TAG + "onPayment getIsConsumable false");
                                            }
                                        } else {
                                            LogUtil.d(TAG + "onPayment _purchaseVO null");
                                        }
                                    } else {
                                        // The failure carries the translated code; Samsung code 1
                                        // becomes 200500, which the check below treats as a
                                        // cancellation.
                                        HashMap<String, Object> resultMap = ToUnityResult.buildPayResult();
                                        int code = getErrorCode(_errorVO.getErrorCode());
                                        String msg = "onPayment _errorVO:" + _errorVO.dump();
                                        LogUtil.d(TAG + "onPayment code:" + code + " msg:" + msg);
                                        resultMap.put("R_CODE", code);
                                        resultMap.put("R_MSG", msg);
                                        listener.onFail(new NetResponseMod<>(code, msg, resultMap, null));
                                        // After the failure is reported, a 200500 result also
                                        // calls ysdk_user_pay_canceled, but only when an analytics
                                        // component is loaded and commonPay is non-null.
                                        if (code == 200500) {
                                            //支付取消事件
                                            IAnalyticsComponent analyticsComponent = PluginManage.loadAnalyticsComponent();
                                            if (analyticsComponent != null && commonPay != null) {
                                                analyticsComponent.ysdk_user_pay_canceled(commonPay);
                                            }
                                        }
                                    }
                                } else {
                                    LogUtil.d(TAG + "onPayment _errorVO null");
                                }
                            }
                        });
                        // When startPayment returns false, the listener fails straight away with
                        // 200518, and the same code goes into R_CODE.
                        if (!paymentStarted) {
                            HashMap<String, Object> resultMap = ToUnityResult.buildPayResult();
                            LogUtil.d(TAG + "consumeAsync code:" + 200518 + " msg:" + "consumeAsync" + ":_errorVO:" + 200518);
                            resultMap.put("R_CODE", 200518);
                            resultMap.put("R_MSG", "consumeAsync" + ":_errorVO:" + 200518);
                            listener.onFail(new NetResponseMod<>(200518,
                                    "consumeAsync" + ":_errorVO:" + 200518,
                                    resultMap, null));
                        }
                    }
                } else {
                    // A successful lookup with no details fails the payment with 200517, so no
                    // payment is started.
                    HashMap<String, Object> resultMap = ToUnityResult.buildPayResult();
                    LogUtil.d(TAG + "querySkuDetailsAsync code:" + 200517 + " msg:querySkuDetailsAsync onSuccess, but no data");
                    resultMap.put("R_CODE", 200517);
                    resultMap.put("R_MSG", "querySkuDetailsAsync onSuccess, but no data");
                    listener.onFail(new NetResponseMod<>(200517,
                            "querySkuDetailsAsync onSuccess, but no data", resultMap, null));
                }
            }

            // Lookup failures pass their code and message on unchanged, but in a fresh pay-result
            // map rather than the map the lookup built.
            @Override
            public void onFail(NetResponseMod<List<SdkSduDetail>> netResponseMod) {
                HashMap<String, Object> resultMap = ToUnityResult.buildPayResult();
                int code = netResponseMod.code;
                String msg = netResponseMod.msg;
                resultMap.put("R_CODE", code);
                resultMap.put("R_MSG", msg);
                listener.onFail(new NetResponseMod<>(code, msg, resultMap, null));
            }
        });
    }

    /**
     * Consumes a purchase by its Samsung purchase id, taken from whichever platform object the
     * SdkPurchase holds: a PurchaseVo from pay or an OwnedProductVo from
     * checkHistoryOrderNeedConfirm.
     */
    @Override
    public void consumeAsync(SdkPurchase sdkPurchase, CallBack<Object> callBack) {
        LogUtil.v(TAG + "consumeAsync " + "sdkPurchase:" + sdkPurchase.getPlatformPurchase().getClass().getSimpleName());

        String value;
        if (sdkPurchase.getPlatformPurchase() instanceof PurchaseVo) {
            value = ((PurchaseVo) (sdkPurchase.getPlatformPurchase())).getPurchaseId();
        } else if (sdkPurchase.getPlatformPurchase() instanceof OwnedProductVo) {
            value = ((OwnedProductVo) (sdkPurchase.getPlatformPurchase())).getPurchaseId();
        } else {
            // Any other platform object fails with 200519 and returns before Samsung is called.
            LogUtil.d(TAG + "consumeAsync sdkPurchase is not PurchaseVo or OwnedProductVo");
            HashMap<String, Object> resultMap = ToUnityResult.buildPayResult();
            LogUtil.d(TAG + "consumeAsync code:" + 200519 + " msg:" + "consumeAsync" + ":_errorVO:" + 200519);
            resultMap.put("R_CODE", 200519);
            resultMap.put("R_MSG", "consumeAsync" + ":_errorVO:" + 200519);
            callBack.onFail(new NetResponseMod<>(200519,
                    "consumeAsync" + ":_errorVO:" + 200519,
                    resultMap, null));
            return;
        }
        // consumePurchasedItems takes the purchase id string. On Samsung code 0 the ConsumeVo
        // list, possibly null, is passed on as the result data.
        boolean b = mIapHelper.consumePurchasedItems(value, new OnConsumePurchasedItemsListener() {
            @Override
            public void onConsumePurchasedItems(ErrorVo _errorVO, ArrayList<ConsumeVo> consumeList) {
                if (_errorVO != null) {
                    if (_errorVO.getErrorCode() == 0) {
                        if (consumeList != null) {
                            for (ConsumeVo consumeVO : consumeList) {
                                LogUtil.d(TAG + "onConsumePurchasedItems item:" + consumeVO.getJsonString());
                            }
                        }
                        callBack.onSuccess(new NetResponseMod<>(0, "success", null, consumeList));
                    } else {
                        HashMap<String, Object> resultMap = ToUnityResult.buildPayResult();
                        int code = getErrorCode(_errorVO.getErrorCode());
                        String msg = "onConsumePurchasedItems:_errorVO:" + _errorVO.dump();
                        LogUtil.d(TAG + "onConsumePurchasedItems code:" + code + " msg:" + msg);
                        resultMap.put("R_CODE", code);
                        resultMap.put("R_MSG", msg);
                        callBack.onFail(new NetResponseMod<>(code, msg, resultMap, null));
                    }
                }
            }
        });
        // A false return fails immediately with the same 200519 used for an unsupported purchase
        // type, so the code alone doesn't tell the two cases apart.
        if (!b) {
            LogUtil.d(TAG + "consumeAsync " + "sdkPurchase" + " isException false");
            HashMap<String, Object> resultMap = ToUnityResult.buildPayResult();
            LogUtil.d(TAG + "consumeAsync code:" + 200519 + " msg:" + "consumeAsync" + ":_errorVO:" + 200519);
            resultMap.put("R_CODE", 200519);
            resultMap.put("R_MSG", "consumeAsync" + ":_errorVO:" + 200519);
            callBack.onFail(new NetResponseMod<>(200519,
                    "consumeAsync" + ":_errorVO:" + 200519,
                    resultMap, null));
        }
    }


    // Maps Samsung IAP result codes to SDK error codes; unknown codes pass through unchanged.
    private int getErrorCode(int errorCode) {
        // -1001 through -1014 map to 200501 through 200514 by position (e.g. -1003 gives 200503),
        // while -1000 goes to 200515 and 1 goes to 200500. The callers above never pass 0 here,
        // since they handle it as success first.
        switch (errorCode) {
            case -1000:
                errorCode = 200515;
                break;
            case -1001:
                errorCode = 200501;
                break;
            case -1002:
                errorCode = 200502;
                break;
            case -1003:
                errorCode = 200503;
                break;
            case -1004:
                errorCode = 200504;
                break;
            case -1005:
                errorCode = 200505;
                break;
            case -1006:
                errorCode = 200506;
                break;
            case -1007:
                errorCode = 200507;
                break;
            case -1008:
                errorCode = 200508;
                break;
            case -1009:
                errorCode = 200509;
                break;
            case -1010:
                errorCode = 200510;
                break;
            case -1011:
                errorCode = 200511;
                break;
            case -1012:
                errorCode = 200512;
                break;
            case -1013:
                errorCode = 200513;
                break;
            case -1014:
                errorCode = 200514;
                break;
            case 1:
                errorCode = 200500;
                break;
            default:
                break;
        }
        return errorCode;
    }

    /**
     * Does nothing; outcomes in this class arrive through the IapHelper listeners instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}

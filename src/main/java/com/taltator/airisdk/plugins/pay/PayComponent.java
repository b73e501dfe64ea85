/*
 * Runs in-app purchases for the game. pay gets an order number from the SDK server, and the store
 * helper chosen by the configured store id buys the product. Each purchased item is sent to the
 * server for verification, and only after a Code 200 answer is it consumed and its pay.db row
 * deleted. Results reach the game through SdkCallBackManager as maps holding R_CODE, R_MSG,
 * ORDER_ID and EXTRA_DATA. The shared state is the cached helper and the store id it was built
 * for; each store path fetches it through helper() and calls init before use. onResume replays
 * verification for unfinished purchases, while the SKU queries and showAgreement are separate
 * read-only paths.
 */
package com.taltator.airisdk.plugins.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.taltator.airisdk.core.base.BaseService;
import com.taltator.airisdk.core.config.GameApplication;
import com.taltator.airisdk.core.config.PayChannel;
import com.taltator.airisdk.core.config.SdkConfig;
import com.taltator.airisdk.core.config.UserConfig;
import com.taltator.airisdk.core.fragment.AgreementViewFragment;
import com.taltator.airisdk.core.fragment.FragmentOperateManager;
import com.taltator.airisdk.core.model.BaseResposeEntity;
import com.taltator.airisdk.core.model.SdkCallBackManager;
import com.taltator.airisdk.core.model.TaltatorLogEventCommonPay;
import com.taltator.airisdk.core.net.CallBack;
import com.taltator.airisdk.core.net.HttpCallBack;
import com.taltator.airisdk.core.net.LoginCallBack;
import com.taltator.airisdk.core.net.NetResponseMod;
import com.taltator.airisdk.core.net.ResponseMod;
import com.taltator.airisdk.core.plugins.pay.IPayComponent;
import com.taltator.airisdk.core.plugins.third.channel.ThirdChannelKr;
import com.taltator.airisdk.core.utils.GsonUtils;
import com.taltator.airisdk.core.utils.LogUtil;
import com.taltator.airisdk.core.utils.ToUnityResult;
import com.taltator.airisdk.plugins.pay.db.DbService;
import com.taltator.airisdk.plugins.pay.googlepay.GooglePayHelp;
import com.taltator.airisdk.plugins.pay.model.GetProductsEntity;
import com.taltator.airisdk.plugins.pay.samsung.SamsungPayHelp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The store payment plugin, loaded by name by PluginManage. An order comes from the SDK server,
 * the store's IPayHelp (Samsung or Google Play, by the pay store id) buys it, the server verifies
 * each purchase, and the purchase is consumed and dropped from pay.db. onResume does the same for
 * purchases a crash or a lost connection left unfinished.
 */
public class PayComponent extends IPayComponent {
    /**
     * Lazily created single instance handed out by getInstance.
     */
    private static PayComponent instance;
    /**
     * The cached helper and the store id it was built for; the synchronized helper() always
     * changes the two together.
     */
    private IPayHelp payHelp;
    private String payHelpStore;

    private PayComponent() {
    }

    /**
     * Synchronized so that two threads racing at first use still share one instance.
     */
    private static synchronized PayComponent getInstance() {
        if (instance == null) {
            instance = new PayComponent();
        }
        return instance;
    }

    /**
     * The helper of the configured store, made anew when the store id changes.
     */
    private synchronized IPayHelp helper() {
        String store = SdkConfig.getPayStoreId();
        // Compares against the remembered store id rather than the helper's type. Changing the
        // configured id makes the next call build a fresh helper, which must be initialized again.
        // TextUtils.equals treats two nulls as equal, so a null id keeps its helper.
        if (payHelp == null || !TextUtils.equals(store, payHelpStore)) {
            // Any store id other than the SAMSUNG pay store, null included, gets GooglePayHelp.
            payHelp = TextUtils.equals(store, PayChannel.SAMSUNG.getPayStore()) ? new SamsungPayHelp() : new GooglePayHelp();
            payHelpStore = store;
        }
        return payHelp;
    }

    @Override
    public void pay(final Activity activity, final String productId, final String gameOrder, final String extraData) {
        // Only the Kr channel runs the pre-pay check. Its failure is reported with an empty order
        // id, because no order exists yet.
        if (SdkConfig.isKrChannel()) {
            // A declined minors agreement reports 200340 itself and never calls back.
            new ThirdChannelKr(activity).beforePay(extraData, new CallBack<HashMap<String, Object>>() {
                @Override
                public void onSuccess(ResponseMod<HashMap<String, Object>> mod) {
                    createOrder(activity, productId, gameOrder, extraData);
                }

                @Override
                public void onFail(ResponseMod<HashMap<String, Object>> mod) {
                    sendPayResult(mod.code, mod.msg, "", extraData);
                }
            });
        } else {
            createOrder(activity, productId, gameOrder, extraData);
        }
    }

    /**
     * Gets the SDK order for the game order, then buys through the store.
     */
    private void createOrder(final Activity activity, final String productId, String gameOrder, final String extraData) {
        // ExtraData travels to the server with the order, and verify later returns it from the
        // server's Data.
        HashMap<String, Object> body = new HashMap<>();
        body.put("ProductID", productId);
        body.put("GameOrder", gameOrder);
        body.put("ExtraData", extraData);
        body.put("StoreID", SdkConfig.getPayStoreId());
        final PayService service = new PayService();
        // The Authorization header is derived from the JSON of the same body map that is sent.
        service.api.createOrder(service.getHeaderAuth(GsonUtils.gsonToString(body)), body)
                .enqueue(new HttpCallBack<BaseResposeEntity<HashMap<String, Object>>>(UserConfig.getCurrentUser().loginUid) {
                    @Override
                    public void onResponse(BaseResposeEntity entity) {
                        // Only Code 200 counts as success. Data is read as a raw Map, and
                        // String.valueOf turns OrderNo into text; a missing OrderNo becomes the
                        // string "null".
                        if (entity.Code == 200) {
                            buy(activity, productId, String.valueOf(((Map) entity.Data).get("OrderNo")), extraData);
                        } else {
                            // A non-200 answer goes through the same path as a transport error, so
                            // both are logged against /pay/create-order and reported with an empty
                            // order id.
                            onFailure(entity.Code, entity.Msg);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        service.postLog(code, "/pay/create-order", msg);
                        sendPayResult(code, msg, "", extraData);
                    }
                });
    }

    /**
     * Builds the pay log event, initializes the store helper and starts the store purchase. A
     * helper init failure is reported together with the order number the server already issued.
     */
    private void buy(final Activity activity, final String productId, final String orderNo, final String extraData) {
        final TaltatorLogEventCommonPay commonPay = new TaltatorLogEventCommonPay();
        commonPay.setOrder_no(orderNo);
        commonPay.setProduct_id(productId);
        commonPay.setOriginal_product_id(productId);
        // The partner field of the log event is the configured pay store id.
        commonPay.setPartner(SdkConfig.getPayStoreId());
        // Fetched once and captured, so init, pay and confirm all use the same helper even if the
        // store id changes before the callbacks run.
        final IPayHelp help = helper();
        help.init(activity, new CallBack<ResponseMod>() {
            @Override
            public void onSuccess(ResponseMod mod) {
                help.pay(activity, productId, orderNo, extraData, commonPay, new LoginCallBack<List<SdkPurchase>>() {
                    @Override
                    public void onSuccess(NetResponseMod<List<SdkPurchase>> result) {
                        // Pending purchases are finished by onResume once the store has them paid.
                        for (SdkPurchase purchase : result.data) {
                            if (purchase.getPurchaseState() == SdkPurchase.STATE_PURCHASED) {
                                HashMap<String, Object> payMap = ToUnityResult.buildPayResult();
                                payMap.put("ORDER_ID", orderNo);
                                payMap.put("EXTRA_DATA", extraData);
                                // Each purchased item gets its own freshly built result map,
                                // because confirm fills and sends it later from its own network
                                // callback.
                                confirm(help, purchase, payMap);
                            }
                        }
                    }

                    @Override
                    public void onFail(NetResponseMod<List<SdkPurchase>> result) {
                        // The helper's failure map gets the order context added before it is
                        // handed to the game.
                        result.resultMap.put("ORDER_ID", orderNo);
                        result.resultMap.put("EXTRA_DATA", extraData);
                        SdkCallBackManager.getCallBack(result.resultMap).onCallBack(result.resultMap);
                    }
                });
            }

            @Override
            public void onFail(ResponseMod mod) {
                sendPayResult(mod.code, mod.msg, orderNo, extraData);
            }
        });
    }

    /**
     * Server verification, then consumption and removal from pay.db. With a payMap (the pay path)
     * the game hears the outcome of the verification; a record read back from pay.db has no store
     * object, so it is only removed.
     */
    private void confirm(final IPayHelp help, final SdkPurchase purchase, final HashMap<String, Object> payMap) {
        HashMap<String, Object> body = purchase.toVerifyBody();
        final PayService service = new PayService();
        service.api.verify(service.getHeaderAuth(GsonUtils.gsonToString(body)), body)
                .enqueue(new HttpCallBack<BaseResposeEntity<HashMap<String, Object>>>(UserConfig.getCurrentUser().loginUid) {
                    @Override
                    public void onResponse(BaseResposeEntity entity) {
                        // Any non-200 verify answer takes the failure branch, so nothing is
                        // consumed or deleted.
                        if (entity.Code != 200) {
                            onFailure(entity.Code, entity.Msg);
                            return;
                        }
                        final Context context = GameApplication.getApplication();
                        if (payMap != null) {
                            Map data = (Map) entity.Data;
                            // On success the game gets R_CODE 0, plus ORDER_ID and EXTRA_DATA
                            // taken from the server's Data. These replace the values set in buy,
                            // so the game sees the order the server matched this purchase to.
                            payMap.put("R_CODE", 0);
                            payMap.put("R_MSG", "success");
                            payMap.put("ORDER_ID", data.get("OrderNo"));
                            payMap.put("EXTRA_DATA", data.get("ExtraData"));
                            SdkCallBackManager.getCallBack(payMap).onCallBack(payMap);
                        }
                        if (purchase.getPlatformPurchase() == null) {
                            DbService.deletePurchase(context, purchase.getObfuscatedProfileId());
                            return;
                        }
                        help.consumeAsync(purchase, new CallBack<Object>() {
                            @Override
                            public void onSuccess(ResponseMod<Object> mod) {
                                // The row is deleted only after a successful consume, so if the
                                // app dies between verify and consume, the record is still there
                                // for the next onResume.
                                DbService.deletePurchase(context, purchase.getObfuscatedProfileId());
                            }

                            @Override
                            public void onFail(ResponseMod<Object> mod) {
                                // Still owned at the store: the next onResume consumes it.
                                LogUtil.e("consume failed " + mod.code + " " + mod.msg);
                            }
                        });
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // Stays in pay.db and at the store for the next onResume.
                        service.postLog(code, "/pay/verify", msg);
                        // A null payMap means the call came from replenish, where the game is not
                        // told anything.
                        if (payMap != null) {
                            payMap.put("R_CODE", code);
                            payMap.put("R_MSG", msg);
                            SdkCallBackManager.getCallBack(payMap).onCallBack(payMap);
                        }
                    }
                });
    }

    /**
     * Reports failures that happen before any store purchase exists. orderId is empty when no
     * order was created.
     */
    private void sendPayResult(int code, String msg, String orderId, String extraData) {
        HashMap<String, Object> map = ToUnityResult.buildPayResult();
        map.put("R_CODE", code);
        map.put("R_MSG", msg);
        map.put("ORDER_ID", orderId);
        map.put("EXTRA_DATA", extraData);
        SdkCallBackManager.getCallBack(map).onCallBack(map);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded to whatever helper() returns now; if the store id changed since the purchase
        // started, a newly built helper receives the result.
        helper().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void querySkuDetails(final Activity activity, String productIds) {
        final ArrayList<String> skus = new ArrayList<>();
        // Splits on commas and drops entries that are blank after trimming. For example, " a, ,b"
        // becomes [a, b], and an empty string gives an empty list.
        for (String id : productIds.split(",")) {
            if (!id.trim().isEmpty()) {
                skus.add(id.trim());
            }
        }
        final IPayHelp help = helper();
        help.init(activity, new CallBack<ResponseMod>() {
            @Override
            public void onSuccess(ResponseMod mod) {
                help.querySkuDetailsAsync(true, "", skus, new LoginCallBack<List<SdkSduDetail>>() {
                    @Override
                    public void onSuccess(NetResponseMod<List<SdkSduDetail>> result) {
                        // SdkSduDetail's store object is transient, so the SKUS JSON carries only
                        // sku, price and currencyCode.
                        result.resultMap.put("SKUS", GsonUtils.gsonToString(result.data));
                        sendSkuResult(result.resultMap, 0, "success");
                    }

                    @Override
                    public void onFail(NetResponseMod<List<SdkSduDetail>> result) {
                        sendSkuResult(result.resultMap, result.code, result.msg);
                    }
                });
            }

            @Override
            public void onFail(ResponseMod mod) {
                if (skus.isEmpty()) {
                    // The helper answers an empty list itself, without the store.
                    onSuccess(mod);
                    return;
                }
                // With a non-empty list, the init error is reported in a fresh query result map.
                sendSkuResult(ToUnityResult.buildQuerySkuDetailsResult(), mod.code, mod.msg);
            }
        });
    }

    /**
     * Sends the query map, with R_CODE/R_MSG where the helper left them out.
     */
    private void sendSkuResult(HashMap<String, Object> map, int code, String msg) {
        if (!map.containsKey("R_CODE")) {
            map.put("R_CODE", code);
            map.put("R_MSG", msg);
        }
        SdkCallBackManager.getCallBack(map).onCallBack(map);
    }

    @Override
    public void querySkuDetailsWithDiscount(Activity activity, String productId) {
        // Asks the SDK server rather than the store, so no helper init is needed. productId goes
        // out unchanged as the ProductIDs value.
        HashMap<String, Object> body = new HashMap<>();
        body.put("ProductIDs", productId);
        body.put("StoreID", SdkConfig.getPayStoreId());
        // Built before the request so that the success and failure branches fill the same map.
        final HashMap<String, Object> map = ToUnityResult.buildQuerySkuDetailsWithDiscountResult();
        final PayService service = new PayService();
        service.api.getProducts(service.getHeaderAuth(GsonUtils.gsonToString(body)), body)
                .enqueue(new HttpCallBack<BaseResposeEntity<GetProductsEntity>>(UserConfig.getCurrentUser().loginUid) {
                    @Override
                    public void onResponse(BaseResposeEntity entity) {
                        if (entity.Code == 200) {
                            map.put("SKUS", GsonUtils.gsonToString(((GetProductsEntity) entity.Data).getProducts()));
                            SdkCallBackManager.getCallBack(map).onCallBack(map);
                        } else {
                            onFailure(entity.Code, entity.Msg);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // A non-200 answer reaches here through onFailure too, and is logged
                        // against /pay/products.
                        service.postLog(code, "/pay/products", msg);
                        map.put("R_CODE", code);
                        map.put("R_MSG", msg);
                        SdkCallBackManager.getCallBack(map).onCallBack(map);
                    }
                });
    }

    /**
     * Opens the agreement page of each type (0 fund settlement, 1 specific commercial
     * transactions, 3 refund); other types are skipped. Read only: no buttons, no callback.
     */
    @Override
    public void showAgreement(Activity activity, String[] agreementTypes) {
        // The first page shown replaces the current fragment, and later pages are added after it,
        // in the order given.
        boolean first = true;
        for (String type : agreementTypes) {
            String name;
            // parseInt works on the trimmed text. A non-numeric entry throws
            // NumberFormatException, which leaves the remaining types unshown.
            switch (Integer.parseInt(type.trim())) {
                case AGREEMENT_FUND_SETTLEMENT:
                    name = "fund_settlement";
                    break;
                case AGREEMENT_SPECIFIC_COMMERCIAL:
                    name = "specific_commercial";
                    break;
                case AGREEMENT_REFUND:
                    name = "refund";
                    break;
                default:
                    // An unknown type leaves first untouched. For types ["5","3"], 5 is skipped
                    // and the refund page still replaces the current fragment.
                    continue;
            }
            AgreementViewFragment fragment = new AgreementViewFragment();
            Bundle bundle = new Bundle();
            bundle.putString("agreement_type", name);
            bundle.putBoolean("AGREEMENT_BTN_ENABLE", false);
            fragment.setArguments(bundle);
            if (first) {
                FragmentOperateManager.getInstance().replaceFragment(fragment);
                first = false;
            } else {
                FragmentOperateManager.getInstance().addFragment(fragment);
            }
        }
    }

    /**
     * Finishes what earlier pays left: the store's unconsumed purchases, and the pay.db records of
     * this user the store no longer lists (or all of them when the store cannot be asked).
     * Verification needs a session, so nothing happens while logged out.
     */
    @Override
    public void onResume(Activity activity) {
        if (TextUtils.isEmpty(UserConfig.getCurrentUser().loginToken)) {
            return;
        }
        final IPayHelp help = helper();
        help.init(activity, new CallBack<ResponseMod>() {
            @Override
            public void onSuccess(ResponseMod mod) {
                // The store's unfinished purchases are handed to replenish; on any failure
                // replenish gets an empty list.
                help.checkHistoryOrderNeedConfirm(true, new CallBack<List>() {
                    @Override
                    public void onSuccess(ResponseMod<List> history) {
                        replenish(help, history.data);
                    }

                    @Override
                    public void onFail(ResponseMod<List> history) {
                        LogUtil.e("history query failed " + history.code + " " + history.msg);
                        replenish(help, new ArrayList<SdkPurchase>());
                    }
                });
            }

            @Override
            public void onFail(ResponseMod mod) {
                LogUtil.e("pay init failed " + mod.code + " " + mod.msg);
                // Even when the store cannot be reached, the stored rows are still verified,
                // because they need only the server.
                replenish(help, new ArrayList<SdkPurchase>());
            }
        });
    }

    private void replenish(IPayHelp help, List<SdkPurchase> history) {
        // seen holds the order keys the store listed in any state, so a pay.db row for one of them
        // is not verified a second time. For example, the store lists A purchased and B pending,
        // and the db holds A, B and C. A is confirmed from the store object, B waits, and C is
        // confirmed from its record if it was stored as purchased.
        Set<String> seen = new HashSet<>();
        for (SdkPurchase purchase : history) {
            seen.add(purchase.getObfuscatedProfileId());
            if (purchase.getPurchaseState() == SdkPurchase.STATE_PURCHASED) {
                confirm(help, purchase, null);
            }
        }
        // Only rows saved under the current loginUid are read.
        for (SdkPurchase stored : DbService.queryPurchases(GameApplication.getApplication(), UserConfig.getCurrentUser().loginUid)) {
            if (stored.getPurchaseState() == SdkPurchase.STATE_PURCHASED && !seen.contains(stored.getObfuscatedProfileId())) {
                confirm(help, stored, null);
            }
        }
    }

    /**
     * The SDK server's pay endpoints on the area's line.
     */
    private static class PayService extends BaseService {
        /**
         * Each PayService builds its own API proxy from the inherited retrofit2 field, and every
         * request above creates a new PayService.
         */
        private final PayServiceApi api = retrofit2.create(PayServiceApi.class);
    }
}

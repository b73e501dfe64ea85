/*
 * Creates a GMO payment order on the SDK server and opens its pay page. The purchase parameters go
 * into one request map, which is signed into the auth header and also sent as the body. On a 200
 * reply, the pay URL and order details go to the core pay web view. On any failure, the error is
 * logged to the server, returned to the game as a pay result carrying the code, message and
 * historyAreaID, and shown as an error tip.
 */
package com.taltator.airisdk.core.plugins.pay.gmo;

import android.app.Activity;

import com.taltator.airisdk.core.R;
import com.taltator.airisdk.core.TaltaTorSDK;
import com.taltator.airisdk.core.base.BaseService;
import com.taltator.airisdk.core.config.PaymentMode;
import com.taltator.airisdk.core.config.UserConfig;
import com.taltator.airisdk.core.model.BaseResposeEntity;
import com.taltator.airisdk.core.model.SdkCallBackManager;
import com.taltator.airisdk.core.net.HttpCallBack;
import com.taltator.airisdk.core.plugins.core.CoreComponent;
import com.taltator.airisdk.core.utils.AppUtils;
import com.taltator.airisdk.core.utils.GsonUtils;
import com.taltator.airisdk.core.utils.TipUtil;
import com.taltator.airisdk.core.utils.ToUnityResult;
import com.taltator.airisdk.plugins.pay.PayServiceApi;

import java.util.HashMap;
import java.util.Map;

/**
 * GMO web payment (Jp): the SDK server creates the order and its pay page, which opens in the SDK
 * web view; the page's result reaches the game from there (OnPayNotify).
 */
public class PayGmoComponent {
    private static PayGmoComponent instance;

    private PayGmoComponent() {
    }

    /**
     * Lazy singleton; synchronized, so concurrent first calls still share one instance.
     */
    public static synchronized PayGmoComponent getInstance() {
        if (instance == null) {
            instance = new PayGmoComponent();
        }
        return instance;
    }

    /**
     * The int overload: mode and method as Unity passes them.
     */
    public void pay(Activity activity, String sku, String title, double price, String order, String historyAreaID, int jpPaymentMode, int directBuyChannelOrdinary) {
        // The arguments are reordered: directBuyChannelOrdinary becomes payMethod and
        // jpPaymentMode becomes modeIndex, so swapping them here would send each value under the
        // other server field.
        pay(activity, directBuyChannelOrdinary, jpPaymentMode, sku, title, price, order, historyAreaID);
    }

    /**
     * Opens the pay page of a new GMO order. An empty sku means title and price describe the
     * product; historyAreaID comes back to the game as EXTRA_DATA.
     */
    public void pay(final Activity activity, int payMethod, int modeIndex, final String sku, final String title, final double price, String order, final String historyAreaID) {
        // The key names are the server's field names; the same map is serialised for getHeaderAuth
        // and sent as the body, so the signature covers exactly what is sent.
        HashMap<String, Object> body = new HashMap<>();
        body.put("PayMethod", payMethod);
        body.put("PaymentMode", modeIndex);
        body.put("ProductID", sku);
        body.put("ProductName", title);
        body.put("Price", price);
        body.put("GameOrder", order);
        body.put("ExtraData", historyAreaID);
        // The title is read between setAppLanguage and setCPLanguage, so it comes from the SDK's
        // language resources, and the game's language is restored right after.
        AppUtils.setAppLanguage(activity);
        // Only PaymentMode.SUBSCRIPTION gets the subscription title; any other modeIndex gets the
        // purchase title.
        final String pageTitle = activity.getString(PaymentMode.fromInt(modeIndex) == PaymentMode.SUBSCRIPTION
                ? R.string.pay_gmo_title_subscription : R.string.pay_gmo_title_purchase);
        AppUtils.setCPLanguage(activity);
        final GmoService service = new GmoService();
        service.api.createGmoOrder(service.getHeaderAuth(GsonUtils.gsonToString(body)), body)
                .enqueue(new HttpCallBack<BaseResposeEntity<HashMap<String, Object>>>(UserConfig.getCurrentUser().loginUid) {
                    @Override
                    public void onResponse(BaseResposeEntity entity) {
                        // A reply whose Code is not 200 goes through onFailure, so server refusals
                        // and transport failures take the same reporting path.
                        if (entity.Code != 200) {
                            onFailure(entity.Code, entity.Msg);
                            return;
                        }
                        // Data is read as a plain map; PayUrl, CurrencyCode, OrderNo and
                        // PaymentPartner are cast to String and passed with the game's sku, title,
                        // price and historyAreaID.
                        Map data = (Map) entity.Data;
                        CoreComponent.getInstance().replacePayWebView(activity, pageTitle, (String) data.get("PayUrl"), true,
                                historyAreaID, sku, title, (String) data.get("CurrencyCode"), price,
                                (String) data.get("OrderNo"), (String) data.get("PaymentPartner"));
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // The log is tagged with the create-order path.
                        service.postLog(code, "/gmo/create-order", msg);
                        HashMap<String, Object> map = ToUnityResult.buildPayResult();
                        map.put("R_CODE", code);
                        map.put("R_MSG", msg);
                        // EXTRA_DATA echoes historyAreaID so the game can match the failure to its
                        // request.
                        map.put("EXTRA_DATA", historyAreaID);
                        SdkCallBackManager.getCallBack(map).onCallBack(map);
                        TipUtil.getInstance().showError(code, TaltaTorSDK.queryErrorMsg(activity, code));
                    }
                });
    }

    /**
     * The SDK server's GMO endpoint on the area's line.
     */
    private static class GmoService extends BaseService {
        /**
         * The API client is built from the base service's retrofit2 instance.
         */
        private final PayServiceApi api = retrofit2.create(PayServiceApi.class);
    }
}

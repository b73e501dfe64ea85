/*
 * Robolectric tests for the bridge's pay calls on Google Play, Samsung and the GMO web page, plus
 * agreement screens, price queries and recovery of purchases left unverified. Results reach the
 * game as notifications such as OnPayNotify, read with await or code; paid checks the code and
 * extra data of the next one. A Samsung purchase shows up both in pay.db through DbService and in
 * IapHelper's owned list, and the stored and owned helpers read those two. Tests wait on them to
 * see a purchase verified and consumed. The last test drives GooglePayHelp directly to check how
 * billing responses map to codes.
 */
package com.taltator.sdk.bridge;

import static com.taltator.sdk.bridge.GameHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.taltator.airisdk.core.R;
import com.taltator.airisdk.core.config.UserConfig;
import com.taltator.airisdk.core.fragment.BackgroundAct;
import com.taltator.airisdk.core.model.TaltatorLogEventCommonPay;
import com.taltator.airisdk.core.net.CallBack;
import com.taltator.airisdk.core.net.LoginCallBack;
import com.taltator.airisdk.core.net.NetResponseMod;
import com.taltator.airisdk.core.net.ResponseMod;
import com.taltator.airisdk.plugins.pay.SdkPurchase;
import com.taltator.airisdk.plugins.pay.db.DbService;
import com.taltator.airisdk.plugins.pay.googlepay.GooglePayHelp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The pay calls as Unity starts them, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * Reads the pay.db purchases kept for the current user's login uid; an empty list means no
     * purchase is waiting to be finished.
     */
    static List<SdkPurchase> stored(GameHost host) {
        return DbService.queryPurchases(host.game, UserConfig.getCurrentUser().loginUid);
    }

    /**
     * The owned-list answer may arrive later on another path, so it is collected into a list and
     * the helper waits for the first answer.
     */
    static List<OwnedProductVo> owned() throws Exception {
        List<List<OwnedProductVo>> out = new ArrayList<>();
        IapHelper.getInstance(null).getOwnedList("all", (error, list) -> out.add(list));
        until(() -> !out.isEmpty());
        return out.get(0);
    }

    /** The next OnPayNotify, checked for its code and extra data. */
    static JSONObject paid(int code, String extra) throws Exception {
        JSONObject result = await("OnPayNotify");
        // The whole notification is the failure message, so a wrong code shows everything that
        // came back.
        assertEquals(result.toString(), code, result.getInt("R_CODE"));
        assertEquals(extra, result.getString("EXTRA_DATA"));
        return result;
    }

    @Test
    public void payOnGooglePlayEndsAtBillingUnavailable() throws Exception {
        GameHost host = new GameHost("En");
        host.guest();
        // Billing is unavailable here, so pay ends with 200240. The result still carries an order
        // id starting with SO.
        TaltatorSdkUnityBridge.pay(host.game, "gem_60", "game-order", "extra-1");
        JSONObject result = paid(200240, "extra-1");
        assertTrue(result.getString("ORDER_ID").startsWith("SO"));

        // A null game order id is refused with 100600.
        TaltatorSdkUnityBridge.pay(host.game, "gem_60", null, "extra-1");
        assertEquals(100600, code("OnPayNotify"));
    }

    /** Unpaid, unknown to the store or to the server, then paid: verified and consumed. */
    @Test
    public void payOnSamsungIsVerifiedAndConsumedOncePaid() throws Exception {
        GameHost host = new GameHost("Samsung", "En");
        host.guest();
        // Without an approved payment each call fails with its own code, and each notification
        // carries the extra data of its own call.
        TaltatorSdkUnityBridge.pay(host.game, "gem_60", "game-order-1", "extra-1");
        paid(200500, "extra-1");
        TaltatorSdkUnityBridge.pay(host.game, "com.example.gem60", "game-order", "extra-e");
        paid(200517, "extra-e");
        TaltatorSdkUnityBridge.pay(host.game, "no_such_product", "game-order", "extra-e");
        paid(200110, "extra-e");

        // Approving the next payment lets this one succeed. The purchase is then verified and
        // removed from pay.db, which is asynchronous and hence the wait, and consumed so nothing
        // stays owned.
        IapHelper.approveNextPaymentForTest();
        TaltatorSdkUnityBridge.pay(host.game, "gem_300", "game-order-2", "extra-2");
        JSONObject result = paid(0, "extra-2");
        assertTrue(result.getString("ORDER_ID").startsWith("SO"));
        until(() -> stored(host).isEmpty());
        assertEquals(0, owned().size());
    }

    @Test
    public void payInKrAsksForTheMinorsAgreementFirst() throws Exception {
        GameHost host = new GameHost("Kr");
        // For Kr, pay first opens the minors shop agreement; declining reports 200340 and finishes
        // that screen.
        TaltatorSdkUnityBridge.pay(host.game, "gem_60", "game-order", "extra-k");
        BackgroundAct agreement = next();
        assertEquals(host.game.getString(R.string.agreement_title_minors_shop_agreement), text(agreement, R.id.tv_agreement_title));
        agreement.findViewById(R.id.btn_agreement_decline).performClick();
        paid(200340, "extra-k");
        assertTrue(agreement.isFinishing());

        // Agreeing goes on to the order, which the server refuses without a session.
        TaltatorSdkUnityBridge.pay(host.game, "gem_60", "game-order", "extra-k");
        click(GameHost.<BackgroundAct>next(), R.id.btn_agreement_accept);
        paid(100130, "extra-k");
    }

    @Test
    public void querySkuDetailsGivesTheStorePrices() throws Exception {
        GameHost host = new GameHost("Samsung", "En");
        // Product ids go in comma-separated, and the first entry answers gem_60 with its store
        // price and currency.
        TaltatorSdkUnityBridge.querySkuDetails(host.game, "gem_60,gem_300");
        JSONObject result = await("OnQuerySkuDetailsNotify");
        assertEquals(0, result.getInt("R_CODE"));
        JSONArray skus = new JSONArray(result.getString("SKUS"));
        assertEquals(2, skus.length());
        assertEquals("gem_60", skus.getJSONObject(0).getString("sku"));
        assertEquals("0.99", skus.getJSONObject(0).getString("price"));
        assertEquals("USD", skus.getJSONObject(0).getString("currencyCode"));
    }

    @Test
    public void querySkuDetailsWithDiscountGivesTheServerProducts() throws Exception {
        GameHost host = new GameHost("En");
        // The discount query answers with server products: each maps the game id to a store
        // product id with original and discount prices.
        TaltatorSdkUnityBridge.querySkuDetailsWithDiscount(host.game, "gem_300,monthly_card");
        JSONObject result = await("OnQuerySkuDetailsWithDiscountNotify");
        assertEquals(0, result.getInt("R_CODE"));
        JSONArray skus = new JSONArray(result.getString("SKUS"));
        assertEquals(2, skus.length());
        JSONObject gem = skus.getJSONObject(0);
        assertEquals("gem_300", gem.getString("ID"));
        assertEquals("com.example.gem300", gem.getString("StoreProductID"));
        assertEquals(5.99, gem.getDouble("OriginalPrice"), 0);
        assertEquals(4.99, gem.getDouble("DiscountPrice"), 0);
        assertTrue(gem.getBoolean("IsDiscount"));
    }

    /** Each type opens its own read-only screen, the last one on top; each closes by itself. */
    @Test
    public void showAgreementOpensAndClosesEachType() throws Exception {
        GameHost host = new GameHost("Jp");
        // The types come as a JSON array string. Each type starts its own agreement activity, and
        // create builds each started intent in turn.
        TaltatorSdkUnityBridge.showAgreement(host.game, "[0,1,3]");
        // Newest first: the top screen, then those under it.
        for (int title : new int[]{R.string.agreement_title_refund, R.string.agreement_title_specific_commercial,
                R.string.agreement_title_fund_settlement}) {
            BackgroundAct agreement = create(started());
            assertEquals(host.game.getString(title), text(agreement, R.id.tv_agreement_title));
            // The accept and decline buttons are hidden, which makes each screen read-only.
            assertEquals(View.GONE, agreement.findViewById(R.id.ll_agreement_btns).getVisibility());
            agreement.findViewById(R.id.btn_agreement_close).performClick();
            assertTrue(agreement.isFinishing());
        }
    }

    /** Both GMO entries: the rounded price, the mode's title, the page's result or its closing. */
    @Test
    public void gmoPayOpensThePayPageWhoseResultReachesTheGame() throws Exception {
        GameHost host = new GameHost("Jp");
        host.guest();
        // The price 0.125 is rounded to two decimals, giving 0.13, and Jp pays in JPY. With these
        // last two arguments the page takes the subscription title.
        TaltatorSdkUnityBridge.onlinePay(host.game, "gem_60", "60 Gems", 0.125, "game-order-1", "extra-g", 1, 2);
        BackgroundAct page = next();
        Bundle args = page.getFragmentManager().findFragmentById(R.id.fl_container).getArguments();
        assertEquals("WEBVIEW_TYPE_PAY", args.getString("WEBVIEW_TYPE"));
        assertEquals(0.13, args.getDouble("ProductPrice"), 0);
        assertEquals("JPY", args.getString("CurrencyCode"));
        assertEquals(host.game.getString(R.string.pay_gmo_title_subscription), text(page, R.id.tv_webview_title));
        String order = args.getString("OrderId");
        WebView web = page.findViewById(R.id.wv_webview);
        assertEquals("http://127.0.0.1:18080/gmo/page?OrderNo=" + order, shadowOf(web).getLastLoadedUrl());
        // The page's client intercepts the result URL for this order. Code=0 reports success with
        // the same order id and finishes the page.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:18080/gmo/result?OrderNo=" + order + "&Code=0"));
        JSONObject result = paid(0, "extra-g");
        assertEquals(order, result.getString("ORDER_ID"));
        assertTrue(page.isFinishing());

        // The eight-argument pay also opens the GMO page, rounding 9.999 to 10.0 and using the
        // purchase title; closing it reports 200340.
        TaltatorSdkUnityBridge.pay(host.game, "", "Gem pack", 9.999, "game-order-2", "extra-h", 0, 0);
        page = next();
        assertEquals(10.0, page.getFragmentManager().findFragmentById(R.id.fl_container).getArguments().getDouble("ProductPrice"), 0);
        assertEquals(host.game.getString(R.string.pay_gmo_title_purchase), text(page, R.id.tv_webview_title));
        page.findViewById(R.id.tv_webview_close).performClick();
        paid(200340, "extra-h");

        // These mode values are refused with 100600 without opening a page.
        TaltatorSdkUnityBridge.onlinePay(host.game, "gem_60", "60 Gems", 1, "game-order-3", "extra-g", 7, 0);
        assertEquals(100600, code("OnPayNotify"));
    }

    /**
     * A purchase whose verification failed stays stored and owned; the next init finishes it: from
     * pay.db when the store cannot be asked, from the store's own list otherwise.
     */
    @Test
    public void pendingPurchasesAreVerifiedAndConsumedAfterInit() throws Exception {
        GameHost host = new GameHost("Samsung", "En");
        host.guest();
        // Verification fails with 200111, so the purchase stays in pay.db and in the owned list.
        host.server.failPath("pay/verify", 200111);
        IapHelper.approveNextPaymentForTest();
        TaltatorSdkUnityBridge.pay(host.game, "gem_60", "game-order", "extra-p");
        paid(200111, "extra-p");
        assertEquals(1, stored(host).size());
        assertEquals(1, owned().size());

        // Code 0 lets the next verification through.
        host.server.failPath("pay/verify", 0);
        // Init as GooglePlay finishes the purchase from pay.db, yet the Samsung owned list still
        // holds it.
        TaltatorSdkUnityBridge.init(host.game, "GooglePlay", "En", "EN-DEMO", "http://127.0.0.1:18080/ping");
        until(() -> stored(host).isEmpty());
        assertEquals(1, owned().size());

        // Init as Samsung reads the store's own list and consumes what is there.
        TaltatorSdkUnityBridge.init(host.game, "Samsung", "En", "EN-DEMO", "http://127.0.0.1:18080/ping");
        until(() -> owned().isEmpty());
    }

    /** Google Play: each setup answers 200240, an empty id list 200350, purchase updates by their codes. */
    @Test
    public void googlePlayCodesAreMapped() throws Exception {
        GameHost host = new GameHost("En");
        // Without billing set up, a query answers 200240; an empty id list answers 200350.
        TaltatorSdkUnityBridge.querySkuDetails(host.game, "gem_60");
        assertEquals(200240, code("OnQuerySkuDetailsNotify"));
        TaltatorSdkUnityBridge.querySkuDetails(host.game, "");
        assertEquals(200350, code("OnQuerySkuDetailsNotify"));

        // Each purchase update answers the last pay() once; a later update reaches no pay. (Each
        // pay's product query fails on its own, later.)
        List<Integer> codes = new ArrayList<>();
        // Only failures whose R_MSG starts with onPurchasesUpdated are recorded, so each pay's own
        // product-query failure is left out of the list.
        LoginCallBack<List<SdkPurchase>> answer = new LoginCallBack<List<SdkPurchase>>() {
            public void onSuccess(NetResponseMod<List<SdkPurchase>> result) {
            }

            public void onFail(NetResponseMod<List<SdkPurchase>> result) {
                if (String.valueOf(result.resultMap.get("R_MSG")).startsWith("onPurchasesUpdated")) {
                    codes.add(result.code);
                }
            }
        };
        GooglePayHelp help = new GooglePayHelp();
        help.init(host.game, null);
        // Each update is delivered twice after a pay, and only the first reaches it. The four
        // codes are: canceled 200340, already owned 200280, error with sub-code 1 200430, and OK
        // with no purchases 200220.
        for (BillingResult update : List.of(BillingResult.newBuilder().setResponseCode(BillingResponseCode.USER_CANCELED).build(),
                BillingResult.newBuilder().setResponseCode(BillingResponseCode.ITEM_ALREADY_OWNED).build(),
                BillingResult.newBuilder().setResponseCode(BillingResponseCode.ERROR).setOnPurchasesUpdatedSubResponseCode(1).build(),
                BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build())) {
            help.pay(host.game, "gem_60", "SO1", "", new TaltatorLogEventCommonPay(), answer);
            help.onPurchasesUpdated(update, Collections.emptyList());
            help.onPurchasesUpdated(update, Collections.emptyList());
        }
        assertEquals(List.of(200340, 200280, 200430, 200220), codes);

        // The purchase history can't be asked of a store that isn't set up: the caller is told.
        List<Integer> history = new ArrayList<>();
        // Both callbacks record the code, so the assertion sees the answer whichever way it comes.
        help.checkHistoryOrderNeedConfirm(true, new CallBack<List>() {
            public void onSuccess(ResponseMod<List> result) {
                history.add(result.code);
            }

            public void onFail(ResponseMod<List> result) {
                history.add(result.code);
            }
        });
        until(() -> !history.isEmpty());
        assertEquals(List.of(200310), history);
    }
}

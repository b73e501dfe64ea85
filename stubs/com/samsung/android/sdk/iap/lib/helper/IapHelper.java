// Stands in for Samsung IAP's com.samsung.android.sdk.iap.lib.helper.IapHelper (getInstance,
// setOperationMode, getOwnedList, getProductsDetails, startPayment, consumePurchasedItems).
package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.sdk.iap.lib.constants.HelperDefine;
import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * A billing stand-in that answers unpaid: every payment ends as "user cancelled" (code 1) unless a
 * test called {@link #approveNextPaymentForTest()} first. The catalogue is CATALOGUE below (all
 * items consumable); paid items stay owned until consumed. Every answer arrives on the main looper.
 */
public class IapHelper {
    private static final String TAG = "IapHelper";
    /** itemId → {itemName, itemPrice, currencyCode}. */
    private static final Map<String, Object[]> CATALOGUE = new LinkedHashMap<>();

    static {
        CATALOGUE.put("gem_60", new Object[]{"60 Gems", 0.99, "USD"});
        CATALOGUE.put("gem_300", new Object[]{"300 Gems", 4.99, "USD"});
        CATALOGUE.put("monthly_card", new Object[]{"Monthly card", 9.99, "USD"});
    }

    private static IapHelper instance;
    private static boolean approveNextPayment;

    /** purchaseId → purchase JSON, for paid items that are not consumed yet. */
    private final Map<String, JSONObject> owned = new LinkedHashMap<>();
    private HelperDefine.OperationMode mode = HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION;

    /**
     * The context is not used here, whereas the real helper needs it to bind to the store's
     * billing service.
     */
    public static synchronized IapHelper getInstance(Context context) {
        if (instance == null) {
            instance = new IapHelper();
        }
        return instance;
    }

    /**
     * For tests only: the next startPayment succeeds (as if the user paid) with a purchase built
     * from that call. One approval covers one payment.
     */
    public static synchronized void approveNextPaymentForTest() {
        approveNextPayment = true;
    }

    /**
     * Here the mode only sets the testMode field of new purchases and changes no answer, whereas
     * the real test mode lets payments complete without a real charge.
     */
    public void setOperationMode(HelperDefine.OperationMode mode) {
        this.mode = mode;
    }

    /** "all" and "item" list the owned (paid, unconsumed) items; "subscription" has none. */
    public boolean getOwnedList(String productType, final OnGetOwnedListListener listener) {
        final ArrayList<OwnedProductVo> list = new ArrayList<>();
        if ("all".equals(productType) || "item".equals(productType)) {
            synchronized (this) {
                for (JSONObject purchase : owned.values()) {
                    list.add(new OwnedProductVo(purchase));
                }
            }
        }
        post(() -> listener.onGetOwnedProducts(new ErrorVo(0, ""), list));
        return true;
    }

    /** Comma-separated ids; ids outside the catalogue are left out; "" asks for the whole catalogue. */
    public void getProductsDetails(String itemIds, final OnGetProductsDetailsListener listener) {
        final ArrayList<ProductVo> list = new ArrayList<>();
        for (String id : TextUtils.isEmpty(itemIds) ? CATALOGUE.keySet().toArray(new String[0]) : itemIds.split(",")) {
            JSONObject item = catalogueItem(id.trim());
            if (item != null) {
                list.add(new ProductVo(item));
            }
        }
        post(() -> listener.onGetProducts(new ErrorVo(0, ""), list));
    }

    /**
     * No payment screen opens here: the outcome comes from the test approval flag alone, while the
     * real helper shows the store's checkout for the user to pay or cancel.
     */
    public boolean startPayment(String itemId, String obfuscatedAccountId, String obfuscatedProfileId, final OnPaymentListener listener) {
        boolean approved;
        synchronized (IapHelper.class) {
            approved = approveNextPayment;
            approveNextPayment = false;
        }
        final ErrorVo error;
        PurchaseVo purchase = null;
        JSONObject item = catalogueItem(itemId);
        if (!approved) {
            error = new ErrorVo(1, "user cancelled");
        } else if (item == null) {
            error = new ErrorVo(-1002, "item " + itemId + " is not in the catalogue");
        } else {
            try {
                String purchaseId = UUID.randomUUID().toString().replace("-", "");
                item.put("purchaseId", purchaseId)
                        .put("orderId", "S" + System.currentTimeMillis())
                        .put("purchaseDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()))
                        .put("obfuscatedAccountId", obfuscatedAccountId)
                        .put("obfuscatedProfileId", obfuscatedProfileId)
                        .put("isConsumable", true)
                        .put("testMode", mode == HelperDefine.OperationMode.OPERATION_MODE_TEST);
                synchronized (this) {
                    owned.put(purchaseId, item);
                }
                purchase = new PurchaseVo(item);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            error = new ErrorVo(0, "");
            Log.i(TAG, "paid " + item);
        }
        final PurchaseVo result = purchase;
        post(() -> listener.onPayment(error, result));
        return true;
    }

    /** Comma-separated purchase ids; each gets a ConsumeVo with status 0 (consumed) or 1 (not owned). */
    public boolean consumePurchasedItems(String purchaseIds, final OnConsumePurchasedItemsListener listener) {
        final ArrayList<ConsumeVo> list = new ArrayList<>();
        for (String id : purchaseIds.split(",")) {
            boolean consumed;
            synchronized (this) {
                consumed = owned.remove(id.trim()) != null;
            }
            try {
                list.add(new ConsumeVo(new JSONObject().put("purchaseId", id.trim())
                        .put("statusCode", consumed ? 0 : 1)
                        .put("statusString", consumed ? "success" : "purchase not owned or already consumed")));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        post(() -> listener.onConsumePurchasedItems(new ErrorVo(0, ""), list));
        return true;
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    private static JSONObject catalogueItem(String itemId) {
        Object[] item = CATALOGUE.get(itemId);
        if (item == null) {
            return null;
        }
        try {
            return new JSONObject().put("itemId", itemId).put("itemName", item[0])
                    .put("itemPrice", item[1]).put("currencyCode", item[2]);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}

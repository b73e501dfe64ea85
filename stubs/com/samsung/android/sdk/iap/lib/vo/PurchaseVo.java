// Stands in for Samsung IAP's com.samsung.android.sdk.iap.lib.vo.PurchaseVo.
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONObject;

/** The result of a successful payment: the owned-item fields plus the store's order id. */
public class PurchaseVo extends OwnedProductVo {
    public PurchaseVo(JSONObject json) {
        super(json);
    }

    public String getOrderId() {
        return json.optString("orderId");
    }
}

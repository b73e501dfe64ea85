// Stands in for Samsung IAP's com.samsung.android.sdk.iap.lib.vo.ProductVo.
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONObject;

/** A catalogue item: {itemId, itemName, itemPrice, currencyCode}. */
public class ProductVo extends BaseVo {
    public ProductVo(JSONObject json) {
        super(json);
    }

    public String getItemName() {
        return json.optString("itemName");
    }

    public Double getItemPrice() {
        return json.optDouble("itemPrice");
    }

    public String getCurrencyCode() {
        return json.optString("currencyCode");
    }
}

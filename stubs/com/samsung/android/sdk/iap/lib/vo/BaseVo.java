// Part of the Samsung IAP stand-in: the JSON record behind ProductVo, OwnedProductVo and PurchaseVo.
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONObject;

/** A value object read from its JSON record (the form the store hands out and the SDK logs). */
public class BaseVo {
    protected final JSONObject json;

    public BaseVo(JSONObject json) {
        this.json = json;
    }

    public String getItemId() {
        return json.optString("itemId");
    }

    public String getJsonString() {
        return json.toString();
    }

    @Override
    public String toString() {
        return getJsonString();
    }
}

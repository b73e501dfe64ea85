// Stands in for Samsung IAP's com.samsung.android.sdk.iap.lib.vo.OwnedProductVo.
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONObject;

/** A paid item the user still owns: the catalogue fields plus the purchase fields. */
public class OwnedProductVo extends ProductVo {
    public OwnedProductVo(JSONObject json) {
        super(json);
    }

    public Boolean getIsConsumable() {
        return json.optBoolean("isConsumable");
    }

    public String getObfuscatedProfileId() {
        return json.optString("obfuscatedProfileId");
    }

    public String getPurchaseDate() {
        return json.optString("purchaseDate");
    }

    public String getPurchaseId() {
        return json.optString("purchaseId");
    }
}

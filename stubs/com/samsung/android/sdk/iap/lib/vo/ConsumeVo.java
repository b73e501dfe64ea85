// Stands in for Samsung IAP's com.samsung.android.sdk.iap.lib.vo.ConsumeVo.
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONObject;

/** The outcome for one purchase id in a consume request: {purchaseId, statusCode, statusString}. */
public class ConsumeVo {
    private final JSONObject json;

    public ConsumeVo(JSONObject json) {
        this.json = json;
    }

    public String getJsonString() {
        return json.toString();
    }
}

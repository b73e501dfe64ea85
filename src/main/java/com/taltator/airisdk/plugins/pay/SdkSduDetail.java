package com.taltator.airisdk.plugins.pay;

/**
 * A store product as the game sees it (sku, price without the currency symbol, currency); the
 * store's own object rides along and is not serialized.
 */
public class SdkSduDetail {
    private final transient Object platformSkuDetail;
    private final String sku;
    private final String price;
    private final String currencyCode;

    public SdkSduDetail(Object platformSkuDetail, String sku, String price, String currencyCode) {
        this.platformSkuDetail = platformSkuDetail;
        this.sku = sku;
        this.price = price;
        this.currencyCode = currencyCode;
    }

    public Object getPlatformSkuDetail() {
        return platformSkuDetail;
    }

    public String getSku() {
        return sku;
    }
}

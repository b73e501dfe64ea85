package com.taltator.airisdk.plugins.pay;

import java.util.HashMap;

/**
 * A store purchase as a self-contained record for server verification: who bought it (game, store,
 * user and session, SDK server), what (sku), for which SDK order (obfuscatedProfileId =
 * md5(OrderNo)) and the store's proof. Kept in pay.db (as JSON, without the store's object) until
 * it is verified and consumed.
 */
public class SdkPurchase<T> {
    /** Store purchase state: 1 purchased, 2 pending. */
    public static final int STATE_PURCHASED = 1;

    private final String gl;
    private final String sdkGid;
    private final String storeId;
    private final String sdkUid;
    private final String sdkToken;
    private final String taltatorUrl;
    private final transient T platformPurchase;
    private final String sku;
    private final String obfuscatedProfileId;
    private final String signature;
    private final String originalJson;
    private final int purchaseState;

    public SdkPurchase(String gl, String sdkGid, String storeId, String sdkUid, String sdkToken, String taltatorUrl, T platformPurchase,
                       String sku, String obfuscatedProfileId, String signature, String originalJson, int purchaseState) {
        this.gl = gl;
        this.sdkGid = sdkGid;
        this.storeId = storeId;
        this.sdkUid = sdkUid;
        this.sdkToken = sdkToken;
        this.taltatorUrl = taltatorUrl;
        this.platformPurchase = platformPurchase;
        this.sku = sku;
        this.obfuscatedProfileId = obfuscatedProfileId;
        this.signature = signature;
        this.originalJson = originalJson;
        this.purchaseState = purchaseState;
    }

    /** The store's object; null for a record read back from pay.db. */
    public T getPlatformPurchase() {
        return platformPurchase;
    }

    public String getSdkUid() {
        return sdkUid;
    }

    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    /** The pay/verify body; the session goes in the header, not here. */
    public HashMap<String, Object> toVerifyBody() {
        HashMap<String, Object> body = new HashMap<>();
        body.put("GL", gl);
        body.put("PID", sdkGid);
        body.put("StoreID", storeId);
        body.put("UID", sdkUid);
        body.put("SdkUrl", taltatorUrl);
        body.put("Sku", sku);
        body.put("ObfuscatedProfileId", obfuscatedProfileId);
        body.put("Signature", signature);
        body.put("OriginalJson", originalJson);
        body.put("PurchaseState", purchaseState);
        return body;
    }
}

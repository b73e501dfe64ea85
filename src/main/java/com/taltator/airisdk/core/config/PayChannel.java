package com.taltator.airisdk.core.config;

/**
 * The pay stores; getPayStore() is the store id the game passes to init (SdkConfig.getPayStoreId()).
 */
public enum PayChannel {
    ONESTORE("OneStore"),
    GOOGLEPLAY("GooglePlay"),
    AMAZON("Amazon"),
    SAMSUNG("Samsung");

    private final String payStore;

    PayChannel(String payStore) {
        this.payStore = payStore;
    }

    public String getPayStore() {
        return payStore;
    }
}

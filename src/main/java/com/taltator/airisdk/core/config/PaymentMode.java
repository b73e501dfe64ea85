package com.taltator.airisdk.core.config;

/**
 * The GMO settlement mode, which picks the pay page's title.
 */
public enum PaymentMode {
    PURCHASE(0),
    SUBSCRIPTION(1);

    private final int index;

    PaymentMode(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /**
     * The mode for Unity's int; null for an unknown value.
     */
    public static PaymentMode fromInt(int value) {
        for (PaymentMode mode : values()) {
            if (mode.index == value) {
                return mode;
            }
        }
        return null;
    }
}

package com.taltator.airisdk.core.config;

/**
 * The GMO payment method; Instant lets the user pick it on the pay page.
 */
public enum GMOPayMethod {
    Instant(0),
    CreditCard(1),
    Carrier(2),
    ConvenienceStore(3),
    PayPay(4);

    private final int payMethod;

    GMOPayMethod(int payMethod) {
        this.payMethod = payMethod;
    }

    public int getPayMethod() {
        return payMethod;
    }

    /**
     * The method for Unity's int; null for an unknown value.
     */
    public static GMOPayMethod fromInt(int value) {
        for (GMOPayMethod method : values()) {
            if (method.payMethod == value) {
                return method;
            }
        }
        return null;
    }
}

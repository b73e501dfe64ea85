/*
 * Mutable carrier of payment details for the pay analytics events ysdk_user_pay_intention,
 * ysdk_user_pay_canceled and purchase of AnalyticsServiceInterface. Callers fill it through plain
 * setters, and each backend reads it back through the getters. No method checks or converts a
 * value, so null and "" stay distinct.
 */
package com.taltator.airisdk.core.model;

/**
 * The payment fields of the pay analytics events: the SDK order and product, and the original_*
 * values as the store reports them. Unset fields are null.
 */
public class TaltatorLogEventCommonPay {
    /**
     * Each SDK value has an original_ twin that is set on its own, so either one can be null while
     * the other is filled.
     */
    private String order_no;
    private String original_order_no;
    private String product_id;
    private String original_product_id;
    private String product_name;
    private String original_product_name;
    /**
     * Amounts are kept as text with no parsing or rounding: "4.99" stays "4.99", and a non-numeric
     * string is stored just the same.
     */
    private String amount;
    private String original_amount;
    /**
     * Currency codes are stored as given, with no check against any list of codes.
     */
    private String currency;
    private String original_currency;
    /**
     * partner is the one field without an original_ twin.
     */
    private String partner;

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public String getOriginal_order_no() {
        return original_order_no;
    }

    public void setOriginal_order_no(String original_order_no) {
        this.original_order_no = original_order_no;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getOriginal_product_id() {
        return original_product_id;
    }

    public void setOriginal_product_id(String original_product_id) {
        this.original_product_id = original_product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getOriginal_product_name() {
        return original_product_name;
    }

    public void setOriginal_product_name(String original_product_name) {
        this.original_product_name = original_product_name;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getOriginal_amount() {
        return original_amount;
    }

    public void setOriginal_amount(String original_amount) {
        this.original_amount = original_amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getOriginal_currency() {
        return original_currency;
    }

    public void setOriginal_currency(String original_currency) {
        this.original_currency = original_currency;
    }

    public String getPartner() {
        return partner;
    }

    public void setPartner(String partner) {
        this.partner = partner;
    }
}

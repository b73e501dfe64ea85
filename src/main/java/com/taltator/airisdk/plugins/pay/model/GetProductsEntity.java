/*
 * Holds a product-list response as an entity extending BaseEntity. Its one list field carries
 * ProductsBean entries, each describing a sellable item with its identifiers, display text, three
 * prices, a currency code, discount flags and a PriceEndAt value. The list has no setter and no
 * initializer, so getProducts returns null until something outside these accessors fills the
 * field.
 */
package com.taltator.airisdk.plugins.pay.model;

import com.taltator.airisdk.core.model.BaseEntity;

import java.util.ArrayList;

public class GetProductsEntity  extends BaseEntity {
    /**
     * Fields keep capitalised spellings while their accessors use other names, so any code that
     * reads or writes these fields by name must use the field spelling, e.g. List here rather than
     * products.
     */
    private ArrayList<ProductsBean> List;

    public ArrayList<ProductsBean> getProducts() {
        return List;
    }

    /**
     * One product entry made of plain accessors over the fields below. Several accessors use names
     * that differ from their field, such as getProductId for ID, getStoreProductId for
     * StoreProductID and getDescription for Desc.
     */
    public static class ProductsBean{

        private String ID;
        private String StoreProductID;
        private String GameProductID;
        private String Name;
        private String Desc;
        /**
         * Price, OriginalPrice and DiscountPrice are independent doubles; nothing here derives one
         * from another or ties them to DiscountRate, which is kept as a string.
         */
        private double Price;
        private double OriginalPrice;
        private double DiscountPrice;
        private String DiscountRate;
        private String CurrencyCode;
        private long PriceEndAt;
        private boolean IsDiscount;
        private boolean DiscountProductSwitch;

        public String getProductId() {
            return ID;
        }

        public void setProductId(String productId) {
            this.ID = productId;
        }

        public String getGameProductID() {
            return GameProductID;
        }

        public void setGameProductID(String gameProductID) {
            this.GameProductID = gameProductID;
        }

        public String getStoreProductId() {
            return StoreProductID;
        }

        public void setStoreProductId(String storeProductId) {
            this.StoreProductID = storeProductId;
        }

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            this.Name = name;
        }

        public String getDescription() {
            return Desc;
        }

        public void setDescription(String description) {
            this.Desc = description;
        }

        public double getPrice() {
            return Price;
        }

        public void setPrice(double price) {
            this.Price = price;
        }

        public String getCurrencyCode() {
            return CurrencyCode;
        }

        public void setCurrencyCode(String currencyCode) {
            this.CurrencyCode = currencyCode;
        }

        public double getOriginalPrice() {
            return OriginalPrice;
        }

        public void setOriginalPrice(double originalPrice) {
            OriginalPrice = originalPrice;
        }

        public double getDiscountPrice() {
            return DiscountPrice;
        }

        public void setDiscountPrice(double discountPrice) {
            DiscountPrice = discountPrice;
        }

        public String getDiscountRate() {
            return DiscountRate;
        }

        public void setDiscountRate(String discountRate) {
            DiscountRate = discountRate;
        }

        public boolean isDiscount() {
            return IsDiscount;
        }

        public void setDiscount(boolean discount) {
            IsDiscount = discount;
        }

        public boolean isDiscountProductSwitch() {
            return DiscountProductSwitch;
        }

        public void setDiscountProductSwitch(boolean discountProductSwitch) {
            DiscountProductSwitch = discountProductSwitch;
        }

        public long getPriceEndAt() {
            return PriceEndAt;
        }

        public void setPriceEndAt(long priceEndAt) {
            PriceEndAt = priceEndAt;
        }
    }
}

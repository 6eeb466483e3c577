/*
 * Describes one purchasable membership product: a key, display name, original and current price,
 * state, product key and app name. All are Strings with plain getters and setters, alongside three
 * label constants for the membership tiers. Prices are text, so comparing or summing them means
 * parsing first.
 */
package com.brivitro.overtime.calculator.loginAndVip.model;

public class VipGoodsModel {
    /**
     * Labels for the permanent, yearly and monthly membership tiers.
     */
    public static final String FOREVER_VIP = "永久会员";
    public static final String YEAR_VIP = "年度会员";
    public static final String MONTH_VIP = "月度会员";
    private String key;
    private String productName;
    /**
     * Two separate price strings; nothing here checks that either is numeric or that productPrice
     * does not exceed productOriginalPrice.
     */
    private String productOriginalPrice;
    private String productPrice;
    private String productState;
    private String productKey;
    private String appName;

    public String getAppName() {
        return appName;
    }

    public String getKey() {
        return key;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductOriginalPrice() {
        return productOriginalPrice;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public String getProductState() {
        return productState;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductOriginalPrice(String productOriginalPrice) {
        this.productOriginalPrice = productOriginalPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public void setProductState(String productState) {
        this.productState = productState;
    }
}

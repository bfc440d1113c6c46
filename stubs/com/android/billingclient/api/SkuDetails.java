// Stand-in for com.android.billingclient.api.SkuDetails (a product with its price). The stand-in
// store lists one for each product asked for, at its own test price in XTS (BillingClient).
package com.android.billingclient.api;

public final class SkuDetails {

    private final String sku;
    private final String price;
    private final String priceCurrencyCode;

    SkuDetails(String sku, String price, String priceCurrencyCode) {
        this.sku = sku;
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
}

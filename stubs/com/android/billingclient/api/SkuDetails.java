// Stand-in for the store's details of one sku.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String price;
    private final String priceCurrencyCode;
    private final String description;

    /**
     * Takes four values here; the real class parses the store's JSON.
     */
    public SkuDetails(String sku, String price, String priceCurrencyCode, String description) {
        this.sku = sku;
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
        this.description = description;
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

    public String getDescription() {
        return description;
    }
}

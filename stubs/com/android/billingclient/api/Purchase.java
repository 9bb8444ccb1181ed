// Stand-in for the store's purchase: its order, sku, token, JSON data and a signature over that data.
package com.android.billingclient.api;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class Purchase {
    private final String orderId;
    private final String sku;
    private final String purchaseToken = UUID.randomUUID().toString();
    private final String originalJson;

    Purchase(long order, String sku) {
        this.orderId = "GPA." + order;
        this.sku = sku;
        try {
            this.originalJson = new JSONObject().put("orderId", orderId).put("productId", sku)
                    .put("purchaseToken", purchaseToken).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    /**
     * Here this is an unkeyed Base64 SHA-256 digest; the real signature is the store's RSA
     * signature over the JSON, checked with the app's public key.
     */
    public String getSignature() {
        try {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256")
                    .digest(originalJson.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static class PurchasesResult {
        private final List<Purchase> purchases;

        PurchasesResult(List<Purchase> purchases) {
            this.purchases = purchases;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}

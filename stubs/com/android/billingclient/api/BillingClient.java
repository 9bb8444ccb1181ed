// Stand-in for the store's billing client. It connects at once, gives details only for the skus in its
// catalogue (filled by the tests and the example), and answers unpaid: the flow ends USER_CANCELED with
// no purchase. Only a test sets it paid; then the flow yields a purchase of the sku, held until consumed.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public @interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    public static final Map<String, SkuDetails> catalogue = new LinkedHashMap<>();
    static boolean paid = false;
    static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static long orders = 0;

    private final PurchasesUpdatedListener listener;
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * A missing listener is accepted in this stub; the real builder throws
         * IllegalArgumentException without one, and it needs the Context ignored here.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(BillingResponse.OK);
    }

    public boolean isReady() {
        return ready;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            if (catalogue.containsKey(sku)) {
                details.add(catalogue.get(sku));
            }
        }
        detailsListener.onSkuDetailsResponse(BillingResponse.OK, details);
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        // This stub grants an unconsumed sku again, where the real store answers
        // ITEM_ALREADY_OWNED.
        int code = !paid ? BillingResponse.USER_CANCELED
                : catalogue.containsKey(params.sku) ? BillingResponse.OK : BillingResponse.ITEM_UNAVAILABLE;
        List<Purchase> purchases = null;
        if (code == BillingResponse.OK) {
            Purchase purchase = new Purchase(++orders, params.sku);
            owned.put(purchase.getPurchaseToken(), purchase);
            purchases = Collections.singletonList(purchase);
        }
        listener.onPurchasesUpdated(code, purchases);
        return code;
    }

    /**
     * skuType is ignored here; the real query returns only purchases of that type.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new ArrayList<>(owned.values()));
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener consumeListener) {
        int code = owned.remove(purchaseToken) != null ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED;
        consumeListener.onConsumeResponse(code, purchaseToken);
    }
}

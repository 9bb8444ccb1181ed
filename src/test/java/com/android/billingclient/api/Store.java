package com.android.billingclient.api;

/** The tests' hold on the stand-in store: only here is it set paid. */
public class Store {

    public static void reset() {
        BillingClient.catalogue.clear();
        BillingClient.owned.clear();
        BillingClient.paid = false;
    }

    public static void setPaid() {
        BillingClient.paid = true;
    }
}

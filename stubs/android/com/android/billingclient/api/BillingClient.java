/*
 * Stand-in for Google Play Billing's BillingClient (not served here). It answers unpaid: the
 * device holds no purchases unless a test's own call to addPurchase puts one there.
 */
package com.android.billingclient.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    private static final List<Purchase> purchases = new ArrayList<>();

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final class BillingResponseCode {
        public static final int USER_CANCELED = 1;
        public static final int OK = 0;
    }

    /** For tests only: a purchase the device then holds until it is consumed. */
    public static synchronized void addPurchase(Purchase purchase) {
        purchases.add(purchase);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (BillingClient.class) {
            return new Purchase.PurchasesResult(new ArrayList<>(purchases));
        }
    }

    public void consumeAsync(ConsumeParams consumeParams, ConsumeResponseListener listener) {
        synchronized (BillingClient.class) {
            for (int i = purchases.size() - 1; i >= 0; i--) {
                if (purchases.get(i).getPurchaseToken().equals(consumeParams.getPurchaseToken())) {
                    purchases.remove(i);
                }
            }
        }
        // Calls back before returning and always with OK, unlike Play Billing, which answers later
        // and can fail.
        listener.onConsumeResponse(new BillingResult(BillingResponseCode.OK, ""), consumeParams.getPurchaseToken());
    }

    public static class Builder {

        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }
}

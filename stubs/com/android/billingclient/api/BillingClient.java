// Stand-in for com.android.billingclient.api.BillingClient (Play Billing): there is no store on
// this host. It connects, lists each product asked for at the stand-in's own price below, answers
// every purchase flow as unpaid (the buyer closed the sheet) and owns only what a test's own
// reportPurchaseForTest call reported.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BillingClient {

    // The stand-in's prices: the n-th product that a query names costs n.00 XTS (1.00, 2.00, ...).
    // XTS is the ISO 4217 code kept for testing, so that nobody takes these for real prices.
    static final String CURRENCY = "XTS";

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    // What the store account owns. Kept for the process, as the store keeps it across restarts.
    private static final List<Purchase> owned = new ArrayList<>();
    private static BillingClient latest;
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            latest = new BillingClient(listener);
            return latest;
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> listed = new ArrayList<>();
        for (int i = 0; i < params.skus.size(); i++) {
            listed.add(new SkuDetails(params.skus.get(i), CURRENCY + " " + (i + 1) + ".00", CURRENCY));
        }
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), listed);
    }

    /**
     * The flow starts (OK is returned) and ends unpaid, as when the buyer closes the store's sheet
     * without paying: later, on the main thread, the listener gets USER_CANCELED and no purchase.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchasesUpdated(
                new BillingResult(BillingResponseCode.USER_CANCELED, "Closed without paying for " + params.skuDetails.getSku()), null));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), new ArrayList<>(owned));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
                responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, ""));
                return;
            }
        }
        responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Unknown purchase token"));
    }

    /**
     * For tests only, and the only way anything gets bought: the store account now owns sku, as
     * a PURCHASED purchase that queryPurchases lists and that is reported with OK to the listener
     * of the client built last.
     */
    public static void reportPurchaseForTest(String sku) {
        Purchase purchase = new Purchase(sku, "test-token-" + (owned.size() + 1) + "-" + sku);
        owned.add(purchase);
        if (latest != null) {
            latest.listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
        }
    }
}

/*
 * Wraps the Play Billing client in a singleton. init builds the client and connects; a successful
 * setup runs a product-details query, which fills the display prices, and a purchase query, which
 * resets and re-applies feature flags 5 to 8 and sets flag 20. buy looks up the cached SkuDetails
 * and launches the billing flow, and onPurchasesUpdated takes that listener-style result to set
 * flags and acknowledge new purchases. Connection state lives in two booleans that the connection
 * listener updates. Both queries are throttled to one per 2 seconds, and billing calls are posted
 * to the UI thread.
 */
package com.galvino.numbers;

import android.os.SystemClock;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InAppPurchaseManager {

    /**
     * Created eagerly, but activity and prices stay null until init runs, so init must be called
     * before any other method.
     */
    private static InAppPurchaseManager instance = new InAppPurchaseManager();

    private MainActivity activity;
    private BillingClient BILLING;
    private List<com.android.billingclient.api.SkuDetails> skuDetails;
    /**
     * Set true only by a successful setup and cleared on disconnect; billingConnecting stops a
     * second startConnection while one is still pending.
     */
    private boolean billingConnected = false;
    private boolean billingConnecting = false;
    /**
     * Timestamps from elapsedRealtime, in milliseconds, of the last product and purchase queries;
     * they are 0 until the first query runs.
     */
    private long lastSkuQueryTime = 0;
    private long lastPurchaseQueryTime = 0;


    public static final class ProductIds {
        /**
         * The order of this array matters: index i is the slot that storePrice writes into prices
         * and fallbackPrices.
         */
        public static final String[] SKUS=  new String[] {
                "ad_free",
                "pack_a",
                "pack_b",
                "pack_ab"};


    }

    /**
     * Reports the current state and, when not ready, starts a connection attempt, so the caller's
     * action is skipped this time and a later call can succeed once setup finishes.
     */
    private boolean isBillingReady() {
        boolean ready = billingConnected && BILLING != null;
        if (!ready) connectBilling();
        return ready;
    }

    public static InAppPurchaseManager getInstance() { return instance; }
    /**
     * Display strings indexed like SKUS; init seeds default values and storePrice overwrites them
     * with store prices.
     */
    public String[] prices;
    String[] fallbackPrices ;

    private void initFallbackPrices() {
        fallbackPrices = new String[ProductIds.SKUS.length];
        fallbackPrices[0] = "2,99 EUR";
        fallbackPrices[1] = "3,99 EUR";
        fallbackPrices[2] = "3,99 EUR";
        fallbackPrices[3] = "6,49 EUR";
    }

    /**
     * Only PURCHASED entries count, and pending ones are skipped. ad_free maps to flag 5, pack_a
     * to 6, pack_b to 7 and pack_ab to 8, and any of the four also sets flag 20 and moves off page
     * 22 to page 0. Unknown SKUs are only logged. Flags are set to true here and are cleared only
     * by clearPurchaseFlags.
     */
    private void handleExistingPurchases(List<com.android.billingclient.api.Purchase> purchases) {
        for (com.android.billingclient.api.Purchase purchase : purchases){
            if (purchase.getPurchaseState() != com.android.billingclient.api.Purchase.PurchaseState.PURCHASED) {
                Log.i("InApp","handleExistingPurchaseList not purchased " + purchase.getSku());
                continue;
            }
            boolean adFree = false;
            if (purchase.getSku().equals("ad_free")) {
                FeatureFlags.getInstance().setFlag(5, true);
                Log.i("InApp","handleExistingPurchaseList ad_free");
                adFree = true;
            } else if (purchase.getSku().equals("pack_a")) {
                FeatureFlags.getInstance().setFlag(6, true);
                Log.i("InApp","handleExistingPurchaseList pack_a");
                adFree = true;
            } else if (purchase.getSku().equals("pack_b")) {
                FeatureFlags.getInstance().setFlag(7, true);
                Log.i("InApp","handleExistingPurchaseList pack_b");
                adFree = true;
            } else if (purchase.getSku().equals("pack_ab")) {
                FeatureFlags.getInstance().setFlag(8, true);
                Log.i("InApp","handleExistingPurchaseList pack_ab");
                adFree = true;
            }
            if (adFree) {

                FeatureFlags.getInstance().setFlag(20, true);

                if (PageNavigator.getInstance().isOnPage(22)) {
                    PageNavigator.getInstance().navigateTo(0);
                }

            }
            Log.i("InApp","onPurchaseHistoryResponse purchase " + purchase.getSku() + " " + purchase.a());
        }

    }

    /**
     * Resets the four product flags before a full purchase re-read, so products missing from the
     * returned list lose their flag; flag 20 is left as it is.
     */
    private void clearPurchaseFlags() {
        FeatureFlags.getInstance().setFlag(5, false);
        FeatureFlags.getInstance().setFlag(6, false);
        FeatureFlags.getInstance().setFlag(7, false);
        FeatureFlags.getInstance().setFlag(8, false);
    }


    /**
     * SKUs outside the four known ones are ignored, and prices must already exist, which init
     * ensures.
     */
    private void storePrice(String sku, String price) {
        if (sku.equals("ad_free")) {
            prices[0] = price;
        } else if  (sku.equals("pack_a")){
            prices[1] = price;
        } else if  (sku.equals("pack_b")){
            prices[2] = price;
        } else if  (sku.equals("pack_ab")){
            prices[3] = price;
        }
    }

    /**
     * Creates the client lazily if init has not, then starts a connection unless one is pending. A
     * failed setup only clears billingConnecting, so the next isBillingReady call retries.
     */
    private void connectBilling() {
        if (BILLING == null) {
            BillingClient.Builder builder = BillingClient.newBuilder(activity);
            builder.setListener(activity);
            BILLING = builder.build();
        }

        if (!billingConnecting) {
            billingConnecting = true;
            BILLING.startConnection(new com.android.billingclient.api.BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(com.android.billingclient.api.BillingResult billingResult) {
                    billingConnecting = false;
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Log.i("InApp","onBillingSetupFinished OK");
                        // This must be set before the two queries, because each one checks
                        // isBillingReady and would otherwise skip its work and start yet another
                        // connection.
                        billingConnected = true;
                        queryAvailableProducts();
                        queryExistingPurchases();
                    } else {
                        Log.i("InApp","onBillingSetupFinished NOT OK NOT");
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    Log.i("InApp","onBillingServiceDisconnected");
                    billingConnecting = false;
                    billingConnected = false;
                }
            });
        }
    }


    /**
     * Resetting billingConnecting lets a new connection start even if an earlier one was left
     * marked as pending. Because BILLING is already built here, connectBilling reuses this client
     * with pending purchases enabled and the activity as listener.
     */
    public void init(MainActivity mainActivity){
        prices = new String[] { "1.99 EUR", "3.99 EUR" , "3.99 EUR" , "6.49 EUR" };
        activity = mainActivity;
        initFallbackPrices();
        billingConnecting = false;
        BillingClient.Builder builder = BillingClient.newBuilder(activity);
        builder.enablePendingPurchases();
        builder.setListener(activity);
        BILLING = builder.build();
        connectBilling();

    }

    /**
     * Only an OK result with a non-null list changes anything. Unlike queryExistingPurchases it
     * does not clear flags first, so it can only add entitlements. Flags are applied before
     * acknowledgement, and the acknowledgement outcome is only logged.
     */
    public void onPurchasesUpdated(final com.android.billingclient.api.BillingResult billingResult, final List<com.android.billingclient.api.Purchase> purchases) {
        final AcknowledgePurchaseResponseListener ackPurchase = new AcknowledgePurchaseResponseListener () {
            @Override
            public void onAcknowledgePurchaseResponse(com.android.billingclient.api.BillingResult billingResult) {
                Log.i("InApp","onAcknowledgePurchaseResponse purchase " + billingResult.getDebugMessage());
            }
        };

        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                    Log.i("InApp", "onPurchasesUpdated OK");
                    handleExistingPurchases(purchases);
                    for (com.android.billingclient.api.Purchase purchase : purchases) {
                        // Only completed purchases that are not yet acknowledged are acknowledged,
                        // so a repeated delivery of the same purchase sends no second request.
                        if (purchase.getPurchaseState() == com.android.billingclient.api.Purchase.PurchaseState.PURCHASED
                                && purchase.isAcknowledged() != true) {
                            AcknowledgePurchaseParams.Builder acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder();
                            acknowledgePurchaseParams.setPurchaseToken(purchase.getPurchaseToken());
                            AcknowledgePurchaseParams acknowledgePurchaseResult = acknowledgePurchaseParams.build();
                            BILLING.acknowledgePurchase(acknowledgePurchaseResult, ackPurchase);

                        }
                        Log.i("InApp", "onPurchasesUpdated purchase " + purchase.getSku() + " ");

                    }
                } else {
                    Log.i("InApp", (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) ? "onPurchasesUpdated USER_CANCELED" : "onPurchasesUpdated Other");
                }
            }
        });
    }

    /**
     * Does a linear search of the cached details. If they are not loaded yet, the product is not
     * among them, or billing is not ready, nothing is launched, though isBillingReady may start a
     * connection.
     */
    public void buy(String product) {
        com.android.billingclient.api.SkuDetails info = null;
        if (skuDetails != null) {
            for (int i = 0; i < skuDetails.size(); i++) {
                com.android.billingclient.api.SkuDetails s = skuDetails.get(i);
                if (s.getSku().equals(product)) {
                    info = s;
                    break;
                }
            }
        }
        if (info != null && isBillingReady()) {
            AnalyticsTracker.getInstance().logEvent(9);
            // A final copy is needed so the anonymous Runnable can capture the found details.
            final com.android.billingclient.api.SkuDetails product_info = info;
            activity.runOnUiThread(new Runnable() {
                public void run() {

                    com.android.billingclient.api.BillingFlowParams.Builder builder = com.android.billingclient.api.BillingFlowParams.newBuilder();
                    builder.setSkuDetails(product_info);
                    com.android.billingclient.api.BillingFlowParams flowParams = builder.build();
                    com.android.billingclient.api.BillingResult billingResult = BILLING.launchBillingFlow(activity, flowParams);

                    Log.i("InApp","buyInAppNow response code : " + billingResult.getResponseCode());
                }
            });
        }
    }

    public void queryAvailableProducts() {
        // The 2000 ms throttle compares against the time recorded inside the posted Runnable, not
        // at the moment of this call.
        if (isBillingReady() && SystemClock.elapsedRealtime() - lastSkuQueryTime > 2000) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    lastSkuQueryTime = SystemClock.elapsedRealtime();
                    List<String> skuList = new ArrayList<>(Arrays.asList(ProductIds.SKUS));
                    com.android.billingclient.api.SkuDetailsParams.Builder params =
                            com.android.billingclient.api.SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList);
                    params.setType(BillingClient.SkuType.INAPP);

                    Log.i("InApp", "request Available Purchases");
                    BILLING.querySkuDetailsAsync(
                            params.build(),
                            new com.android.billingclient.api.SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(com.android.billingclient.api.BillingResult billingResult,
                                                                 List<com.android.billingclient.api.SkuDetails> skuDetailsList) {
                                    Log.i("InApp", "onSkuDetailsResponse  response : " + billingResult.getResponseCode() + "  OK : " + BillingClient.BillingResponseCode.OK);
                                    // The cache is replaced with whatever this response carries,
                                    // even when the code is not OK, so buy searches only the
                                    // latest result.
                                    skuDetails = skuDetailsList;
                                    if (skuDetails == null) Log.i("InApp", "onSkuDetailsResponse  empty list");

                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                                        Log.i("InApp","skuLoop : " + skuDetailsList.size());
                                        for (com.android.billingclient.api.SkuDetails s : skuDetailsList){
                                            String sku= s.getSku();
                                            String price = s.getPrice();
                                            String currency = s.getPriceCurrencyCode();

                                            Log.i("InApp", "sku : " + sku + " " + price.replaceAll("[^0-9,.]","") + " " + currency);
                                            // Keeps only digits, commas and periods and appends
                                            // the currency code; for example "3,99 €" with EUR
                                            // becomes "3,99 EUR".
                                            storePrice(sku,price.replaceAll("[^0-9,.]","") + " " + currency);
                                        }
                                    }
                                }
                            }
                    );
                }
            });
        }
    }

    /**
     * queryPurchases returns synchronously on the UI thread. On an OK result, flags 5 to 8 are
     * cleared and then re-applied from the list, so they match the purchases returned.
     */
    public void queryExistingPurchases() {
        if (isBillingReady() && SystemClock.elapsedRealtime() - lastPurchaseQueryTime> 2000) {
            activity.runOnUiThread(new Runnable() {
                public void run(){
                    lastPurchaseQueryTime = SystemClock.elapsedRealtime();
                    Log.i("InApp","requestExistingPurchases purchase");
                    com.android.billingclient.api.Purchase.PurchasesResult purchasesResult = BILLING.queryPurchases(BillingClient.SkuType.INAPP);
                    List<com.android.billingclient.api.Purchase> purchases = purchasesResult.getPurchasesList();
                    if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                        clearPurchaseFlags();
                        handleExistingPurchases(purchases);
                    }
                }
            });
        }
    }

    public String[] getPrices(){
        // Returns a new three-entry array for ad_free, pack_a and pack_ab; the pack_b price at
        // index 2 is left out.
        return new String[]{ prices[0], prices[1], prices[3] };
    }
}

package com.galvino.numbers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/**
 * The consent page of a new install, and the shop with its purchase gates.
 * The stand-in store keeps what a test bought for the rest of the JVM, as a store account does, so
 * the new-install test runs first (names in order).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Surface.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ConsentAndShopTest {

    @Test
    public void consentPagePrivacyShopAndOk() {
        Host host = Host.start();
        try {
            host.untilPage(22);
            host.tapPanel(33);
            Intent privacy = shadowOf(host.activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, privacy.getAction());
            assertEquals("http://www.numbergame.example/privacy-policy/", privacy.getDataString());
            host.tapPanel(16);
            host.untilPage(19);
            host.tapPanel(3);
            host.untilPage(22);
            assertFalse(FeatureFlags.getInstance().isFlagSet(20));
            host.tapPanel(17);
            host.until("consent page left", () -> host.page() != 22);
            Context c = host.activity;
            String stored = c.getSharedPreferences(c.getString(R.string.preference_file_id_settings), 0)
                    .getString(c.getString(R.string.settings_tag), "");
            assertEquals("true", stored.split(";")[20]);
        } finally {
            host.close();
        }
    }

    @Test
    public void shopBuysNothingUnpaidAndReportedPurchasesOpenWhatTheyPayFor() {
        Host host = Host.startPastFirstRun("");
        try {
            host.tapPanel(19);
            host.untilPage(19);
            // The stand-in store lists ad_free, pack_a, pack_b, pack_ab at 1.00 to 4.00 XTS; the rows
            // show ad_free, pack_a and pack_ab.
            assertArrayEquals(new String[]{"1.00 XTS", "2.00 XTS", "4.00 XTS"}, InAppPurchaseManager.getInstance().getPrices());
            // Nothing is owned: each row starts the store's flow, which comes back unpaid, and the
            // page goes back with nothing granted.
            for (int row = 20; row <= 22; row++) {
                ShadowLog.clear();
                host.tapPanel(row);
                host.untilPage(0);
                List<String> log = ShadowLog.getLogsForTag("InApp").stream().map(l -> l.msg).collect(Collectors.toList());
                int launched = log.indexOf("buyInAppNow response code : 0");
                assertTrue(log.toString(), launched >= 0 && log.indexOf("onPurchasesUpdated USER_CANCELED") > launched);
                for (int flag = 5; flag <= 8; flag++) assertFalse(FeatureFlags.getInstance().isFlagSet(flag));
                if (row < 22) {
                    host.tapPanel(19);
                    host.untilPage(19);
                }
            }
            assertTrue(FeatureFlags.getInstance().isBasicMode());
            assertFalse(GameManager.getInstance().startPuzzle(0, 400));
            assertFalse(GameManager.getInstance().isLevelUnlocked(4));

            BillingClient.reportPurchaseForTest("ad_free");
            assertTrue(FeatureFlags.getInstance().isFlagSet(5));
            assertFalse(FeatureFlags.getInstance().isBasicMode());
            assertFalse(GameManager.getInstance().startPuzzle(0, 400));
            assertFalse(GameManager.getInstance().isLevelUnlocked(4));
            // Owned now: the row no longer buys and the shop stays open.
            host.tapPanel(19);
            host.untilPage(19);
            host.tapPanel(20);
            host.step(100);
            assertEquals(19, host.page());

            BillingClient.reportPurchaseForTest("pack_a");
            assertTrue(FeatureFlags.getInstance().isFlagSet(6));
            // Set A's puzzles 400-479 open (their file is not among these puzzle files: only the
            // gate's answer counts here); 480 on is pack B's.
            assertTrue(GameManager.getInstance().startPuzzle(0, 400));
            assertFalse(GameManager.getInstance().startPuzzle(0, 480));
            assertTrue(GameManager.getInstance().isLevelUnlocked(4));
            BillingClient billing = (BillingClient) Host.field(InAppPurchaseManager.getInstance(), "BILLING");
            for (Purchase purchase : billing.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList()) {
                assertTrue(purchase.getSku(), purchase.isAcknowledged());
            }
        } finally {
            host.close();
        }
    }
}

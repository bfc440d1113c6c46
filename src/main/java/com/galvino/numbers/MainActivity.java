package com.galvino.numbers;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

/**
 * The launcher activity: it sets the managers going and shows the game view. This code shows no
 * ads, so where one would stand the flow goes straight on to the page after it.
 */
public class MainActivity extends Activity implements PurchasesUpdatedListener {

    public static String packageName;
    public View decorView;
    private GalvinoPuzzle galvinoPuzzle;

    /**
     * Order matters: GameManager.init loads the saved game, whose stats read the flags,
     * achievements, history and styles loaded before it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        packageName = getPackageName();
        decorView = getWindow().getDecorView();

        FeatureFlags.getInstance().init(this).load();
        AchievementManager.getInstance().setContext(this).loadAchievements();
        HistoryManager.getInstance().attach(this).loadHistory();
        ThemeSettings.getInstance().attach(this).loadFromPreferences();
        PlayServicesManager.getInstance().setActivity(this);
        GameManager.getInstance().setActivity(this);
        GameManager.getInstance().init(this);
        PageNavigator.getInstance().setActivity(this);
        InAppPurchaseManager.getInstance().init(this);
        RemoteConfigManager.getInstance().init(this);
        ReviewHelper.getInstance().init(this);
        AnalyticsTracker.getInstance().enable(FirebaseAnalytics.getInstance(this));
        // Cloud save on (flag 2, also a new install's default): reconnect without the sign-in
        // screen; a failure turns flag 2 off.
        if (FeatureFlags.getInstance().isFlagSet(2)) PlayServicesManager.getInstance().signInSilently(false);

        galvinoPuzzle = new GalvinoPuzzle(this);
        setContentView(galvinoPuzzle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PlayServicesManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        InAppPurchaseManager.getInstance().onPurchasesUpdated(billingResult, purchases);
    }

    /**
     * True when the image can be written to external storage; otherwise asks for the permission.
     */
    public boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        return false;
    }

    /**
     * Called when the game page opens. The game view is the whole content, with no banner to
     * hide, so there is nothing to change.
     */
    public void showGameView() {
    }

    public void updateGameView() {
    }

    /**
     * Stands where an ad would show before the page PageNavigator keeps for after it. When rating
     * is due, the in-app review requested at the win takes the ad's place; otherwise, once a run
     * and only without a purchase, the shop (page 21) does. Each goes on through onAdClosed.
     */
    public void handlePlayPressed() {
        if (GameManager.getInstance().isReviewEligible() && FeatureFlags.getInstance().shouldShowRate()) {
            ReviewHelper.getInstance().launchReview();
        } else if (GameManager.getInstance().shouldShowShopAsk() && FeatureFlags.getInstance().isBasicMode()) {
            GameManager.getInstance().markShopAsked();
            PageNavigator.getInstance().navigateTo(21);
        } else {
            PageNavigator.getInstance().onAdClosed();
        }
    }

    /**
     * Stands where a rewarded video would show: extra 0 gives the hint, 1 the solution.
     */
    public void showVideoOrNextPage() {
        if (PageNavigator.getInstance().getExtra() == 0) {
            NumberPuzzle.getInstance().scheduleHint();
        } else if (PageNavigator.getInstance().getExtra() == 1) {
            NumberPuzzle.getInstance().resetPuzzle();
        }
        PageNavigator.getInstance().onAdClosed();
    }
}

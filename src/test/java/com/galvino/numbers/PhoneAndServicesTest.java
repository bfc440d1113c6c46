/*
 * Drives the app through Host and checks what leaves it: intents the activity starts, toasts, a
 * posted notification, and lines that ShadowLog captures from android.util.Log. Every test but the
 * reminder test starts past the first run with a chosen number of four-star puzzles in catalog D.
 * Each then taps panels by index, waits for pages and closes the host in finally. Network loss
 * clears the active network on the shadow ConnectivityManager, and a static field keeps the old
 * NetworkInfo so that it can come back.
 */
package com.galvino.numbers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Love-it / rate, the in-app review, sharing from the result page, the reminder
 * notification, and analytics, crash logs and remote config reaching their stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Surface.class)
public class PhoneAndServicesTest {

    /** Starts past the first run (Host.startPastFirstRun) with catalogD four-star puzzles in catalog D. */
    static Host start(int catalogD) {
        // Three "S" markers leave catalogs A to C empty, then catalogD copies of one four-star
        // record fill catalog D. For example, start(8) gives 8 × 4 = 32 stars, just over the 30
        // the review test needs.
        return Host.startPastFirstRun("SSS" + "c;0;0;L1;4;0;0;P".repeat(catalogD));
    }

    /** Takes the phone's network away (no active network) or gives back the one it had. */
    static void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) c().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved only when disconnecting, so setNetwork(true) has something
        // to restore only after a setNetwork(false) in the same run.
        if (!connected) network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(connected ? network : null);
        // The game's own isNetworkAvailable must see the change, so a test fails here rather than
        // later if the game reads the network some other way.
        assertEquals(connected, GameManager.getInstance().isNetworkAvailable());
    }

    /**
     * Static, so the network taken away by one call is still there for the call that gives it
     * back.
     */
    static NetworkInfo network;

    static boolean logged(String tag, String text) {
        // True if any line logged so far under the tag contains the text; a match anywhere in the
        // message counts.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void heartOpensLoveItNoThanksGoesBackRateNowSendsTheStoreIntent() {
        Host host = start(0);
        try {
            // Panel 18 is the heart, which opens page 11; there panel 16 answers no thanks and
            // panel 17 rates now.
            host.tapPanel(18);
            host.untilPage(11);
            host.tapPanel(16);
            host.untilPage(0);
            // No thanks must start nothing, so the later check of the next started activity sees
            // only the rating.
            assertNull(shadowOf(host.activity).getNextStartedActivity());

            host.tapPanel(18);
            host.untilPage(11);
            host.tapPanel(17);
            host.untilPage(0);
            Intent store = shadowOf(host.activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=com.galvino.numbers", store.getDataString());
            assertTrue("rated: never ask again", FeatureFlags.getInstance().isFlagSet(13));
        } finally {
            host.close();
        }
    }

    @Test
    public void rateNowWithoutNetworkSaysSo() {
        Host host = start(0);
        try {
            // The network goes before the heart is tapped, so rate now finds none when pressed.
            setNetwork(false);
            host.tapPanel(18);
            host.untilPage(11);
            host.tapPanel(17);
            // Kind 3 in the bottom slot is the message shown in place of the store. Flag 13 stays
            // clear, so the player can still be asked.
            assertEquals(3, Host.toastKind(0));
            assertTrue(ToastOverlay.getInstance().isSlotActive(0));
            host.untilPage(0);
            assertNull(shadowOf(host.activity).getNextStartedActivity());
            assertFalse(FeatureFlags.getInstance().isFlagSet(13));
        } finally {
            host.close();
        }
    }

    /**
     * The review is requested at a win of three stars or more, with rating due (over 30 stars:
     * catalog D brings 32), 15 hours after the first open and with a network; it is launched where
     * an ad would show, on Next. A win without a network requests none, so Next launches none.
     */
    @Test
    public void inAppReviewRunsAfterAThreeStarWinThatRequestedIt() {
        // Writes a first-open time 16 hours back, past the 15 the review needs, before the app
        // starts.
        c().getSharedPreferences("first_open_data", 0).edit()
                .putLong("first_open_date", System.currentTimeMillis() - 16 * 3600 * 1000L).commit();
        Host host = start(8);
        try {
            assertTrue(GameManager.getInstance().isReviewEligible());
            host.openPuzzle(0);
            // The network goes only after the puzzle opens, so the win itself happens offline and
            // no review is requested.
            setNetwork(false);
            host.finishPuzzle();
            assertTrue(NumberPuzzle.getInstance().hasStar(2));
            assertFalse(logged("ReviewManager", "Requesting ReviewInfo"));
            // Panel 8 is Next on the result page; it returns to the board and tries to launch the
            // review, which fails with nothing requested.
            host.tapPanel(8);
            host.untilPage(2);
            assertTrue("no flow to launch: the stand-in threw", logged("ReviewManager", "Failed to launch !"));
            // With nothing shown, flag 9 stays clear and the review stays due.
            assertFalse(FeatureFlags.getInstance().isFlagSet(9));
            assertTrue(GameManager.getInstance().isReviewEligible());

            setNetwork(true);
            // Back online, a second finish on the board that Next reopened requests the review
            // this time.
            host.finishPuzzle();
            assertTrue(logged("ReviewManager", "ReviewInfo ready"));
            host.tapPanel(8);
            host.untilPage(2);
            assertTrue(logged("ReviewManager", "Flow completed !"));
            // A completed flow sets flag 9, ends eligibility and stores a positive loveItNotAskYet
            // time, so the love-it prompt is held back.
            assertTrue(FeatureFlags.getInstance().isFlagSet(9));
            assertFalse(GameManager.getInstance().isReviewEligible());
            assertTrue(c().getSharedPreferences("loveItNotAskYet", 0).getLong("loveItNotAskYet", 0) > 0);
        } finally {
            host.close();
        }
    }

    @Test
    public void resultPageShareSendsTheChooserWithTheShareText() {
        Host host = start(0);
        try {
            host.openPuzzle(0);
            host.finishPuzzle();
            // Panel 9 on the result page shares. The chooser wraps a plain-text SEND intent whose
            // text begins with shareURLMsg, and a toast is shown too.
            host.tapPanel(9);
            Intent chooser = shadowOf(host.activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("text/plain", send.getType());
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(c().getString(R.string.shareURLMsg)));
            assertEquals(c().getString(R.string.shareURLTitle), send.getStringExtra(Intent.EXTRA_SUBJECT));
            assertNotNull(ShadowToast.getLatestToast());
        } finally {
            host.close();
        }
    }

    @Test
    public void reminderNotificationOpensMainActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The broadcast goes straight to AlarmReceiver with no activity running, and idling the
        // main looper delivers it.
        app.sendBroadcast(new Intent(app, AlarmReceiver.class));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The receiver posts the reminder under notification id 100.
        Notification notification = shadowOf(nm).getNotification(100);
        assertNotNull(notification);
        assertEquals(app.getString(R.string.notification_reminder),
                notification.extras.getString(Notification.EXTRA_TEXT));
        // Sending the content intent and idling again records the launch on the application, since
        // no activity exists to record it.
        notification.contentIntent.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    }

    /**
     * The stand-ins write to android.util.Log: analytics events (FirebaseAnalytics), crash-log
     * lines (Crashlytics, also through SafeLog); remote config answers from the defaults that
     * RemoteConfigManager.init set, once its fetchAndActivate has completed.
     */
    @Test
    public void analyticsCrashLogsAndRemoteConfigReachTheirStandIns() {
        Host host = start(0);
        try {
            // The fetched line appears once fetchAndActivate completes during start. The review
            // key then reads true both from remote config and from the static flag
            // RemoteConfigManager keeps.
            assertTrue(logged("RemoteConfig", "fetched : UNDER_13 false rev true banner false"));
            assertTrue(FirebaseRemoteConfig.getInstance().getBoolean("review"));
            assertTrue(RemoteConfigManager.reviewEnabled);

            // Panel 2 opens settings on page 8. The tap must log an analytics event, a line under
            // tag "v" and the navigation line naming page 8.
            host.tapPanel(2);
            host.untilPage(8);
            assertTrue(logged("FirebaseAnalytics", "Interact Bundle[{Type=View settings}]"));
            assertTrue(logged("v", "set"));
            assertTrue(logged("NavAnim", "set page after anim ends 8"));
        } finally {
            host.close();
        }
    }

    /**
     * The application context, used by the network helper and the review test's preferences.
     */
    static Context c() {
        return RuntimeEnvironment.getApplication();
    }
}

package com.galvino.numbers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Cloud save through the Play Games stand-in. The helpers also serve
 * AchievementsTest and LeaderboardsTest, each in its own JVM, since the stand-in's account,
 * achievements and scores last as long as the JVM, as the phone's do.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Surface.class)
public class CloudSaveTest {

    /** Saved puzzles where A4, catalog 0's first puzzle after its four beginner rounds, is open. */
    static final String A4_OPEN = "xPxPxPxPo;0;0;L0;0;0;120000;PSxSxSx";

    /**
     * From home, opens catalog 0's puzzle k by its tiles, plays 4 s, then finishes it
     * (Host.finishPuzzle). The main thread is held until the draw thread has made the win's
     * deferred save: the cloud load that the end of the win animation queues on the main thread
     * would otherwise run at the same time and hold the cloud save back until a later load.
     */
    static void finishPuzzle(Host host, int k) {
        host.openPuzzle(k);
        host.step(200);
        Host.placeAll();
        for (int i = 0; i < 3000 && (Boolean) Host.field(GameManager.getInstance(), "needsSave"); i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            host.catchUp();
        }
        host.finishPuzzle();
    }

    /**
     * Presses the home page's cloud button with no account signed in: the silent sign-in fails,
     * and the host's sign-in screen answers with the account its Intent offers.
     */
    static void signInWithCloudButton(Host host) {
        host.tapPanel(15);
        ShadowActivity.IntentForResult screen = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(9001, screen.requestCode);
        shadowOf(host.activity).receiveResult(screen.intent, Activity.RESULT_OK, screen.intent);
        HitArea achievements = host.areas("drawGui", "hitAreas")[28];
        host.until("Play Games buttons drawn", () -> (Float) Host.field(achievements, "right") > 0);
        assertTrue(FeatureFlags.getInstance().isFlagSet(2));
        assertTrue(PlayServicesManager.getInstance().isSignedIn());
        // A save made while the first load runs waits for a later load: let that load end.
        host.until("the sign-in's load done", () -> !(Boolean) Host.field(PlayServicesManager.getInstance(), "snapshotBusy"));
    }

    /** The saved game the snapshots stand-in holds. */
    static byte[] snapshot() {
        try {
            return Games.getSnapshotsClient(null, null).open("galvinoData3", false).getResult().getData().getSnapshotContents().readFully();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Commits data as the snapshot's new version, from a snapshot opened before the last change when stale. */
    static void commit(Snapshot opened, String data) {
        opened.getSnapshotContents().writeBytes(data.getBytes());
        Games.getSnapshotsClient(null, null).commitAndClose(opened, new SnapshotMetadataChange.Builder().build());
    }

    static Snapshot open() {
        return Games.getSnapshotsClient(null, null).open("galvinoData3", true).getResult().getData();
    }

    /**
     * An entry without its best time is passed over, the rest loads; a conflict met by a
     * save, however many opens came before, is merged and saved; the cloud button signs the
     * account out of Play Games, not only out of the app.
     */
    @Test
    public void shortEntriesAndConflictsMergeAndTheCloudButtonSignsOut() {
        // A4 without its best time, A5 won once.
        commit(open(), "xPxPxPxPo;0;0;L1;0;0;Po;0;0;L1;3;0;60000;PSxSxSxWW0-0-0-1-0-");
        Host host = Host.startPastFirstRun("");
        try {
            signInWithCloudButton(host);
            assertEquals(1, GameManager.getInstance().progressStore.getPuzzle(0, 5).getGames());
            // Each win saves: 25 of them open the snapshot 25 times, each save's tasks done on the
            // main thread before the next.
            for (int i = 0; i < 25; i++) {
                PlayServicesManager.getInstance().saveGameState();
                host.idle();
            }
            // Another phone's save, from before the last one, won A6.
            Snapshot stale = open();
            commit(open(), new String(snapshot()));
            commit(stale, "xPxPxPxPxPxPo;0;0;L1;3;0;60000;PSxSxSxWW0-0-0-1-0-");
            PlayServicesManager.getInstance().saveGameState();
            host.idle();
            assertFalse((Boolean) Host.field(PlayServicesManager.getInstance(), "snapshotBusy"));
            assertEquals(1, GameManager.getInstance().progressStore.getPuzzle(0, 6).getGames());
            assertArrayEquals(GameManager.getInstance().getProgressBytes(), snapshot());
            host.tapPanel(15);
            assertFalse(FeatureFlags.getInstance().isFlagSet(2));
            assertNull(GoogleSignIn.getLastSignedInAccount(host.activity));
        } finally {
            host.close();
        }
    }

    @Test
    public void cloudButtonSignsInSavesLoadsBackAndSignsOut() {
        Host first = Host.startPastFirstRun(A4_OPEN);
        try {
            // Flag 2 (on for a new install) sends MainActivity to a silent sign-in, which finds
            // no account and turns it off.
            assertFalse(FeatureFlags.getInstance().isFlagSet(2));
            signInWithCloudButton(first);
            finishPuzzle(first, 4);
            first.until("the win's save in the snapshot",
                    () -> Arrays.equals(GameManager.getInstance().getProgressBytes(), snapshot()));
        } finally {
            first.close();
        }
        // The app installed again on the same phone: no local progress, and the silent sign-in
        // at start loads the snapshot into the PuzzleCatalog.
        Host again = Host.startPastFirstRun("");
        try {
            assertTrue(FeatureFlags.getInstance().isFlagSet(2));
            assertEquals(1, GameManager.getInstance().progressStore.getPuzzle(0, 4).getGames());
            again.tapPanel(15);
            assertFalse(FeatureFlags.getInstance().isFlagSet(2));
            assertFalse(PlayServicesManager.getInstance().isSignedIn());
        } finally {
            again.close();
        }
    }
}

package com.galvino.numbers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.games.Games;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Achievements earned before sign-in (its own JVM: it needs a phone where no account has
 * signed in yet).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Surface.class)
public class AchievementsTest {

    /** What the achievements stand-in lists as unlocked. */
    static List<String> sentToPlayGames(Intent screen) {
        return Arrays.asList(screen.getStringArrayExtra("unlocked"));
    }

    @Test
    public void finishedPuzzleAchievementsWaitForSignInThenShowOnTheScreen() {
        Host host = Host.startPastFirstRun(CloudSaveTest.A4_OPEN);
        try {
            String untouchable = host.activity.getString(R.string.achievement_untouchable_1);
            // A4 finished without erasing: "untouchable" for catalog 0, while nobody is signed in.
            CloudSaveTest.finishPuzzle(host, 4);
            assertTrue(AchievementManager.getInstance().isUnlocked(4));
            Intent before = Games.getAchievementsClient(null, null).getAchievementsIntent().getResult();
            assertFalse(sentToPlayGames(before).contains(untouchable));
            host.tapPanel(0);
            host.untilPage(0);
            CloudSaveTest.signInWithCloudButton(host);
            host.tapPanel(28);
            Intent screen = shadowOf(host.activity).getNextStartedActivityForResult().intent;
            assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", screen.getAction());
            assertTrue(sentToPlayGames(screen).contains(untouchable));
        } finally {
            host.close();
        }
    }
}

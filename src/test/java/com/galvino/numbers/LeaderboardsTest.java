/*
 * Runs one session from start to finish. The app starts past the first run with catalog A's
 * puzzles open, signs in through the cloud button and finishes a puzzle. The test then checks that
 * the finish's achievement, the best time and the leaderboard intents reach Play Games.
 * CloudSaveTest and AchievementsTest supply the shared steps.
 */
package com.galvino.numbers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.games.Games;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The leaderboards (its own JVM: it signs in on a phone where no account has signed in yet).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Surface.class)
public class LeaderboardsTest {

    @Test
    public void finishedPuzzleTimeGoesToItsCatalogsLeaderboardAndTheButtonsShowThem() {
        Host host = Host.startPastFirstRun(CloudSaveTest.A4_OPEN);
        try {
            CloudSaveTest.signInWithCloudButton(host);
            CloudSaveTest.finishPuzzle(host, 4);
            // The best time is read right after the finish, so it is the exact value the
            // leaderboard intent's first score must carry below.
            long time = GameManager.getInstance().getBestTime(0);
            // Signed in, the finish sent its achievement at once.
            Intent achievements = Games.getAchievementsClient(null, null).getAchievementsIntent().getResult();
            assertTrue(AchievementsTest.sentToPlayGames(achievements).contains(host.activity.getString(R.string.achievement_untouchable_1)));
            // Panel 0 leads from the result page back home, where panel 29 is the button for this
            // catalog's leaderboard.
            host.tapPanel(0);
            host.untilPage(0);
            host.tapPanel(29);
            Intent board = shadowOf(host.activity).getNextStartedActivityForResult().intent;
            assertEquals("com.google.android.gms.games.SHOW_LEADERBOARD", board.getAction());
            assertEquals(host.activity.getString(R.string.leaderboard_best_time__36_cells), board.getStringExtra("leaderboardId"));
            assertEquals(time, board.getLongArrayExtra("scores")[0]);
            host.openList();
            host.tapPanel(27);
            assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS",
                    shadowOf(host.activity).getNextStartedActivityForResult().intent.getAction());
        } finally {
            // The host closes in finally, so the surface and the activity are torn down even when
            // an assertion fails.
            host.close();
        }
    }
}

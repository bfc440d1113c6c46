// Stand-in for com.google.android.gms.games.LeaderboardsClient. Submitted scores are kept in
// memory per leaderboard; the host's leaderboard screens are Intents, one leaderboard's screen
// carrying its scores.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LeaderboardsClient {

    private static final Map<String, List<Long>> scores = new HashMap<>();

    LeaderboardsClient() {
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS"));
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        List<Long> submitted = scores.getOrDefault(leaderboardId, new ArrayList<Long>());
        long[] values = new long[submitted.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = submitted.get(i);
        }
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_LEADERBOARD")
                .putExtra("leaderboardId", leaderboardId)
                .putExtra("scores", values));
    }

    public void submitScore(String leaderboardId, long score) {
        // Each score is appended, lower and repeated ones too; the library's service keeps only a
        // player's best per leaderboard.
        scores.computeIfAbsent(leaderboardId, k -> new ArrayList<>()).add(score);
    }
}

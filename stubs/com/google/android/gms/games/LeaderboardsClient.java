// Stand-in for com.google.android.gms.games.LeaderboardsClient (returned by f.c). Submitted
// scores are kept in memory per leaderboard; the host's leaderboard screens are Intents, one
// leaderboard's screen carrying its scores.
package com.google.android.gms.games;

import android.content.Intent;

import c.a.b.a.f.h;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LeaderboardsClient {

    private static final Map<String, List<Long>> scores = new HashMap<>();

    LeaderboardsClient() {
    }

    public h<Intent> p() {
        return h.forResult(new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS"));
    }

    public h<Intent> q(String leaderboardId) {
        List<Long> submitted = scores.getOrDefault(leaderboardId, new ArrayList<Long>());
        long[] values = new long[submitted.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = submitted.get(i);
        }
        return h.forResult(new Intent("com.google.android.gms.games.SHOW_LEADERBOARD")
                .putExtra("leaderboardId", leaderboardId)
                .putExtra("scores", values));
    }

    public void r(String leaderboardId, long score) {
        scores.computeIfAbsent(leaderboardId, k -> new ArrayList<>()).add(score);
    }
}

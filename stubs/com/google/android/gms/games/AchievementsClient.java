// Stand-in for com.google.android.gms.games.AchievementsClient (returned by f.a). Unlocked
// achievement ids are kept in memory; the host's achievements screen is an Intent listing them.
package com.google.android.gms.games;

import android.content.Intent;

import c.a.b.a.f.h;
import com.google.android.gms.games.q.a_2;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class AchievementsClient {

    private static final Set<String> unlocked = new LinkedHashSet<>();

    AchievementsClient() {
    }

    public h<Intent> p() {
        return h.forResult(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS")
                .putExtra("unlocked", unlocked.toArray(new String[0])));
    }

    public void r(String id) {
        unlocked.add(id);
    }

    /**
     * The achievements this account knows: the unlocked ones, in state 0 (unlocked).
     */
    public h<b_2<com.google.android.gms.games.q.b_2>> q(boolean forceReload) {
        List<a_2> achievements = new ArrayList<>();
        for (String id : unlocked) {
            achievements.add(new a_2(id, 0));
        }
        return h.forResult(new b_2<>(new com.google.android.gms.games.q.b_2(achievements)));
    }
}

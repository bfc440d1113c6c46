// Stand-in for com.google.android.gms.games.AchievementsClient. Unlocked achievement ids are kept
// in memory; the host's achievements screen is an Intent listing them.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class AchievementsClient {

    private static final Set<String> unlocked = new LinkedHashSet<>();

    AchievementsClient() {
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS")
                .putExtra("unlocked", unlocked.toArray(new String[0])));
    }

    public void unlock(String id) {
        unlocked.add(id);
    }

    /**
     * The achievements this account knows: the unlocked ones, in state 0 (unlocked).
     */
    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        List<Achievement> achievements = new ArrayList<>();
        for (String id : unlocked) {
            achievements.add(new Achievement(id, 0));
        }
        return Tasks.forResult(new AnnotatedData<>(new AchievementBuffer(achievements)));
    }
}

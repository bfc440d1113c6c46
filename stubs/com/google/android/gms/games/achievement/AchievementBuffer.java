// Stand-in for com.google.android.gms.games.achievement.AchievementBuffer: getCount(), get(i),
// release().
package com.google.android.gms.games.achievement;

import java.util.List;

public final class AchievementBuffer {

    private final List<Achievement> achievements;

    public AchievementBuffer(List<Achievement> achievements) {
        this.achievements = achievements;
    }

    public int getCount() {
        return achievements.size();
    }

    public Achievement get(int i) {
        return achievements.get(i);
    }

    public void release() {
        achievements.clear();
    }
}

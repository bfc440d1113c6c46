// Stand-in for com.google.android.gms.games.achievement.AchievementBuffer, under the short name
// games.q.b_2 the code uses: getCount(), get(i), c() releases it.
package com.google.android.gms.games.q;

import java.util.List;

public final class b_2 {

    private final List<a_2> achievements;

    public b_2(List<a_2> achievements) {
        this.achievements = achievements;
    }

    public int getCount() {
        return achievements.size();
    }

    public a_2 get(int i) {
        return achievements.get(i);
    }

    public void c() {
        achievements.clear();
    }
}

// Stand-in for com.google.android.gms.games.achievement.Achievement: its id, name and state
// (0 unlocked, 1 revealed).
package com.google.android.gms.games.achievement;

public final class Achievement {

    private final String id;
    private final int state;

    public Achievement(String id, int state) {
        this.id = id;
        this.state = state;
    }

    public String getAchievementId() {
        return id;
    }

    /**
     * The host has no display names for achievements: the id stands for it.
     */
    public String getName() {
        return id;
    }

    public int getState() {
        return state;
    }
}

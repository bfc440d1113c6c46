// Stand-in for com.google.android.gms.games.achievement.Achievement, under the short name
// games.q.a_2 the code uses: K() id, getName(), getState() (0 unlocked, 1 revealed).
package com.google.android.gms.games.q;

public final class a_2 {

    private final String id;
    private final int state;

    public a_2(String id, int state) {
        this.id = id;
        this.state = state;
    }

    public String K() {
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

/*
 * Holds a puzzle's optional rule, made of a short pattern and a time limit. The no-argument form
 * stays disabled with a null pattern and a 10000 limit; isUnlocked also needs feature flag 14.
 */
package com.galvino.numbers;

public class PuzzleRule {

    private short[] pattern;
    private long timeLimit = 10000;
    private boolean enabled = false;

    public PuzzleRule() {
    }

    public PuzzleRule(short[] pattern, long timeLimit) {
        enabled = true;
        this.pattern = pattern;
        this.timeLimit = timeLimit;
    }

    public short[] getPattern() {
        return pattern;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public long getTimeLimit() {
        return timeLimit;
    }

    public boolean isUnlocked() {
        return enabled && FeatureFlags.getInstance().isFlagSet(14);
    }
}

package com.galvino.numbers;

import android.os.SystemClock;

/**
 * The animation of the last cell changed: a tap places (reverse) or clears a value over 300 ms,
 * and a hint (fast) reveals one over 1000 ms. Only one cell animates at a time. markInput keeps
 * the draw loop busy for a while, so a scheduled hint gets the frames it is given on.
 */
public class TapTimer {

    private static TapTimer instance = new TapTimer();

    private long startTime = 0;
    private long duration = 300;
    private long inputEndTime = 0;
    // 1-based, as BoardRenderer numbers its cells; -1 before the first start.
    private int cellIndex = -1;
    private int value = 0;
    private boolean reverse = false;
    private boolean fast = false;

    public static TapTimer getInstance() { return instance; }

    public void start(int cell, int value, boolean reverse, boolean fast) {
        this.startTime = SystemClock.elapsedRealtime();
        this.duration = fast ? 1000 : 300;
        this.cellIndex = cell + 1;
        this.value = value;
        this.reverse = reverse;
        this.fast = fast;
    }

    private boolean isRunning() {
        return cellIndex != -1 && SystemClock.elapsedRealtime() - startTime < duration;
    }

    /**
     * -1, which matches no cell, once the animation has ended.
     */
    public int getCurrentIndex() {
        return isRunning() ? cellIndex : -1;
    }

    public int getCurrentValue() {
        return value;
    }

    public float getProgress() {
        long millisSinceStart = SystemClock.elapsedRealtime() - startTime;
        return Math.min(Math.max(0.0f, ((float) millisSinceStart) / duration), 1.0f);
    }

    public boolean isReverse() {
        return reverse;
    }

    public boolean isFast() {
        return fast;
    }

    public void markInput(long ms) {
        inputEndTime = SystemClock.elapsedRealtime() + ms;
    }

    /**
     * True while an animation runs or a markInput window is open.
     */
    public boolean consumePending() {
        return isRunning() || SystemClock.elapsedRealtime() < inputEndTime;
    }
}

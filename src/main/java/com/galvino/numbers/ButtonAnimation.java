/*
 * Keeps one shared press/release animation for whichever button was touched last. Callers pass
 * each button's touch state to update and read getProgressFor when drawing; every other index
 * reads 0.
 */
package com.galvino.numbers;

import android.os.SystemClock;

/**
 * Only one button animates at a time. direction 0 means pressing (progress rises 0 to 1), and 1
 * means releasing (progress falls 1 to 0), each over 200 ms.
 */
public class ButtonAnimation {

    private static ButtonAnimation instance = new ButtonAnimation();

    private long startTime = 0;
    private long duration = 200;
    private int touchedIndex = 0;
    private int direction = 0;

    public static ButtonAnimation getInstance() { return instance; }

    public void start(int touchedIndex) {
        this.startTime = SystemClock.elapsedRealtime();
        this.touchedIndex = touchedIndex;
        direction = 1;

    }

    public float getProgress() {
        long millisSinceStart = SystemClock.elapsedRealtime() - startTime;

        // Elapsed time is divided by duration and clamped to 0..1. For example, 50 ms into a press
        // gives 0.25, and 50 ms into a release gives 0.75. A release past 200 ms settles at 0,
        // which is what stops update from restarting it.
        return   Math.min( Math.max(0.0f, (direction == 0)?
                        ((float)millisSinceStart) / duration :
                        1.0f - ((float)millisSinceStart) / duration) ,1.0f );
    }

    public float getProgressFor(int index) {
        return touchedIndex == index ? getProgress() : 0.0f;
    }

    public void update(boolean isTouched, int index) {
        if (isTouched && getProgressFor(index) == 0.0f ) startTouch(index);
        if (!isTouched && getProgressFor(index) != 0.0f ) start(index);
    }

    public void startTouch(int touchedIndex) {
        SafeLog.log("AnimButtons", "startTouch " + Integer.toString(touchedIndex));
        this.startTime = SystemClock.elapsedRealtime();
        this.direction = 0;
        this.touchedIndex = touchedIndex;
    }

}

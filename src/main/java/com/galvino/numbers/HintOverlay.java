/*
 * Plays a short board transition. On the first step-0 frame it randomly mirrors and rotates the
 * board of the attached BoardRenderer and resets the renderer. For the next 500 ms it then dims
 * the canvas under a centred icon, after which it asks PageNavigator to clear the animation.
 * setRenderer must be called before the first step-0 frame, because target is dereferenced there.
 */
package com.galvino.numbers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;

import com.crashlytics.android.Crashlytics;

public class HintOverlay {

    private BoardRenderer target;
    /**
     * -1 marks that no run is in progress; restoring it at the end lets the next run pick new
     * random transforms.
     */
    private long startTime = -1;
    private Paint dimPaint;

    public HintOverlay() {
        dimPaint = new Paint();
        // Black at alpha 150 of 255 covers the board at roughly 59% opacity.
        dimPaint.setColor(Color.argb(150, 0, 0, 0));
    }


    /**
     * Acts only on step 0. The first frame after idle applies random templates to the board once
     * and resets it. The next 500 ms dim the screen with an icon, then the overlay ends and clears
     * the animation.
     */
    public void drawOverlay(Canvas canvas, int step) {
        if (canvas != null) {
            if (step == 0) {
                if (startTime == -1) {
                    startTime = SystemClock.elapsedRealtime();
                    // Each mirror fires independently with a 40% chance, since Math.random() > 0.6
                    // holds for 40% of draws.
                    if (Math.random() > 0.6f) NumberPuzzle.getInstance().mirrorRows(target.getBoard());
                    if (Math.random() > 0.6f) NumberPuzzle.getInstance().mirrorCols(target.getBoard());

                    if (NumberPuzzle.getInstance().getSize() < 90) {
                        // One rotation has a 40% chance. Otherwise a second draw (0.6 × 0.7 = 42%
                        // overall) rotates twice, and the remaining 18% leaves the orientation
                        // unchanged.
                        if (Math.random() > 0.6f) NumberPuzzle.getInstance().rotateBoard(target.getBoard());
                        else if (Math.random() > 0.3f) {
                            NumberPuzzle.getInstance().rotateBoard(target.getBoard());
                            NumberPuzzle.getInstance().rotateBoard(target.getBoard());
                        }
                    }
                    target.reset();

                }
                // elapsedRealtime is monotonic, so wall-clock changes cannot stretch or cut the
                // 500 ms window.
                if ((SystemClock.elapsedRealtime() - startTime) < 500) {
                    canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), dimPaint);
                    GameManager.getInstance().deadIcon.drawCentered(canvas);
                } else {
                    startTime = -1;
                    PageNavigator.getInstance().clearAnimation();
                }
            }

        } else {
            // A null canvas is logged to Crashlytics instead of throwing, and the frame is
            // skipped.
            Crashlytics.logException(new NullPointerException("DrawOver.draw"));
        }
    }

    public void setRenderer(BoardRenderer renderer) {
        target = renderer;
    }
}

/*
 * Draws an interactive tutorial over a prepared board bitmap, one frame per draw call. GameTimer
 * action switches choose the step: each step draws board layers through BoardRenderer, hints and
 * the active number through DrawGui and the hand icon, and up to three localized lines in a bottom
 * banner with a double arrow. Steps switch off a follow-up action id once their condition holds,
 * such as no hint left or time elapsed. init must run first, storing buffers and renderers,
 * deriving layout from the view size and building the paints; until then draw only reports to
 * Crashlytics and returns.
 */
package com.galvino.numbers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.crashlytics.android.Crashlytics;

public class TutorialDrawer {

    /**
     * Circles hinted one per step in the first-row steps; entry i uses the action id pair 13 + 2i
     * and 14 + 2i.
     */
    private int[] firstRow = {1, 9, 10, 2, 3, 12};
    /**
     * Circles for the second-row steps, whose id pairs start right after the first row's, at 13 +
     * 6 * 2 = 25.
     */
    private int[] secondRow = {15, 4, 5, 16, 17, 6};

    private View mainView;
    private Path path = new Path();
    private Paint textPaint, backgroundPaint, fillPaint,  strokePaint, measurePaint;
    private Paint arrowPaint, arrowGlowPaint;
    private SplineCurve lowerCurve, upperCurve;
    /**
     * Its points are set from marker in init; it is exposed through getTracker.
     */
    private HitArea tracker = new HitArea();
    /**
     * Hexagon at 90% of the view width on the banner's top edge; the double arrow is drawn around
     * its centre.
     */
    private HexCell marker;
    /**
     * Makes the final step save the game only once; it is reset whenever the intro step is drawn.
     */
    private boolean endShown = false;

    private float textSize;
    private float viewWidth, viewHeight;
    /**
     * The banner starts at bannerTop, and the label lines are laid out around textCenterY, which
     * is halfway between bannerTop and the bottom of the view.
     */
    private float bannerTop, textCenterY;
    /**
     * Multiplies the spacing between label lines; draw sets it to 1.2 on every frame.
     */
    private float textScale;
    /**
     * Set as the last step of init; draw does nothing until it is true.
     */
    private boolean initialized = false;
    /**
     * Set as the first step of init, so draw can tell an init that began but never finished apart
     * from one that was never called.
     */
    private boolean started = false;

    private DrawGui drawGui;
    private BoardRenderer mBoardRenderer;
    private android.graphics.Bitmap bitmap, alphaBitmap;

    /**
     * Draws up to three string resources centred in the bottom banner, with -33 meaning "skip this
     * line", and then the arrow, faded by arrowPhase.
     */
    private void drawLabels(Canvas canvas, int line1, int line2, int line3, float arrowPhase) {
        // Measure longest visible line
        float longest = 0f;
        // The widest line is measured so the text can be shrunk to fit within 95% of the view
        // width.
        if (line1 != -33) longest = Math.max(longest, textPaint.measureText(mainView.getResources().getString(line1)));
        if (line2 != -33) longest = Math.max(longest, textPaint.measureText(mainView.getResources().getString(line2)));
        if (line3 != -33) longest = Math.max(longest, textPaint.measureText(mainView.getResources().getString(line3)));
        float sizeFactor = 0;
        if (longest > viewWidth * 0.95f) {
            sizeFactor = viewWidth * 0.95f / longest;
            textPaint.setTextSize(textPaint.getTextSize() * sizeFactor);
        }

        canvas.drawRect(0, bannerTop, canvas.getWidth(), canvas.getHeight(), backgroundPaint);
        // Lines sit at -0.7, +0.3 and +1.3 base text sizes, times textScale, from the banner
        // centre, one line height apart.
        if (line1 != -33) canvas.drawText(mainView.getResources().getString(line1), canvas.getWidth() / 2f, textCenterY - textSize * 0.7f * textScale, textPaint);
        if (line2 != -33) canvas.drawText(mainView.getResources().getString(line2), canvas.getWidth() / 2f, textCenterY + textSize * 0.3f * textScale, textPaint);
        if (line3 != -33) canvas.drawText(mainView.getResources().getString(line3), canvas.getWidth() / 2f, textCenterY + textSize * 1.3f * textScale, textPaint);
        if (sizeFactor != 0) textPaint.setTextSize(textPaint.getTextSize() / sizeFactor);

        drawArrow(canvas, arrowPhase);
    }

    /**
     * Draws two right-pointing chevrons from the marker centre, the second shifted right by 0.4w.
     * Both fade in with phase and move vertically with the button animation progress for id 15.
     */
    private void drawArrow(Canvas canvas, float phase) {
        float btnYOff = viewHeight * 0.006f * ButtonAnimation.getInstance().getProgressFor(15);
        // Alpha is 0 up to phase 0.8 and rises linearly to 255 at phase 1, e.g. phase 0.9 gives
        // 128; the glow paint tops out at 150.
        arrowPaint.setAlpha(Math.max(0, Math.round(255 * (phase - 0.8f) / 0.2f)));
        arrowGlowPaint.setAlpha(Math.max(0, Math.round(150 * (phase - 0.8f) / 0.2f)));
        // Page navigation is enabled only when phase is above 0.85, so steps that pass phase 0
        // keep it disabled.
        PageNavigator.getInstance().enabled = phase > 0.85f;

        path.rewind();
        path.reset();
        // Chevron size scales with the view width and the layout scale; each chevron spans 1.3w
        // vertically and 1.0w horizontally.
        float w = viewWidth * 0.07f * GameManager.getInstance().getLayoutScale();
        path.moveTo(marker.getCenterX() - w * 0.4f, marker.getCenterY() - w * 0.5f * 1.3f + btnYOff);
        path.lineTo(marker.getCenterX() + w * 0.6f, marker.getCenterY() + btnYOff);
        path.lineTo(marker.getCenterX() - w * 0.4f, marker.getCenterY() + w * 0.5f * 1.3f + btnYOff);
        path.close();
        canvas.drawPath(path, arrowPaint);
        canvas.drawPath(path, arrowGlowPaint);
        path.rewind();
        path.reset();
        path.moveTo(marker.getCenterX() - w * 0.4f + w * 0.4f, marker.getCenterY() - w * 0.5f * 1.3f + btnYOff);
        path.lineTo(marker.getCenterX() + w * 0.6f + w * 0.4f, marker.getCenterY() + btnYOff);
        path.lineTo(marker.getCenterX() - w * 0.4f + w * 0.4f, marker.getCenterY() + w * 0.5f * 1.3f + btnYOff);
        path.close();
        canvas.drawPath(path, arrowPaint);
        canvas.drawPath(path, arrowGlowPaint);
    }

    /**
     * A sine of the given period, raised by 0.5 and clamped to [0, 1]. With 2000 ms, elapsed 0
     * gives 0.5, elapsed 500 gives 1, and elapsed 1500 gives -0.5, clamped to 0.
     */
    private float pulse(float durationMs, float elapsed) {
        return Math.min(1f, Math.max(0, (float) Math.sin(2 * Math.PI * elapsed / durationMs) + 1 - 0.5f));
    }

    /**
     * Shared body of a single-hint step. If actionId's switch is on, the hint order becomes just
     * hintOrder and wrapNumber(1) is called. The step then triggers the action, draws the full
     * board, a pulsing hand over the hinted circle, the active number (alpha never below 0.3) and
     * the banner with the arrow hidden. Once the puzzle has no next hint, actionId + 1 is switched
     * off.
     */
    private void showStep(Canvas canvas, int actionId, int hintOrder, int line1, int line2, int line3) {
        if (GameTimer.getInstance().getActionSwitch(actionId)) {
            NumberPuzzle.getInstance().setHintOrder(new int[]{hintOrder});
            NumberPuzzle.getInstance().wrapNumber(1);
        }
        GameTimer.getInstance().triggerAction(actionId);
        float elapsed = GameTimer.getInstance().getSinceActionStart();

        mBoardRenderer.drawEmptyBoard(canvas, true, true, true, true);
        drawHintAt(canvas, hintOrder, 2000, elapsed);
        drawGui.drawActiveNumber(canvas, Math.max(0.3f, pulse(2000f, elapsed)));
        drawLabels(canvas, line1, line2, line3, 0f);

        if (!NumberPuzzle.getInstance().hasNextHint()) {
            GameTimer.getInstance().setActionSwitchOff(actionId + 1);
        }
    }

    /**
     * Draws the hand icon at the centre of board circle index with the given alpha.
     */
    private void drawHint(Canvas canvas, int index, float alpha) {
        GameManager.getInstance().handIcon.drawWithAlpha(
                mBoardRenderer.getBoard().getCircle(index).getCenterX(),
                mBoardRenderer.getBoard().getCircle(index).getCenterY(), canvas, alpha);
    }
    private void drawHintAt(Canvas canvas, int index, float durationMs, float elapsed) {
        drawHint(canvas, index, pulse(durationMs, elapsed));
    }

    /**
     * Renders the first step whose action switch is on, checking the switches in a fixed order, on
     * top of the buffer bitmap.
     */
    public void draw(Canvas canvas) {
        // A null canvas or an unfinished init is reported to Crashlytics and the frame is skipped
        // rather than thrown.
        if (canvas == null) {
            Crashlytics.logException(
                    new NullPointerException("DrawTuto.draw(Canvas)"));
            return;
        }
        if (!initialized) {
            Crashlytics.logException(
                    started ? new IllegalStateException("DrawTuto No Init[C]") : new IllegalStateException("DrawTuto No Init"));
            return;
        }

        // The banner colour follows the current theme style on every frame.
        backgroundPaint.setColor(ThemeColors.shadowColors[ThemeSettings.getInstance().getStyle()]);
        textScale = 1.2f;
        // The prepared buffer bitmap is the base layer that every step draws over.
        canvas.drawBitmap(bitmap, 0, 0, null);

        if (GameTimer.getInstance().getActionSwitch(1)) {
            // Intro: all circles + solution path + labels
            endShown = false;
            GameTimer.getInstance().initTime(1);
            // fade is used as the arrow phase, so the arrow fades in and navigation is enabled
            // only once fade passes 0.85.
            float fade = GameTimer.getInstance().getFractionOf(1500);
            mBoardRenderer.drawEmptyBoard(canvas, true, true, true, false);
            mBoardRenderer.drawSolutionCells(canvas, new int[]{1, 2, 3, 4, 5, 6, 7, 9, 10, 12, 14, 16, 17});
            drawLabels(canvas, R.string.tutoT1L1, R.string.tutoT1L2, -33, fade);
            // Start / End markers
            float sx = mBoardRenderer.getBoard().getCircle(13).getCenterX();
            float sy = mBoardRenderer.getBoard().getCircle(13).getCenterY() + mBoardRenderer.getBoard().getHeight() * 1.65f;
            canvas.drawText(mainView.getResources().getString(R.string.start), sx, sy, textPaint);
            float ex = mBoardRenderer.getBoard().getCircle(11).getCenterX() + mBoardRenderer.getBoard().getHeight() * 1.6f;
            float ey = mBoardRenderer.getBoard().getCircle(11).getCenterY() + mBoardRenderer.getBoard().getHeight() * 1.3f;
            canvas.drawText(mainView.getResources().getString(R.string.end), ex, ey, textPaint);
            drawGui.drawQuestionMark(canvas);

        } else if (GameTimer.getInstance().getActionSwitch(2)) {
            // Flashing marks after intro
            GameTimer.getInstance().initTime(2);
            float elapsed = GameTimer.getInstance().getSinceActionStart();
            float fade = GameTimer.getInstance().getFractionOf(1500);
            mBoardRenderer.drawEmptyBoard(canvas, true, true, false, false);
            mBoardRenderer.drawSolutionCells(canvas, new int[]{1, 2, 3, 4, 5, 6, 7, 9, 10, 12, 14, 16, 17});
            double t = elapsed;
            // Mark alpha is 0.85·|sin(πt/800)| + 0.55, capped at 1, so it pulses between 0.55 and
            // 1 every 800 ms.
            mBoardRenderer.drawBackdropMarks(canvas, 1, Math.min(1, 0.85f * (float) Math.abs(Math.sin(Math.PI * t / 800)) + 0.55f));
            // The marks pop in every fourth 800 ms slot: t = 1000 rounds 1.25 to 1 and pops, while
            // t = 2000 rounds 2.5 to 3 and does not.
            if (Math.round(t / 800) % 4 == 1) {
                float pop = (float) Math.abs(Math.sin(Math.PI * t * 2 / 800));
                // Scale runs from 1 to 2, and alpha is 0.05 + pop⁴, capped at 1.
                mBoardRenderer.drawMarksAlpha(canvas, 1 + pop * 1, Math.min(1, 0.05f + (float) Math.pow(pop * 1, 4)));
            }
            drawLabels(canvas, R.string.tutoT2L1, R.string.tutoT2L2, R.string.tutoT2L3, fade);
            drawGui.drawQuestionMark(canvas);

        } else if (GameTimer.getInstance().getActionSwitch(3) || GameTimer.getInstance().getActionSwitch(4)) {
            // Question mark + board cycling through draw states
            GameTimer.getInstance().triggerAction(3);
            float fade = GameTimer.getInstance().getFractionOf(7000);
            float elapsed = GameTimer.getInstance().getSinceActionStart();
            // Loops every 11000 ms. The phase is negative for the first 2000 ms, runs from 0 to 1
            // over the next 4000 ms, and is then held at 1. For example, elapsed 800 gives -0.3,
            // and elapsed 12000 wraps to 1000 and gives -0.25.
            float revealPhase = (elapsed % 11000 - 2000) / 4000;
            drawGui.drawQuestionMark(canvas);
            if (revealPhase > 1) {
                revealPhase = 1;
            }
            // Before the reveal, the board gains layers in stages: the first layer only until 800
            // ms (phase -0.3), the second layer from then, and the third from 1400 ms (phase
            // -0.15) until phase 0.
            if (revealPhase < -0.3f) {
                mBoardRenderer.drawEmptyBoard(canvas, true, false, false, false);
            } else if (revealPhase < -0.15f) {
                mBoardRenderer.drawEmptyBoard(canvas, true, true, false, false);
            } else if (revealPhase <= 0) {
                mBoardRenderer.drawEmptyBoard(canvas, true, true, true, false);
            } else if (revealPhase > 0) { // reveal solution animation tween 0 -> 1
                mBoardRenderer.drawEmptyBoard(canvas, true, true, false, false);
                mBoardRenderer.drawRevealedCells(canvas, new int[]{1, 2, 3, 4, 5, 6, 7, 9, 10, 12, 14, 16, 17}, revealPhase);
                mBoardRenderer.drawPath(canvas, revealPhase);
                mBoardRenderer.drawMarks(canvas);
                // Each window pops mark 0 to 3 in turn. The pop is |sin| of the phase past the
                // window's anchor, times 4000 (back to reveal milliseconds) and π/300. At phase
                // 0.2 for mark 0, (0.2 - 0.17647) · 4000 · π / 300 ≈ 0.986 rad, and sin ≈ 0.834.
                // That gives scale ≈ 1.83 and alpha = min(1, 0.834³ + 0.05) ≈ 0.63.
                if (revealPhase > 0.17941177f && revealPhase < 0.25588235f) {
                    double pop = Math.abs(Math.sin((revealPhase - 0.1764706f) * 4000 * Math.PI / 300));
                    mBoardRenderer.drawMarkAt(canvas, (float) pop + 1, Math.min(1, (float) Math.pow(pop, 3) + 0.05f), 0);
                } else if (revealPhase > 0.35588235f && revealPhase < 0.43235296f) {
                    double pop = Math.abs(Math.sin((revealPhase - 0.3529412f) * 4000 * Math.PI / 300));
                    mBoardRenderer.drawMarkAt(canvas, (float) pop + 1, Math.min(1, (float) Math.pow(pop, 3) + 0.05f), 1);
                } else if (revealPhase > 0.65000004f && revealPhase < 0.7264706f) {
                    double pop = Math.abs(Math.sin((revealPhase - 0.64705884f) * 4000 * Math.PI / 300));
                    mBoardRenderer.drawMarkAt(canvas, (float) pop + 1, Math.min(1, (float) Math.pow(pop, 3) + 0.05f), 2);
                } else if (revealPhase > 0.70882356f && revealPhase < 0.7852941f) {
                    double pop = Math.abs(Math.sin((revealPhase - 0.7058824f) * 4000 * Math.PI / 300));
                    mBoardRenderer.drawMarkAt(canvas, (float) pop + 1, Math.min(1, (float) Math.pow(pop, 3) + 0.05f), 3);
                }
            }
            canvas.drawRect(0, bannerTop, canvas.getWidth(), canvas.getHeight(), backgroundPaint);
            drawLabels(canvas, R.string.tutoT3L1, R.string.tutoT3L2, R.string.tutoT3L3, fade);

        } else if (GameTimer.getInstance().getActionSwitch(5) || GameTimer.getInstance().getActionSwitch(6)) {
            // Steps 5 and 6 reuse showStep to hint circle 14.
            showStep(canvas, 5, 14, R.string.tutoT4L1, R.string.tutoT4L2, R.string.tutoT4L3);

        } else if (GameTimer.getInstance().getActionSwitch(7) || GameTimer.getInstance().getActionSwitch(8)) {
            // Hint on circle 18 with a steady active number
            if (GameTimer.getInstance().getActionSwitch(7)) {
                // Unlike showStep, this step does not call wrapNumber, and the active number stays
                // fully opaque.
                NumberPuzzle.getInstance().setHintOrder(new int[]{18});
            }
            GameTimer.getInstance().triggerAction(7);
            float elapsed = GameTimer.getInstance().getSinceActionStart();
            mBoardRenderer.drawEmptyBoard(canvas, true, true, true, true);
            drawHintAt(canvas, 18, 2000, elapsed);
            drawGui.drawActiveNumber(canvas, 1f);
            drawLabels(canvas, R.string.tutoT5L1, R.string.tutoT5L2, R.string.tutoT5L3, 0f);
            if (!NumberPuzzle.getInstance().hasNextHint()) {
                GameTimer.getInstance().setActionSwitchOff(8);
            }

        } else if (GameTimer.getInstance().getActionSwitch(9) || GameTimer.getInstance().getActionSwitch(10)) {
            // Hint on circle 7 with a pulsing active number
            if (GameTimer.getInstance().getActionSwitch(9)) {
                NumberPuzzle.getInstance().setHintOrder(new int[]{7});
            }
            GameTimer.getInstance().triggerAction(9);
            float elapsed = GameTimer.getInstance().getSinceActionStart();
            mBoardRenderer.drawEmptyBoard(canvas, true, true, true, true);
            drawHintAt(canvas, 7, 2000, elapsed);
            drawGui.drawActiveNumber(canvas, Math.max(0.3f, pulse(2000f, elapsed)));
            drawLabels(canvas, R.string.tutoT6L1, R.string.tutoT6L2, R.string.tutoT6L3, 0f);
            if (!NumberPuzzle.getInstance().hasNextHint()) {
                GameTimer.getInstance().setActionSwitchOff(10);
            }

        } else if (GameTimer.getInstance().getActionSwitch(11) || GameTimer.getInstance().getActionSwitch(12)) {
            // Draw path line along the upper curve
            GameTimer.getInstance().triggerAction(11);
            float elapsed = GameTimer.getInstance().getSinceActionStart();
            mBoardRenderer.drawEmptyBoard(canvas, true, true, false, true);
            // The path draws over the first 1700 ms of each 6000 ms loop and then stays full.
            // Elapsed 850 gives 0.5, and so does elapsed 6850.
            float drawFraction = Math.min((elapsed % 6000) / 1700f, 1f);
            mBoardRenderer.drawPathPortion(canvas, upperCurve.getCurvePoints(), drawFraction, true);
            mBoardRenderer.drawMarks(canvas);
            drawGui.drawActiveNumber(canvas, 1f);
            drawLabels(canvas, R.string.tutoT7L1, R.string.tutoT7L2, R.string.tutoT7L3, 0f);
            // Switch 12 is turned off after 2200 ms, regardless of how much of the path is drawn.
            if (elapsed > 2200) {
                GameTimer.getInstance().setActionSwitchOff(12);
            }

        } else if (GameTimer.getInstance().getActionSwitch(firstRow.length * 2 + 13 - 1)) {
            // Steps over the first row of circles
            for (int i = 0; i < firstRow.length; i++) {
                int actionId = 13 + i * 2;
                if (GameTimer.getInstance().getActionSwitch(actionId) || GameTimer.getInstance().getActionSwitch(14 + i * 2)) {
                    showStep(canvas, actionId, firstRow[i], R.string.tutoT7L1, R.string.tutoT7L2, R.string.tutoT7L3);
                    break;
                }
            }

        } else {
            // Steps over the second row of circles
            int secondStart = 13 + firstRow.length * 2;
            // Stays true only when no second-row pair is on, which is the only case in which the
            // end steps below run.
            boolean allDone = true;
            for (int i = 0; i < secondRow.length; i++) {
                int actionId = secondStart + i * 2;
                if (GameTimer.getInstance().getActionSwitch(actionId) || GameTimer.getInstance().getActionSwitch(secondStart + 1 + i * 2)) {
                    showStep(canvas, actionId, secondRow[i], R.string.tutoT8L1, R.string.tutoT8L2, R.string.tutoT8L3);
                    allDone = false;
                    break;
                }
            }
            // endId = 25 + 12 = 37: switch 37 shows the finished screen and switch 38 leaves the
            // tutorial.
            int endId = secondStart + secondRow.length * 2;
            if (allDone) {
                if (GameTimer.getInstance().getActionSwitch(endId)) {
                    // Tutorial finished
                    mBoardRenderer.drawEmptyBoard(canvas, true, true, false, true);
                    mBoardRenderer.drawPath(canvas, 1f);
                    mBoardRenderer.drawMarks(canvas);
                    canvas.drawRect(0, bannerTop, canvas.getWidth(), canvas.getHeight(), backgroundPaint);
                    drawLabels(canvas, R.string.tutoT9L1, R.string.tutoT9L2, R.string.tutoT9L3, 1f);
                    drawGui.drawQuestionMark(canvas);
                    // incrementCount(3) is called on each frame of this step, while the save below
                    // runs once per showing because of endShown.
                    GameManager.getInstance().incrementCount(3);
                    if (!endShown) {
                        endShown = true;
                        GameManager.getInstance().saveGame();
                    }
                } else if (GameTimer.getInstance().getActionSwitch(endId + 1)) {
                    // Leave the tutorial
                    AnalyticsTracker.getInstance().logEvent(4);
                    PageNavigator.getInstance().navigateTo(0);
                }
            }
        }
    }

    /**
     * Must run before draw: it records the view size, buffers and renderers, derives the layout,
     * builds the curves and paints, and sets initialized last, so an init that throws partway
     * leaves draw disabled.
     */
    public void init(Canvas pCanvasBuffer, Canvas pCanvasBufferAlpha, Bitmap pBmpBuffer, Bitmap pBmpBufferAlpha, DrawGui pDrawGui, BoardRenderer pBoardRenderer, View pView) {
        started = true;
        viewWidth = pView.getWidth();
        viewHeight = pView.getHeight();
        // Null buffers are reported to Crashlytics, but init carries on and still completes.
        if (pBmpBuffer == null)
            Crashlytics.logException(
                    new NullPointerException("pBmpBuffer null in DrawTuto.init"));
        if (pBmpBufferAlpha == null)
            Crashlytics.logException(
                    new NullPointerException("pBmpBufferAlpha null in DrawTuto.init"));
        if (pCanvasBuffer == null)
            Crashlytics.logException(
                    new NullPointerException("pCanvasBuffer null in DrawTuto.init"));
        if (pCanvasBufferAlpha == null)
            Crashlytics.logException(
                    new NullPointerException("pCanvasBufferAlpha null in DrawTuto.init"));
        mainView = pView;
        alphaBitmap = pBmpBufferAlpha;
        bitmap = pBmpBuffer;
        mBoardRenderer = pBoardRenderer;
        drawGui = pDrawGui;

        // The banner covers the bottom 18% of the view; a height of 2000 gives bannerTop 1640 and
        // text centre 1820.
        float bandTop = pView.getHeight() * 0.82f;
        textCenterY = (bandTop + pView.getHeight()) / 2;
        bannerTop = bandTop;
        // Text size is 5.5% of the view width times the layout scale, e.g. 1080 × 0.055 = 59.4 at
        // scale 1.
        textSize = viewWidth * 0.055f * GameManager.getInstance().getLayoutScale();

        // Hex radius is 4.2% of the view height (0.07 × 0.6); it sizes the marker, the corner
        // rounding, the stroke widths and the measure text.
        float hexRadius = viewHeight * 0.07f * 0.6f;
        marker = new HexCell(viewWidth * 0.90f, bannerTop, hexRadius);
        tracker.setFromPoints(marker);
        lowerCurve = new SplineCurve();
        // Both curves are built from the board, with bounds 3 and 8 for the lower one and 12 and
        // 17 for the upper one; steps 11 and 12 draw along the upper curve.
        lowerCurve.buildRangeCurveHalf(mBoardRenderer.getBoard(), 3, 8);
        upperCurve = new SplineCurve();
        upperCurve.buildRangeCurveHalf(mBoardRenderer.getBoard(), 12, 17);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(GameManager.getInstance().currentTypeface);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(Color.argb(255, 10, 10, 10));
        backgroundPaint.setStyle(Paint.Style.FILL);

        // A single corner effect, rounding at 20% of the hex radius, is shared by the fill,
        // stroke, arrow and glow paints.
        CornerPathEffect cornerEffect = new CornerPathEffect(hexRadius * 0.2f);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(ThemeColors.darkColors[ThemeSettings.getInstance().getStyle()]);
        fillPaint.setPathEffect(cornerEffect);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(hexRadius * 0.05f);
        strokePaint.setColor(0xFFFFFFFF);
        strokePaint.setPathEffect(cornerEffect);

        arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arrowPaint.setStyle(Paint.Style.STROKE);
        arrowPaint.setStrokeWidth(hexRadius * 0.1f);
        arrowPaint.setColor(0xFFFFFFFF);
        arrowPaint.setStrokeCap(Paint.Cap.ROUND);
        arrowPaint.setPathEffect(cornerEffect);

        // The glow paint fills the chevrons while arrowPaint strokes them; drawArrow overrides
        // both alphas on every frame.
        arrowGlowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arrowGlowPaint.setStyle(Paint.Style.FILL);
        arrowGlowPaint.setStrokeWidth(hexRadius * 0.1f);
        arrowGlowPaint.setColor(0xFFFFFFFF);
        arrowGlowPaint.setAlpha(150);
        arrowGlowPaint.setStrokeCap(Paint.Cap.ROUND);
        arrowGlowPaint.setPathEffect(cornerEffect);

        measurePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        measurePaint.setColor(0xFFFFFFFF);
        measurePaint.setTextSize(hexRadius * 1.2f);
        measurePaint.setTextAlign(Paint.Align.CENTER);
        measurePaint.setTypeface(GameManager.getInstance().currentTypeface);
        measurePaint.descent();
        measurePaint.ascent();

        initialized = true;
    }

    /**
     * Returns the marker's hit area, whose points are set only once init has run.
     */
    public HitArea getTracker() {
        return tracker;
    }
}

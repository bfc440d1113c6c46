/*
 * A singleton that draws up to two timed banners over a Canvas: slot 0 slides up from the bottom
 * edge and slot 1 slides down from the top. showAt and showLongAt store a message id, a duration
 * and a start time; draw() then animates each active slot, and setMessage turns the id into up to
 * three text lines from string resources. scheduleTip and scheduleHoldAt queue an id that
 * updateSlot shows once the current banner's duration has run out. onTouch tells whether a touch
 * misses the active banners and handles ids 39 and 40 in slot 1. attach() must supply a Context
 * before anything is drawn.
 */
package com.galvino.numbers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;

public class ToastOverlay {
    private static ToastOverlay instance = new ToastOverlay();

    private Context context;
    /**
     * Last result of isActive, used to catch the moment both slots go idle.
     */
    private boolean hasActive = false;
    /**
     * Set only when a slot starts showing id 39 or 40; onTouch clears it so a touch on slot 1 acts
     * only once.
     */
    private boolean[] switchOn = { false, false};

    /**
     * Display length of each slot in ms: 4000 from showAt, 10000 from showLongAt.
     */
    private long[] durations = {4000, 4000};
    private long[] startTimes = {0, 0};

    public static ToastOverlay getInstance() { return instance; }


    /**
     * For example, 2000 ms into a 4000 ms banner gives 0.5; any value above 1 means the banner has
     * finished.
     */
    private float progressSlot(int index)
    {
        index = normalizeSlot( index);
        return (float) elapsedSlot(index) / durations[index];
    }

    /**
     * After reset() the start time is 0, so this returns the whole elapsedRealtime and the slot
     * reads as long finished.
     */
    private long elapsedSlot(int index)
    {
        index = normalizeSlot(index);
        return SystemClock.elapsedRealtime() - startTimes[index];
    }

    private boolean nothingQueued() {return pendingIds[1] == -1 && pendingIds[0] == -1; }

    /**
     * Requests a view refresh, stores the duration and marks the slot ready so updateSlot can
     * later promote a queued id. Only ids 0..42 change the kind and the start time; other ids keep
     * the old message with the new duration.
     */
    private void startSlot(int id, long duration, int index)
    {
        PageNavigator.getInstance().refreshView();
        if (id == 39 || id == 40)
            switchOn[index] = true;
        else
            switchOn[index] = false;

        index = normalizeSlot(index);
        durations[index] = duration;
        ready[index] = true;
        if (id >= 0 && id < 43)
        {
            // Showing the same id again while it is still on screen backdates the start by 300 ms,
            // past slot 0's slide-in, so the banner stays open and its duration restarts.
            if (isSlotActive(index) && id == kinds[index])
            {
                startTimes[index] = SystemClock.elapsedRealtime() - 300;
            }
            else
                startTimes[index] = SystemClock.elapsedRealtime();
            kinds[index] = id;
        }
    }

    private int normalizeSlot(int index)
    {
        // Any index other than 0 or 1 falls back to slot 0.
        return (index == 1 || index == 0)  ? index : 0;
    }

    /**
     * The lines setMessage writes just before each slot is drawn; both slots share them, and an
     * empty line3 selects the two-line layout.
     */
    String line1 = "";
    String line2 = "";
    String line3 = "";

    /**
     * A slot stays active until its duration has passed, progress included up to exactly 1.
     */
    public boolean isSlotActive(int index) { return progressSlot(index) <= 1; }

    private String[] titles = { "", ""};
    private String[] subtitles = { "", ""};
    private String[] arguments = { "", ""};
    /**
     * Id shown in each slot, or -1 before the first message; setMessage branches on it.
     */
    private int[] kinds = {-1, -1};
    /**
     * Queued id per slot, or -1 when nothing is queued; a later schedule call replaces an earlier
     * one.
     */
    private int[] pendingIds = {-1, -1};
    private boolean[] pendingHold = {false, false};
    /**
     * Set when a slot starts and cleared at promotion, so each finished banner triggers promotion
     * at most once.
     */
    private boolean[] ready = { true, true};

    /**
     * Shows the queued id through showLong (10000 ms) when pendingHold is set, otherwise through
     * showAtZero (4000 ms); both of these target slot 0. It then clears ready and the queue for
     * this index.
     */
    private void promotePending(int index)
    {
        index = normalizeSlot(index);
        if (pendingIds[index] != -1) {
            if (pendingHold[index])
                showLong(pendingIds[index]);
            else
                showAtZero(pendingIds[index]);
            ready[index] = false;
            pendingIds[index] = -1;
        }
    }

    /**
     * Recomputes activity. On the change from some slot active to none, with nothing queued, it
     * asks PageNavigator to sync the view once.
     */
    public boolean isActive() {
        boolean prev = hasActive;
        hasActive = isSlotActive(0) || isSlotActive(1);

        if (prev && !hasActive && nothingQueued())
        {
            PageNavigator.getInstance().syncView();
        }

        return hasActive;
    }

    /**
     * After a slot's duration has passed, the first call promotes any queued id; ready then blocks
     * repeats on later frames.
     */
    public void updateSlot(int index)
    {
        index = normalizeSlot(index);
        if (progressSlot(index) >= 1)
        {
            if(ready[index])
            {
                ready[index] = false;
                promotePending(index);
            }
        }
    }
    public void updateAll()
    {
        // Slot 1 is updated before slot 0.
        updateSlot(1);
        updateSlot(0);
    }
    /**
     * Zeroing the start times makes both slots read as finished, and queued ids are dropped; kinds
     * and durations are kept.
     */
    public void reset()
    {
        startTimes[1] = 0;
        startTimes[0] = 0;
        pendingIds[1] = -1;
        pendingIds[0] = -1;
    }


    /**
     * Returns false when the touch lands on an active banner (slot 0 below topY, slot 1 above
     * bottomY) and true otherwise. On slot 1 with switchOn set, id 39 turns flag 15 on, logs event
     * 34 and shows id 38, while id 40 turns the flag off, logs event 35 and shows id 41.
     */
    public boolean onTouch(float y)
    {
        if (isSlotActive(0) && y > topY ) {


            return false;
        } else    if (isSlotActive(1) && y < bottomY ) {
            if (switchOn[1])
            {
                switchOn[1] = false;
                if (kinds[1] == 39) {
                    FeatureFlags.getInstance().setFlag(15, true);
                    AnalyticsTracker.getInstance().logEvent(34);
                    showAt(38, 1);
                } else if (kinds[1] == 40) {
                    FeatureFlags.getInstance().setFlag(15, false);
                    AnalyticsTracker.getInstance().logEvent(35);
                    showAt(41, 1);
                }

                return false;
            }
            return false;
           } else
            return true;
    }

    /**
     * Vertical offset that centres text on a line; recomputed on each draw from the scaled text
     * size.
     */
    private float baseline;
    /**
     * Inner banner edges in pixels from the last drawSlot; onTouch uses them as hit limits, and
     * both are 0 before the first draw.
     */
    private float topY = 0;
    private float bottomY = 0;

    private Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint;

    private void drawSlot(Canvas canvas, int index)
    {

        index = normalizeSlot(index);
        if (isSlotActive(index)) {
            float height = canvas.getHeight();
            float width = canvas.getWidth();

            // The banner takes 11% of canvas height, or 14.85% when height/width is under 1.5. For
            // example, a 1080x1920 canvas has a ratio of 1.78 and gets 0.11, so the bottom banner
            // starts at topY = 1708.8.
            float ch = 0.11f;
            if (height / width < 1.5f)
            {
                ch = 0.1485f;
            }

            float cw = 1.f-ch;

            topY    = height * cw;
            bottomY = height * ch;

            // Text size is 4.1% of width times the game's font scale; baseline is taken at that
            // size, before id 15 switches to a fixed 3% of width.
            final float sc = 0.041f * width;
            textPaint.setTextSize(sc * GameManager.getInstance().getFontScale() );
            baseline = -(textPaint.descent() + textPaint.ascent()) / 2f;

            if (kinds[index] == 15) {
                textPaint.setTextSize(0.03f * width);
            }
            float dyy = topY;
            float dy = height;
            float cy;
            // slot 0 slides in from the bottom edge, slot 1 from the top edge
            if (index == 0) {

                // The top edge of slot 0 rises from the canvas bottom to topY over the first 300
                // ms and sinks back over the last 300 ms. For example, with height 2000, ch 0.11
                // and 150 ms elapsed: 2000*(1-0.11*0.5) = 1890.
                if (elapsedSlot(index) < 300) {
                    dyy = height * (1 - ch * ((float) elapsedSlot(index) / 300));
                } else if (elapsedSlot(index) > durations[index] - 300) {
                    dyy = height * (1 - ch * ((float) (durations[index] - elapsedSlot(index)) / 300));
                }
                // Equals dyy + bottomY/2, the middle of a bottomY-tall strip below the moving
                // edge, so the text slides with the banner.
                cy = (dyy * 2 + bottomY) / 2;
            } else {
                // The bottom edge of slot 1 grows from 0 to bottomY over 300 ms, holds, and then
                // shrinks over the last 300 ms.
                if (elapsedSlot(index) < 300) {
                    dy = height * (ch * ((float) elapsedSlot(index) / 300));
                } else if (elapsedSlot(index) <= durations[index] - 300) {
                    dy = bottomY;
                } else {
                    dy = height * (ch * ((float) (durations[index] - elapsedSlot(index)) / 300));
                }
                // Equals dy - bottomY/2, which keeps the text centred in the strip above the
                // moving edge.
                cy = (dy * 2 - bottomY) / 2;
                dyy = 0;
            }
            float x1 = width * 1 / 2;

            // The background colour follows the active style from ThemeSettings.
            bgPaint.setColor(ThemeColors.shadowColors[ThemeSettings.getInstance().getStyle()]);
            canvas.drawRect(0, dyy, width, dy, bgPaint);
            this.setMessage(index);
            // Two lines sit at ±0.575 text sizes around cy. Three lines use 93% text at 1.15 line
            // spacing, and the size is restored afterwards.
            if (line3.equals("")) {
                canvas.drawText(line1, x1, baseline + cy - 0.5f * textPaint.getTextSize() * 1.15f, textPaint);
                canvas.drawText(line2, x1, baseline + cy + 0.5f * textPaint.getTextSize() * 1.15f, textPaint);
            } else {
                textPaint.setTextSize(textPaint.getTextSize() * 0.93f);
                canvas.drawText(line1, x1, baseline + cy - 1f * textPaint.getTextSize() * 1.15f, textPaint);
                canvas.drawText(line2, x1, baseline + cy + 0f * textPaint.getTextSize() * 1.15f, textPaint);
                canvas.drawText(line3, x1, baseline + cy + 1f * textPaint.getTextSize() * 1.15f, textPaint);
                textPaint.setTextSize(textPaint.getTextSize() / 0.93f);
            }
        }
    }
    public void draw(Canvas canvas)
    {
        // isActive also runs the idle-transition check, so draw() is where the view sync fires.
        if (isActive())
        {
            drawSlot(canvas, 0);
            drawSlot(canvas, 1);
        }
    }

    /**
     * Sets translucent black banners and translucent white centred text in the game's current
     * typeface; drawSlot replaces the banner colour on every draw.
     */
    private ToastOverlay() {
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(Color.BLACK);
        bgPaint.setAlpha(200);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setAlpha(200);
        textPaint.setTextAlign(Paint.Align.CENTER);

        textPaint.setTypeface(GameManager.getInstance().currentTypeface);
        baseline = (textPaint.descent() + textPaint.ascent()) / 2f;
    }

    public void attach(Context context)
    {
        this.context = context;
    }

    public void showTip(int id)
    {
       scheduleTip(id, 0);
    }

    /**
     * Queues an id for the slot, replacing any earlier queued id; once promoted, it shows for 4000
     * ms.
     */
    public void scheduleTip(int id, int index)
    {
        index = normalizeSlot(index);
        pendingIds[index] = id;
        pendingHold[index] = false;
    }

    public void scheduleHold(int id)
    {
       scheduleHoldAt(id, 0);
    }

    /**
     * The same as scheduleTip, but a promoted id shows for 10000 ms.
     */
    public void scheduleHoldAt(int id, int index)
    {
        index = normalizeSlot(index);
        pendingIds[index] = id;
        pendingHold[index] = true;
    }



    public void showLong(int id)
    {
        showLongAt(id, 0);
    }
    public void showLongAt(int id, int index)
    {
        int value = 10000;
        startSlot( id, Math.round(value), index);
    }

    /**
     * Stores the argument that id 18's text inserts, then shows the banner for 4000 ms.
     */
    public void showWithText(int id, String str, int index)
    {
        index = normalizeSlot(index);
        arguments[index] = str;
        showAt(id, index);
    }


    public void showAtZero(int id)
    {
        showAt(id, 0);
    }

    public void showAt(int id, int index)
    {
        startSlot(id, 4000, index);
    }

    /**
     * Maps the slot's kind to lines and resets line3 first, so only the three-line kinds set it.
     * Id 5 reads flag 1, id 15 uses titles and subtitles, id 18 inserts the stored argument, and
     * id 24 inserts NumberPuzzle's warn value and neighbour. Ids not listed fall through to the
     * last branch. This needs the Context from attach.
     */
    private void setMessage(int index)
    {
        line3 = "";
        if (kinds[index] == 0) {
            line1 = context.getString(R.string.toastLevelLockL1);
            line2 = context.getString(R.string.toastLevelLockL2);
        } else if (kinds[index] == 1) {
            line1 = context.getString(R.string.toastPuzzleLockL1);
            line2 = context.getString(R.string.toastPuzzleLockL2);
        } else if (kinds[index] == 3) {
            line1 = context.getString(R.string.toastConnectionTroubleL1);
            line2 = context.getString(R.string.toastConnectionTroubleL2);
        } else if (kinds[index] == 4) {
            line1 = context.getString(R.string.toastWarningModeSkullL1);
            line2 = context.getString(R.string.toastWarningModeSkullL2);
        } else if (kinds[index] == 5) {
            line1 = "DEV_MODE : " + ((FeatureFlags.getInstance().isFlagSet(1)) ? "ON" : "OFF");
            line2 = "";
        }else if (kinds[index] == 6) {
            line1 = context.getString(R.string.toastAdFreeAlreadyL1);
            line2 = context.getString(R.string.toastAdFreeAlreadyL2);
        } else if (kinds[index] == 9) {
            line1 = context.getString(R.string.toastUnlockedLevelL1);
            line2 = context.getString(R.string.toastUnlockedLevelL2);
            line3 = context.getString(R.string.toastUnlockedLevelL3);
        }
        else if (kinds[index] == 17) {
            line1 = context.getString(R.string.toastCloudIsOFFL1);
            line2 = context.getString(R.string.toastCloudIsOFFL2);
        }
        else if (kinds[index] == 7) {
            line1 = "Reset saved game local";
            line2 = "";
        } else if (kinds[index] == 8) {
            line1 = "Load from cloud";
            line2 = "";
        } else if (kinds[index] == 11) {
            line1 = "Attempt to Sync";
            line2 = "";
        } else if (kinds[index] == 10) {
            line1 = "Cloud conflict";
            line2 = "";
        } else if (kinds[index] == 13) {
            line1 = "Cloud load fail";
            line2 = "other status";
        }
        else if (kinds[index] == 14) {
            line1 = "Cloud save";
            line2 = "";
        }  else if (kinds[index] == 12) {
            line1 = context.getString(R.string.toastBackToQuitL1);
            line2 = context.getString(R.string.toastBackToQuitL2);
        } else if (kinds[index] == 16) {
            line1 = context.getString(R.string.toastHowToEraseL1);
            line2 = context.getString(R.string.toastHowToEraseL2);
        } else if (kinds[index] == 15) {
            line1 = titles[index];
            line2 = subtitles[index];
        }
        else if (kinds[index] == 18) {
            line1 = context.getString(R.string.toastBeginnerL1A) + arguments[index] + context.getString(R.string.toastBeginnerL1B);
            line2 = context.getString(R.string.toastBeginnerL2);
        }
        else if (kinds[index] == 19) {
            line1 = context.getString(R.string.toastLoadingL1);
            line2 = context.getString(R.string.toastLoadingL2);
        }
        else if (kinds[index] == 20) {
            line1 = context.getString(R.string.TipClearCellL1);
            line2 = context.getString(R.string.TipClearCellL2);
            line3 = context.getString(R.string.TipClearCellL3);
        }
        else if (kinds[index] == 21) {
            line1 = context.getString(R.string.TipMarkL1);
            line2 = context.getString(R.string.TipMarkL2);
            line3 = context.getString(R.string.TipMarkL3);
        }
        else if (kinds[index] == 23) {
            line1 = context.getString(R.string.TipTouchFilledL1);
            line2 = context.getString(R.string.TipTouchFilledL2);
            line3 = context.getString(R.string.TipTouchFilledL3);
        }
        else if (kinds[index] == 22) {
            line1 = context.getString(R.string.TipFullWithErrorsL1);
            line2 = context.getString(R.string.TipFullWithErrorsL2);
            line3 = context.getString(R.string.TipFullWithErrorsL3);
        }
        else if (kinds[index] == 24) {
            line1 = context.getString(R.string.TipObviousMistakeL1A) + String.valueOf(NumberPuzzle.getInstance().getWarnValue()) +  context.getString(R.string.TipObviousMistakeL1B) + String.valueOf(NumberPuzzle.getInstance().getWarnNeighbour())+ context.getString(R.string.TipObviousMistakeL1C);
            line2 = context.getString(R.string.TipObviousMistakeL2);
            line3 = context.getString(R.string.TipObviousMistakeL3);
        }
        else if (kinds[index] == 25) {
            line1 = context.getString(R.string.toastPressToLeaveL1);
            line2 = context.getString(R.string.toastPressToLeaveL2);
        }
        else if (kinds[index] == 26) {
            line1 = context.getString(R.string.toastRuleReminderP1_1L1);
            line2 = context.getString(R.string.toastRuleReminderP1_1L2);
            line3 = context.getString(R.string.toastRuleReminderP1_1L3);
        }
        else if (kinds[index] == 27) {
            line1 = context.getString(R.string.toastRuleReminderP2_1L1);
            line2 = context.getString(R.string.toastRuleReminderP2_1L2);
            line3 = context.getString(R.string.toastRuleReminderP2_1L3);
        }
        else if (kinds[index] == 28) {
            line1 = context.getString(R.string.toastRuleReminderP3_1L1);
            line2 = context.getString(R.string.toastRuleReminderP3_1L2);
            line3 = context.getString(R.string.toastRuleReminderP3_1L3);
        }
        else if (kinds[index] == 29) {
            line1 = context.getString(R.string.toastRuleReminderP4_1L1);
            line2 = context.getString(R.string.toastRuleReminderP4_1L2);
            line3 = context.getString(R.string.toastRuleReminderP4_1L3);
        }
        else if (kinds[index] == 30) {
            line1 = context.getString(R.string.toastHasBeenTransformedL1);
            line2 = context.getString(R.string.toastHasBeenTransformedL2);
            line3 = context.getString(R.string.toastHasBeenTransformedL3);
        }
        else if (kinds[index] == 31) {
            line1 = context.getString(R.string.confirmClear1);
            line2 = context.getString(R.string.confirmClear2);
            line3 = context.getString(R.string.confirmClear3);
        }
        else if (kinds[index] == 32) {
            line1 = context.getString(R.string.confirmSeeSolution1);
            line2 = context.getString(R.string.confirmSeeSolution2);
            line3 = context.getString(R.string.confirmSeeSolution3);
        }
        else if (kinds[index] == 33) {
            line1 = context.getString(R.string.confirmSeeAdToGetHint1);
            line2 = context.getString(R.string.confirmSeeAdToGetHint2);
            line3 = context.getString(R.string.confirmSeeAdToGetHint3);
        }
        else if (kinds[index] == 34) {
            line1 = context.getString(R.string.challengeInfoL1);
            line2 = context.getString(R.string.challengeInfoL2);
            line3 = context.getString(R.string.challengeInfoL3);
        }
        else if (kinds[index] == 35) {
            line1 = context.getString(R.string.toastWarningSettingsSpicyONL1);
            line2 = context.getString(R.string.toastWarningSettingsSpicyONL2);
            line3 = context.getString(R.string.toastWarningSettingsSpicyONL3);
        }
        else if (kinds[index] == 36) {
            line1 = context.getString(R.string.toastWarningSettingsSpicyOFFL1);
            line2 = context.getString(R.string.toastWarningSettingsSpicyOFFL2);
            line3 = context.getString(R.string.toastWarningSettingsSpicyOFFL3);
        }
        else if (kinds[index] == 39) {
            line1 = context.getString(R.string.toastOfferSpicyONL1);
            line2 = context.getString(R.string.toastOfferSpicyONL2);
            line3 = context.getString(R.string.toastOfferSpicyONL3);
        }
        else if (kinds[index] == 40) {
            line1 = context.getString(R.string.toastOfferSpicyOFFL1);
            line2 = context.getString(R.string.toastOfferSpicyOFFL2);
            line3 = context.getString(R.string.toastOfferSpicyOFFL3);
        }
        else if (kinds[index] == 38) {
            line1 = context.getString(R.string.toastWarningGameOverSpicyONL1);
            line2 = context.getString(R.string.toastWarningGameOverSpicyONL2);
            line3 = context.getString(R.string.toastWarningGameOverSpicyONL3);
        }
        else if (kinds[index] == 41) {
            line1 = context.getString(R.string.toastWarningGameOverSpicyOFFL1);
            line2 = context.getString(R.string.toastWarningGameOverSpicyOFFL2);
            line3 = context.getString(R.string.toastWarningGameOverSpicyOFFL3);
        }
        else {
            line1 = context.getString(R.string.toastShowSolutionL1);
            line2 = context.getString(R.string.toastShowSolutionL2);
        }
    }

}

/*
 * A singleton game clock that measures play time across pauses, plus a separate short action clock
 * that drives animation fractions. start() or toggleRunning() begins timing, and pause() and
 * stop() add the running span to accumulatedTime. getElapsedMillis() adds the live span only while
 * the clock is running. Per-id one-shot switches let triggerAction and initTime restart the action
 * clock only the first time each id is seen after initActionSwitches(). checkChallengeAnim and
 * getProgress compare elapsed play time, counted from lastMarkTime, with the current puzzle rule's
 * time limit.
 */
package com.galvino.numbers;

import android.os.SystemClock;
import android.util.Log;

public class GameTimer {
    private static GameTimer instance = new GameTimer();
    private long startTime = 0;
    /**
     * Start of the current action animation, as SystemClock.elapsedRealtime; the fraction getters
     * measure from here.
     */
    private long actionStartTime = 0;
    /**
     * Play time banked from earlier running spans; getElapsedMillis adds the live span only while
     * running is true.
     */
    private long accumulatedTime = 0;
    /**
     * Elapsed play time at the last challenge cycle; getProgress and checkChallengeAnim measure
     * the rule's limit from this point.
     */
    private long lastMarkTime = 0;
    /**
     * Elapsed play time stored by markLastReset; updateTimeOk's 16 s window counts from it.
     */
    private long lastResetTime = 0;
    private boolean running = false;
    /**
     * Cleared by pause() and clearStartedFlag(), so the next toggleRunning() calls start() and
     * restarts from zero instead of resuming.
     */
    private boolean started = false;
    /**
     * Cached by getSeconds and getMinutes; checkChallengeAnim compares these cached values with
     * fresh ones to spot a change in the shown clock.
     */
    private int seconds;
    private int minutes;
    private boolean timeOk = true;

    /**
     * One-shot flags, one per action id; initActionSwitches sets them all, and firing an action
     * clears its flag.
     */
    private boolean[] actionSwitches = new boolean[200];
    private boolean[] initSwitches = new boolean[200];


    private GameTimer() {
    }

    public static GameTimer getInstance() {
        return instance;
    }

    /**
     * Sets the start 10 s before the elapsedRealtime origin, so any fraction over 10000 ms or less
     * already reads 1. For example, getFractionOf(500) clamps to 1.
     */
    public void resetActionTime()
    {
        actionStartTime = -10000;
    }

    public void initActionSwitches()
    {
        Log.i("GameTimer", "initActionSwitch");
        for (int i = 0; i < actionSwitches.length ; i ++)
        {
            actionSwitches[i] = true;
        }
        for (int i = 0; i < initSwitches.length ; i ++)
        {
            initSwitches[i] = true;
        }
    }
    /**
     * Fraction of ms that has passed since actionStartTime, clamped to 0..1. For example, 250 ms
     * into a 1000 ms animation gives 0.25.
     */
    public float getFractionOf(long ms)
    {
        return clamp( (float) (SystemClock.elapsedRealtime()-actionStartTime) / ms );
    }
    public long getSinceActionStart() { return  SystemClock.elapsedRealtime()-actionStartTime; }

    /**
     * Turns off the lowest-numbered switch among ids 0..49 that is still on, one switch per call;
     * ids 50 and above are untouched here.
     */
    public void clearFirstPending() {
        for (int i = 0; i < 50; i++) {
            if (getInstance().getActionSwitch(i)) {

                getInstance().setActionSwitchOff(i);
                return;
            }
        }
    }

    /**
     * Out-of-range ids are logged and ignored rather than thrown.
     */
    public void setActionSwitchOff(int actionId)
    {
        if (actionId >= 0 && actionId < actionSwitches.length)
            actionSwitches[actionId] = false;
        else
            Log.e("getActionSwitch", " Index out of bounds");
    }

    /**
     * Out-of-range ids are logged and read as off.
     */
    public boolean getActionSwitch(int actionId)
    {
        boolean result = false;
        if (actionId >= 0 && actionId < actionSwitches.length)
            result =  actionSwitches[actionId];
        else
            Log.e("getActionSwitch", " Index out of bounds");
        return result;
    }

    public boolean isTimeOk() { return timeOk; }

    public void markActionStart()
    {
        actionStartTime = SystemClock.elapsedRealtime();
    }

    /**
     * Only the first call per id after initActionSwitches restarts the action clock; later calls
     * do nothing until the switches are set again.
     */
    public void triggerAction(int actionId)
    {
        if (actionSwitches[actionId])
        {
            markActionStart();
            setActionSwitchOff(actionId);
        }
    }

    /**
     * The same one-shot pattern as triggerAction, but on initSwitches, so the two sets of switches
     * are independent.
     */
    public void initTime(int actionId)
    {
        Log.i("GameTimer", "initTime");
        if (initSwitches[actionId])
        {
            markActionStart();
            initSwitches[actionId] = false;
        }
    }

    /**
     * A full restart: banked time and both marks go to zero, so progress and the reset window
     * count from this moment.
     */
    public void start() {
        startTime = SystemClock.elapsedRealtime();
        accumulatedTime = 0;
        running = true;
        lastMarkTime = 0;
        lastResetTime = 0;
        started = true;
    }

    /**
     * Opens the 16000 ms window that updateTimeOk checks against.
     */
    public void markLastReset() { lastResetTime = getElapsedMillis(); }

    /**
     * Pads to two digits, so 7 gives "07" and 42 gives "42"; any result that is not two characters
     * long shows as "##".
     */
    public String getMinutesText() {
        String str = String.valueOf(getMinutes());
        String result = "";
        if (getMinutes() < 10)
            result += "0";
        result += str;
        if (result.length() != 2)
            result = "##";
        return result;
    }

    private float clamp(float val)
    {
        if (val > 1.f)
            val = 1.f;
        else if (val < 0.f)
            val = 0.f;
        return val;
    }

    /**
     * Like getFractionOf, but the start is delayed by offset ms. For example, with offset 200 and
     * ms 400, at 400 ms after the mark it gives (400-200)/400 = 0.5.
     */
    public float getFraction(int ms, int offset)
    {
        return clamp( (float) (SystemClock.elapsedRealtime()-actionStartTime - offset) / ms );
    }


    /**
     * While running on page 2 with an unlocked rule, returns true; once the time since
     * lastMarkTime passes the rule's limit, it also moves the mark, cycles the theme and navigates
     * to page 6.
     */
    public boolean checkChallengeAnim()
    {
        boolean result = false;
        if (running)
        {
            if (PageNavigator.getInstance().isOnPage(2))
            {
                PuzzleRule pr = NumberPuzzle.getInstance().getTheme();

                if (pr.isUnlocked())
                {
                    if (getElapsedMillis() - lastMarkTime > pr.getTimeLimit())
                    {
                        lastMarkTime = getElapsedMillis();
                        NumberPuzzle.getInstance().cycleTheme();
                        PageNavigator.getInstance().navigateTo(6);
                        Log.i("Challenge", "start anim");
                        result = true;
                    }
                    else
                        result = true;
                }

            }
        }
        // The cached field is read before getMinutes()/getSeconds() refresh it, so this is true
        // whenever the shown minute or second changed since the last read.
        if (minutes != getMinutes())
            result = true;
        else if (seconds != getSeconds())
            result = true;

        return result;
    }

    /**
     * Time counts as OK while fewer than 12 puzzles are solved, or once more than 16000 ms of play
     * have passed since markLastReset. For example, a reset at 30000 ms makes it OK again after
     * 46000 ms.
     */
    public boolean updateTimeOk()
    {
        if (GameManager.getInstance().getTotalSolved() < 12   || getElapsedMillis() - lastResetTime > (15000 + 1000) )
            timeOk = true;
        else
            timeOk = false;
        return timeOk;
    }

    /**
     * The share of the rule's limit used since lastMarkTime, capped at 1. A limit of 0 gives 0.
     * For example, with a limit of 60000 and 15000 ms since the mark, it gives 0.25.
     */
    public float getProgress()
    {
        PuzzleRule pr = NumberPuzzle.getInstance().getTheme();
        float result = 0;
        if (pr.getTimeLimit() != 0)
        {
            result = pr.getTimeLimit();
            result = (getElapsedMillis() - lastMarkTime) / result;
        }
        result = Math.min(1, result );
        return result;

    }

    /**
     * Starts a fresh session when not started; when started but stopped, it resumes and keeps the
     * banked time. It does nothing while already running.
     */
    public void toggleRunning() {
        if (!started) {
            start();
        } else if (!running) {
            startTime = SystemClock.elapsedRealtime();
            running = true;
        }
    }

    /**
     * Unlike stop(), this also clears started, so the next toggleRunning() restarts from zero.
     */
    public void pause() {
        if (running) accumulatedTime += SystemClock.elapsedRealtime() - startTime;
        running = false;
        started = false;
    }

    /**
     * Banks the running span but keeps started, so toggleRunning() resumes instead of restarting.
     */
    public void stop() {
        if (running) {
            accumulatedTime += SystemClock.elapsedRealtime() - startTime;
            running = false;
        }
    }

    public long getElapsedMillis() {
        return running ? accumulatedTime + (SystemClock.elapsedRealtime() - startTime) : accumulatedTime;
    }
    public int getElapsedSeconds() {

        // The long division truncates before rounding, so 1999 ms gives 1.
        return Math.round((running ? accumulatedTime + (SystemClock.elapsedRealtime() - startTime) : accumulatedTime)  / 1000);
    }
    public int getSeconds() {
        // Seconds within the current minute; for example, 125400 ms gives 125 % 60 = 5.
        seconds = (int) (getElapsedMillis() / 1000 % 60);
        return seconds;

    }
    public String getSecondsText() {

        String str = String.valueOf(getSeconds());
        String result = "";
        if (getSeconds() < 10)
            result += "0";
        result += str;
        if (result.length() != 2)
            result = "##";
        return result;
    }

    public int getMinutes() {
        // Whole minutes, capped at 60; for example, 125400 ms gives 2.
        minutes = (int) ((getElapsedMillis() /  1000 / 60 ));
        if (minutes > 60) minutes = 60;
        return minutes;
    }
    public void clearStartedFlag() {
        started = false;
    }
    public String getTimeText()
    {
        // Formats as MM:SS; for example, 125400 ms gives "02:05".
        return new String(GameTimer.getInstance().getMinutesText() + ":" + GameTimer.getInstance().getSecondsText());
    }
}

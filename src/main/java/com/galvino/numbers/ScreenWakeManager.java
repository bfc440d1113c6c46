package com.galvino.numbers;

import android.os.SystemClock;
import android.view.WindowManager;

/**
 * Keeps the screen on while a page that asks for it (the game and the tutorial) is shown, until
 * no touch has come for five minutes; the next touch keeps it on again. Every caller runs on the
 * UI thread, as window flags require.
 */
public class ScreenWakeManager {

    private static ScreenWakeManager instance = new ScreenWakeManager();

    private long idleDelay = 5 * 60 * 1000;
    private long lastTouchTime = 0;
    private boolean wanted = false;
    private boolean screenOn = false;

    public static ScreenWakeManager getInstance() { return instance; }

    private void setScreenOn(boolean on) {
        screenOn = on;
        if (on)
            GameManager.getInstance().getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            GameManager.getInstance().getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void keepScreenOn() {
        wanted = true;
        lastTouchTime = SystemClock.elapsedRealtime();
        setScreenOn(true);
    }

    public void allowScreenOff() {
        wanted = false;
        setScreenOn(false);
    }

    public void clearScreenOnIfIdle() {
        if (screenOn && SystemClock.elapsedRealtime() - lastTouchTime > idleDelay) {
            setScreenOn(false);
        }
    }

    public void recordTouch() {
        lastTouchTime = SystemClock.elapsedRealtime();
        if (wanted && !screenOn) {
            setScreenOn(true);
        }
    }
}

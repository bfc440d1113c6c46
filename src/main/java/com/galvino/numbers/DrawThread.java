/*
 * Runs a render loop on its own thread for as long as the running flag is set. Each pass asks
 * several singletons whether anything is animating or pending. If something is, it locks the
 * view's surface, draws the game and the toast overlay, posts the frame and sleeps only 1 ms. If
 * nothing is, it gives the game manager a chance to save and sleeps 10 ms. Calling
 * setRunning(false) from another thread ends the loop after the current pass.
 */
package com.galvino.numbers;

import android.graphics.Canvas;
import android.util.Log;

public class DrawThread extends Thread
{
    /**
     * Volatile, so a setRunning call from another thread is seen by the loop without locking.
     */
    private volatile boolean runFlag = false;
    private boolean startLogged = false;
    Canvas canvas;
    GalvinoPuzzle galvinoPuzzle;

    public DrawThread(GalvinoPuzzle galvinoPuzzleView)
    {
		super();
    	this.galvinoPuzzle = galvinoPuzzleView;
        PageNavigator.getInstance().markIdle();
    }

    private boolean isBusy() {
        // The || chain stops at the first true check, so the later calls, such as consumePending,
        // are skipped on that pass.
        return PageNavigator.getInstance().isBusy()
                || GameTimer.getInstance().checkChallengeAnim()
                || TapTimer.getInstance().consumePending()
                || ToastOverlay.getInstance().isActive()
                || NumberPuzzle.getInstance().hasWrongIndices()
                || ButtonAnimation.getInstance().getProgress() != 0;
    }

    public void setRunning(boolean pRunning)
    {
	   this.runFlag = pRunning;
    }

	@Override
    public void run()
    {
        while (runFlag)
        {
            // Called on every pass, busy or idle, before the busy check.
            PageNavigator.getInstance().onAnimEnd();
            if (!isBusy()) {
                try {
                    GameManager.getInstance().saveIfNeeded();
                    Thread.sleep(10);
                } catch (Exception e) {
                }
            } else {
                // UI busy — draw at full rate
                try
                {
                    ToastOverlay.getInstance().updateAll();
                    PageNavigator.getInstance().markBusy();
                    canvas = galvinoPuzzle.getHolder().lockCanvas();
                    if (canvas != null)
                    {
                        // The frame is drawn while holding the holder's monitor, so any other code
                        // that synchronizes on the same holder waits for it.
                        synchronized (galvinoPuzzle.getHolder())
                        {
                            galvinoPuzzle.drawGame(canvas);
                            ToastOverlay.getInstance().draw(canvas);
                        }
                    }
                }
                catch (Exception e) {e.printStackTrace();}
                finally
                {
                    // The canvas is unlocked only if one was obtained; a failing unlock is
                    // swallowed so the loop keeps running.
                    if (canvas != null)
                    {
                        try {galvinoPuzzle.getHolder().unlockCanvasAndPost(canvas);}
                        catch (Exception e) {}
                    }
                }
                try {
                    Thread.sleep(1);
                } catch (Exception e) {
                }
            }
        	// Logs once, after the first pass.
        	if(!startLogged)
        	{
        		startLogged = true;
                SafeLog.log("GUIThread", "Run 0");
        	}

        }
        Log.i("TestANR", "GUIThread Ended");
    }
}

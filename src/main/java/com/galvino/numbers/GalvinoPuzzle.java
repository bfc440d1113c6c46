/*
 * Hosts the game on a SurfaceView. The view registers itself for its own surface events, and those
 * events drive setup. Each size change hands the view to GameManager and the shared PageRenderer,
 * and starts a single DrawThread if none is running. Destruction stops that thread and joins it.
 * Raw touches are split by action into calls on a TouchManager built around the same renderer.
 */
package com.galvino.numbers;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The game view. Once the surface has a size it sizes GameManager and the renderer, then runs a
 * DrawThread until the surface goes. Touches go to TouchManager.
 */
public class GalvinoPuzzle extends SurfaceView implements SurfaceHolder.Callback {

    private PageRenderer pageRenderer;
    private TouchManager touchManager;
    private DrawThread drawThread;

    public GalvinoPuzzle(Context context) {
        super(context);
        // With the callback registered here, sizing waits for surfaceChanged, because the view has
        // no width or height while it is being constructed.
        getHolder().addCallback(this);
        pageRenderer = new PageRenderer();
        // TouchManager gets the same renderer, so its hit tests use the tile layout actually drawn
        // on screen.
        touchManager = new TouchManager(pageRenderer);
    }

    public void drawGame(Canvas canvas) {
        pageRenderer.drawFrame(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchManager.handleTouchDown(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                touchManager.handleTouchMove(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                touchManager.handleTouchUp();
                break;
        }
        // Returning true for every action, including ones not handled here such as cancel, keeps
        // the rest of the gesture coming to this view.
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    /**
     * A later size change keeps the running thread; initialize builds its bitmaps only once.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        GameManager.getInstance().setViewSize(this);
        pageRenderer.initialize(this);
        if (drawThread == null) {
            drawThread = new DrawThread(this);
            drawThread.setRunning(true);
            drawThread.start();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (drawThread == null) return;
        drawThread.setRunning(false);
        // The join is retried after an interrupt, so this method returns only once the thread has
        // ended.
        boolean retry = true;
        while (retry) {
            try {
                drawThread.join();
                retry = false;
            } catch (InterruptedException e) {
            }
        }
        // Clearing the field lets the next surfaceChanged start a fresh thread.
        drawThread = null;
    }
}

package com.galvino.numbers;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The phone's part, for the tests and the launcher: it runs MainActivity through its life cycle,
 * gives the game view a surface backed by a bitmap and calls its surface callbacks, keeps the main
 * looper and the clock going while the view's own DrawThread draws, and delivers touches.
 * Test classes that use it add {@code @Config(shadows = Host.Surface.class)}.
 */
public class Host {

    /** A surface for SurfaceView: lockCanvas draws into a bitmap of the view's size. */
    @Implements(SurfaceView.class)
    public static class Surface extends ShadowSurfaceView {
        final Holder holder = new Holder();

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    static class Holder implements SurfaceHolder {
        final List<Callback> callbacks = new ArrayList<>();
        Bitmap bitmap;

        @Override public void addCallback(Callback callback) { callbacks.add(callback); }
        @Override public void removeCallback(Callback callback) { callbacks.remove(callback); }
        @Override public boolean isCreating() { return false; }
        @Override public void setType(int type) { }
        @Override public void setFixedSize(int width, int height) { }
        @Override public void setSizeFromLayout() { }
        @Override public void setFormat(int format) { }
        @Override public void setKeepScreenOn(boolean screenOn) { }
        @Override public Canvas lockCanvas() {
            // Legacy graphics keep a text record of every draw call on the bitmap; left to grow
            // over a long run it slows each frame, so each frame starts a new record.
            if (bitmap != null && Shadow.extract(bitmap) instanceof ShadowLegacyBitmap) {
                ((ShadowLegacyBitmap) Shadow.extract(bitmap)).setDescription("");
            }
            return bitmap == null ? null : new Canvas(bitmap);
        }
        @Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        @Override public void unlockCanvasAndPost(Canvas canvas) { }
        @Override public Rect getSurfaceFrame() { return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); }
        @Override public android.view.Surface getSurface() { return null; }
    }

    public static final int WIDTH = 720;
    public static final int HEIGHT = 1280;

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final GalvinoPuzzle view;
    private final Holder holder;

    private Host(ActivityController<MainActivity> controller) {
        this.controller = controller;
        activity = controller.get();
        view = (GalvinoPuzzle) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        view.measure(WIDTH | (1 << 30), HEIGHT | (1 << 30));
        view.layout(0, 0, WIDTH, HEIGHT);
        holder = ((Surface) Shadow.extract(view)).holder;
        holder.bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.callbacks)) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
        }
        step(5);
    }

    /** Starts the app as the launcher does: create, start, resume, window focus. */
    public static Host start() {
        // A phone whose screen is the view's size (xhdpi: 2 px a dp), on for a while: the app
        // sizes its icons from the display and takes elapsedRealtime as time since boot.
        RuntimeEnvironment.setQualifiers("w" + WIDTH / 2 + "dp-h" + HEIGHT / 2 + "dp-xhdpi");
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        // setup()'s own window-focus call leaves hasWindowFocus() false; GameManager.checkHintTrigger
        // gives a hint only while the window has focus, so focus is given again here.
        return new Host(Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true));
    }

    /** Closes the app: the surface goes, then the activity. */
    public void close() {
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.callbacks)) {
            callback.surfaceDestroyed(holder);
        }
        controller.pause().stop().destroy();
        idle();
    }

    /** Runs what is posted to the main looper, without moving the clock. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets n frames' time pass: the clock moves 20 ms a frame while the draw thread runs. */
    public void step(int frames) {
        for (int i = 0; i < frames; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(3);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Steps until the condition holds; fails after a minute of the game's time. */
    public void until(String what, BooleanSupplier condition) {
        for (int i = 0; i < 3000; i++) {
            if (condition.getAsBoolean()) return;
            step(1);
        }
        throw new AssertionError("never reached: " + what + " (page " + page() + ")");
    }

    /** Steps until the page is shown and its animations have settled. */
    public void untilPage(int page) {
        until("page " + page, () -> PageNavigator.getInstance().isOnPage(page));
        step(100);
    }

    public int page() {
        for (int p = 0; p < 30; p++) {
            if (PageNavigator.getInstance().isOnPage(p)) return p;
        }
        return -1;
    }

    public void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A tap: down, a few frames, up, then time for the button's animation. */
    public void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        step(3);
        touch(MotionEvent.ACTION_UP, x, y);
        step(60);
    }

    /** Taps the middle of one of the drawn buttons (DrawGui's hit area k, as TouchManager tests it). */
    public void tapPanel(int k) {
        HitArea area = ((HitArea[]) field(field(field(view, "boardRenderer2"), "gridRenderer"), "hitAreas"))[k];
        tap(((Float) field(area, "left") + (Float) field(area, "right")) / 2,
                ((Float) field(area, "top") + (Float) field(area, "bottom")) / 2);
    }

    /** The screen centre of board cell i, numbered as TouchManager gets it from tileIndexAt (NumberPuzzle's cell i-1). */
    public float[] cellCentre(int i) {
        HexCell cell = ((BoardRenderer) field(field(view, "boardRenderer2"), "tileSet")).getBoard().getCircle(i);
        return new float[]{cell.getCenterX(), cell.getCenterY()};
    }

    static Object field(Object owner, String name) {
        try {
            java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Writes the surface's last frame as a PNG. */
    public void savePng(String file) throws IOException {
        synchronized (holder) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                holder.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}

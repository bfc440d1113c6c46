package com.galvino.numbers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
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
import org.robolectric.util.ReflectionHelpers;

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

    /**
     * The surface's canvas under legacy graphics, which draw nothing but write each call out as
     * text, at a cost that grows with the frame and outweighs the game's own work: here the calls
     * of the game's frames are dropped. Nothing reads that text; native graphics draw as the phone.
     */
    static class Unrecorded extends Canvas {
        Unrecorded(Bitmap bitmap) { super(bitmap); }
        @Override public void drawText(String text, float x, float y, Paint paint) { }
        @Override public void drawRect(float left, float top, float right, float bottom, Paint paint) { }
        @Override public void drawRect(RectF rect, Paint paint) { }
        @Override public void drawRect(Rect rect, Paint paint) { }
        @Override public void drawPath(Path path, Paint paint) { }
        @Override public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) { }
        @Override public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) { }
        @Override public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) { }
        @Override public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) { }
        @Override public void drawColor(int color) { }
        @Override public void drawColor(int color, PorterDuff.Mode mode) { }
        @Override public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) { }
        @Override public void drawCircle(float cx, float cy, float radius, Paint paint) { }
        @Override public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) { }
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
            if (bitmap == null) return null;
            return Shadow.extract(bitmap) instanceof ShadowLegacyBitmap ? new Unrecorded(bitmap) : new Canvas(bitmap);
        }
        @Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        @Override public void unlockCanvasAndPost(Canvas canvas) { }
        @Override public Rect getSurfaceFrame() { return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); }
        @Override public android.view.Surface getSurface() { return null; }
    }

    private static final ThreadMXBean THREADS = ManagementFactory.getThreadMXBean();
    private static final Duration CATCH_UP_LIMIT = Duration.ofSeconds(60);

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
        resetSingletons();
        // A phone whose screen is the view's size (xhdpi: 2 px a dp), on for a while: the app
        // sizes its icons from the display and takes elapsedRealtime as time since boot.
        RuntimeEnvironment.setQualifiers("w" + WIDTH / 2 + "dp-h" + HEIGHT / 2 + "dp-xhdpi");
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        // setup()'s own window-focus call leaves hasWindowFocus() false; GameManager.checkHintTrigger
        // gives a hint only while the window has focus, so focus is given again here.
        return new Host(Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true));
    }

    /**
     * The game's singletons outlive a test method (and a Host), and keep times from the clock of
     * the test before, which ran ahead of this one: a new process would open on the home page with
     * no banner. start() runs this; classes that build MainActivity themselves run it @Before each test.
     */
    public static void resetSingletons() {
        if (!PageNavigator.getInstance().isOnPage(0)) PageNavigator.getInstance().changePage(0, false);
        ToastOverlay.getInstance().reset();
        // The store's queries are skipped within 2 s of the last one, timed on that clock.
        ReflectionHelpers.setField(InAppPurchaseManager.getInstance(), "lastSkuQueryTime", 0L);
        ReflectionHelpers.setField(InAppPurchaseManager.getInstance(), "lastPurchaseQueryTime", 0L);
        // So are Play Games' cloud loads, within 5 s.
        ReflectionHelpers.setField(PlayServicesManager.getInstance(), "lastLoadTime", 0L);
    }

    /**
     * Starts on the home page past the first run, which only the first-run jobs go through: flag 20
     * is the consent PageRenderer.drawState asks for, and slot 3 of the saved game's stats (what
     * GameManager.hasNoHintsUsed reads, counted up when the tutorial is played) ends the forced
     * tutorial; both are written where FeatureFlags.load and GameManager.loadSavedGame read them at
     * start. puzzles is the saved game's first part: "P"-ended puzzles, "S" after each catalog.
     */
    public static Host startPastFirstRun(String puzzles) {
        Context c = RuntimeEnvironment.getApplication();
        FeatureFlags.getInstance().init(c).setFlag(20, true);
        c.getSharedPreferences(c.getString(R.string.preference_file_id), Context.MODE_PRIVATE).edit()
                .putString(c.getString(R.string.saved_game_tag), puzzles + "WW0-0-0-1-0-").commit();
        Host host = start();
        host.untilPage(0);
        return host;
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

    /** Lets n frames' time pass: the clock moves 20 ms a frame, then the draw thread catches up. */
    public void step(int frames) {
        for (int i = 0; i < frames; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            catchUp();
        }
    }

    /**
     * Waits until the view's DrawThread has run one whole pass of its loop, drawn or idle, since
     * the clock last moved, however slow the machine. Every pass ends in a sleep, which the JVM
     * counts for the thread: a pass that began after now has ended once one more sleep has begun
     * than had when the thread was seen asleep between passes, or two more when it was seen mid-pass.
     */
    public void catchUp() {
        Thread thread = (Thread) field(view, "drawThread");
        ThreadInfo seen = thread == null ? null : THREADS.getThreadInfo(thread.getId(), 4);
        if (seen == null) return;
        long target = seen.getWaitedCount() + (betweenPasses(seen) ? 1 : 2);
        long deadline = System.nanoTime() + CATCH_UP_LIMIT.toNanos();
        for (ThreadInfo info = seen; info != null && info.getWaitedCount() < target; info = THREADS.getThreadInfo(thread.getId())) {
            if (System.nanoTime() > deadline) {
                throw new AssertionError("the draw thread ran no whole pass in " + CATCH_UP_LIMIT.getSeconds()
                        + " s (page " + page() + ", " + info.getThreadState() + ")");
            }
            LockSupport.parkNanos(50_000);
        }
    }

    /** The thread sleeps at the end of DrawThread.run's loop. */
    private static boolean betweenPasses(ThreadInfo info) {
        if (info.getThreadState() != Thread.State.TIMED_WAITING) return false;
        for (StackTraceElement frame : info.getStackTrace()) {
            if (!frame.getClassName().equals(Thread.class.getName())) {
                return frame.getClassName().equals(DrawThread.class.getName()) && frame.getMethodName().equals("run");
            }
        }
        return false;
    }

    /** Steps until the condition holds; fails after a minute of the game's time. */
    public void until(String what, BooleanSupplier condition) {
        for (int i = 0; i < 3000; i++) {
            if (condition.getAsBoolean()) return;
            step(1);
        }
        throw new AssertionError("never reached: " + what + " (page " + page() + ")");
    }

    /**
     * Steps until the page is shown and its animation has ended, or for 2 s on a page that
     * animates all along (the tutorial's hand).
     */
    public void untilPage(int page) {
        until("page " + page, () -> PageNavigator.getInstance().isOnPage(page));
        for (int i = 0; i < 100 && (Boolean) field(PageNavigator.getInstance(), "animating"); i++) step(1);
        step(10);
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
        tapArea(areas("drawGui", "hitAreas")[k]);
    }

    /** Taps the middle of a hit area. */
    public void tapArea(HitArea area) {
        tap(((Float) field(area, "left") + (Float) field(area, "right")) / 2,
                ((Float) field(area, "top") + (Float) field(area, "bottom")) / 2);
    }

    public PageRenderer renderer() {
        return (PageRenderer) field(view, "pageRenderer");
    }

    /** The hit areas the renderer's part owner keeps in its field name. */
    public HitArea[] areas(String owner, String name) {
        return (HitArea[]) field(field(renderer(), owner), name);
    }

    /**
     * The screen centre of board cell i, numbered as TouchManager gets it from tileIndexAt
     * (NumberPuzzle's cell i-1), and a third of its radius.
     */
    public float[] cellCentre(int i) {
        HexCell cell = ((BoardRenderer) field(renderer(), "boardRenderer")).getBoard().getCircle(i);
        return new float[]{cell.getCenterX(), cell.getCenterY(), cell.getRadius() / 3};
    }

    public void tapCell(int i) {
        float[] centre = cellCentre(i);
        tap(centre[0], centre[1]);
    }

    /** From the home page: level A's circle, to the puzzle list (page 1). */
    public void openList() {
        untilPage(0);
        tapArea(areas("drawGui", "levelHitAreas")[0]);
        untilPage(1);
    }

    /** From the home page or the puzzle list: puzzle A(index)'s tile, to the board (page 2). */
    public void openPuzzle(int index) {
        if (page() != 1) openList();
        tapArea(areas("menuPanel", "hitCells")[index]);
        untilPage(2);
        assertEquals(index, PageNavigator.getInstance().getPuzzleNumber());
    }

    /** Places each value still to place in its solution cell through the puzzle's own tap; the game finds the win. */
    public static void placeAll() {
        NumberPuzzle puzzle = NumberPuzzle.getInstance();
        while (puzzle.getActiveNumber() != 0) {
            puzzle.onNumberTapped(puzzle.findSolutionIndex(puzzle.getActiveNumber()));
        }
    }

    /** Finishes the puzzle on the board with placeAll and waits until the result page takes touches. */
    public void finishPuzzle() {
        placeAll();
        untilPage(4);
        // The result page takes touches once the draw thread has drawn its stars.
        until("result page ready", () -> !PageNavigator.getInstance().animationReady);
    }

    /** The kind of the message in ToastOverlay's slot (0 bottom, 1 top), shown or not. */
    public static int toastKind(int slot) {
        return ((int[]) field(ToastOverlay.getInstance(), "kinds"))[slot];
    }

    /** The puzzle's solution value by cell. */
    public static int[] solution() {
        int[] solution = new int[NumberPuzzle.getInstance().getSize()];
        for (short c = 0; c < solution.length; c++) solution[c] = NumberPuzzle.getInstance().getSolutionValue(c);
        return solution;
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

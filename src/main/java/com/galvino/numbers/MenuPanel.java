/*
 * Draws the level-select catalog as pages of 20 numbered tiles, laid out as a 5-row by 4-column
 * grid, plus a row of page dots near the bottom. draw renders the current page and its two
 * neighbours, shifted by a horizontal offset, so a swipe shows the adjacent pages sliding in.
 * setSwipeShift starts a 350 ms damped-oscillation settle that draw evaluates each frame, and
 * PageNavigator is told when the animation starts and stops. prepare must run before drawing or
 * hit-testing: it derives the grid spacing from the DrawGui panel and places the hit areas, which
 * cover only the current page. The page count is re-read from PageNavigator on every frame.
 */
package com.galvino.numbers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.Log;

public class MenuPanel {


    private int pageCount = 5;
    private int currentPage = 0;
    private int puzzlesPerPage;
    private TileRenderer tileRenderer;
    private float cellSize;

    private boolean animating = false;
    private Paint dotPaint;
    private RectF arcRect;
    private Path arrowPath;
    private long animStartTime;
    private float animOffset, swipeShift;
    /**
     * There is one hit area per grid slot of the current page; slot i maps to puzzle currentPage *
     * 20 + i + 1.
     */
    private HitArea[] hitCells;
    private float cellStepX, cellStepY, gridHeight, gridTop;

    public MenuPanel(float baseCellSize) {

        loadPageCount();

        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(Color.WHITE);
        arcRect = new RectF();
        arrowPath = new Path();

        puzzlesPerPage = 20;

        tileRenderer = new TileRenderer(baseCellSize);
        cellSize = baseCellSize;

        hitCells = new HitArea[puzzlesPerPage];
        for (int i = 0; i < hitCells.length; i++) {
            hitCells[i] = new HitArea();
        }
    }

    private void drawPager(Canvas canvas) {
        float cellX = (float) canvas.getWidth() / 16.0f;
        float cellY = canvas.getHeight() * 0.97f;
        // The radius is taken before the spacing can shrink, so the ring always stays width/64
        // even when many pages narrow the dot spacing.
        float radius = cellX / 4;
        // Both operands are ints here, so a 1080 px width with 20 pages gives 1080 / 22 = 49 px
        // spacing.
        if (pageCount > 12) cellX = canvas.getWidth() / (pageCount + 2);
        for (int i = 0; i < pageCount; i++) {
            if (currentPage == i)
                dotPaint.setAlpha(255);
            else
                dotPaint.setAlpha(150);
            dotPaint.setStyle(Paint.Style.FILL);
            // Dots are centred on the canvas. With 5 pages, dot 0 sits two spacings left of centre
            // and dot 4 two spacings right.
            float currentX = (float) canvas.getWidth() / 2 + (i - (float) (pageCount - 1) * .5f) * cellX;
            canvas.drawCircle(currentX, cellY, cellX / 6, dotPaint);
            if (i == currentPage) {
                // Normalises the offset so that half the canvas width maps to 1 and the full width
                // maps to 2.
                float absoluteCoord = 2.0f * animOffset / (float) canvas.getWidth();
                float sign = absoluteCoord < 0 ? -1.0f : 1.0f;
                float value = Math.abs(absoluteCoord);
                float angle = 360.0f * absoluteCoord + 90.0f;
                arrowPath.rewind();
                // Below 1, an arc around the current dot shrinks from a full circle while a line
                // reaches toward the neighbour. Above 1, an arc grows around the neighbouring dot
                // instead. sign sets the direction of both arcs and the line.
                if (value < 1.0f) {
                    arrowPath.moveTo(currentX + radius * (float) Math.cos(angle),
                            cellY + radius * (float) Math.sin(angle));
                    arcRect.set(currentX - radius, cellY - radius, currentX + radius, cellY + radius);
                    arrowPath.addArc(arcRect, angle, sign * 360.0f * (1.0f - value));
                } else {
                    arrowPath.moveTo(currentX + sign * cellX - sign * cellX * Math.max(1.0f, value), cellY + radius);
                }
                // At exactly 0 or 2 the connecting line would have no length, so it is skipped.
                if (value != 0.0f && value != 2.0f) {
                    arrowPath.lineTo(currentX - sign * cellX * Math.min(1.0f, value), cellY + radius);
                }
                if (value > 1.0) {
                    arcRect.set(currentX - radius - sign * cellX, cellY - radius, currentX + radius - sign * cellX, cellY + radius);
                    arrowPath.addArc(arcRect, 90.0f, sign * 360.0f * (value - 1.0f));
                }
                dotPaint.setStyle(Paint.Style.STROKE);
                dotPaint.setStrokeWidth(radius * 0.2f);
                canvas.drawPath(arrowPath, dotPaint);
            }
        }
    }



    private void loadPageCount() {
        pageCount = PageNavigator.getInstance().getDisplayFlags();
    }

    public void draw(Canvas canvas) {
        // animStartTime stays 0 until the first swipe, so the elapsed time is huge and no settle
        // animation runs.
        long frameDuration = SystemClock.elapsedRealtime() - animStartTime;
        loadPageCount();
        if (frameDuration < 350) {
            // At t = 0 the offset equals swipeShift. At t = 100 ms it is about 0.636 × 0.635 ≈
            // 0.40 of swipeShift, the cosine changes sign near 178 ms to overshoot, and by 350 ms
            // the Gaussian factor is about 0.004.
            animOffset = swipeShift * (float) (Math.exp(-Math.pow((1.5 * frameDuration) / 223.0, 2.0))
                    * Math.cos((1.5 * frameDuration) / 170.0));
        } else if (animating) {
            // The animating flag makes the stop notification fire once per swipe rather than on
            // every later frame.
            animating = false;
            PageNavigator.getInstance().stopAnimation();
            Log.i("StopAnimation", "End Silde Catalog");
        }

        // Tiles bounce vertically by up to 0.67% of the grid height, scaled by ButtonAnimation
        // progress.
        float animValue = 0.0067f * gridHeight;
        float shift = animOffset;
        int pageIndex = currentPage;
        // Pages at offsets -1, 0 and +1 are drawn one canvas width apart, and all three move by
        // the same shift.
        for (int pageOffset = -1; pageOffset < 2; pageOffset++) {
            int displayIndex = pageOffset + pageIndex;
            if (displayIndex >= 0 && displayIndex < pageCount) {
                for (int row = 0; row < 5; row++) {
                    for (int col = 0; col < 4; col++) {
                        // Puzzle numbers are 1-based; for example, page 2, row 1, column 3 gives 2
                        // × 20 + 4 + 3 + 1 = 48.
                        int puzzleNumber = displayIndex * puzzlesPerPage + row * 4 + col + 1;
                        if (puzzleNumber <= pageCount * puzzlesPerPage) {
                            // Tile centres use the same (index + 0.75) spacing as the hit areas;
                            // the bounce progress is read at puzzleNumber + 199, so tile 1 uses
                            // slot 200.
                            tileRenderer.draw(canvas,
                                    (float) pageOffset * canvas.getWidth()
                                            + cellStepX * (col + 0.75f) + shift,
                                    gridTop + cellStepY * (row + 0.75f)
                                            + ButtonAnimation.getInstance().getProgressFor(puzzleNumber + 200 - 1) * animValue,
                                    (short) puzzleNumber,
                                    GameManager.getInstance().progressStore.getPuzzle(PageNavigator.getInstance().getCatalog(), puzzleNumber - 1));
                        } else {
                            Log.i("Wrong Puzzle ", "puzzleNumber " + puzzleNumber + " page " + pageIndex + "/" + pageCount + " k: " + pageOffset + " i " + row + " j " + col);
                        }
                    }
                }
            }
        }
        drawPager(canvas);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Only the current page's resting positions are tested, and animOffset is ignored. Returns a
     * 1-based puzzle number, or -1 when no tile is hit.
     */
    public int getPuzzleAt(float touchX, float touchY) {
        for (int i = 0; i < hitCells.length; i++) {
            if (hitCells[i].contains(touchX, touchY)) {
                return currentPage * puzzlesPerPage + i + 1;
            }
        }
        return -1;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void prepare(DrawGui g) {
        tileRenderer.updateColors();
        gridHeight = g.getPanelHeight();
        gridTop = g.getRemainingHeight();
        cellStepX = ScaleUtil.scaleForMedium(cellSize);
        cellStepY = ScaleUtil.scaleForLarge(gridHeight);

        // Resets to page 0 with no offset, so loadCurrentPage or setCurrentPage must follow
        // prepare to show any other page.
        animOffset = 0.0f;
        currentPage = 0;

        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 4; j++) {
                int index = i * 4 + j;
                // The centres repeat draw's formula with page offset 0 and no shift, so taps line
                // up with resting tiles; each area is sized by the tile height.
                hitCells[index].setCenterAndSize(
                        cellStepX * (j + 0.75f),
                        gridTop + cellStepY * (i + 0.75f),
                        tileRenderer.getCellHeight());
            }
        }
    }

    public void loadCurrentPage() {
        // The value from progressStore for the active catalog is used directly as the page index.
        currentPage = GameManager.getInstance().progressStore.getFirstEmptyLevel(PageNavigator.getInstance().getCatalog());
    }

    public void refreshColors() {
        tileRenderer.updateColors();
    }

    public void setCurrentPage(int page) {
        currentPage = page;
        Log.i("page set: ", "page n°" + page);
    }

    public void setOffset(float offset) {
        animOffset = offset;
    }

    public void setSwipeShift(float shift) {
        swipeShift = shift;
        // A zero shift is only stored; a non-zero shift restarts the 350 ms settle clock from now.
        if (shift != 0.0f) {
            animating = true;
            PageNavigator.getInstance().startAnimation();
            Log.i("StopAnimation", "Start Touch setxShift0");
            animStartTime = SystemClock.elapsedRealtime();
        }
    }
}

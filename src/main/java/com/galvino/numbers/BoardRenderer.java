/*
 * Draws a hexagonal number-puzzle board onto Android Canvas objects: the cells, their numbers, the
 * marker polygons, the traced paths and the animated highlight of the tapped cell. Puzzle state
 * comes from the NumberPuzzle, TapTimer, GameTimer and ThemeSettings singletons, and cell geometry
 * comes from a HexBoard that the constructor builds and hands to NumberPuzzle. The Paint objects
 * are shared by every draw method. Several methods change a paint's alpha or stroke width for one
 * draw and then set it back, so later calls depend on that reset. drawBoard is the main per-frame
 * entry point. It rebuilds the run-of-consecutive-values curves through drawSegments only for
 * slots whose bounds changed. Each public draw method checks for a null canvas and logs a
 * NullPointerException to Crashlytics instead of drawing.
 */
package com.galvino.numbers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

/**
 * Holds one HexBoard plus every paint, bitmap and curve cache needed to draw it, so one renderer
 * instance should be reused across frames.
 */
public class BoardRenderer {
    private Paint strokePaint, fillPaint, textPaint, highlightPaint, whiteFillPaint;

    private Paint outlinePaint, markStrokePaint;

    private Paint thickOutlinePaint;

    private Paint glowPaint;

    private Paint hintPaint;

    private Paint pathPaint, shadowPaint;

    private Paint bitmapPaint;

    /**
     * Vertical offset added to a cell's getY(0) so that text drawn with the centered textPaint
     * sits vertically centered. It includes one board height, which drawCell subtracts again.
     */
    private float textOffsetY;

    private HexBoard board;

    private int boardSize;

    private Path path;
    /**
     * Off-screen square, 2.2 board heights wide, that drawCell composes a single cell into before
     * blitting it with a uniform alpha.
     */
    private Bitmap cellBitmap, smallBitmap;
    private Canvas cellCanvas;

    /**
     * For each run slot, the first and last puzzle value (1-based) of a run of consecutive values
     * lying in neighbouring cells. Both start at -1, so the first pass marks every slot as
     * changed.
     */
    private int[][] segmentBounds;
    /**
     * Cached curves, one per run slot, which are rebuilt only when the matching dirty flag is set.
     */
    private SplineCurve[] segments;
    /**
     * True when a slot's curve must be rebuilt before it is drawn.
     */
    private boolean[] dirty;

    /**
     * Base width of pathPaint, kept so drawPathSegmentScaled can scale the width and then restore
     * it exactly.
     */
    private float pathStrokeWidth;



    /**
     * Builds the board geometry and registers it with NumberPuzzle before any drawing happens, so
     * both use the same HexBoard. It then sizes every paint in proportion to the board height and
     * applies the current theme colours.
     */
    public BoardRenderer(int size, float spacing, float centerX, float centerY) {
        board = new HexBoard(size, spacing, centerX, centerY);
        NumberPuzzle.getInstance().setBoard(board);
        boardSize = size;
        path = new Path();

        // The cell bitmap must be larger than one cell so that strokes and scaled hint rings drawn
        // around the cell centre are not clipped.
        cellBitmap = Bitmap.createBitmap(Math.round(2.2f * board.getHeight()), Math.round(2.2f * board.getHeight()), Bitmap.Config.ARGB_8888);
        cellCanvas = new Canvas(cellBitmap);

        smallBitmap = Bitmap.createBitmap(Math.round(0.6f * board.getHeight()), Math.round(0.6f * board.getHeight()), Bitmap.Config.ARGB_8888);
        new Canvas(smallBitmap);


        // All three per-slot arrays share the same length of 55, and drawSegments indexes them by
        // run number.
        segmentBounds = new int[55][2];
        dirty = new boolean[55];
        segments = new SplineCurve[55];
        for(int i = 0; i < 55; i++) {
            segmentBounds[i][0] = -1;
            segmentBounds[i][1] = -1;
            // Starting with every slot dirty forces each curve to be built on first use.
            dirty[i] = true;
            segments[i] = new SplineCurve();
        }


        // One shared corner effect rounds the corners of every path-based paint it is attached to.
        CornerPathEffect corEffect = new CornerPathEffect(5);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG); //smooth fill
        fillPaint.setPathEffect(corEffect); //soft corners

        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setFlags(Paint.ANTI_ALIAS_FLAG); //smooth fill
        highlightPaint.setPathEffect(corEffect); //soft corners

        whiteFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        whiteFillPaint.setStyle(Paint.Style.FILL);
        whiteFillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        whiteFillPaint.setPathEffect(corEffect);
        whiteFillPaint.setColor(Color.WHITE);

        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setStyle(Paint.Style.STROKE);
        // Widths scale with board height, so with a height of 100 the outline is 8.5 px, strokes
        // 10 px, the path 18 px and the glow 25 px.
        outlinePaint.setStrokeWidth(0.085f * board.getHeight());
        outlinePaint.setPathEffect(corEffect);
        outlinePaint.setColor(Color.WHITE);


        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(0.1f * board.getHeight());
        strokePaint.setPathEffect(corEffect); //soft corners

        markStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markStrokePaint.setStyle(Paint.Style.STROKE);
        markStrokePaint.setStrokeWidth(0.1f * board.getHeight());
        markStrokePaint.setPathEffect(corEffect); //soft corners
        markStrokePaint.setColor(Color.WHITE);

        hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        hintPaint.setStyle(Paint.Style.STROKE);
        hintPaint.setStrokeWidth(0.06f * board.getHeight());
        hintPaint.setPathEffect(corEffect); //soft corners
        hintPaint.setColor(Color.WHITE);

        //-- paint for the outline on the side arca
        thickOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thickOutlinePaint.setStyle(Paint.Style.STROKE);
        thickOutlinePaint.setStrokeWidth(0.12f * board.getHeight());
        thickOutlinePaint.setColor(Color.WHITE);


        glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        glowPaint.setStyle(Paint.Style.STROKE);
        glowPaint.setStrokeWidth(0.25f * board.getHeight());
        glowPaint.setPathEffect(corEffect); //soft corners
        glowPaint.setStrokeCap(Paint.Cap.ROUND);
        glowPaint.setColor(Color.argb(120, 255, 255, 255)); //semi transparent white

        pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathStrokeWidth = 0.18f * board.getHeight();
        pathPaint.setStrokeWidth(pathStrokeWidth);
        pathPaint.setPathEffect(corEffect); //soft corners
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setColor(Color.WHITE);

        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setStyle(Paint.Style.STROKE);
        shadowPaint.setStrokeWidth(0.1f * board.getHeight());
        shadowPaint.setPathEffect(corEffect); //soft corners
        shadowPaint.setStrokeCap(Paint.Cap.ROUND);
        shadowPaint.setColor(Color.argb(120, 0, 0, 0));

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(0.7f * board.getHeight());
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(GameManager.getInstance().montserratTypeface);
        // Must run after the typeface and text size are set, because ascent and descent depend on
        // both. Halving their negated sum moves the baseline so that the glyphs' vertical midpoint
        // lands on the target y.
        textOffsetY = -(textPaint.descent() + textPaint.ascent()) / 2f + board.getHeight();

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);



        // Colours for highlight, fill and stroke paints come only from updateColors; here
        // cachedTheme is -1, so it always assigns them.
        updateColors();
        Log.i("DrawGalvino ", "create!");
    }

    /**
     * Flashes the fill of every marker that the puzzle reports as wrong. The flashes follow a 2.5
     * second cycle taken from the game timer.
     */
    private void drawBlinkingMarks(Canvas canvas) {
        if(canvas != null && NumberPuzzle.getInstance().hasWrongIndices()) {
            for (int i = 0; i < board.markers.length ; i++) {
                if (NumberPuzzle.getInstance().isWrongIndex(i)) {
                    // With t in the 2500 ms cycle, a marker is drawn for t in [0,100), (200,300)
                    // and (400,500). That gives three short flashes, then nothing until the cycle
                    // restarts.
                    long t = GameTimer.getInstance().getElapsedMillis() % 2500;
                    if (t < 100 || (t > 200 && t < 300) || (t > 400 && t < 500))
                        board.markers[i].draw(canvas, fillPaint);
                }
            }
        }
    }

    /**
     * Despite its name, this sets every slot's dirty flag to true, forcing all curves to be
     * rebuilt on their next draw.
     */
    private void clearDirty() {
        for(int i = 0; i < 55; i++) {
            dirty[i] = true;
        }
    }

    /**
     * Splits values 1..boardSize into runs where each value's cell neighbours the next value's
     * cell, then draws one shadowed curve per run. With boardSize 5, cells of 1-2-3 adjacent, 3
     * and 4 apart, and 4-5 adjacent, slot 0 becomes [1,3] and slot 1 becomes [4,5].
     */
    private void drawSegments(Canvas canvas) {
        boolean segStart = false;
        int seg = 0;

        // NumberPuzzle's busy flag requests a full rebuild; it is consumed here by clearing it
        // after all slots are marked dirty.
        if(NumberPuzzle.getInstance().busy) {
            clearDirty();
            NumberPuzzle.getInstance().busy = false;
        }



        int next, lastCellIndex = NumberPuzzle.getInstance().findCellIndex(1);
        for(int i = 2; i < boardSize + 1; i++) {
            next = NumberPuzzle.getInstance().findCellIndex(i);
            if (board.areNeighbors(lastCellIndex, next)) {
                if (!segStart) {
                    // A slot is marked dirty only when its start or end value differs from the
                    // last frame, so unchanged runs reuse their cached curve.
                    if(segmentBounds[seg][0] != i - 1) dirty[seg] = true;
                    segmentBounds[seg][0] = i - 1;
                    segStart = true;
                }
            } else {
                if (segStart) {
                    if(segmentBounds[seg][1] != i - 1) dirty[seg] = true;
                    segmentBounds[seg][1] = i - 1;
                    segStart = false;
                    seg++;

                }
            }
            lastCellIndex = next;
        }

        // A run still open after the loop ends at the last value, boardSize.
        if (segStart) {
            if(segmentBounds[seg][1] != boardSize) dirty[seg] = true;
            segmentBounds[seg][1] = boardSize;
            seg++;
        }

        // Only the seg slots filled this frame are drawn; slots beyond seg keep stale bounds but
        // are skipped.
        for(int i = 0; i < seg; i++) {
            if(dirty[i])
                segments[i].buildRangeCurveZero(board, segmentBounds[i][0], segmentBounds[i][1]);
            drawPathPortionWithStyle(canvas, segments[i].getCurvePoints(), 1.0f, false, true);
            dirty[i] = false;
        }
    }


    /**
     * Draws one marker outline at the given scale and alpha. The stroke is halved for this draw,
     * and both width and alpha are restored before returning.
     */
    public void drawMarkAt(Canvas canvas, float scale, float alpha, int i) {
        if(canvas != null) {
            if(i >= 0 && i < board.markers.length) {
                int alphaShort = Math.round(alpha * 255);
                markStrokePaint.setAlpha(alphaShort);
                markStrokePaint.setStrokeWidth(0.5f * markStrokePaint.getStrokeWidth());
                board.markers[i].drawPolygon(canvas, markStrokePaint, scale);
                markStrokePaint.setStrokeWidth(2 * markStrokePaint.getStrokeWidth());
                markStrokePaint.setAlpha(255);
            }
        } else
            Crashlytics.logException(new NullPointerException("drawMarks"));
    }

    public void resetBoardState(){
        board.refreshMarkers();
    }


    /**
     * Theme style index that the paint colours were last set for; -1 means none yet.
     */
    private int cachedTheme = -1;

    /**
     * Reassigns the highlight, fill and stroke colours only when the theme style index has
     * changed, so it is cheap to call every frame.
     */
    public void updateColors(){
        if (cachedTheme != ThemeSettings.getInstance().getStyle()) {
            cachedTheme = ThemeSettings.getInstance().getStyle();
            highlightPaint.setColor(ThemeColors.primaryColors[cachedTheme]);
            fillPaint.setColor(ThemeColors.shadowColors[cachedTheme]);
            strokePaint.setColor(ThemeColors.primaryColors[cachedTheme]);
        }
    }


    /**
     * Draws every marker's outline at half stroke width with the given alpha (0..1), then restores
     * the paint.
     */
    public void drawMarksAlpha(Canvas canvas, float scale, float alpha) {
        if(canvas != null) {
            int alphaShort = Math.round(alpha * 255);

            for (int i = 0; i < board.markers.length ; i++) {

            }

            markStrokePaint.setAlpha(alphaShort);
            // Halving and then doubling the shared stroke width returns it to its constructor
            // value, which other marker draws rely on.
            markStrokePaint.setStrokeWidth(0.5f * markStrokePaint.getStrokeWidth());
            drawMarksSelected(canvas, scale, false, true);
            markStrokePaint.setStrokeWidth(2 * markStrokePaint.getStrokeWidth());
            markStrokePaint.setAlpha(255);

        } else
            Crashlytics.logException(new NullPointerException("drawMarksAlphaFilled"));
    }

    /**
     * Per-frame board drawing. It draws the side area (cell 0), then each cell's fill and outline,
     * the tap animation on the current cell, the run curves, the numbers, the markers and finally
     * the blinking wrong markers. Later layers paint over earlier ones, so the order matters.
     */
    public void drawBoard(Canvas canvas) {
        HexCell circle;
        Paint paint;
        int currentIndex, currentValue, highlightedIndex = -1;
        float progress, highlightRadius = .0f, highlightRadiusH2 = .0f, finishedRadius = 1.0f;
        float finishedAlpha = 1.0f, highlightedAlpha = 1.0f;
        double textHideMultiplier;

        currentIndex = TapTimer.getInstance().getCurrentIndex();
        currentValue = TapTimer.getInstance().getCurrentValue();
        progress = TapTimer.getInstance().getProgress();

        boolean reverseProgress = TapTimer.getInstance().isReverse();
        boolean inGameProgress = TapTimer.getInstance().isFast();

        if (PageNavigator.getInstance().checking)
            Log.i("drawBoardAlert", "not synchronized !!!! " );

        updateColors();

        if(canvas != null) {
                //Check if the hint was triggered
                GameManager.getInstance().checkHintTrigger();

                // In fast mode the first ring grows 1.3 times faster than the second, and both
                // stop at 1.8. With progress 0.7, ring 1 is at 1.638 with alpha 1-(0.138/0.3),
                // about 0.54, ring 2 is at 1.26 with alpha 1, and finishedRadius is (0.7-0.3)/0.7,
                // about 0.571.
                if (inGameProgress) {
                    highlightRadius = Math.min(1.8f, progress * 1.3f * 1.8f);
                    highlightRadiusH2 = Math.min(1.8f, progress * 1.8f);

                    if (highlightRadius < 1.5f) highlightedAlpha = 1.0f;
                    else highlightedAlpha = 1.0f - (highlightRadius - 1.5f) / (1.8f - 1.5f);

                    if (highlightRadiusH2 < 1.5f) finishedAlpha = 1.0f;
                    else finishedAlpha = 1.0f - (highlightRadiusH2 - 1.5f) / (1.8f - 1.5f);

                    // The inner fill starts growing only after 30% of progress and reaches full
                    // size at progress 1.
                    finishedRadius = (progress - 0.3f) / 0.7f;
                    if(finishedRadius < 0) finishedRadius = 0;

                    Log.i("animHint", "inGP " + progress + " H1 " + highlightRadius + " H2 " + finishedRadius);
                } else if (reverseProgress) {
                    highlightRadius = Math.min(1.0f, progress * 1.4f);
                    if (progress >= 0.3f) finishedRadius = (progress - 0.3f) / 0.7f;
                    else finishedRadius = 0.0f;
                } else {
                    // In forward mode the same curves run on 1 - progress, so the highlight
                    // shrinks as progress rises.
                    highlightRadius = Math.min(1.0f, (1.0f - progress) * 1.4f);
                    if (1.0f - progress >= 0.3f) finishedRadius = (1.0f - progress - 0.3f) / 0.7f;
                    else finishedRadius = 0.0f;
                }


            //Draw the hexagon
            Log.i("Rotate ", "drawBoard cell " + NumberPuzzle.getInstance().getCellValue((short) 3));
            // Cell 0 is the side area rather than a numbered cell; circles 1..boardSize map to
            // puzzle values stored at index i - 1.
            board.getCircle(0).draw(canvas, fillPaint);
            board.getCircle(0).draw(canvas, outlinePaint);
            board.getCircle(0).drawTopArcs(canvas, thickOutlinePaint);

            //Iterate through the hexagons, except the middle one
            //Give the highlighted transparency to the finished by animation
            //Normal and highlighted cells are opaque
            for (int i = 1; i < boardSize + 1; i++) {
                if (NumberPuzzle.getInstance().isRevealed(i)) {
                    circle = board.getCircle(i);
                    paint = highlightPaint;
                } else {
                    circle = board.getCircle(i);
                    paint = fillPaint;
                }

                circle.draw(canvas, paint);
                board.getCircle(i).draw(canvas, outlinePaint);

                // In fast mode the tapped cell is repainted with the fill colour and its highlight
                // grows from the centre. Otherwise a highlight of highlightRadius is drawn with a
                // fill of finishedRadius on top of it.
                if (currentIndex == i) {
                    circle = board.getCircle(i);
                    if(inGameProgress) {
                        circle.draw(canvas, fillPaint);
                        board.getCircle(i).drawScaled(canvas, highlightPaint, finishedRadius);
                        highlightedIndex = i;
                    } else {
                        circle.drawScaled(canvas, highlightPaint, highlightRadius);
                        board.getCircle(i).drawScaled(canvas, fillPaint, finishedRadius);
                    }
                }
            }

            //Draw the expanding outline rings around the highlighted cell
            if (highlightedIndex != -1) {
                int highlightedAlphaShort = Math.round(highlightedAlpha * 255);
                int finishedAlphaShort = Math.round(finishedAlpha * 255);
                strokePaint.setAlpha(highlightedAlphaShort);
                board.getCircle(highlightedIndex).drawScaled(canvas, strokePaint, highlightRadius);
                strokePaint.setAlpha(finishedAlphaShort);
                board.getCircle(highlightedIndex).drawScaled(canvas, strokePaint, highlightRadiusH2);
            }


            // Runs after the cell fills so the curves lie over them, and before the numbers so the
            // text stays readable.
            drawSegments(canvas);

            //Draw the numbers
            int cellValue;
            for (int i = 1; i < boardSize + 1; i++) {
                cellValue = NumberPuzzle.getInstance().getCellValue((short) (i - 1));
                //Draw the animating number with opacity modifier
                if (currentIndex == i) {
                    // The tapped cell's number fades with the square of progress. For example, at
                    // progress 0.5 the alpha is 63 in reverse and 191 forward.
                    if(reverseProgress) textHideMultiplier = Math.pow(progress, 2) * 255;
                    else textHideMultiplier = (1 - Math.pow(progress, 2)) * 255;
                    textPaint.setAlpha((int) textHideMultiplier);
                    canvas.drawText(String.valueOf(currentValue),
                                    board.getCircle(i).getX(0), board.getCircle(i).getY(0) + textOffsetY,
                                    textPaint);
                    textPaint.setAlpha(255);
                } else {
                    //Draw the solved numbers and mark the first and last cells
                    if (cellValue != 0)
                        canvas.drawText(String.valueOf(cellValue),
                                    board.getCircle(i).getX(0), board.getCircle(i).getY(0) + textOffsetY,
                                    textPaint);
                    // Cells holding the first or last value get an extra ring at 80% size to mark
                    // the path's ends.
                    if(cellValue == 1 || cellValue == boardSize) {
                        board.getCircle(i).drawScaled(canvas, hintPaint, 0.8f);
                    }
                }
            }

            drawMarks(canvas);
            drawBlinkingMarks(canvas);
        } else
            Crashlytics.logException(new NullPointerException("drawBoard canvas"));
    }

    /**
     * Draws one cell with a uniform alpha by composing it in cellBitmap and blitting it once. With
     * translucent paints instead, the overlapping fill, ring and outline would blend with each
     * other.
     */
    public void drawCell(Canvas canvas, int i, float alpha) {
        if(canvas != null) {
            int alphaShort = Math.round(alpha * 255);

            // Clears the reused bitmap so that pixels from the previously drawn cell do not show
            // through.
            cellCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            HexCell circle;
            Paint paint;

            //Draw the hexagon
            if (NumberPuzzle.getInstance().isRevealed(i) && i != 0) {
                circle = board.getCircle(i);
                paint = highlightPaint;
            } else {
                circle = board.getCircle(i);
                paint = fillPaint;
            }

            circle.drawCentered(cellCanvas, paint);

            //Draw the numbers
            if(i != 0) {
                // The text y here is the bitmap midpoint, minus the board height that textOffsetY
                // already includes, plus textOffsetY, so the number is centred in the bitmap.
                int cellValue = NumberPuzzle.getInstance().getCellValue((short) (i - 1));
                //Draw the solved numbers and mark the first and last cells
                if (cellValue != 0)
                    cellCanvas.drawText(String.valueOf(cellValue),
                        cellCanvas.getWidth() / 2f, cellCanvas.getHeight() / 2f - board.getHeight() + textOffsetY,
                        textPaint);
                if (cellValue == 1 || cellValue == boardSize) {
                    board.getCircle(i).drawScaledCentered(cellCanvas, hintPaint, 0.8f);

                }
            } else {
                // Cell 0 has no number and gets its side arcs instead.
                board.getCircle(i).drawSideArcs(cellCanvas, thickOutlinePaint);
            }

            board.getCircle(i).drawCentered(cellCanvas, outlinePaint);

            bitmapPaint.setAlpha(alphaShort);

            // The bitmap is placed so its centre lands on the cell's x and its centre y.
            canvas.drawBitmap(cellBitmap, board.getCircle(i).getX(0) - cellCanvas.getWidth() / 2f,
                                            board.getCircle(i).getCenterY() - cellCanvas.getHeight() / 2f, bitmapPaint);
        } else
            Crashlytics.logException(new NullPointerException("drawCell"));
    }

    /**
     * Static board drawing with no tap animation. The flags choose which cells are highlighted,
     * whether numbers show, and whether markers are drawn on top.
     */
    public void drawEmptyBoard(Canvas canvas, boolean featuredOnly, boolean colorRevealed, boolean showMarks, boolean showAllValues) {
        if(canvas != null) {
            HexCell circle;

            //-- draw the side arca
            circle = board.getCircle(0);
            circle.draw(canvas, fillPaint);
            circle.draw(canvas, outlinePaint);
            circle.drawTopArcs(canvas, thickOutlinePaint);

            //Draw the hexagon
            for(int i = 1; i < boardSize + 1; i ++) {
                int cellValue = NumberPuzzle.getInstance().getCellValue((short) (i - 1));
                // && binds tighter than ||, so a cell is highlighted when it is revealed with
                // colorRevealed set, or when it holds the first or last value with featuredOnly set.
                if(colorRevealed && NumberPuzzle.getInstance().isRevealed(i)
                        || (featuredOnly && (cellValue == 1 || cellValue == boardSize))) {
                    circle = board.getCircle(i);
                    circle.draw(canvas, highlightPaint);
                    canvas.drawText(String.valueOf(cellValue),
                            circle.getX(0), circle.getY(0) + textOffsetY,
                            textPaint);
                } else {
                    circle = board.getCircle(i);
                    circle.draw(canvas, fillPaint);
                    // Cells that are not highlighted show their value only when showAllValues is
                    // set. A value of 0 is never printed.
                    if(showAllValues && cellValue != 0) {
                        canvas.drawText(String.valueOf(cellValue),
                                circle.getX(0), circle.getY(0) + textOffsetY,
                                textPaint);
                    }
                }

                board.getCircle(i).draw(canvas, outlinePaint);

                if(featuredOnly && (cellValue == 1 || cellValue == boardSize)) {
                    board.getCircle(i).drawScaled(canvas, hintPaint, 0.8f);
                }
            }

            if(showMarks)
                drawMarks(canvas);
        } else
            Crashlytics.logException(new NullPointerException("drawEmptyBoard"));
    }


    /**
     * Draws every marker as a highlight fill followed by a white stroke, at the markers' own size.
     */
    public void drawMarks(Canvas canvas) {
        if(canvas != null) {
            for (int i = 0; i < board.markers.length ; i++) {
                board.markers[i].draw(canvas, highlightPaint);
                board.markers[i].draw(canvas, markStrokePaint);
            }
        }
        else
            Crashlytics.logException(new NullPointerException("drawMarks"));
    }

    public void drawAllMarks(Canvas canvas, float scale) {
        drawMarksSelected(canvas, scale, true, true);
    }

    /**
     * Applies one alpha (0..1) to both marker paints for this draw, then resets both to opaque.
     */
    public void drawAllMarksWithAlpha(Canvas canvas, float scale, float alpha) {
        int alphaShort = Math.round(alpha * 255);
        highlightPaint.setAlpha(alphaShort);
        markStrokePaint.setAlpha(alphaShort);

        drawAllMarks(canvas, scale);

        highlightPaint.setAlpha(255);
        markStrokePaint.setAlpha(255);
    }

    /**
     * Draws every marker polygon at the given scale with the fill, the stroke, or both.
     */
    public void drawMarksSelected(Canvas canvas, float scale,  boolean drawFill, boolean drawStroke) {
        if(canvas != null) {
            for (int i = 0; i < board.markers.length ; i++) {
                if(drawFill) board.markers[i].drawPolygon(canvas, highlightPaint, scale);
                if(drawStroke) board.markers[i].drawPolygon(canvas, markStrokePaint, scale);
            }
        }
        else
            Crashlytics.logException(new NullPointerException("drawMarks"));
    }


    /**
     * First lays an opaque white copy of each marker, then draws the translucent highlight fill
     * and full-alpha stroke over it, so the fill blends with white rather than with the board
     * below.
     */
    public void drawBackdropMarks(Canvas canvas, float scale, float alpha) {
        if(canvas != null) {

            int alphaShort = Math.round(alpha * 255);

            for (int i = 0; i < board.markers.length ; i++) {
                board.markers[i].drawPolygon(canvas, whiteFillPaint, scale);
            }

            highlightPaint.setAlpha(alphaShort);

            drawAllMarks(canvas, scale);

            highlightPaint.setAlpha(255);

        } else
            Crashlytics.logException(new NullPointerException("drawMarksAlphaFilled"));
    }

    /**
     * Draws the first part of the board's bounds polyline with the glow paint. The bounds are a
     * flat array of x,y pairs.
     */
    public void drawPath(Canvas canvas, float progressRatio) {
        if(canvas != null) {
            float[] bounds = board.getBounds();

            // With 40 floats (20 points) and a ratio of 0.5, boundsNeeded is 10 and stopBound is
            // 20, so the path runs from point 0 through point 9. A ratio of 0 gives a path of only
            // a starting point.
            int boundsNeeded = Math.round(progressRatio * (bounds.length / 2.0f));
            int stopBound = boundsNeeded * 2;
            path.reset();
            path.moveTo(bounds[0], bounds[1]);

            for(int i = 2; i < stopBound; i+=2) {
                path.lineTo(bounds[i], bounds[i + 1]);
            }
            canvas.drawPath(path, glowPaint);
        } else
            Crashlytics.logException(new NullPointerException("drawPath"));
    }

    public void drawPathSegment(Canvas canvas, float progressRatioStart, float progressRatioFinish) {
        drawPathSegmentScaled(canvas, progressRatioStart, progressRatioFinish, 1.0f);
    }

    /**
     * Draws the bounds polyline between two progress ratios with the path paint. Width and alpha
     * are changed only for this draw and then restored.
     */
    public void drawPathSegmentScaled(Canvas canvas, float progressRatioStart, float progressRatioFinish, float scaleWidth) {
        if(canvas != null) {
            float[] bounds = board.getBounds();
            // Both ratios are rounded to a point index and doubled into an even float index. With
            // 20 points, 0.25 and 0.75 give 10 and 30, so points 5 through 14 are drawn.
            int boundStart = Math.round(progressRatioStart * (bounds.length / 2.0f)) * 2;
            int boundEnd = Math.round(progressRatioFinish * (bounds.length / 2.0f)) * 2;

            // Equal or reversed ratios draw nothing and leave the paint untouched.
            if (boundStart < boundEnd) {
                path.reset();
                path.moveTo(bounds[boundStart], bounds[boundStart + 1]);

                for (int i = boundStart + 2; i < boundEnd; i += 2) {
                    path.lineTo(bounds[i], bounds[i + 1]);
                }

                pathPaint.setStrokeWidth(pathStrokeWidth * scaleWidth);
                pathPaint.setAlpha(220);
                canvas.drawPath(path, pathPaint);
                pathPaint.setAlpha(255);
                pathPaint.setStrokeWidth(pathStrokeWidth);
            }
        } else
            Crashlytics.logException(new NullPointerException("drawPath"));
    }

    public void drawPathPortion(Canvas canvas, float[] bounds, float progressRatio, boolean addHandIcon) {
        drawPathPortionWithStyle(canvas, bounds, progressRatio, addHandIcon, false);
    }

    public void drawPathPortionWithStyle(Canvas canvas, float[] bounds, float progressRatio, boolean addHandIcon, boolean addShadow) {
        if(canvas != null) {
            // Uses the same rounding as drawPath, but on any flat x,y array given by the caller.
            // drawSegments passes each run's curve points with a ratio of 1 and the shadow paint.
            int boundsNeeded = Math.round(progressRatio * (bounds.length / 2.0f));
            int stopBound = boundsNeeded * 2;
            path.reset();
            path.moveTo(bounds[0], bounds[1]);

            for(int i = 2; i < stopBound; i+=2) {
                path.lineTo(bounds[i], bounds[i + 1]);
            }

            if(addShadow)
                canvas.drawPath(path, shadowPaint);
            else
                canvas.drawPath(path, glowPaint);

            // The hand icon goes on the last point added to the path, at floats stopBound-2 and
            // stopBound-1. The check requires that at least one point was included.
            if(addHandIcon && stopBound > 1) {
                GameManager.getInstance().handIcon.drawAt(bounds[stopBound - 2], bounds[stopBound - 1], canvas);
            }
        } else
            Crashlytics.logException(new NullPointerException("drawPathPortion"));
    }

    public void resetBoard() {
        board.layoutCells();
    }

    public int findCell(float x, float y) {
        return board.nearestCell(x, y);
    }

    public float getCenterX() {
        return board.getCircle(0).getX(0);
    }

    public float getBottomY() {
        return board.getCircle(0).getY(0) + board.getHeight();
    }

    public HexBoard getBoard() {
        return board;
    }

    /**
     * Refreshes markers, forces every run curve to rebuild, and lays out the cells again, in that
     * order.
     */
    public void reset() {
        resetBoardState();
        clearDirty();
        resetBoard();
    }

    public boolean isInBoard(float x, float y) {
        if(board.contains(x, y))
            Log.i("Is inBoard", "Yes");
        return board.contains(x, y);
    }

    /**
     * Writes the solution value over each listed cell. Cell numbers are 1-based, and solution
     * values are read at cell - 1.
     */
    public void drawSolutionCells(Canvas canvas, int[] cellsWholeSolution) {
        if(canvas != null) {
            for (int i : cellsWholeSolution) {
                canvas.drawText(String.valueOf(NumberPuzzle.getInstance().getSolutionValue((short) (i - 1))),
                    board.getCircle(i).getX(0), board.getCircle(i).getY(0) + textOffsetY,
                    textPaint);
            }
        } else
            Crashlytics.logException(new NullPointerException("showUnlockedCellsSolution"));
    }

    /**
     * Reveals solution numbers one by one as completionProgress rises. Each cell appears once
     * progress passes (value - 1)/(size - 1); with size 10, the value-4 cell appears after about
     * 0.333, and value 1 appears as soon as progress exceeds 0.
     */
    public void drawRevealedCells(Canvas canvas, int[] cellsToShow, float completionProgress) {
        if(canvas != null) {
            for (int i = 0; i < cellsToShow.length; i++) {
                int orderInFinishAnimation = NumberPuzzle.getInstance().getSolutionValue((short) (cellsToShow[i] - 1));
                float triggerRatio = (orderInFinishAnimation - 1.0f) / (NumberPuzzle.getInstance().getSize() - 1.0f);

                if (completionProgress > triggerRatio) {
                    canvas.drawText(String.valueOf(orderInFinishAnimation),
                        board.getCircle(cellsToShow[i]).getX(0), board.getCircle(cellsToShow[i]).getY(0) + textOffsetY,
                        textPaint);
                }
            }
        } else
            Crashlytics.logException(new NullPointerException("showUnlockedCellsSolution"));
    }
}

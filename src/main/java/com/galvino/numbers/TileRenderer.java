/*
 * Draws one catalog tile per call: a hexagonal background with a two-digit number and four
 * progress rings, or a locked variant with a badge, plus an optional corner marker. Backgrounds
 * are prerendered into three offscreen bitmaps sized from the base cell size. updateColors clears
 * and repaints those bitmaps from the current theme style, so it must run before the first draw
 * and after every style change. draw stores the target canvas and centre in fields that the
 * private helpers read, so the helpers are valid only inside a draw call.
 */
package com.galvino.numbers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.Log;

public class TileRenderer {

    private Canvas canvas;
    private Bitmap normalBitmap;
    private Bitmap lockedBitmap;
    private Bitmap markBitmap;
    private Canvas normalCanvas;
    private Canvas lockedCanvas;
    private Canvas markCanvas;
    private Bitmap.Config bitmapConfig;
    private static final float unitRatio = 0.7f;
    private static final float cellRatio = 2.8f;
    private static final float widthRatio = 2.2f;
    private float centerX, centerY;
    private float cellHeight, cellWidth, halfWidth, halfHeight;
    private float unitSize;
    private Paint basePaint, highlightPaint;
    private Paint shadowPaint, shadowHighlightPaint;
    private Paint whitePaint, markPaint, emptyPaint;
    private CornerPathEffect smoothEffect, smallSmoothEffect;
    private HexCell baseShape, highlightShape, dotShape;
    private CircleShape rings[];
    private Paint numberPaint;

    public TileRenderer(float baseSize) {

        float scaled = ScaleUtil.scaleForMedium(baseSize);
        // For a scaled size of 100 px and layout scale 1, unitSize is 100 × 0.7 / 2 = 35.
        unitSize = GameManager.getInstance().getLayoutScale() * scaled * unitRatio / 2;
        // With unitSize 35, radius is 70 / √3 ≈ 40.4, cellHeight is 2.8 times that ≈ 113.2, and
        // cellWidth is 77, giving halves of 38.5 and 56.6.
        float radius = (unitSize * 2.0f / (float) Math.sqrt(3));
        cellHeight = (unitSize * cellRatio * 2.0f / (float) Math.sqrt(3));
        cellWidth = (unitSize * widthRatio);

        halfWidth = cellWidth / 2;
        halfHeight = (cellHeight) / 2;

        baseShape = new HexCell(halfWidth, halfHeight, radius);
        highlightShape = new HexCell(halfWidth + radius * 0.06f, halfHeight + radius * 0.1f, radius);
        dotShape = new HexCell(halfWidth * 0.4f, halfHeight * 0.4f, radius * 0.4f);


        // the four progress rings sit on a shallow arc below the number
        rings = new CircleShape[4];
        // The rings sit symmetrically below the centre, since canvas y grows downward. With radius
        // 40.4, the outer pair is at x ±22.2, y 18.2 and the inner pair at x ±8.1, y 27.5.
        float[] ringX = {-radius * 0.55f, -radius * 0.2f, radius * 0.2f, radius * 0.55f};
        float[] ringY = {radius * 0.45f, radius * 0.68f, radius * 0.68f, radius * 0.45f};
        for (int i = 0; i < 4; i++)
            rings[i] = new CircleShape(ringX[i], ringY[i], 5, halfHeight * 0.1f);

        basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        shadowHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Corners are rounded by 10% of halfHeight, and by 3% for the white dot; halfHeight 56.6
        // gives about 5.7 px and 1.7 px.
        smoothEffect = new CornerPathEffect(halfHeight * 0.1f);
        smallSmoothEffect = new CornerPathEffect(halfHeight * 0.1f * 0.3f);

        numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        numberPaint.setColor(Color.WHITE);
        // Text is 0.8 of unitSize, for example 28 px when unitSize is 35.
        numberPaint.setTextSize(unitSize * 0.8f);
        numberPaint.setTextAlign(Paint.Align.CENTER);
        numberPaint.setTypeface(GameManager.getInstance().montserratTypeface);

        bitmapConfig = Bitmap.Config.ARGB_8888;

        // normal and locked share one size, so draw can place either by subtracting
        // halfWidth/halfHeight.
        normalBitmap = Bitmap.createBitmap(Math.round(cellWidth), Math.round(cellHeight), bitmapConfig);
        lockedBitmap = Bitmap.createBitmap(Math.round(cellWidth), Math.round(cellHeight), bitmapConfig);
        // The mark bitmap is 40% of the cell in each direction, which matches the 0.4 factors used
        // to build dotShape.
        markBitmap = Bitmap.createBitmap(Math.round(cellWidth * 0.4f), Math.round(cellHeight * 0.4f), bitmapConfig);
        normalCanvas = new Canvas(normalBitmap);
        lockedCanvas = new Canvas(lockedBitmap);
        markCanvas = new Canvas(markBitmap);
    }


    private void drawMarker() {
        // The marker is centred 0.61 unitSize right of and 0.93 unitSize above the tile centre;
        // subtracting half the bitmap size centres it on that point.
        canvas.drawBitmap(markBitmap,
                centerX + unitSize * 0.61f - markCanvas.getWidth() * 0.5f,
                centerY - unitSize * 0.93f - markCanvas.getHeight() * 0.5f, null);

    }

    private void drawBadge() {
        GameManager.getInstance().lockIcon.drawAt(centerX, centerY, canvas);
    }

    private void drawNumber(int number) {
        String numberToDraw = String.valueOf(number);
        if (number < 10) {
            // Single digits are zero-padded, so 7 is drawn as "07".
            numberToDraw = "0" + numberToDraw;
        }
        // drawText places the baseline at y, so shifting it 0.2 unitSize down keeps the digits
        // visually centred; the paint's CENTER alignment handles x.
        canvas.drawText(numberToDraw, centerX, centerY + unitSize * 0.2f, numberPaint);
    }


    /**
     * solved must be between 0 and 4, because a larger or negative value indexes outside the rings
     * array. For example, 2 fills rings 0 and 1 with the accent colour and rings 2 and 3 with the
     * overlay colour.
     */
    private void drawRings(int solved) {
        for (int i = 0; i < solved; i++) {
            rings[i].drawTranslated(centerX, centerY, canvas, markPaint);
        }
        for (int i = solved; i < 4; i++) {
            rings[i].drawTranslated(centerX, centerY, canvas, emptyPaint);
        }
    }


    public void draw(Canvas canvas, float x, float y, int number, PlayerData data) {
        this.canvas = canvas;
        this.centerX = x;
        this.centerY = y;
        // When isStoreLoaded() is false, the normal tile with number and rings is drawn; otherwise
        // the locked bitmap and badge appear without a number.
        if (!data.isStoreLoaded()) {
            this.canvas.drawBitmap(normalBitmap, centerX - halfWidth, centerY - halfHeight, null);

            drawNumber(number);
            drawRings(data.getLevel());
        } else {
            this.canvas.drawBitmap(lockedBitmap, centerX - halfWidth, centerY - halfHeight, null);
            drawBadge();
        }
        // The marker is drawn after either branch, so it overlays both the normal and the locked
        // tile.
        if (data.isHintsEnabled()) drawMarker();
    }

    public float getCellHeight() {
        return cellHeight;
    }

    public void updateColors() {

        Log.i("Set style : ", "" + ThemeSettings.getInstance().getStyle());
        // The style index selects from all four colour arrays, so it must be within their bounds.
        basePaint.setColor(ThemeColors.shadowColors[ThemeSettings.getInstance().getStyle()]);

        highlightPaint.setColor(ThemeColors.deepColors[ThemeSettings.getInstance().getStyle()]);

        shadowPaint.setColor(ThemeColors.darkColors[ThemeSettings.getInstance().getStyle()]);

        shadowHighlightPaint.setColor(ThemeColors.darkestColors[ThemeSettings.getInstance().getStyle()]);

        whitePaint.setColor(Color.WHITE);

        markPaint.setColor(ThemeColors.accentColor);

        emptyPaint.setColor(ThemeColors.overlayColor);

        basePaint.setPathEffect(smoothEffect);
        highlightPaint.setPathEffect(smoothEffect);
        shadowPaint.setPathEffect(smoothEffect);
        shadowHighlightPaint.setPathEffect(smoothEffect);
        whitePaint.setPathEffect(smallSmoothEffect);


        // CLEAR resets every pixel to transparent, so the repaint does not blend with the previous
        // theme's colours.
        normalCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        lockedCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        markCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // The highlight shape is painted first so the base shape is drawn over it.
        highlightShape.drawCentered(normalCanvas, highlightPaint);
        baseShape.drawCentered(normalCanvas, basePaint);

        highlightShape.drawCentered(lockedCanvas, shadowHighlightPaint);
        baseShape.drawCentered(lockedCanvas, shadowPaint);

        dotShape.drawCentered(markCanvas, whitePaint);
        // The cup icon for the style is drawn on top of the white dot, completing the marker
        // bitmap.
        GameManager.getInstance().cupIcons[ThemeSettings.getInstance().getStyle()].drawCentered(markCanvas);
    }
}

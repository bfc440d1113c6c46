/*
 * Draws a resource bitmap centered on a given point, shifted by an optional offset given as a
 * fraction of the bitmap's size. Each draw records the drawn box in top, left, bottom and right,
 * so the getters return the box from the most recent draw, or 0 before any draw. rescale resizes
 * the bitmap and its offset together.
 */
package com.galvino.numbers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

public class Sprite {


    private Bitmap bitmap;
    private Paint paint;
    private float top, bottom, left, right;
    private float offsetX = 0 , offsetY = 0;


    public Sprite(Context context, int id) {
        bitmap = BitmapFactory.decodeResource(context.getResources(), id);
        paint = new Paint();
    }

    public Sprite(Context context, int id,float x,float y) {
        bitmap = BitmapFactory.decodeResource(context.getResources(), id);
        paint = new Paint();
        // The fractions become pixels here; for example, x = -0.5 on a 100 px wide bitmap shifts
        // drawing 50 px left.
        offsetX = (x*bitmap.getWidth());
        offsetY = (y*bitmap.getHeight());

    }

    public Sprite drawAt (float x, float y, Canvas canvas) {
        drawWithAlpha(x,y,canvas, 1.0f);
        return this;
    }

    public Sprite drawWithAlpha(float x, float y, Canvas canvas, float alpha) {
        top = y - bitmap.getHeight() /2f+offsetY;
        left = x - bitmap.getWidth() /2f+offsetX;
        bottom = y + bitmap.getHeight() /2f+offsetY;
        right = x + bitmap.getWidth() /2f+offsetX;

        // Values outside 0..1 draw fully opaque; 0.5 gives Math.round(127.5) = 128.
        if (alpha >= 0 && alpha <= 1) paint.setAlpha(Math.round(alpha*255.0f));
        else paint.setAlpha(255);

        canvas.drawBitmap(bitmap, x-bitmap.getWidth() /2f+offsetX, y-bitmap.getHeight() /2f+offsetY, paint);
        return this;
    }

    public void drawCentered(Canvas canvas) {
        drawAt(canvas.getWidth()/2f, canvas.getHeight()/2f, canvas);
    }

    public void drawCentered(Canvas canvas, HexCell cell) {
        drawAt(cell.getX(0), cell.getCenterY(), canvas);
    }
    public void drawCenteredOffset(Canvas canvas, HexCell cell, float offsetY) {
        drawAt(cell.getX(0), cell.getCenterY() + offsetY, canvas);
    }

    public float getBottom() {
        return bottom;
    }
    public float getHeight() { return bitmap.getHeight(); }
    public float getLeft() {
        return left;
    }
    public float getRight() {
        return right;
    }
    public float getTop() {
        return top;
    }
    public float getWidth() { return bitmap.getWidth(); }

    /**
     * Keeps the aspect ratio. For example, a 200x100 bitmap rescaled to width 50 has factor 0.25
     * and becomes 50x25, and the pixel offsets shrink by the same factor so they stay the same
     * fraction of the size.
     */
    public void rescale(float width) {
        float scaleFactor = width/bitmap.getWidth();

        Log.i("Rescale Drawalble : " , " (" +bitmap.getWidth() + "," + bitmap.getHeight() + ") x " + (float)(Math.round(width)) /bitmap.getWidth());

        bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(width), Math.round(bitmap.getHeight()* scaleFactor), true);

        offsetX *= scaleFactor;
        offsetY *= scaleFactor;
    }
}

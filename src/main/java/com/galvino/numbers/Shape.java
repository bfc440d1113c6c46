/*
 * Stores a closed polygon as an n × 2 array of points and draws it on an Android Canvas through
 * one reused Path. The three draw methods differ only in the transform applied to each point:
 * none, a translation, or a scale followed by a translation.
 */
package com.galvino.numbers;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class Shape {
    protected Path path = new Path();
    public float[][] points;

    public Shape() {
    }

    public Shape(float[][] pts) {
        setPoints(pts);
    }


    /**
     * Each point becomes point × scale + offset, so (2, 3) with scale 10 and offset (5, 0) is
     * drawn at (25, 30). rewind drops the previous outline but keeps its storage, and points needs
     * at least one entry.
     */
    public void drawScaled(float scale, float x, float y, Canvas canvas, Paint paint) {
        path.rewind();
        path.moveTo(points[0][0] * scale + x, points[0][1] * scale + y);
        for (int i = 1; i < points.length; i++) {
            path.lineTo(points[i][0] * scale + x, points[i][1] * scale + y);
        }
        path.close();
        canvas.drawPath(path, paint);

    }

    public void drawTranslated(float x, float y, Canvas canvas, Paint paint) {
        path.rewind();
        path.moveTo(points[0][0] + x, points[0][1] + y);
        for (int i = 1; i < points.length; i++) {
            path.lineTo(points[i][0] + x, points[i][1] + y);
        }
        path.close();
        canvas.drawPath(path, paint);

    }

    public void draw(Canvas canvas, Paint paint) {
        path.rewind();
        path.moveTo(points[0][0], points[0][1]);
        for (int i = 1; i < points.length; i++) {
            path.lineTo(points[i][0], points[i][1]);
        }
        path.close();
        canvas.drawPath(path, paint);

    }

    public float getX(int i) {
        return points[i][0];
    }

    public float getY(int i) {
        return points[i][1];
    }

    /**
     * Allocates a fresh array and copies only x and y of each point, so later changes to pts do
     * not reach the shape.
     */
    public void setPoints(float[][] pts) {
        //first dimension is the number of pts, the other is x and y
        points = new float[pts.length][2];
        copyPoints(pts);
    }

    /**
     * Writes into the existing points, so pts must not have more points than points has rows.
     */
    public void copyPoints(float[][] pts) {
        for (int i = 0; i < pts.length; i++) {
            System.arraycopy(pts[i], 0, points[i], 0, 2);
        }
    }
}

/*
 * Polygon drawn scaled about a center point that is fixed at construction. drawPolygon rebuilds
 * the inherited path from the inherited points on each call.
 */
package com.galvino.numbers;

import android.graphics.Canvas;
import android.graphics.Paint;

class PolygonShape extends Shape {

    float centerX = 0f;
    float centerY = 0f;

    public PolygonShape(float [][] points) {
        super(points);
        // Only the first four vertices are averaged, so at least four points are required, and for
        // larger polygons the center is not the average of every vertex.
        for (int i = 0; i < 4; i++ ) {
            centerX += points[i][0];
            centerY += points[i][1];
        }
        centerX /= 4;
        centerY /= 4;
    }

    public void drawPolygon(Canvas canvas, Paint paint, float scale) {
        path.rewind();
        // Each vertex is moved toward or away from the center; with center (10,10) and scale 0.5,
        // the point (20,10) is drawn at (15,10).
        path.moveTo((points[0][0]-getCenterX()) * scale + getCenterX(), (points[0][1]-getCenterY()) * scale + getCenterY());
        for (int p = 1; p< points.length; p++)
            path.lineTo((points[p][0]-getCenterX()) * scale + getCenterX(), (points[p][1]-getCenterY()) * scale + getCenterY());
        path.close();
        canvas.drawPath(path, paint);
    }
    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }
}

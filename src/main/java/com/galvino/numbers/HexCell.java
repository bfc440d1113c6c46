/*
 * Describes a pointy-top hexagon by its centre and radius, passes its six vertices to Shape, and
 * draws it in place, shifted to the canvas centre, or scaled about its centre, the scaled forms
 * rebuilding the shared path on each call. The arc helpers size their ovals on first use and cache
 * them in fields.
 */
package com.galvino.numbers;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

class HexCell extends Shape {
	private float radius;
	private RectF topArcRect, bottomArcRect, leftArcRect, rightArcRect;

	public HexCell(float x, float y, float radius) {
		super(hexPoints(x, y, radius));
		this.radius = radius;
	}

	/**
	 * Vertices go clockwise on screen from the top; side vertices sit √3/2 · radius left or right
	 * of x and radius/2 above or below y, so radius 10 at (0, 0) puts vertex 1 near (8.66, -5).
	 */
	private static float[][] hexPoints(float x, float y, float radius) {
		float p[][] = new float[6][];
		p[0] = new float[] { x, y - radius };
		
		p[1] = new float[] { x + (float) Math.sqrt(3) * radius / 2, y - radius / 2 };
		float yr1 = p[1][1];
		
		p[2] = new float[] { x + (float) Math.sqrt(3) * radius / 2, y + radius / 2 };
		float yr2 = p[2][1];
		
		p[3] = new float[] { x, y + radius };
		p[4] = new float[] { x - (float) Math.sqrt(3) * radius / 2, yr2 };
		p[5] = new float[] { x - (float) Math.sqrt(3) * radius / 2, yr1 };
		return p;
	}

	public void drawTopArcs(Canvas c, Paint p) {
		// Bounds are fixed on the first call and reused later, even if the hexagon is drawn
		// somewhere else.
		if (topArcRect == null)
			topArcRect = new RectF(getX(0) - radius * 0.817f, getY(0) - radius * 1.679f, getX(0) + radius * 0.817f, getY(0) + radius * 1.208f);
		if (bottomArcRect == null)
			bottomArcRect = new RectF(getX(0) - radius * 0.817f, getY(0) + radius * 0.792f, getX(0) + radius * 0.817f, getY(0) + radius * 3.679f);
		// Android counts angles clockwise from 3 o'clock, so 28° sweeping 124° is the lower side
		// of the top oval and -28° sweeping -124° is the upper side of the bottom one.
		c.drawArc(topArcRect, 28, 124, false, p);
		c.drawArc(bottomArcRect, -28, -124, false, p);
	}

	public void drawSideArcs(Canvas c, Paint p) {
		if (leftArcRect == null)
			leftArcRect = new RectF(radius * -0.817f + c.getWidth()/2f , radius * -2.679f + c.getHeight()/2f, radius * 0.817f + c.getWidth()/2f, radius * 0.208f + c.getHeight()/2f);
		if (rightArcRect == null)
			rightArcRect = new RectF(radius * -0.817f + c.getWidth()/2f, radius * -0.208f + c.getHeight()/2f , radius * 0.817f + c.getWidth()/2f, radius * 2.679f + c.getHeight()/2f);
		c.drawArc(leftArcRect, 28, 124, false, p);
		c.drawArc(rightArcRect, -28, -124, false, p);
	}

	public void drawCentered(Canvas c, Paint p) {
		float _x =  -getX(0) + c.getWidth()/2f;
		float _y = - getCenterY() + c.getHeight()/2f;
		this.drawTranslated(_x, _y, c, p); 
	}

	public void drawScaled(Canvas canvas, Paint paint, float pf) {
		HexCell hex = this;
		hex.path.rewind();
		// Each vertex moves toward or away from the centre by pf: with pf 0.5 the top vertex (x, y
		// - r) becomes (x, y - r/2).
		hex.path.moveTo(
			(hex.points[0][0] - getCenterX()) * pf + getCenterX() ,
			(hex.points[0][1] - getCenterY()) * pf + getCenterY());
		for (int i = 1; i < points.length; i++) {
			hex.path.lineTo(
				(hex.points[i][0] - getCenterX()) * pf + getCenterX(),
				(hex.points[i][1] - getCenterY()) * pf + getCenterY());
		}
		hex.path.close();
		canvas.drawPath(hex.path, paint);
	}
	public void drawScaledCentered(Canvas canvas, Paint paint, float pf) {
		HexCell hex = this;
		hex.path.rewind();
		hex.path.moveTo(
			(hex.points[0][0] - getCenterX()) * pf + canvas.getWidth()/2f ,
			(hex.points[0][1] - getCenterY()) * pf + canvas.getHeight()/2f);
		for (int i = 1; i < points.length; i++) {
			hex.path.lineTo(
				(hex.points[i][0] - getCenterX()) * pf + canvas.getWidth()/2f,
				(hex.points[i][1] - getCenterY()) * pf + canvas.getHeight()/2f);
		}
		hex.path.close();
		canvas.drawPath(hex.path, paint);
	}

	public float getRadius() {
		return radius;
	}

	public float getCenterX() {
		return getX(0);
	}
	
	public float getCenterY() {
		// Vertex 0 lies radius above the centre, so adding radius gives back the centre y.
		return getY(0) + radius;
	}
}

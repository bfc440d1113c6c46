/*
 * Builds a star outline of sides*2 points around (cx, cy), alternating full and half radius,
 * starting at angle -π/2.
 */
package com.galvino.numbers;

class CircleShape extends Shape {
	public CircleShape(float cx, float cy, int sides, float radius) {
		
		float[][] points = new float[sides*2][2];
		for(int i = 0; i< sides*2; i++){
			float rad = radius*(0.5f + (i+1)%2*0.5f);
			double angle = ((float)i/sides + -0.5f) * 3.1415927f;
			points[i][0] = (float) Math.cos(angle) * rad + cx;
			points[i][1] = rad * (float) Math.sin(angle) + cy;
		}
		this.setPoints(points);		
	}

}

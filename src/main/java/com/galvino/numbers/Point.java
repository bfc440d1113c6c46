/*
 * Mutable 2D float point; distanceSquared returns the squared distance, so (0,0) to (3,4) gives
 * 25.
 */
package com.galvino.numbers;

class Point {
    public Point() {}

    public float x, y;

    public float distanceSquared(float nx, float ny) {
        return (float)(Math.pow(nx-x,2) + Math.pow(ny-y,2));
    }

    public void set(float px, float py) {
        x = px;
        y = py;
    }
}

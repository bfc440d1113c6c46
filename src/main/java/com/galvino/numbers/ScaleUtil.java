/*
 * Holds a five-entry bonus point table, and divides a length by 4.5 or 5.5 for two scales.
 */
package com.galvino.numbers;

public class ScaleUtil {

    static public final int[] bonusPoints = {0,0,20,100,500};


    static public float scaleForMedium(float length) {
        return length / 4.5f;
    }

    static public float scaleForLarge(float length) {
        return length / 5.5f;
    }

}

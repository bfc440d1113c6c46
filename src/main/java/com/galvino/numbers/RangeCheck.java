/*
 * Reports whether an index lies between 0 and 22 inclusive.
 */
package com.galvino.numbers;

public class RangeCheck {

    public static final boolean isInRange(int index) {
        return !(index < 0 || index >= 23);
    }
}

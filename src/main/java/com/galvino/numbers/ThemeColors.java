/*
 * Defines fixed ARGB color ints, parsed once when the class loads: six arrays of four entries
 * each, plus four single colors. Color.parseColor turns each hex string into a packed int and
 * throws IllegalArgumentException on a malformed string, which here would fail class
 * initialization.
 */
package com.galvino.numbers;

import android.graphics.Color;

public class ThemeColors {

    public final static int[] primaryColors = {
            Color.parseColor("#3fb0ae"),
            Color.parseColor("#00a2cc"),
            Color.parseColor("#f96e38"),
            Color.parseColor("#E9466A")
    };

    public final static int[] secondaryColors = {
            Color.parseColor("#309d9a"),
            Color.parseColor("#0a98bb"),
            Color.parseColor("#f25f2e"),
            Color.parseColor("#E83A5F")

    };

    public final static int[] shadowColors = {
            Color.parseColor("#067061"),
            Color.parseColor("#076277"),
            Color.parseColor("#c64912"),
            Color.parseColor("#9b305c")
    };

    public final static int[] deepColors = {
            Color.parseColor("#00342a"),
            Color.parseColor("#002e41"),
            Color.parseColor("#980f00"),
            Color.parseColor("#760116")
    };

    public final static int[] darkColors = {
            Color.parseColor("#012d25"),
            Color.parseColor("#023942"),
            Color.parseColor("#771d05"),
            Color.parseColor("#6d0539")
    };

    public final static int[] darkestColors = {
            Color.parseColor("#13032b"),
            Color.parseColor("#000332"),
            Color.parseColor("#4a020e"),
            Color.parseColor("#4b011a")
    };

    public final static int accentColor = Color.parseColor("#FCC10C");
    /**
     * argb takes alpha first; alpha 150 of 255 with zero red, green and blue gives black at about
     * 59% opacity.
     */
    public final static int overlayColor = Color.argb(150,0,0,0);
    public final static int darkBlueColor = Color.parseColor("#0a3a43");
    public final static int blueColor = Color.parseColor("#0b6378");
}

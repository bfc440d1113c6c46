/*
 * A singleton that holds five style slots and the active style. The slots default to 0,1,2,3,1 and
 * can be overwritten from a semicolon-separated preference string. attach() sets the Context that
 * loadFromPreferences needs and also resets the slots, so loading has to happen after attaching.
 * setStyle chooses the active style from a slot.
 */
package com.galvino.numbers;

import android.content.Context;
import android.content.SharedPreferences;

public class ThemeSettings {
    private static ThemeSettings  instance = new ThemeSettings();
    private int style = 1;
    private Context context;
    /**
     * Slot table mapping a slot number to a style value.
     */
    private int[] styles = new int[5];

    private ThemeSettings() {
        resetStyles();
    }

    private boolean isStyleIndex(int styleValue)
    {
        // Accepted style values are 0..3.
        return styleValue < 4 && styleValue > -1;
    }
    private boolean isSlotValid(int valueIndex)
    {
        return valueIndex < styles.length && valueIndex > -1;
    }
    private void resetStyles()
    {
        styles[0] = 0;
        styles[1] = 1;
        styles[2] = 2;
        styles[3] = 3;
        styles[4] = 1;
    }

    public static ThemeSettings getInstance() { return instance; }
    public int getStyle() { return style; }

    public ThemeSettings attach(Context c)
    {
        this.context = c;
        resetStyles();
        return this;
    }

    public void loadFromPreferences() {
        SharedPreferences pStyles = context.getApplicationContext().getSharedPreferences(
                context.getString(R.string.preference_file_id_styles), Context.MODE_PRIVATE);
        String tag   = context.getString(R.string.styles_tag);
        String value = pStyles.getString( tag, "");
        parseStyles(value);
    }

    /**
     * Reads at most five fields. Each field that parses as an integer from 0 to 3 replaces its
     * slot, and any other field leaves the slot as it was. For example, "2;x;9" sets slot 0 to 2
     * and keeps slots 1 and 2. An empty preference string changes nothing.
     */
    public void parseStyles(String styleString)
    {
        String[] values = styleString.split(";");
        int topped = values.length;
        if (topped > styles.length)
            topped = styles.length;
        for (int i = 0; i < topped ; i++) {
            if (values[i] != "") {
                try {
                    int styleValue = Integer.parseInt(values[i]);
                    if (isStyleIndex(styleValue))
                        styles[i] = styleValue;
                } catch (Exception e) {
                }
            }
        }
    }

    public void setStyle(int slot)
    {
        // Slots outside 0..4 leave the current style unchanged.
        if (isSlotValid(slot))
        {
                if (slot == 2)
                {
                    // Slot 2 always uses style 3
                    style = 3;
                }
                else
                {
                    style = styles[slot];
                }

        }
    }



}

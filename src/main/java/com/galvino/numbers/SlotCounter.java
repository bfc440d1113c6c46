/*
 * Keeps five integer counters, addressed by index 0 to 4, which can be read, incremented and
 * stored as a dash-separated string. An out-of-range index reads as 0 and changes nothing.
 */
package com.galvino.numbers;

public class SlotCounter
{
    private int tabArrGame[] = new int[5];

    public SlotCounter()
    {
        super();
        for (int i = 0; i < tabArrGame.length; i++)
        {
            tabArrGame[0] = 0;
        }
    }

    private int counter(int pIndexGame, boolean pBoolInc)
    {
        if (pIndexGame < 0 || pIndexGame >= tabArrGame.length)
        {
            return 0;
        }
        if (pBoolInc)
            tabArrGame[pIndexGame]++;
        return tabArrGame[pIndexGame];
    }

    public int getCount(int pIndexGame)
    {
        return counter(pIndexGame, false);
    }

    public int increment(int pIndexGame)
    {
        return counter(pIndexGame, true);
    }

    public void restore(String pStr)
    {
        // split drops the trailing empty piece that serialize leaves, so "1-0-2-0-0-" restores to
        // the counts 1, 0, 2, 0, 0.
        String splited[] = pStr.split("-");
        for (int i = 0; i < tabArrGame.length; i++)
        {
            // Counters with no matching field keep their values; a non-numeric field throws
            // NumberFormatException.
            if (splited.length > i)
                tabArrGame[i] = Integer.parseInt(splited[i]);
        }
    }

    /**
     * Writes each counter followed by '-', e.g. counts 1, 0, 2, 0, 0 give "1-0-2-0-0-".
     */
    public String serialize()
    {
        String strResult = "";
        for (int i = 0; i < tabArrGame.length; i++)
        {
            strResult += Integer.toString(tabArrGame[i]) + "-";
        }
        return strResult;

    }

}

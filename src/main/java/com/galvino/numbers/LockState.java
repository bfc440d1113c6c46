/*
 * Holds a lock flag, an elapsed time and a counter, and caches their text form "c;" or "o;", then
 * elapsed, then counter, each followed by ";". refreshState rebuilds that text after every change,
 * and restore reads the same layout back.
 */
package com.galvino.numbers;

import android.util.Log;

public class LockState {
    private boolean locked;
    private long elapsedTime;
    private int counter=0;

    private String stateText;

    private void refreshState() {
        // A new locked state serializes as "c;0;0;".
        stateText = (locked?"c;":"o;");
        stateText += String.valueOf(elapsedTime)+";";
        stateText += String.valueOf(counter)+";";
    }

    public LockState(boolean locked,short maxCounter) {

        this.locked=locked;
        this.elapsedTime=0;

        refreshState();
    }

    public boolean isLocked() {
        // Feature flag 1 makes the lock read as open without changing the stored flag or the
        // serialized text.
        if(FeatureFlags.getInstance().isFlagSet(1))
            return false;

        return locked;
    }

    public String getSerialized() {
        return stateText;
    }

    public void unlock() {

        if(!locked)
            return;


        locked=false;

        refreshState();
    }


    /**
     * Only "o" clears the lock, and zero values keep the current fields; a part that is not a
     * number makes the parse calls throw.
     */
    public void restore(String state) {

        String[] parts = state.split(";");

        if(parts.length>=3) { // all 3 present ?

            if(parts[0].equals("o")) {
                locked=false;
            }

            long timeServed = Long.parseLong(parts[1]);

            if(timeServed != 0) //not default
                this.elapsedTime=timeServed;

            int count = Integer.parseInt(parts[2]);

            if(count!= 0)
                this.counter=count;
        }
        else {
            Log.i("LoadGame","Error lock parts not long enough!");
        }

        refreshState();
    }
}

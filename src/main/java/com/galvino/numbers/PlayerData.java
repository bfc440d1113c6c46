/*
 * Holds the player's progress counters and keeps saveData, the string to be stored, in step with
 * them. load merges a stored string and keeps the better of each value: more games, a higher level
 * up to 4, and a shorter positive best time. recordResult adds one finished game. The constructor,
 * load, recordResult and persist all end by calling refreshSaveData. Settings and lock state are
 * held by reference, and several getters read through to them.
 */
package com.galvino.numbers;

import android.util.Log;

/**
 * Save format is the lock state's serialization, then "L", then "games;level;stage;bestTime;", for
 * example "...L12;3;11;95000;".
 */
public class PlayerData {
    private short games;
    private byte level;
    private byte stage;
    private long bestTime = 60000 * 60;
    private String saveData;

    private PuzzleRule settings;
    private LockState lockState;

    public PlayerData(String data, PuzzleRule settings, LockState lockState) {
        this.settings = settings;
        this.lockState = lockState;
        games = 0;
        stage = 0;
        level = 0;
        // The constructor starts the best time at 120000 ms, replacing the field's initial
        // 3600000. A loaded 95000 then replaces it, while 150000 does not.
        bestTime = 60000 * 2;
        refreshSaveData();
    }

    /**
     * Stage ends as 0 or 11. A stored or current stage of 11 or more gives 11. Otherwise a nonzero
     * stage gives 11 only in tutorial mode, so stored 3 becomes 11 with isTutorial and 0 without
     * it.
     */
    private void updateStage(byte serverStage, boolean isTutorial) {
        if (serverStage >= 11 || stage >= 11) {
            if (serverStage >= 11) {
                stage = 11;
                return;
            } else if (stage >= 11) {
                return;
            }
        } else if ((serverStage > 0 || stage > 0) && isTutorial) {
            stage = 11;
            return;
        }
        stage = 0;
    }

    public void setSettings(PuzzleRule settings) {
        this.settings = settings;
    }

    public long getBestTime() {
        return bestTime;
    }

    public PuzzleRule getSettings() {
        return settings;
    }

    public byte getLevel() {
        return level;
    }

    public int getGames() {
        return games;
    }

    public boolean isMusicEnabled() {
        return settings.isEnabled();
    }
    public boolean isHintsEnabled() {
        return settings.isUnlocked();
    }
    public boolean isStoreLoaded() {
        return lockState.isLocked();
    }

    public void load(String serverData, boolean isTutorial) {
        // splits[0] must be the whole lock state part, so its serialization must not contain 'L'.
        String[] splits = serverData.split("L");
        if (splits.length >= 2) {
            String[] params = splits[1].split(";");
            if (params.length >= 4) {
                // The lock state is restored only once an 'L' is present and at least four fields
                // follow it.
                lockState.restore(splits[0]);

                // A malformed number here throws NumberFormatException after the lock state has
                // already been restored.
                short serverGames = Short.parseShort(params[0]);
                if (serverGames > games) {
                    games = serverGames;
                }
                byte serverLevel = Byte.parseByte(params[1]);
                // Stored levels above 4 are ignored.
                if (serverLevel > level && serverLevel <= 4) {
                    level = serverLevel;
                }
                byte serverStage = Byte.parseByte(params[2]);
                updateStage(serverStage, isTutorial);

                long serverBestTime = Long.parseLong(params[3]);
                // Non-positive stored times are ignored, so 0 never becomes the best time.
                if (serverBestTime < bestTime && serverBestTime > 0) {
                    bestTime = serverBestTime;
                }
            } else {
                Log.i("LoadGame", "Error PD params not long enough!");
            }
        } else {
            Log.i("LoadGame", "Error PD data not long enough!");
        }
        // Runs on every path, including both error branches, so saveData reflects whatever was
        // merged.
        refreshSaveData();
    }

    public boolean isMastered() {
        return stage == 11;
    }

    // Records a game's level and time
    public void recordResult(int level, long time) {

        // Stage leaves 0 here only when the tutorial flag is set, and it never returns to 0 in
        // this method.
        if (stage == 0) {
            stage = NumberPuzzle.getInstance().tutorialEnabled ? (byte) 11 : 0;
        }

        NumberPuzzle.getInstance().setStars(level);
        // Level and best time only ever improve, while games grows on every call.
        if (level > this.level) {
            this.level = (byte) level;
        }

        if (time < bestTime) {
            bestTime = time;
        }
        games++;
        refreshSaveData();
    }

    public String getSaveData() {
        return saveData;
    }

    /**
     * Unlocks before refreshing so the saved string includes the new lock state.
     */
    public void persist() {
        lockState.unlock();
        refreshSaveData();
    }

    public void refreshSaveData() {
        // Every field ends with ';', so the four fields survive load's split as four entries and
        // meet its check for at least four.
        saveData = lockState.getSerialized() + "L";
        saveData += String.valueOf(games) + ';';
        saveData += String.valueOf(level) + ';';
        saveData += String.valueOf(stage) + ';';
        saveData += String.valueOf(bestTime) + ';';
    }
}

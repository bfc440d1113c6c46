/*
 * Keeps 25 achievement unlock flags and four per-hero counters in one shared instance, and
 * persists both to shared preferences as semicolon-separated strings. setContext must run first,
 * because it allocates the flag array and clears all state; loadAchievements then fills that state
 * from storage. The check and unlock methods map game events to fixed achievement ids and all go
 * through unlock. unlock acts only on valid ids that are not yet set: it saves through setUnlocked
 * and then notifies PlayServicesManager. Hero counters are written to storage only when some flag
 * is saved.
 */
package com.galvino.numbers;

import android.content.Context;
import android.content.SharedPreferences;

public class AchievementManager {

    /**
     * Created eagerly; context and unlocked stay null until setContext is called.
     */
    private static AchievementManager instance = new AchievementManager();
    private Context context;
    private boolean[] unlocked;
    /**
     * One counter per hero index 0-3; when saved, the initial values become "0;0;0;0;".
     */
    private int[] heroCounts = {0, 0, 0, 0};

    private AchievementManager() {

    }

    private boolean isValidIndex(int number)
    {
        // 25 is the length that setContext gives unlocked, so valid ids run from 0 to 24.
        return (number >= 0 && number < 25);
    }

    public static AchievementManager getInstance() {
        return instance;
    }

    private void saveAchievements() {

        SharedPreferences sharedPrefsAch = context.getSharedPreferences(context.getString(R.string.preference_file_id_achievements), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefsAch.edit();
        // clear() wipes every key in this preferences file, so it only ever holds the two strings
        // written below; commit() writes synchronously.
        editor.clear();
        editor.putString(context.getString(R.string.achievement_tag), serializeUnlocked());
        editor.putString(context.getString(R.string.achievement_tag) + "Data", serializeHeroCounts());
        editor.commit();

    }

    /**
     * Only changes memory; stored values survive until the next save overwrites them.
     */
    private void reset() {

        //Achievements
        for (int i = 0; i < unlocked.length; i++) {
            unlocked[i] = false;
        }

        for (int i = 0; i < heroCounts.length; i++) {
            heroCounts[i] = 0;
        }
    }

    public void checkAntelope(int hero, long solveTime) {

        if (hero >= 0 && hero < 4) {

            int idAntilope[] = {20, 21, 22, 23};
            int timeMax[] = {25000, 50000, 240000, 300000};

            SafeLog.log("PlayServicesManager", "Check for Antilope " + hero);

            // The bound is inclusive: hero 1 with solveTime 50000 unlocks id 21, while 50001 does
            // not.
            if (solveTime <= timeMax[hero]) {
                SafeLog.log("PlayServicesManager", "Antilope detected " + hero);
                unlock(idAntilope[hero]);
            }
        }
    }

    public void checkChallenges(int[] numberChallenges) {

        SafeLog.log("PlayServicesManager", "checkNbChallenges");

        // Needs exactly four counts, and each must be at least 4 for id 24: {4,5,4,9} unlocks it,
        // {4,3,9,9} does not.
        if (numberChallenges.length == 4) {

            if (!unlocked[24]) {

                boolean comp = true;

                for (int i = 0; i < 4; i++) {
                    SafeLog.log("PlayServicesManager", "NbChallenges[" + i + "]  " + numberChallenges[i]);

                    if (numberChallenges[i] < 4) {
                        comp = false;
                    }
                }

                if (comp)
                    unlock(24);
            }
        }
    }

    public void checkGamesPlayed(int worldId, int gamesPlayed) {

        SafeLog.log("PlayServicesManager", "checkNbGamesPlayed " + worldId + "/" + gamesPlayed);

        // The threshold is inclusive: world 2 with 80 games unlocks id 18.
        if (worldId >= 0 && worldId < 4 && gamesPlayed >= 80) {

            int[] idAchievements = {16, 17, 18, 19};
            unlock(idAchievements[worldId]);
        }
    }

    public void checkProgress(int progress) {

        // Each threshold is tested on its own, so one large progress value can unlock several ids
        // in a single call; unlock ignores ids already set.
        if (progress >= ScaleUtil.bonusPoints[2])
            unlock(0);
        if (progress >= ScaleUtil.bonusPoints[3])
            unlock(1);
        if (progress >= ScaleUtil.bonusPoints[4])
            unlock(2);
        if (progress >= 1000)
            unlock(3);
    }

    public void incrementHero(int hero) {

        if (hero >= 0 && hero < 4 && hero < heroCounts.length) {

            SafeLog.log("PlayServicesManager", "Increment hero " + heroCounts[hero]);

            // Counting continues past 4, so every later call retries unlock(12 + hero), which only
            // logs that the id is already set; hero 3 maps to id 15.
            heroCounts[hero]++;
            if (heroCounts[hero] >= 4) {
                unlock(12 + hero);
                SafeLog.log("PlayServicesManager", "Unlock hero " + hero);
            }
        }
    }

    public AchievementManager setContext(Context context) {
        // Replaces any loaded flags with a new all-false array and zeroes the counters, so
        // loadAchievements must come after this call; returning this allows it to be chained.
        this.context = context;
        unlocked = new boolean[25];
        reset();

        return this;
    }

    public void initHero(int hero) {
        if (hero >= 0 && hero < 4 && hero < heroCounts.length) {
            SafeLog.log("PlayServicesManager", "Init hero");
            // Resets the counter in memory only; nothing is saved here.
            heroCounts[hero] = 0;
        }
    }

    public boolean isUnlocked(int idAchievement) {
        // Out-of-range ids report false instead of throwing.
        if (isValidIndex(idAchievement))
            return unlocked[idAchievement];
        else
            return false;
    }

    public void loadAchievements() {

        // Reads the same file that saveAchievements writes. An absent key yields the empty
        // default, which leaves the flags false and the counters unchanged.
        SharedPreferences sharedPrefsAch = context.getApplicationContext().getSharedPreferences(context.getString(R.string.preference_file_id_achievements),
                Context.MODE_PRIVATE);

        loadUnlocked(sharedPrefsAch.getString(context.getString(R.string.achievement_tag), ""));
        loadHeroCounts(sharedPrefsAch.getString(context.getString(R.string.achievement_tag) + "Data", ""));
    }

    public void loadHeroCounts(String loaded) {

        //reading result
        String[] parts = loaded.split(";");

        // Entries are matched by position, and extras beyond four are ignored. A part that fails
        // to parse keeps the current count, so "2;x;5" sets counts 0 and 2 and leaves 1 and 3 as
        // they were.
        int sz = Math.min(parts.length, heroCounts.length);

        for (int i = 0; i < sz; i++) {
            try {
                heroCounts[i] = Integer.parseInt(parts[i]);
            } catch (Exception ex) {

            }
        }
    }

    public void loadUnlocked(String loaded) {

        //reading result
        String[] parts = loaded.split(";");

        // Any text other than a case-insensitive "true" becomes false, and flags past the last
        // stored part keep their current value; split drops the trailing empty token left by the
        // serialized form.
        int sz = Math.min(parts.length, 25);

        for (int i = 0; i < sz; i++) {
            unlocked[i] = Boolean.parseBoolean(parts[i]);
        }
    }

    public void unlock(int idAchievement) {

        if (isValidIndex(idAchievement)) {

            // The flag is set and saved before PlayServicesManager is told, so the services call
            // happens once per id for a given stored state.
            if (!unlocked[idAchievement]) {
                SafeLog.log("PlayServicesManager", "reg ach " + idAchievement);
                setUnlocked(idAchievement, true);

                PlayServicesManager.getInstance().unlockAchievement(idAchievement);

            } else {
                SafeLog.log("PlayServicesManager", "ach " + idAchievement + " al reg ");
            }
        }
    }

    public String serializeUnlocked() {
        String listAchievement = new String("");

        for (int i = 0; i < unlocked.length; i++) {
            // Produces 25 "true;" or "false;" tokens with a trailing semicolon, which is the
            // format loadUnlocked parses.
            listAchievement += String.valueOf(unlocked[i]) + ";";
        }

        return listAchievement;
    }

    public String serializeHeroCounts() {
        String heroCountString = new String("");

        for (int i = 0; i < heroCounts.length; i++) {
            heroCountString += String.valueOf(heroCounts[i]) + ";";
        }

        return heroCountString;
    }

    public void unlockSurvivor(int hero) {

        SafeLog.log("PlayServicesManager", "Unlock Survivor " + hero);

        if (hero >= 0 && hero < 4) {
            // Survivor ids 8-11 follow hero order.
            int[] idAchievements = {8, 9, 10, 11};
            unlock(idAchievements[hero]);
        }
    }

    public void unlockUntouchable(int hero) {

        SafeLog.log("PlayServicesManager", "Unlock Untouchable " + hero);

        if (hero >= 0 && hero < 4) {
            // Untouchable ids 4-7 follow hero order.
            int[] idAchievements = {4, 5, 6, 7};

            unlock(idAchievements[hero]);
        }
    }

    public void setUnlocked(int i, boolean unlocked) {

        // Out-of-range ids are ignored; every accepted call rewrites the whole file, including the
        // hero counts, even when clearing a flag.
        if (isValidIndex(i)) {
            this.unlocked[i] = unlocked;
            saveAchievements();
        }
    }

}

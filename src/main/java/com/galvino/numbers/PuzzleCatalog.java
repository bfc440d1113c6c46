/*
 * Tracks player progress over four puzzle catalogs of 560, 560, 400 and 240 PlayerData entries,
 * built by initPuzzles, which then attaches special PuzzleRule settings at fixed indices. load
 * parses a save string split on 'W', 'S' and 'P', fills each entry, restores the SlotCounter and
 * calls updateStats. updateStats recomputes star sums, completion and mastered counts and best
 * times, then reports them to AchievementManager and PlayServicesManager. completePuzzle scores
 * the puzzle selected in PageNavigator, using round state from NumberPuzzle, and updates those
 * totals incrementally; serialize writes the layout that load reads. The grid must exist before
 * load, completePuzzle or any getter touches it.
 */
package com.galvino.numbers;

import android.util.Log;

public class PuzzleCatalog {
    /**
     * One row per catalog, indexed by catalog number; computeStars adds a star for each of the
     * three values above the scaled time, so results range from 1 to 4.
     */
    private static final long[][] starThresholds = {
            {350000, 150000, 45000},
            {570000, 280000, 155000},
            {1500000, 680000, 290000},
            {1500000, 750000, 350000}
    };


    /**
     * Rebuilt from empty on each serialize call and returned, so it holds the last string written.
     */
    private String saveData;
    /**
     * Indexed as puzzles[catalog][index]; initPuzzles fixes the row lengths and fills every slot,
     * so the loops here dereference entries without null checks.
     */
    private PlayerData[][] puzzles;

    /**
     * Per-slot counters, restored from the third 'W' section of a save and written back by
     * serialize.
     */
    private SlotCounter stats;
    /**
     * Fastest completion per catalog in milliseconds; 3,600,000 (one hour) means no time has been
     * recorded yet.
     */
    private long[] bestTimes = new long[]{3600000, 3600000, 3600000, 3600000};

    /**
     * Per catalog, the count of mastered puzzles; updateStats recomputes it and completePuzzle
     * increments it.
     */
    private int[] perfectCounts = {0, 0, 0, 0};

    /**
     * Sum of each catalog's stored star levels; getTotalStars adds all four.
     */
    private int[] starsPerSet;
    /**
     * Per catalog, how many puzzles have been played at least once.
     */
    private int[] completedPerSet;

    /**
     * Builds the empty grid so the object is usable before any save is loaded; all totals stay
     * zero until load.
     */
    public PuzzleCatalog() {
        initPuzzles();
    }

    /**
     * Turns a completion time into 1 to 4 stars for the current PageNavigator catalog and puzzle;
     * the catalog number must be 0 to 3 because it indexes both puzzles and starThresholds.
     * completePuzzle calls this before recordResult, so getGames reads the state before this
     * completion is recorded.
     */
    private int computeStars(long timeInMs) {
        //penalty for second attempt
        int level = PageNavigator.getInstance().getCatalog();
        int gamesPlayed = puzzles[level][PageNavigator.getInstance().getPuzzleNumber()].getGames();
        // A replayed puzzle gets the 2% penalty six times, and the compound assignment truncates
        // each product to long: 100000 ms becomes 102000, 104040, 106120, 108242, 110406, then
        // 112614, about 12.6% slower.
        for (int i = 0; i < 6; i++) {
            if (gamesPlayed > 0) {
                timeInMs *= 1.02;
            }
        }
        // Challenge mode outside an active round cuts the time by a fifth, e.g. 100000 ms becomes
        // 80000.
        if (NumberPuzzle.getInstance().challengeMode && !NumberPuzzle.getInstance().isRoundActive()) {
            timeInMs *= 0.8;
        }

        // start with super easy levels
        long currentProgression;
        float totalStars = getTotalStars();
        // Below 40 total stars the time is divided by a factor that falls from 1.7 at 0 stars
        // toward 1.0 at 40, so early scoring is lenient: 100000 ms scores as 58823 at 0 stars and
        // as 74074 at 20 stars.
        if (totalStars < 40) {
            currentProgression = (long) (timeInMs / (1.7f - (0.70f * totalStars / 40)));
        } else {
            // From 40 stars on, the divisor swings between 0.9 and 1.1 with the sine of the puzzle
            // number in radians; the fifth power keeps it nearer 1.0 than the plain sine would.
            double waves = Math.pow(Math.sin(PageNavigator.getInstance().getPuzzleNumber()), 5) * 0.1 + 1;
            currentProgression = (long) (timeInMs / waves);
        }

        // Starts at one star and adds one for each threshold the scaled time is under; in catalog
        // 0 a value of 200000 beats only 350000, giving 2 stars.
        int stars = 1;
        for (int i = 0; i < 3; i++) {
            if (currentProgression < starThresholds[level][i]) {
                stars++;
            }
        }
        // In an active round, any result below 4 bumps GameManager's extraCount, and 1 or 2 stars
        // are raised by one, so 3 stays 3 and 4 is untouched.
        if (NumberPuzzle.getInstance().isRoundActive()) {
            if (stars < 4) {
                GameManager.getInstance().extraCount++;
            }
            if (stars < 3) {
                stars++;
            }
        } else {
            // Outside a round, a resumed game scores a single star regardless of time.
            if (NumberPuzzle.getInstance().resumed) {
                stars = 1;
            }
        }
        return stars;
    }

    /**
     * Restores every catalog's best time to the one-hour sentinel, matching the field's initial
     * value, so any real completion under an hour replaces it.
     */
    private void resetBestTimes() {
        for (int i = 0; i < bestTimes.length; i++) {
            bestTimes[i] = 1000 * 3600;
        }
    }

    /**
     * Gives selected puzzles a PuzzleRule with a short pattern and a 13000 or 18000 time limit;
     * all other entries keep the disabled rule from initPuzzles. Each index must be below its
     * catalog's length (catalog 3 has 240 entries and its highest index here is 239), and the grid
     * must already be filled, which is why initPuzzles calls this last.
     */
    private void registerRules() {
        puzzles[0][19].setSettings(new PuzzleRule(new short[]{1}, 18000));
        puzzles[0][29].setSettings(new PuzzleRule(new short[]{2}, 18000));
        puzzles[0][39].setSettings(new PuzzleRule(new short[]{1, 2}, 18000));
        puzzles[0][49].setSettings(new PuzzleRule(new short[]{0}, 18000));
        puzzles[0][59].setSettings(new PuzzleRule(new short[]{1, 0, 2}, 13000));
        puzzles[0][69].setSettings(new PuzzleRule(new short[]{1, 0, 0}, 18000));
        puzzles[0][79].setSettings(new PuzzleRule(new short[]{1, 0, 2, 0}, 13000));
        puzzles[0][89].setSettings(new PuzzleRule(new short[]{0, 0, 0, 1, 2}, 18000));
        puzzles[0][99].setSettings(new PuzzleRule(new short[]{1, 2, 0}, 18000));

        puzzles[0][119].setSettings(new PuzzleRule(new short[]{1}, 18000));
        puzzles[0][129].setSettings(new PuzzleRule(new short[]{2}, 18000));
        puzzles[0][139].setSettings(new PuzzleRule(new short[]{1, 2}, 18000));
        puzzles[0][149].setSettings(new PuzzleRule(new short[]{0}, 18000));
        puzzles[0][159].setSettings(new PuzzleRule(new short[]{1, 0, 2}, 13000));
        puzzles[0][169].setSettings(new PuzzleRule(new short[]{1, 0, 0}, 18000));
        puzzles[0][179].setSettings(new PuzzleRule(new short[]{1, 0, 2, 0}, 13000));
        puzzles[0][189].setSettings(new PuzzleRule(new short[]{0, 0, 0, 1, 2}, 18000));
        puzzles[0][199].setSettings(new PuzzleRule(new short[]{1, 2, 0}, 18000));

        puzzles[0][219].setSettings(new PuzzleRule(new short[]{1, 0, 0}, 13000));
        puzzles[0][229].setSettings(new PuzzleRule(new short[]{0, 0, 2}, 13000));
        puzzles[0][239].setSettings(new PuzzleRule(new short[]{1, 0, 0, 2}, 13000));
        puzzles[0][249].setSettings(new PuzzleRule(new short[]{0, 0, 0, 1, 2}, 18000));
        puzzles[0][259].setSettings(new PuzzleRule(new short[]{0, 0, 0, 1, 2}, 18000));
        puzzles[0][269].setSettings(new PuzzleRule(new short[]{1, 2, 0}, 18000));

        puzzles[0][279].setSettings(new PuzzleRule(new short[]{1}, 18000));
        puzzles[0][289].setSettings(new PuzzleRule(new short[]{2}, 18000));
        puzzles[0][299].setSettings(new PuzzleRule(new short[]{1, 2}, 18000));
        puzzles[0][309].setSettings(new PuzzleRule(new short[]{0}, 18000));
        puzzles[0][319].setSettings(new PuzzleRule(new short[]{1, 0, 2}, 13000));
        puzzles[0][329].setSettings(new PuzzleRule(new short[]{1, 0, 0}, 18000));
        puzzles[0][339].setSettings(new PuzzleRule(new short[]{1, 0, 2, 0}, 13000));
        puzzles[0][349].setSettings(new PuzzleRule(new short[]{0, 0, 0, 1, 2}, 18000));
        puzzles[0][359].setSettings(new PuzzleRule(new short[]{1, 2, 0}, 18000));

        puzzles[0][369].setSettings(new PuzzleRule(new short[]{1, 0, 0}, 13000));
        puzzles[0][379].setSettings(new PuzzleRule(new short[]{0, 0, 2}, 13000));
        puzzles[0][389].setSettings(new PuzzleRule(new short[]{1, 0, 0, 2}, 13000));
        puzzles[0][399].setSettings(new PuzzleRule(new short[]{1, 0, 0, 2}, 13000));

        puzzles[1][19].setSettings(new PuzzleRule(new short[]{1}, 18000));
        puzzles[1][29].setSettings(new PuzzleRule(new short[]{2}, 18000));
        puzzles[1][39].setSettings(new PuzzleRule(new short[]{1, 2}, 18000));
        puzzles[1][49].setSettings(new PuzzleRule(new short[]{0}, 18000));
        puzzles[1][59].setSettings(new PuzzleRule(new short[]{1, 0, 2}, 13000));
        puzzles[1][69].setSettings(new PuzzleRule(new short[]{1, 0, 0}, 18000));
        puzzles[1][79].setSettings(new PuzzleRule(new short[]{1, 0, 2, 0}, 13000));
        puzzles[1][89].setSettings(new PuzzleRule(new short[]{0, 0, 0, 1, 2}, 18000));
        puzzles[1][99].setSettings(new PuzzleRule(new short[]{1, 2, 0}, 18000));

        puzzles[1][119].setSettings(new PuzzleRule(new short[]{1}, 18000));
        puzzles[1][129].setSettings(new PuzzleRule(new short[]{2}, 18000));
        puzzles[1][139].setSettings(new PuzzleRule(new short[]{1, 2}, 18000));
        puzzles[1][149].setSettings(new PuzzleRule(new short[]{0}, 18000));
        puzzles[1][159].setSettings(new PuzzleRule(new short[]{1, 0, 2}, 13000));
        puzzles[1][169].setSettings(new PuzzleRule(new short[]{1, 0, 0}, 18000));
        puzzles[1][179].setSettings(new PuzzleRule(new short[]{1, 0, 2, 0}, 13000));
        puzzles[1][189].setSettings(new PuzzleRule(new short[]{0, 0, 0, 1, 2}, 18000));
        puzzles[1][199].setSettings(new PuzzleRule(new short[]{1, 2, 0}, 18000));

        puzzles[1][219].setSettings(new PuzzleRule(new short[]{1, 0}, 13000));
        puzzles[1][229].setSettings(new PuzzleRule(new short[]{2, 0}, 13000));
        puzzles[1][239].setSettings(new PuzzleRule(new short[]{1, 0, 2}, 13000));

        puzzles[2][19].setSettings(new PuzzleRule(new short[]{1}, 18000));
        puzzles[2][29].setSettings(new PuzzleRule(new short[]{2}, 18000));
        puzzles[2][39].setSettings(new PuzzleRule(new short[]{1, 2}, 18000));
        puzzles[2][49].setSettings(new PuzzleRule(new short[]{1}, 18000));
        puzzles[2][59].setSettings(new PuzzleRule(new short[]{1, 1, 2}, 13000));
        puzzles[2][69].setSettings(new PuzzleRule(new short[]{1, 1, 1}, 18000));
        puzzles[2][79].setSettings(new PuzzleRule(new short[]{1, 1, 2}, 13000));
        puzzles[2][89].setSettings(new PuzzleRule(new short[]{1, 1, 1, 1, 2}, 18000));
        puzzles[2][99].setSettings(new PuzzleRule(new short[]{1, 2, 1}, 18000));
        puzzles[2][109].setSettings(new PuzzleRule(new short[]{1, 2, 1}, 18000));

        puzzles[2][119].setSettings(new PuzzleRule(new short[]{1}, 18000));
        puzzles[2][129].setSettings(new PuzzleRule(new short[]{2}, 18000));
        puzzles[2][139].setSettings(new PuzzleRule(new short[]{1, 2}, 18000));
        puzzles[2][149].setSettings(new PuzzleRule(new short[]{1}, 18000));
        puzzles[2][159].setSettings(new PuzzleRule(new short[]{1, 1, 2}, 13000));
        puzzles[2][169].setSettings(new PuzzleRule(new short[]{1, 1, 1}, 18000));
        puzzles[2][179].setSettings(new PuzzleRule(new short[]{1, 1, 2}, 13000));
        puzzles[2][189].setSettings(new PuzzleRule(new short[]{1, 1, 1, 1, 2}, 18000));
        puzzles[2][199].setSettings(new PuzzleRule(new short[]{1, 2, 1}, 18000));
        puzzles[2][209].setSettings(new PuzzleRule(new short[]{1, 2, 1}, 18000));

        puzzles[2][219].setSettings(new PuzzleRule(new short[]{1}, 18000));
        puzzles[2][229].setSettings(new PuzzleRule(new short[]{2}, 18000));
        puzzles[2][239].setSettings(new PuzzleRule(new short[]{1, 2}, 18000));

        puzzles[3][19].setSettings(new PuzzleRule(new short[]{1}, 18000));
        puzzles[3][29].setSettings(new PuzzleRule(new short[]{2}, 18000));
        puzzles[3][39].setSettings(new PuzzleRule(new short[]{1, 2}, 18000));
        puzzles[3][49].setSettings(new PuzzleRule(new short[]{1}, 18000));
        puzzles[3][59].setSettings(new PuzzleRule(new short[]{1, 1, 2}, 13000));
        puzzles[3][69].setSettings(new PuzzleRule(new short[]{1, 1, 1}, 18000));
        puzzles[3][79].setSettings(new PuzzleRule(new short[]{1, 1, 2}, 13000));
        puzzles[3][89].setSettings(new PuzzleRule(new short[]{1, 1, 1, 1, 2}, 18000));
        puzzles[3][99].setSettings(new PuzzleRule(new short[]{1, 2, 1}, 18000));
        puzzles[3][109].setSettings(new PuzzleRule(new short[]{1, 2, 1}, 18000));

        puzzles[3][119].setSettings(new PuzzleRule(new short[]{1}, 18000));
        puzzles[3][129].setSettings(new PuzzleRule(new short[]{2}, 18000));
        puzzles[3][139].setSettings(new PuzzleRule(new short[]{1, 2}, 18000));
        puzzles[3][149].setSettings(new PuzzleRule(new short[]{1}, 18000));
        puzzles[3][159].setSettings(new PuzzleRule(new short[]{1, 1, 2}, 13000));
        puzzles[3][169].setSettings(new PuzzleRule(new short[]{1, 1, 1}, 18000));
        puzzles[3][179].setSettings(new PuzzleRule(new short[]{1, 1, 2}, 13000));
        puzzles[3][189].setSettings(new PuzzleRule(new short[]{1, 1, 1, 1, 2}, 18000));
        puzzles[3][199].setSettings(new PuzzleRule(new short[]{1, 2, 1}, 18000));
        puzzles[3][209].setSettings(new PuzzleRule(new short[]{1, 2, 1}, 18000));

        puzzles[3][219].setSettings(new PuzzleRule(new short[]{1}, 18000));
        puzzles[3][229].setSettings(new PuzzleRule(new short[]{2}, 18000));
        puzzles[3][239].setSettings(new PuzzleRule(new short[]{1, 2}, 18000));
    }

    /**
     * Recomputes every aggregate from the PlayerData entries instead of adjusting them, so it is
     * the step that makes the counters consistent after load. It then reports each catalog's best
     * time and completion count, the mastered counts and the star total.
     */
    private void updateStats() {

        resetBestTimes();

        for (int i = 0; i < 4; i++) {
            // Each catalog is zeroed before summing, so repeated calls do not accumulate.
            starsPerSet[i] = 0;
            completedPerSet[i] = 0;
            perfectCounts[i] = 0;
            for (int j = 0; j < puzzles[i].length; j++) {

                // Stars are summed even for entries never played; only played entries count toward
                // completion, mastery and best time.
                starsPerSet[i] += puzzles[i][j].getLevel();
                if (puzzles[i][j].getGames() > 0) {
                    completedPerSet[i]++;
                    if (puzzles[i][j].isMastered()) {
                        perfectCounts[i]++;
                    }
                    // Excludes indices 0 to 3 of catalog 0 from the best time; every other catalog
                    // uses all of its played entries.
                    if (j > 3 || i != 0) { // catalog 0: don't count the 4 first puzzles
                        if (puzzles[i][j].getBestTime() < bestTimes[i]) {
                            bestTimes[i] = puzzles[i][j].getBestTime();
                        }
                    }
                }
            }
            AchievementManager.getInstance().checkAntelope(i, bestTimes[i]);
            AchievementManager.getInstance().checkGamesPlayed(i, completedPerSet[i]);
        }
        AchievementManager.getInstance().checkChallenges(perfectCounts);
        AchievementManager.getInstance().checkProgress(getTotalStars());

        // Runs once, after all four catalogs have been processed above.
        PlayServicesManager.getInstance().submitBestTimes();

    }

    /**
     * Returns 0 for a tag outside 0 to 3, otherwise that catalog's best time, which may still be
     * the one-hour sentinel.
     */
    public long getBestTime(int tag) {
        return tag < 4 && tag >= 0 ? bestTimes[tag] : 0;
    }

    /**
     * Delegates to the SlotCounter restored by load; the level argument is passed through
     * unchecked.
     */
    public int getCount(int level) {
        return stats.getCount(level);
    }

    /**
     * Returns whatever SlotCounter.increment returns; the change reaches a save only through a
     * later serialize call.
     */
    public int incrementCount(int level) {
        return stats.increment(level);
    }

    /**
     * Returns the 20-puzzle group holding the first unplayed entry whose isStoreLoaded is false,
     * scanning the first getDisplayFlags() × 20 entries; e.g. a first match at index 45 gives 2.
     * It returns 0 both for an out-of-range catalog and when nothing matches, so 0 cannot tell
     * those cases apart from a match in the first group.
     */
    public int getFirstEmptyLevel(int catalog) {
        if (catalog < 0 || catalog > 3) return 0;
        int slotSize = PageNavigator.getInstance().getDisplayFlags() * 20;
        for (int i = 0; i < slotSize; i++) {
            if (getPuzzle(catalog, i).getGames() == 0) {
                if (!getPuzzle(catalog, i).isStoreLoaded()) {
                    return i / 20;
                }
            }

        }
        return 0;
    }

    /**
     * Sums the four per-catalog star counts kept by updateStats and completePuzzle; computeStars
     * uses the result to choose its scaling.
     */
    public int getTotalStars() {
        int sum = 0;
        for (int index = 0; index < starsPerSet.length; index++) {
            sum = sum + starsPerSet[index];
        }
        return sum;
    }

    /**
     * Returns the entry when both indices are in range; otherwise it logs which index was wrong
     * and returns null, so callers passing unchecked values must handle null.
     */
    public PlayerData getPuzzle(int catalog, int index) {

        String warning;
        if (catalog < 4 && catalog >= 0 && index >= 0 && index < puzzles[catalog].length) {
            return puzzles[catalog][index];
        } else if (catalog != 0
                && catalog != 1
                && catalog != 2
                && catalog != 3)
            warning = "getPuzzleData / Wrong setTag, returns default puzzle";
        else warning = "getPuzzleData / Wrong Puzzle number, returns default puzzle";
        Log.w("Catalog", warning);
        return null;
    }

    /**
     * Fraction of a catalog's star maximum, where the maximum is entries × 4/3 times one plus the
     * number of disabled features among hint and undo. E.g. 240 entries with both features enabled
     * gives 320, so 160 stars returns 0.5; with one disabled the divisor doubles to 640. An
     * out-of-range catalog returns 0.
     */
    public float getProgress(int catalog) {

        if (catalog < 0 || catalog >= starsPerSet.length) return 0;

        int disabledSets = FeatureFlags.getInstance().allowsHint() ? 0 : 1;
        int totalCount = 1;
        disabledSets += FeatureFlags.getInstance().allowsUndo() ? 0 : 1;
        totalCount += disabledSets;
        Log.i("StarProg", "" + (float) starsPerSet[catalog] + " over " + ((float) puzzles[catalog].length * totalCount * 4 / 3f));
        return (float) starsPerSet[catalog] / ((float) puzzles[catalog].length * totalCount * 4 / 3f);

    }

    /**
     * Discards any progress and rebuilds all four catalogs with fresh PlayerData, a new
     * SlotCounter and zeroed totals, so calling it after load wipes the loaded state until load
     * runs again. perfectCounts is not cleared here; updateStats clears it.
     */
    public void initPuzzles() {

        // Each entry's name is this letter plus its index, e.g. "C17" for catalog 2, index 17.
        String[] catalogNames = {"A", "B", "C", "D"};
        stats = new SlotCounter();
        puzzles = new PlayerData[4][];
        starsPerSet = new int[4];
        completedPerSet = new int[4];
        resetBestTimes();
        for (int catalog = 0; catalog < 4; catalog++) {

            // Row sizes must match the upper bounds of the fill loops below; otherwise entries are
            // left null or the loops run past the array.
            if (catalog == 0 || catalog == 1) {
                puzzles[catalog] = new PlayerData[560];
            } else if (catalog == 2) puzzles[catalog] = new PlayerData[400];
            else puzzles[catalog] = new PlayerData[240];
            int catalogIndex = 0;
            // first puzzle of the catalog
            for (int p = 0; p < 1; p++) {
                // Index 0 of every catalog is created with LockState(false, 0).
                puzzles[catalog][p] = new PlayerData(catalogNames[catalog] + String.valueOf(catalogIndex), new PuzzleRule(), new LockState(false, (short) 0));
                catalogIndex++;
            }

            // puzzles up to index 79
            int count = 80 - catalogIndex;
            for (int p = 0; p < count; p++) {
                // Indices 1 to 79 in every catalog get LockState(true, 0).
                puzzles[catalog][catalogIndex] = new PlayerData(catalogNames[catalog] + String.valueOf(catalogIndex), new PuzzleRule(), new LockState(true, (short) 0));
                catalogIndex++;
            }
            int upSlotSize, upUnlockedSize;

            // Catalogs 0 and 1 continue with LockState true for indices 80 to 399 and use false
            // for 400 to 559; catalog 2 switches at 240 and ends at 399; catalog 3 uses false from
            // 80 to 239.
            if (catalog == 0) {
                upSlotSize = 400;
                upUnlockedSize = 560;
                count = upSlotSize - catalogIndex;
                for (int p = 0; p < count; p++) {
                    puzzles[catalog][catalogIndex] = new PlayerData(catalogNames[catalog] + String.valueOf(catalogIndex), new PuzzleRule(), new LockState(true, (short) 0));
                    catalogIndex++;
                }

                count = upUnlockedSize - catalogIndex;
                for (int p = 0; p < count; p++) {
                    puzzles[catalog][catalogIndex] = new PlayerData(catalogNames[catalog] + String.valueOf(catalogIndex), new PuzzleRule(), new LockState(false, (short) 0));
                    catalogIndex++;
                }

            } else if (catalog == 1) {

                upSlotSize = 400;
                upUnlockedSize = 560;
                count = upSlotSize - catalogIndex;
                for (int p = 0; p < count; p++) {
                    puzzles[catalog][catalogIndex] = new PlayerData(catalogNames[catalog] + String.valueOf(catalogIndex), new PuzzleRule(), new LockState(true, (short) 0));
                    catalogIndex++;
                }

                count = upUnlockedSize - catalogIndex;
                for (int p = 0; p < count; p++) {
                    puzzles[catalog][catalogIndex] = new PlayerData(catalogNames[catalog] + String.valueOf(catalogIndex), new PuzzleRule(), new LockState(false, (short) 0));
                    catalogIndex++;
                }
            } else if (catalog == 2) {

                upSlotSize = 240;
                upUnlockedSize = 400;
                count = upSlotSize - catalogIndex;
                for (int p = 0; p < count; p++) {
                    puzzles[catalog][catalogIndex] = new PlayerData(catalogNames[catalog] + String.valueOf(catalogIndex), new PuzzleRule(), new LockState(true, (short) 0));
                    catalogIndex++;
                }

                count = upUnlockedSize - catalogIndex;
                for (int p = 0; p < count; p++) {
                    puzzles[catalog][catalogIndex] = new PlayerData(catalogNames[catalog] + String.valueOf(catalogIndex), new PuzzleRule(), new LockState(false, (short) 0));
                    catalogIndex++;
                }
            } else {

                upUnlockedSize = 240;
                count = upUnlockedSize - catalogIndex;
                for (int p = 0; p < count; p++) {
                    puzzles[catalog][catalogIndex] = new PlayerData(catalogNames[catalog] + String.valueOf(catalogIndex), new PuzzleRule(), new LockState(false, (short) 0));
                    catalogIndex++;
                }

            }
        }
        // Rules are attached only after every slot exists, since registerRules calls setSettings
        // on fixed indices.
        registerRules();
    }

    /**
     * Expects serialize's layout: sections split on 'W', the first holding four catalogs split on
     * 'S', each holding puzzle strings split on 'P'. String.split drops trailing empty pieces, so
     * the closing 'P' and 'S' add no empty entry. A null string throws, while an empty one yields
     * a single catalog group and is only logged.
     */
    public void load(String data) {
        String[] groups = data.split("W");
        String[] subGroup = groups[0].split("S");
        // With fewer than four catalog groups no puzzle data is read, but stats and totals are
        // still processed below.
        if (subGroup.length >= 4) {
            for (int catalogLoop = 0; catalogLoop < 4; catalogLoop++) {
                String[] sub2Group = subGroup[catalogLoop].split("P");
                // Takes the smaller count, so a save with more or fewer puzzle strings than
                // entries neither runs past the array nor fails; entries beyond the save keep
                // their current values.
                int puzzleLoop = Math.min(sub2Group.length, puzzles[catalogLoop].length);

                // for each puzzle
                for (int index = 0; index < puzzleLoop; index++) {
                    // Passes each entry's current isMusicEnabled value as the second argument.
                    puzzles[catalogLoop][index].load(sub2Group[index], puzzles[catalogLoop][index].isMusicEnabled());
                }
            }
        } else {
            Log.i("LoadGame", "Error catalog sets not long enough!");
        }
        if (groups.length >=2) {
            String[] featureArray = groups[1].split("-");
            int oldFeatures = featureArray.length;
        }
        // The third section, if present, restores the SlotCounter; otherwise its counts stay as
        // they were.
        if (groups.length >=3) {
            stats.restore(groups[2]);
        }
        // Rebuilds all derived totals and re-reports achievements from the freshly loaded entries.
        updateStats();
    }

    /**
     * Scores the PageNavigator-selected puzzle, updates running totals, achievements and best
     * time, records the result on the entry and returns the stars. The getLevel, getGames and
     * isMastered checks run before recordResult, so they see the entry as it was before this
     * completion.
     */
    public int completePuzzle(long timeInMs) {
        // save the result
        int index = PageNavigator.getInstance().getCatalog();
        int puzzleNumber = PageNavigator.getInstance().getPuzzleNumber();
        PlayerData puzzle = puzzles[index][puzzleNumber];
        //get score for saving
        int stars = computeStars(timeInMs);
        //save the score if needed
        if (puzzle.getLevel() < stars) {
            // Stars only go up: a previous level of 2 and a new score of 4 add 2 to the catalog
            // total, and a lower score changes nothing.
            starsPerSet[index] += stars - puzzle.getLevel();
            AchievementManager.getInstance().checkProgress(getTotalStars());
        }
        if (puzzle.getGames() == 0) {
            // First completion of this entry: it is counted and the first-time achievements are
            // evaluated.
            completedPerSet[index]++;
            AchievementManager.getInstance().checkGamesPlayed(index, completedPerSet[index]);
            // Survivor requires hints allowed, four stars and no active round.
            if (NumberPuzzle.getInstance().hintAllowed && stars == 4) {
                if (!NumberPuzzle.getInstance().isRoundActive()) {
                    AchievementManager.getInstance().unlockSurvivor(index);
                }
            }
            // Untouchable requires zero erasures, a game that was not resumed, and no active
            // round.
            if (NumberPuzzle.getInstance().getEraseCount() == 0 && !NumberPuzzle.getInstance().resumed) {
                if (!NumberPuzzle.getInstance().isRoundActive()) {
                    SafeLog.log("PlayServicesManager", "Untouchable detected");
                    AchievementManager.getInstance().unlockUntouchable(index);
                }
            }
            // Four stars outside a round advance the Hero chain; every other first completion
            // calls initHero instead.
            if (stars == 4) {
                if (!NumberPuzzle.getInstance().isRoundActive()) {
                    AchievementManager.getInstance().incrementHero(index);
                } else {
                    AchievementManager.getInstance().initHero(index);
                }
            } else {
                AchievementManager.getInstance().initHero(index);
            }

        }
        // With tutorialEnabled set, an entry not yet mastered adds to the mastered count right
        // away.
        if (NumberPuzzle.getInstance().tutorialEnabled) {
            if (!puzzle.isMastered()) {
                perfectCounts[index]++;
                AchievementManager.getInstance().checkChallenges(perfectCounts);
            }
        }
        // recordResult gets the stars already adjusted by computeStars together with the raw,
        // unscaled time.
        puzzle.recordResult(stars, timeInMs);

        //update the best time
        Log.i("NewRecord", "setStars " + timeInMs + " vs " + bestTimes[PageNavigator.getInstance().getCatalog()] + "  isBeginner " + NumberPuzzle.getInstance().isRoundActive());
        // Only runs outside a round and not resumed can set a best time; the raw time is compared,
        // so the penalties and scaling in computeStars never affect records.
        if (!NumberPuzzle.getInstance().isRoundActive() && !NumberPuzzle.getInstance().resumed) {
            if (timeInMs < bestTimes[PageNavigator.getInstance().getCatalog()]) {
                SafeLog.log("PlayServicesManager", "Best time");
                bestTimes[PageNavigator.getInstance().getCatalog()] = timeInMs;
                NumberPuzzle.getInstance().markNewRecord();
                PlayServicesManager.getInstance().submitBestTime(timeInMs);
                AchievementManager.getInstance().checkAntelope(index, timeInMs);
            }
        }

        // Outside a round, 4 stars, or 3 stars with erasures under half the size, call
        // incrementHowTo; e.g. 3 erasures with size 9 is 0.33, so 3 stars qualify. Every other
        // case calls onPuzzleStarted with the stars.
        if (!NumberPuzzle.getInstance().isRoundActive() && (stars == 4 || ((float) NumberPuzzle.getInstance().getEraseCount() / (float) NumberPuzzle.getInstance().getSize() < 0.5 && stars == 3))) {
            GameManager.getInstance().incrementHowTo();
        } else {
            GameManager.getInstance().onPuzzleStarted(stars);
        }
        return stars;
    }

    /**
     * Writes each entry's save data followed by 'P' and closes each catalog with 'S'. It then
     * appends 'W', the hint and undo flags as 1 or 0 joined by '-', another 'W' and the
     * SlotCounter data. load parses this shape, so the order of catalogs and entries must not
     * change.
     */
    public String serialize() {
        saveData = "";
        for (int catalog = 0; catalog < 4; catalog++) {
            for (int puzzle = 0; puzzle < puzzles[catalog].length; puzzle++) {
                saveData += puzzles[catalog][puzzle].getSaveData() + "P";
            }
            saveData += "S";
        }

        saveData += "W";

        saveData += FeatureFlags.getInstance().allowsHint() ? "1-" : "0-";

        saveData += FeatureFlags.getInstance().allowsUndo() ? "1" : "0";

        saveData += "W";
        saveData += stats.serialize();

        Log.i("SavedGamesData", "size = " + saveData.length());
        return saveData;
    }

    /**
     * Calls persist on the entry after the current one; at the last index of a catalog nothing
     * happens.
     */
    public void unlockNext() {
        int index = PageNavigator.getInstance().getCatalog();
        int puzzleNumber = PageNavigator.getInstance().getPuzzleNumber();
        if (puzzles[index].length > puzzleNumber + 1) puzzles[index][puzzleNumber + 1].persist();
    }


}

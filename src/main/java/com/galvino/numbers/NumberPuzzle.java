/*
 * Holds the state of one puzzle as a single shared instance, in which consecutive values should
 * sit on neighbouring board cells: current cell values, the solution, which values are still to
 * place, locked cells and the value the player places next. startPuzzle parses the level strings,
 * may rotate or mirror the layout depending on how often the level was played, rebuilds derived
 * state through initCells and hands out starting hints. Each tap enters through onNumberTapped,
 * which either picks a new active value from a locked cell or fills or clears a free cell. After
 * each change, checkConstraints tests the marked neighbour pairs and checkCompletion finishes the
 * game once no value is left to place. The board that these checks read is supplied by startPuzzle
 * or setBoard.
 */
package com.galvino.numbers;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

public class NumberPuzzle {
    /**
     * Created eagerly when the class loads, so the constructor's default puzzle exists before any
     * level is started.
     */
    private static NumberPuzzle instance = new NumberPuzzle();
    private PlayerData callback;

    /**
     * Current value of each cell, indexed by cell; 0 means empty. Boxed Shorts let Arrays.asList
     * search these arrays by value in findCellIndex and findSolutionIndex.
     */
    private Short[] cells;
    private Short[] solution;
    /**
     * Indexed by value minus one, not by cell: true while that value still has to be placed
     * somewhere on the board.
     */
    private boolean[] freeNumbers;
    private boolean[] touched;
    /**
     * Cells that can no longer be edited: the level's clues plus cells filled by hints.
     */
    private boolean[] revealed;
    /**
     * The 1-based value the next fill places. It is 0 when nextLegalNumber finds no free value,
     * which checkCompletion reads as a full board.
     */
    private short activeNumber;
    private short size;
    private int streakUp = 0;
    private int streakDown = 0;
    private int palette;
    private HexBoard board;
    /**
     * Search step, +1 or -1, used when moving activeNumber to the next free value.
     */
    private short direction = +1;
    public boolean loading = false;
    public boolean hintAllowed = true;
    public boolean tutorialEnabled = true;
    public boolean challengeMode = false;
    public boolean restartPending = false;
    public boolean hintOnNextUpdate = false;
    /**
     * Ring buffer of the last five steps, coded as "F" (fill), "C" (clear) or "L" (locked tap)
     * followed by the 0-based cell index.
     */
    private String[] recentSteps;
    private int historyIndex = 0;
    private boolean hintSequenceActive = false;
    /**
     * 1-based cell ids the player must tap in order while a hint sequence is active; a -1 entry
     * ends the sequence for hasNextHint.
     */
    private int[] hintOrder;
    private int hintIndex;
    /**
     * Each row is {0-based cell index, 1-based direction}; checkConstraints requires the cell in
     * that direction to hold a consecutive value.
     */
    private short[][] neighbourPairs;
    private int totalMoves = 0;
    /**
     * Raised on the second fill of a stroke and on the second clear of a stroke; beginStroke
     * resets both counters.
     */
    private int doubleErrors = 0;
    private int eraseCount = 0;
    private int fillCount = 0;
    private int eraseStreak = 0;
    /**
     * Restored from GameManager in the constructor and saved back whenever a beginner error
     * warning is shown, so at most four warnings appear across sessions.
     */
    private int errorWarnings = 0;
    private PairingTable pairingTable;
    private int cycleIndex;
    private int stage = 0;
    private int round = 0;
    /**
     * Index of the last cell filled with a wrong value, or -1. Tapping a different free cell while
     * it is set can reset all user entries in tapFreeCell.
     */
    private int misplacedCell;
    private boolean newRecordFlag = false;
    public boolean hasWon;
    private boolean bonusPending = false;
    private boolean firstTipPending = false;
    private boolean tipShown = false;
    public boolean busy = false;
    public boolean resumed = false;
    /**
     * Indices into neighbourPairs whose two cells both hold values that are not consecutive;
     * rebuilt by every checkConstraints call.
     */
    private ArrayList<Integer> wrongIndices = new ArrayList<>();
    public short getSize() {
        return size;
    }
    private short starCount = 0;
    /**
     * Remembers the last filled value or locked value tapped, so a second tap on the same locked
     * cell selects the value below instead of the value above.
     */
    private int lastTappedValue;

    public int getEraseCount() {
        return eraseCount;
    }

    private short hintsGiven = 0;

    public int getHintsGiven() {
        return hintsGiven;
    }

    public short getStarCount() {
        return starCount;
    }

    /**
     * Builds a random 36-cell puzzle so every array is allocated before a level starts. The all -1
     * hintOrder makes hasNextHint false until setHintOrder is called.
     */
    private NumberPuzzle() {
        generateRandomPuzzle();
        pairingTable = new PairingTable();
        palette = 1;
        hintOrder = new int[]{-1, -1, -1, -1};
        hintSequenceActive = false;
        recentSteps = new String[5];
        errorWarnings = GameManager.getInstance().getHowToCount();
        resetRecentSteps();
    }

    public static NumberPuzzle getInstance() {
        return instance;
    }

    public int getCellCount() {
        return size;
    }

    /**
     * Returns the 1-based cell holding value n in the solution, or 0 when absent. Example:
     * solution {3, 1, 2}, n = 1 gives indexOf 1, so 2 is returned.
     */
    public int findSolutionIndex(int n) {
        return Arrays.asList(solution).indexOf((short) n) + 1;
    }

    public int findCellIndex(int n) {
        return Arrays.asList(cells).indexOf((short) n) + 1;
    }

    public boolean isHintsEnabled() {
        return hintAllowed;
    }

    public boolean useHint() {
        return giveHint(true);
    }

    /**
     * Reveals the unsettled value farthest from any settled value, where settled means revealed or
     * already correct. Two passes give each value its distance to the nearest settled value below
     * and above, and the smaller one is kept. Example with size 7, only 1 and 7 settled: forward
     * distances for 2..6 are 1..5, backward 5..1, minima 1, 2, 3, 2, 1, so value 4 is revealed.
     * Ties go to the lowest value; use counts the hint and starts the tap timer.
     */
    public boolean giveHint(boolean use) {
        int freeCells = 0;

        int[] freeDist = new int[size];

        GameTimer.getInstance().markLastReset();

        int lastsolution = 0;

        busy = true;

        String s = new String("");
        Log.i("DebugHint", "giveHint");
        // Forward pass: lastsolution starts at index 0, so distances are measured from value 1
        // even when 1 itself is unsettled.
        for (int num = 0; num < size; num++) {
            int solutionIndex = findSolutionIndex(num + 1) - 1;

            s = s + (num + 1) + "p" + solutionIndex + " - ";

            // A value missing from the solution yields index -1 and ends the hint with false.
            if (solutionIndex >= cells.length || solutionIndex < 0) {
                return false;
            }

            if (isRevealed(solutionIndex + 1) || cells[solutionIndex] == solution[solutionIndex]) {
                freeDist[num] = 0;
                lastsolution = num;
            } else {
                freeCells++;
                freeDist[num] = num - lastsolution;
            }
        }

        Log.i("hint list pos", s);
        Log.i("hint", "nb free cells : " + freeCells);

        lastsolution = size - 1;

        // Backward pass: takes the distance to the next settled value above when it is smaller.
        for (int num = size - 1; num >= 0; num--) {
            int solutionIndex = findSolutionIndex(num + 1) - 1;

            if (solutionIndex >= cells.length || solutionIndex < 0) {
                return false;
            }

            if (isRevealed(solutionIndex + 1) || cells[solutionIndex] == solution[solutionIndex]) {
                lastsolution = num;
            } else {
                if (lastsolution - num < freeDist[num]) {
                    freeDist[num] = lastsolution - num;
                }
            }
        }

        int maxindex = 0;
        int maxval = 0;

        for (int num = 0; num < size; num++) {
            if (freeDist[num] > maxval) {
                maxval = freeDist[num];
                maxindex = findSolutionIndex(num + 1) - 1;
                Log.i("hint", String.valueOf(num + 1) + " at dist : " + maxval);
            }
        }

        // maxval of 0 means every value is settled, so no hint is given.
        if (maxindex >= cells.length || maxindex < 0 || maxval <= 0) {
            return false;
        }

        if (use) hintsGiven++;

        // The cell held a wrong user value; that value becomes free again so it can be placed
        // elsewhere.
        if (cells[maxindex] != 0) freeNumbers[cells[maxindex] - 1] = true;

        cells[maxindex] = solution[maxindex];

        revealed[maxindex] = true;
        freeNumbers[solution[maxindex] - 1] = false;

        // Any other cell already holding the revealed value is emptied, so the value appears in
        // exactly one cell.
        for (int num = 0; num < size; num++) {
            if (cells[num] == solution[maxindex]) {
                if (num != maxindex) cells[num] = 0;
            }
        }

        if (use) TapTimer.getInstance().start(maxindex, solution[maxindex], true, true);

        // check if last cell and puzzle finished
        activeNumber = nextLegalNumber(activeNumber);
        checkCompletion();

        return true;
    }

    /**
     * Defers a counted hint until processPendingHint runs.
     */
    public void scheduleHint() {
        hintOnNextUpdate = true;
        GameManager.getInstance().clearHintPending();
        TapTimer.getInstance().markInput(10000L);
        Log.i("DebugHint", "giveHintOnNextUpdate");
    }

    public boolean giveHintSilently() {
        return giveHint(false);
    }

    public void resetHintSequence() {
        hintSequenceActive = false;
        hintIndex = 0;
    }

    /**
     * Starts a new stroke, so fillCount and eraseStreak only detect repeats within one stroke.
     */
    public void beginStroke() {
        fillCount = 0;
        eraseStreak = 0;
    }

    /**
     * True only for catalog 0 puzzle indices 0 to 3, because setRound stores the catalog as stage
     * and the puzzle index as round.
     */
    public boolean isRoundActive() {
        return stage == 0 && round < 4;
    }

    public boolean isPreviousFilled(int pos) {
        return pos <= 0 || cells[pos - 1] != 0;
    }

    /**
     * Takes a 1-based position; positions 0 and below count as revealed.
     */
    public boolean isRevealed(int pos) {
        return pos <= 0 || revealed[pos - 1];
    }

    private void resetCounters() {
        totalMoves = 0;
        doubleErrors = 0;
        eraseCount = 0;
        fillCount = 0;
        eraseStreak = 0;
    }

    /**
     * Works on 0-based values. Returns n itself if free, otherwise steps by direction until a free
     * value, or returns the first index off either end (-1 or size) so the caller can tell the
     * search failed.
     */
    private short nextFreeNumber(short n) {
        if (n < 0 || n >= freeNumbers.length) {
            return n;
        }
        if (!freeNumbers[n]) {
            if (n < size && n > -1) {
                n += direction;
                if (n < 0 || n >= size) {
                    return n;
                }
                return nextFreeNumber(n);
            } else {
                return n;
            }
        } else {
            return n;
        }
    }

    /**
     * Takes a 1-based value and returns the nearest value still to place, searching in the current
     * direction. If that runs off either end, it turns the direction back into the board for good
     * and searches that way. Example with size 5, only 2 free, direction +1, n = 4: the search runs
     * off the top, flips to -1 and returns 2. Returns 0 when nothing is free.
     */
    private short nextLegalNumber(short n) {
        // Switches to the 0-based index that freeNumbers uses.
        n--;

        Log.i("[CurrentPuzzle] ", "number " + n);
        n = nextFreeNumber(n);
        Log.i("[CurrentPuzzle] ", "number " + n);

        // The search ran off the board. Retry once from the neighbouring index, back into the board.
        if (n >= size || n < 0) {
            direction = (short) (n < 0 ? 1 : -1);
            n += direction;
            // Happens when the incoming value was -1, so the retry starts at index 0.
            if (n == -1) n = 0;
            Log.i("[CurrentPuzzle] ", "number " + n);
            n = nextFreeNumber(n);
        }
        // Both searches failed: the -1 becomes a return value of 0.
        if (n >= size || n < 0) {
            n = -1;
        }

        return (short) (n + 1);
    }

    /**
     * Synchronized so the check sees hintIndex and hintOrder from a single moment.
     */
    public boolean hasNextHint() {
        synchronized (this) {
            if (hintIndex < hintOrder.length && hintSequenceActive) {
                try {

                    return hintOrder[hintIndex] != -1;
                } catch (Exception e) {
                    return false;
                }
            }

            return false;
        }
    }

    /**
     * Scans values above activeNumber; index activeNumber in freeNumbers is the value one higher.
     */
    public boolean hasFreeAbove() {
        int n = activeNumber;

        do {
            if (freeNumbers[n]) {
                break;
            }
            n++;
        } while (n != freeNumbers.length);

        return n != freeNumbers.length;
    }

    /**
     * Derives revealed and freeNumbers from the current cells: every nonzero cell becomes a locked
     * clue and the solution value of every empty cell is marked free.
     */
    private void initCells() {
        for (short i = 0; i < size; i++) {
            revealed[i] = cells[i] != 0;

            if (!revealed[i]) {
                freeNumbers[solution[i] - 1] = true;
            } else {
                freeNumbers[solution[i] - 1] = false;
            }

            touched[i] = false;
        }

        // Through nextLegalNumber this lands on the lowest free value in either direction: a
        // downward search off the bottom turns upward from index 0.
        setActiveNumber(1);

        Log.i("Next available number ", "finc now");
    }

    private void setActiveNumber(int n) {
        activeNumber = wrapNumber(n);
    }

    /**
     * Stores the step and, on a locked tap, looks back three entries. The pattern locked tap on a,
     * fill of x, clear of x, locked tap on a again reverses direction.
     */
    private void recordStep(String cell) {
        recentSteps[historyIndex] = cell;
        int nextIndex;

        Log.i("registerSeqStep", "reg " + cell);

        // Every entry needs at least one character for substring(0, 1); resetRecentSteps fills the
        // buffer with three spaces for that reason.
        if (cell.substring(0, 1).equals("L")) {
            Log.i("registerSeqStep", "L0 ");
            String cell1str = cell.substring(1);

            nextIndex = historyIndex - 1;
            if (nextIndex < 0) {
                nextIndex = recentSteps.length - 1;
            }

            Log.i("registerSeqStep", "test" + recentSteps[nextIndex]);
            if (recentSteps[nextIndex].substring(0, 1).equals("C")) {
                Log.i("registerSeqStep", "C0 ");
                String cell2str = recentSteps[nextIndex].substring(1);
                nextIndex--;
                if (nextIndex < 0) {
                    nextIndex = recentSteps.length - 1;
                }

                Log.i("registerSeqStep", "test" + recentSteps[nextIndex]);
                if (recentSteps[nextIndex].substring(0, 1).equals("F") && recentSteps[nextIndex].substring(1).equals(cell2str)) {
                    Log.i("registerSeqStep", "F0 ");
                    nextIndex--;
                    if (nextIndex < 0) {
                        nextIndex = recentSteps.length - 1;
                    }

                    Log.i("registerSeqStep", "test" + recentSteps[nextIndex]);
                    if (recentSteps[nextIndex].substring(0, 1).equals("L") && recentSteps[nextIndex].substring(1).equals(cell1str)) {
                        Log.i("registerSeqStep", "Change sign increment ");
                        direction = (short) -direction;
                    }
                }
            }

        }

        // Advances the ring position after the pattern check, which reads entries just behind
        // historyIndex.
        historyIndex = (historyIndex + 1) % (recentSteps.length);
    }

    private void resetStreaks() {
        streakUp = 0;
        streakDown = 0;
    }

    private void resetRecentSteps() {
        for (int i = 0; i < recentSteps.length; i++) {
            recentSteps[i] = "   ";
        }

        historyIndex = 0;
    }

    /**
     * Fills an empty cell with activeNumber or clears a filled one. A fill then picks the next
     * active value, checks that the placed value sits next to its already placed neighbours and
     * may show a beginner warning. A clear makes the removed value active again.
     */
    private void tapFreeCell(int cellId) {
        Log.i("[CurrentPuzzle] : ", " tapOnFreeCell: " + cellId);
        if (canTap(cellId)) {
            lastTappedValue = 0;

            Log.i("Misplaced", "MisplaedNumber" + misplacedCell + " cellId: " + cellId);

            // A wrong value placed earlier and a tap on another cell end the attempt: all user
            // entries are cleared.
            if (misplacedCell != -1 && misplacedCell != cellId && PageNavigator.getInstance().canRate()) {
                PageNavigator.getInstance().beginAnimation();
                clearUserEntries();
                Log.i("CurrentPuzzle: ", "endGame");
            } else {
                // Requiring activeNumber of at least 2 keeps the freeNumbers[activeNumber - 2]
                // lookup below non-negative.
                if (cells[cellId] == 0 && (activeNumber != 0 && activeNumber != 1)) {
                    recordStep("F" + Integer.toString(cellId));

                    // A second fill in a row counts one double error, until beginStroke clears
                    // fillCount.
                    if (++fillCount == 2) doubleErrors++;

                    // A misplaced fill is still written, but it is remembered for the check above
                    // on the next tap.
                    if (activeNumber != solution[cellId]) {
                        misplacedCell = cellId;
                    }

                    short placedValue = activeNumber;
                    lastTappedValue = activeNumber;
                    cells[cellId] = activeNumber;
                    touched[cellId] = false;

                    boolean err = false;

                    if (cells[cellId] != solution[cellId]) {
                        Log.i("DebugDebut", "erreur detectée " + errorWarnings + " nbErase : " + eraseCount);
                        err = true;
                    }

                    // Index activeNumber - 2 is the value one below and index activeNumber the
                    // value one above. If only one of them is free, the cursor moves to it and
                    // direction follows; example: after placing 5 with 4 free and 6 placed, active
                    // becomes 4 and direction -1.
                    freeNumbers[activeNumber - 1] = false;

                    if (freeNumbers[activeNumber - 2] && !freeNumbers[activeNumber]) {
                        activeNumber = (short) (activeNumber - 1);
                        direction = -1;
                    } else if (!freeNumbers[activeNumber - 2] && freeNumbers[activeNumber]) {
                        activeNumber = (short) (activeNumber + 1);
                        direction = 1;
                    } else {
                        activeNumber += direction;
                        activeNumber = wrapNumber(activeNumber);
                    }

                    TapTimer.getInstance().start(cellId, cells[cellId], true, false);

                    // check if there is a number which should be neighbour of the tapped !
                    boolean invalidNeigh = false;

                    // Index placedValue is the value one higher. If it is already on the board,
                    // its cell (1-based from findCellIndex) must neighbour this cell, also given
                    // 1-based.
                    if (!freeNumbers[placedValue]) {
                        int neighborNum = placedValue + 1;

                        int neighborCell = findCellIndex(neighborNum);

                        if (!board.areNeighbors(neighborCell, cellId + 1)) {
                            Log.i("Warning", "Le " + placedValue + " devrait être voisin du " + String.valueOf(neighborNum) + ".");

                            warnValue = placedValue;
                            warnNeighbour = neighborNum;
                            invalidNeigh = true;
                        }
                    }

                    // Same test for the value one lower.
                    if (!freeNumbers[placedValue - 2]) {
                        int neighborNum = placedValue - 1;

                        int neighborCell = findCellIndex(neighborNum);

                        if (!board.areNeighbors(neighborCell, cellId + 1)) {
                            Log.i("Warning", "Le " + placedValue + " devrait être voisin du " + String.valueOf(neighborNum) + ".");

                            warnValue = placedValue;
                            warnNeighbour = neighborNum;
                            invalidNeigh = true;
                        }
                    }

                    // A neighbour error offers bonus type 1; only without one are the marked
                    // neighbour pairs checked with failures counted.
                    if (invalidNeigh) PageNavigator.getInstance().offerBonus(1, false);
                    else checkConstraints(true);

                    // Beginner warning: a wrong value in catalog 0 with selected puzzle below 6,
                    // before any clear, at most four times.
                    if (err && GameManager.getInstance().getSelectedPuzzle() < 6 && PageNavigator.getInstance().getCatalog() == 0 && errorWarnings < 4 && eraseCount == 0) {
                        Log.i("DebugDebut", "erreur detectée + warning");
                        errorWarnings++;
                        GameManager.getInstance().saveHowToCount(errorWarnings);
                        ToastOverlay.getInstance().showLong(16);
                    }
                } else if (cells[cellId] != 0) {
                    // Clear branch: the removed value becomes active, so the next fill places it
                    // again.
                    recordStep("C" + Integer.toString(cellId));
                    eraseCount++;
                    Log.i("DebugDebut", "erase nbErase : " + eraseCount);
                    eraseStreak++;
                    if (eraseStreak == 2) {
                        doubleErrors++;
                    }

                    misplacedCell = -1;

                    short cellVal = cells[cellId];
                    cells[cellId] = 0;
                    touched[cellId] = false;
                    freeNumbers[cellVal - 1] = true;
                    activeNumber = cellVal;
                    TapTimer.getInstance().start(cellId, cellVal, false, false);
                }
                checkCompletion();
            }
        }
        // Runs after every tap, including the reset path, to refresh wrongIndices.
        checkConstraints(false);
    }

    /**
     * Taps on a locked value choose the active value from it: value 1 gives 2, value size gives
     * size - 1. Otherwise the first tap gives value + 1 with direction +1 and an immediate second
     * tap gives value - 1 with direction -1. Example: tap locked 7 gives 8 or the nearest free
     * value up; tap it again gives 6.
     */
    private void tapLockedCell(int cellId) {
        Log.i("[CurrentPuzzle] : ", " tapOnLockedCell: " + cellId);
        if (cellId >= 0 && cellId < cells.length && canTap(cellId)) {
            short cellValue = cells[cellId];

            // recordStep may reverse direction here; for values other than 1 and size the branch
            // below sets direction anyway.
            recordStep("L" + Integer.toString(cellId));

            int nextValue;

            if (cellValue == 1) nextValue = cellValue + 1;
            else if (cellValue == size) nextValue = cellValue - 1;
            else {
                if (lastTappedValue == cellValue) {
                    nextValue = cellValue - 1;
                    direction = -1;
                } else {
                    nextValue = cellValue + 1;
                    direction = 1;
                }
            }
            setActiveNumber(nextValue);

            // Toggling lastTappedValue makes a third tap on the same cell go upward again.
            if (lastTappedValue == cellValue)
                lastTappedValue = 0;
            else lastTappedValue = cellValue;
        }

        checkConstraints(false);
    }

    public int getWarnValue() {
        return warnValue;
    }

    public int getWarnNeighbour() {
        return warnNeighbour;
    }

    private int warnValue;
    private int warnNeighbour;

    private boolean canTap(int cellId) {
        return true;
    }

    /**
     * Reveals a number of cells without counting them as hints. The count depends on feature flag
     * 15, the catalog and GameManager's selected puzzle. Example without the flag: catalog 1 with
     * selected puzzle 30 gives 4. Any other catalog gives none.
     */
    private void applyStartingHints() {
        if (FeatureFlags.getInstance().isFlagSet(15)) {
            int nbHintBonus = 0;

            if (PageNavigator.getInstance().getCatalog() == 0) {
                if (GameManager.getInstance().getSelectedPuzzle() < 10 && GameManager.getInstance().getSelectedPuzzle() > 1 && GameManager.getInstance().getSelectedPuzzle() < 12) {
                    nbHintBonus = 2;
                }
            } else if (PageNavigator.getInstance().getCatalog() == 1) {
                if (GameManager.getInstance().getSelectedPuzzle() < 8) {
                    nbHintBonus = 4;
                } else if (GameManager.getInstance().getSelectedPuzzle() < 20) {
                    nbHintBonus = 2;
                }
            }

            // A failed hint (nothing left to reveal) does not stop the loop, so extra rounds
            // simply do nothing.
            for (int i = 0; i < nbHintBonus; i++) {
                giveHintSilently();
            }
        } else {
            int nbHintBonus = 0;

            if (PageNavigator.getInstance().getCatalog() == 0 && GameManager.getInstance().getSelectedPuzzle() > 1) {
                if (GameManager.getInstance().getSelectedPuzzle() < 7) {
                    nbHintBonus = 5;
                } else {
                    nbHintBonus = 4;
                }
            } else if (PageNavigator.getInstance().getCatalog() == 1) {
                if (GameManager.getInstance().getSelectedPuzzle() < 8) {
                    nbHintBonus = 7;
                } else if (GameManager.getInstance().getSelectedPuzzle() < 50) {
                    nbHintBonus = 4;
                } else {
                    nbHintBonus = 2;
                }
            }

            for (int i = 0; i < nbHintBonus; i++) {
                giveHintSilently();
            }
        }
    }

    public short getSolutionValue(short cellnum) {
        return solution[cellnum];
    }

    /**
     * Fills every cell with its solution and marks every value placed. restartPending makes the
     * next onNumberTapped run the completion check instead of a tap; activeNumber 0 makes that
     * check finish the puzzle.
     */
    public void resetPuzzle() {
        for (int i = 0; i < cells.length; i++) {
            cells[i] = solution[i];
            freeNumbers[i] = false;
        }

        activeNumber = 0;

        ToastOverlay.getInstance().showAtZero(2);

        restartPending = true;
    }

    /**
     * An index outside cells is caught and reads as an empty cell.
     */
    public short getCellValue(short i) {
        try {
            return cells[i];
        } catch (Exception e) {
            Log.i("getCellValue", "return default!");
            return 0;
        }
    }

    /**
     * loading is set only by loadSamplePuzzle, so the sample board never finishes.
     */
    public void checkCompletion() {
        if (activeNumber == 0 && !loading) {
            finishPuzzle();
        }
    }

    /**
     * A full board that differs from the solution shows toast 22, plus tip 21 when a neighbour
     * rule is also broken. A correct board unlocks progress, logs the result, navigates to page 4
     * and may request a review.
     */
    private void finishPuzzle() {
        boolean err = false;

        for (int i = 0; i < size; i++) {
            if (cells[i] != solution[i]) {
                err = true;
            }
        }

        if (err) {
            Log.i("currentPuzzle ", "error");
            ToastOverlay.getInstance().showAtZero(22);
            if (checkConstraints(false)) {
                ToastOverlay.getInstance().showTip(21);
            }
        } else {
            Log.i("currentPuzzle ", "game over");

            GameManager.getInstance().updateUnlocks();

            AnalyticsTracker.getInstance().logEndPuzzle(PageNavigator.getInstance().getCatalog(), GameManager.getInstance().getSelectedPuzzle(), GameTimer.getInstance().getElapsedSeconds(), starCount, eraseCount, doubleErrors, totalMoves);

            PageNavigator.getInstance().navigateTo(4);

            // hasStar(2) needs a star count of at least 3.
            if (NumberPuzzle.getInstance().hasStar(2)) {
                if (FeatureFlags.getInstance().shouldShowRate()) {
                    if (GameManager.getInstance().isReviewEligible() && GameManager.getInstance().isNetworkAvailable()) {
                        ReviewHelper.getInstance().requestReview();
                    }
                }
            }
        }
    }

    /**
     * Scans values below activeNumber; index activeNumber - 2 is the value one lower.
     */
    public boolean hasFreeBelow() {
        int n = activeNumber - 2;

        if (n >= 0) {
            while (!freeNumbers[n]) {
                n--;
                if (n < 0) {
                    break;
                }
            }
        }

        return n >= 0;
    }

    /**
     * callback is assigned only in startPuzzle, so this and cycleTheme need a started level.
     */
    public PuzzleRule getTheme() {
        return callback.getSettings();
    }

    /**
     * id is 0-based: star id counts as earned when fewer than starCount.
     */
    public boolean hasStar(int id) {
        Log.i("StarON ", "index: " + id + " nbStars " + starCount);

        return id < starCount;
    }

    public boolean hasWrongIndices() {
        try {
            return wrongIndices.size() != 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the nearest free value from n in the current direction, turning back at either end,
     * or 0 when none is free.
     */
    public short wrapNumber(int n) {
        return nextLegalNumber((short) n);
    }

    public void setRound(int stage, int round) {
        this.stage = stage;
        this.round = round;
    }

    /**
     * Saves progress right away, so the star count is stored before finishPuzzle reads it.
     */
    public void setStars(int starCount) {
        this.starCount = (short) starCount;
        GameManager.getInstance().saveProgress();
    }

    /**
     * Resets per-level state, parses the level strings, reorders the layout for replays, then
     * rebuilds derived state and adds starting hints. cellstr and solutionstr are dash-separated
     * values, neighstr is semicolon-separated "cell,direction" pairs.
     */
    public void startPuzzle(int catalog, int puzzleidx, PlayerData callback, String cellstr, String solutionstr, String neighstr, String sizestr, String mixesstr) {
        resumed = false;
        newRecordFlag = false;
        tipShown = false;
        busy = true;
        setRound(catalog, puzzleidx);
        AnalyticsTracker.getInstance().logEvent(1);
        resetRecentSteps();
        resetHintSequence();
        resetStreaks();
        resetCounters();
        this.callback = callback;
        cycleIndex = 0;
        hintsGiven = 0;
        hintAllowed = FeatureFlags.getInstance().isFlagSet(3);
        tutorialEnabled = FeatureFlags.getInstance().isFlagSet(14) && getTheme().isEnabled();
        challengeMode = FeatureFlags.getInstance().isFlagSet(15) && PageNavigator.getInstance().getCatalog() < 2 && !isRoundActive();
        firstTipPending = tutorialEnabled;
        hintSequenceActive = false;
        loading = false;

        // All per-cell arrays take this size.
        size = (short) Integer.parseInt(sizestr);
        // cells receive the clue value or zero if they are free to play

        cells = new Short[size];
        solution = new Short[size];
        freeNumbers = new boolean[size];
        touched = new boolean[size];
        revealed = new boolean[size];

        String[] clues = cellstr.split("-");
        String[] solucesplit = solutionstr.split("-");

        // If either list has a different length, the Short arrays keep their null entries.
        if (clues.length == size && solucesplit.length == size) {
            for (short i = 0; i < size; i++) {
                cells[i] = (short) Integer.parseInt(clues[i]);
                solution[i] = (short) Integer.parseInt(solucesplit[i]);
            }
        }

        // Each pair holds a 0-based cell and a 1-based direction, matching how checkConstraints
        // reads them.
        String[] links = neighstr.split(";");

        neighbourPairs = new short[links.length][2];

        for (short i = 0; i < links.length; i++) {
            String[] pair = links[i].split(",");
            neighbourPairs[i][0] = (short) Integer.parseInt(pair[0]);
            neighbourPairs[i][1] = (short) Integer.parseInt(pair[1]);
        }

        board = new HexBoard(size, 1.0F, 1.0F, 1.0F);

        int mix = -1;

        // Only these sizes have a transform sequence; other sizes are never reordered.
        if (size == 36 || size == 60) {
            mix = 0;
        } else if (size == 92 || size == 110) {
            mix = 1;
        }

        bonusPending = false;

        int currentCount = HistoryManager.getInstance().getCount(catalog, puzzleidx);

        // A replayed level runs the first count * 5 modulo row-length steps of its sequence.
        // Example with the second row (length 7) and count 2: 10 % 7 = 3 steps, mirror rows,
        // mirror values, mirror columns. Count 7 gives 0 steps, yet bonusPending is still set.
        if (currentCount != 0 && mix != -1) {
            bonusPending = true;

            int nbtrans = currentCount * 5 % mixes[mix].length;

            for (int tr = 0; tr < nbtrans; tr++) {
                if (mixes[mix][tr] == 0) rotateBoard(board);
                else if (mixes[mix][tr] == 1) mirrorRows(board);
                else if (mixes[mix][tr] == 2) mirrorCols(board);
                else if (mixes[mix][tr] == 3) mirrorValues();
            }
        }

        // The count is read before this increment, so a first play is never transformed.
        HistoryManager.getInstance().increment(catalog, puzzleidx);

        forceSpecialCell();

        // Must follow the transforms and forceSpecialCell, because revealed and freeNumbers are
        // rebuilt from the final cells.
        initCells();

        misplacedCell = -1;

        PageNavigator.getInstance().setHelpVisible(false);

        // In catalog 0 at puzzle indices 2 and 3, one extra silent hint is given when
        // GameManager's extraCount is positive.
        if (isRoundActive() && round > 1 && (GameManager.getInstance().extraCount > 0 || GameManager.getInstance().extraCount > 1))
            giveHintSilently();

        // Runs after initCells because giveHint reads revealed and freeNumbers.
        applyStartingHints();
        checkConstraints(false);
    }

    /**
     * Reads solution indices 0 to 5, so the level needs at least six cells.
     */
    public int sumFirstSix() {
        int sum = 0;
        for (int i = 0; i < 6; i++) sum += solution[i];
        return sum;
    }

    /**
     * In catalog 0, puzzle index 1, cell 3 of the transformed layout is given its solution value;
     * initCells then locks it as a clue.
     */
    private void forceSpecialCell() {
        if (round == 1 && stage == 0) {
            cells[3] = solution[3];
        }
    }

    /**
     * Each constraint cell moves to the position k whose old index it held. Its direction is
     * mapped through dirPerm, which is read 1-based. A cell with no match keeps its index.
     */
    private void remapConstraints(int[] cellPerm, int[] dirPerm) {
        for (int p = 0; p < neighbourPairs.length; p++) {
            for (int k = 0; k < cellPerm.length; k++) {
                if (cellPerm[k] == neighbourPairs[p][0]) {
                    neighbourPairs[p][0] = (short) k;
                    break;
                }
            }

            neighbourPairs[p][1] = (short) dirPerm[neighbourPairs[p][1] - 1];
        }
    }

    /**
     * Gathers through the permutation: new ref[i] is old ref[perm[i]]. The copy is needed because
     * writing in place would read entries already overwritten. Example: perm {2, 0, 1} turns {a,
     * b, c} into {c, a, b}.
     */
    private void permuteShorts(Short[] ref, int[] perm) {
        Short[] tmp = new Short[size];

        for (int i = 0; i < size; i++) {
            tmp[i] = ref[i];
        }

        for (int i = 0; i < size; i++) {
            ref[i] = tmp[perm[i]];
        }
    }

    private void permuteBooleans(boolean[] ref, int[] perm) {
        boolean[] tmp = new boolean[size];

        for (int i = 0; i < size; i++) {
            tmp[i] = ref[i];
        }

        for (int i = 0; i < size; i++) {
            ref[i] = tmp[perm[i]];
        }
    }

    /**
     * freeNumbers is indexed by value, so moving cells around never needs to touch it.
     */
    private void applyPermutation(int[] cellPerm, int[] dirPerm) {
        permuteShorts(cells, cellPerm);
        permuteShorts(solution, cellPerm);
        permuteBooleans(touched, cellPerm);
        permuteBooleans(revealed, cellPerm);
        remapConstraints(cellPerm, dirPerm);
    }

    /**
     * Maps each value v to size + 1 - v in clues and solution; empty cells stay 0. Example with
     * size 36: 1 and 36 swap, 10 becomes 27. Consecutive values stay consecutive, so neighbour
     * rules still hold. freeNumbers is rebuilt later by initCells.
     */
    public void mirrorValues() {
        for (int i = 0; i < size; i++) {
            if (cells[i] != 0) {
                cells[i] = (short) (size + 1 - cells[i]);
            }

            solution[i] = (short) (size + 1 - solution[i]);
        }
    }

    /**
     * Loads a fixed 18-cell sample with five clues that match its solution and four neighbour
     * rules. loading stays true so the sample never triggers completion.
     */
    public void loadSamplePuzzle() {
        cycleIndex = 0;
        resetHintSequence();

        Short z = 0;
        loading = true;

        size = 18;

        int sol[] = new int[]{12, 15, 16, 4, 5, 8, 10, 11, 13, 14, 18, 17,
                1, 2, 3, 6, 7, 9};

        freeNumbers = new boolean[size];
        touched = new boolean[size];
        revealed = new boolean[size];

        cells = new Short[]{z, z, z, z, z, z, z, 11, z, z, 18, z, 1, z, 3, z, z, 9};
        solution = new Short[size];


        for (int i = 0; i < size; i++) {
            solution[i] = (short) sol[i];
        }


        neighbourPairs = new short[][]{{3, 6}, {5, 5}, {0, 2}, {8, 3}};

        initCells();

        PageNavigator.getInstance().setHelpVisible(false);
    }

    /**
     * While active, onNumberTapped accepts only the tap on hintOrder[hintIndex] and advances
     * through the list.
     */
    public void setHintOrder(int[] order) {
        hintSequenceActive = true;
        hintIndex = 0;
        hintOrder = order;
    }

    public void setBoard(HexBoard board) {
        this.board = board;
    }

    /**
     * id is an index into neighbourPairs, as stored by checkConstraints.
     */
    public boolean isWrongIndex(int id) {
        try {
            for (int i = 0; i < wrongIndices.size(); i++) {
                if (wrongIndices.get(i) == id) return true;
            }
        } catch (Exception e) {

        }

        return false;
    }

    /**
     * Tables are reallocated before each build, so every transform starts from fresh tables.
     */
    public void rotateBoard(HexBoard board) {
        pairingTable.allocateTables();

        pairingTable.buildRotation();
        applyPermutation(pairingTable.pairedC, pairingTable.rotationDirs);
    }

    /**
     * Row and column mirrors share buildPairs and differ only in which pairing and direction table
     * they apply.
     */
    public void mirrorRows(HexBoard board) {
        pairingTable.allocateTables();

        pairingTable.buildPairs(board);
        applyPermutation(pairingTable.pairedA, pairingTable.rowMirrorDirs);
    }

    public void mirrorCols(HexBoard board) {
        pairingTable.allocateTables();

        pairingTable.buildPairs(board);
        applyPermutation(pairingTable.pairedB, pairingTable.colMirrorDirs);
    }

    /**
     * Tests every neighbour pair: both cells filled with non-consecutive values is an error
     * recorded in wrongIndices. When exactly one cell holds v, it is also an error if v - 1 and v
     * + 1 are both placed elsewhere, since the empty marked cell could then never be consecutive.
     * Example: a cell holds 10, its marked neighbour is empty, 9 and 11 are placed, so err is
     * true. countFail offers bonus type 0 on error.
     */
    public boolean checkConstraints(boolean countFail) {
        int c1;
        int c2;
        boolean err = false;

        wrongIndices.clear();
        for (int k = 0; k < neighbourPairs.length; k++) {
            c1 = neighbourPairs[k][0];
            // The stored direction is 1-based for getNeighbor, and its result is turned into a
            // 0-based cell index.
            c2 = board.getNeighbor(neighbourPairs[k][0], neighbourPairs[k][1] - 1) - 1;

            Log.i("CheckDir", "Mark " + neighbourPairs[k][0] + "-" + neighbourPairs[k][1] + " Cell1 " + c1 + " Cell2 " + c2);

            if (c1 != 666 && c2 != 665) {
                // Only this case adds to wrongIndices; the one-filled-cell case below only sets
                // err.
                if (cells[c1] != 0 && cells[c2] != 0 && Math.abs(cells[c1] - cells[c2]) != 1) {
                    err = true;
                    Log.i("CheckDir", "Dir + non consecutive");
                    wrongIndices.add(k);
                    c1 = -1;


                } else if (cells[c1] == 0 && cells[c2] != 0) c1 = c2;
                else if (cells[c2] == 0 && cells[c1] == 0) c1 = -1;
                else if (cells[c2] != 0 && cells[c1] != 0) c1 = -1;

                // For a value of 1, searching for 0 finds an empty cell (the marked neighbour is
                // one), so only whether 2 is placed decides.
                if (c1 != -1) {
                    int f = findCellIndex(cells[c1] + 1);
                    int p = findCellIndex(cells[c1] - 1);

                    if (f != 0 && p != 0) {
                        Log.i("CheckDir", "Dir non respectée : " + cells[c1] + " pos: " + f + "  " + p);
                        err = true;
                    }
                }
            }
        }

        if (countFail && err) {
            PageNavigator.getInstance().offerBonus(0, false);
        }

        return err;
    }

    public boolean isNewRecord() {
        return newRecordFlag;
    }

    public void markNewRecord() {
        newRecordFlag = true;
        Log.i("NewRecord", "set New Record true !");
    }

    /**
     * Solution 1 to size in order; each inner cell is emptied with probability 0.7, while the
     * first and last cells always stay as clues.
     */
    private void generateRandomPuzzle() {
        resetHintSequence();
        size = 36;

        cells = new Short[size];
        solution = new Short[size];
        freeNumbers = new boolean[size];
        touched = new boolean[size];
        revealed = new boolean[size];

        for (short i = 0; i < size; i++) {
            cells[i] = (short) (i + 1);
            solution[i] = (short) (i + 1);

            if (i != 0 && i != size - 1) {
                if (Math.random() < 0.7) cells[i] = 0;
            }
        }

        initCells();

        wrapNumber(1);
    }

    /**
     * Empties every cell not revealed, so clues and hinted cells survive, then rebuilds the free
     * values and active number.
     */
    public void clearUserEntries() {
        for (int i = 0; i < cells.length; i++) {
            if (!revealed[i]) {
                cells[i] = 0;
            }
        }

        misplacedCell = -1;

        initCells();
    }

    /**
     * Once per level in catalog 0, shows round progress (round + 1 of 4) and a hold tip for rounds
     * 0 to 3. Then it shows either the tutorial tip or the replay bonus, never both in one call;
     * the bonus waits until the tutorial tip has been shown.
     */
    public void showRoundTip() {
        if (stage == 0 && !tipShown) {
            tipShown = true;

            if (round < 4)
                ToastOverlay.getInstance().showWithText(18, " " + Integer.toString(round + 1) + "/4", 0);
            if (round == 0) {
                ToastOverlay.getInstance().scheduleHold(26);
            } else if (round == 1) {
                ToastOverlay.getInstance().scheduleHold(27);
            } else if (round == 2) {
                ToastOverlay.getInstance().scheduleHold(28);
            } else if (round == 3) {
                ToastOverlay.getInstance().scheduleHold(29);
            }
        }

        if (tutorialEnabled && firstTipPending) {
            ToastOverlay.getInstance().showAtZero(34);
            firstTipPending = false;
        } else if (bonusPending) {
            PageNavigator.getInstance().offerBonus(4, false);
            bonusPending = false;
        }
    }

    /**
     * Moves the cursor one free value up or down. The first press against the current direction
     * only turns it around; an effective press in the same direction raises a streak, and from the
     * third in a row toast 23 appears. Taps reset the streaks.
     */
    public void stepCursor(int diff) {
        totalMoves++;

        if (diff > 0) {
            if (!hasFreeAbove()) return;

            // Turning without moving lets the player reverse first and step next.
            if (direction != 1) {
                direction = 1;
                return;
            }

            streakUp++;
            streakDown = 0;

            if (streakUp > 2) {
                ToastOverlay.getInstance().showLong(23);
            }
        } else {
            if (!hasFreeBelow()) return;

            if (direction != -1) {
                direction = -1;
                return;
            }

            streakDown++;
            streakUp = 0;

            if (streakDown > 2) {
                ToastOverlay.getInstance().showLong(23);
            }
        }

        // setActiveNumber skips placed values, so the cursor lands on the nearest free value that
        // way.
        setActiveNumber(activeNumber + direction);
    }

    /**
     * Keeps the direction unless no free value lies that way, then flips it; returns the result.
     */
    public int toggleDirection() {
        if (direction == 1) {
            if (!hasFreeAbove())
                direction = -1;
        } else if (direction == -1) {
            if (!hasFreeBelow()) direction = 1;
        }

        return direction;
    }

    /**
     * i is a 1-based cell id. During a hint sequence only the expected cell is accepted; any other
     * tap is ignored.
     */
    public void onNumberTapped(int i) {
        boolean allowed = false;

        // After resetPuzzle the first tap only runs the completion check.
        if (restartPending) {
            checkCompletion();
            restartPending = false;
        } else {
            resetStreaks();

            if (hintSequenceActive) {
                if (hintIndex < hintOrder.length) {
                    if (hintOrder[hintIndex] == i) {
                        hintIndex++;
                        allowed = true;
                    }
                }
            } else {
                allowed = true;
            }

            if (allowed) {
                busy = true;

                // Locked cells choose the next value, other cells are filled or cleared; both take
                // a 0-based index.
                if (isRevealed(i)) {
                    tapLockedCell(i - 1);
                } else {
                    tapFreeCell(i - 1);
                }

                Log.i("[CurrentPuzzle] ", "Active number: " + activeNumber);
            } else {
                Log.i("Touch", "Not allowed ! ");
            }
        }
    }

    public int getPalette() {
        return palette;
    }

    /**
     * Steps through the theme's pattern, wrapping with modulo. Example: pattern {2, 5, 7} yields
     * 2, 5, 7, 2 on successive calls; startPuzzle restarts at the first entry.
     */
    public void cycleTheme() {
        palette = getTheme().getPattern()[cycleIndex % getTheme().getPattern().length];
        cycleIndex++;
    }

    public short getActiveNumber() {
        return activeNumber;
    }

    public short[][] getNeighbourPairs() {
        return neighbourPairs;
    }

    /**
     * Consumes the flag set by scheduleHint; the hint is counted through useHint.
     */
    public void processPendingHint() {
        if (hintOnNextUpdate) {
            useHint();
            Log.i("DebugHint", "checkIfHintToGive->giveHint");
            hintOnNextUpdate = false;
        }
    }

    /**
     * Transform sequences for replays, one row per board size group: 0 rotates, 1 mirrors rows, 2
     * mirrors columns and 3 mirrors values, as dispatched in startPuzzle.
     */
    private static final int[][] mixes = {
            {0, 0, 0, 0, 0, 0, 3,
                    0, 0, 0, 0, 0, 0,
                    1, 0, 0, 0, 0, 0,
                    3, 0, 0, 0, 0, 0,
                    0, 0, 0,
            }, {
            1, 3, 2, 3, 1, 2, 3
    }
    };

    public int identity(int color) {
        return color;
    }

}

package com.galvino.numbers;

import static com.galvino.numbers.HomeAndListTest.WON;
import static com.galvino.numbers.HomeAndListTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Puzzle A1: playing, hint and solution, clearing, the pause page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Surface.class)
public class PlayingTest {

    static NumberPuzzle puzzle() {
        return NumberPuzzle.getInstance();
    }

    /** The board cell (1-based, as the board numbers them) whose solution is v. */
    static int cellOf(int v) {
        return puzzle().findSolutionIndex(v);
    }

    static int value(int cell) {
        return puzzle().getCellValue((short) (cell - 1));
    }

    static boolean free(int v) {
        return value(cellOf(v)) == 0;
    }

    static long clock() {
        return GameTimer.getInstance().getElapsedMillis();
    }

    /** Cells shown with their solution and kept from the player: clues and hints. */
    static int revealedCount() {
        int count = 0;
        for (int cell = 1; cell <= puzzle().getSize(); cell++) {
            if (puzzle().isRevealed(cell) && value(cell) == puzzle().getSolutionValue((short) (cell - 1))) count++;
        }
        return count;
    }

    /** One stroke: down on the first cell, then into and a little across each next one. */
    static void drag(Host host, int... cells) {
        float[] at = host.cellCentre(cells[0]);
        host.touch(MotionEvent.ACTION_DOWN, at[0], at[1]);
        host.step(3);
        for (int i = 1; i < cells.length; i++) {
            at = host.cellCentre(cells[i]);
            host.touch(MotionEvent.ACTION_MOVE, at[0], at[1] - 6);
            host.touch(MotionEvent.ACTION_MOVE, at[0], at[1] + 6);
            host.step(3);
        }
        host.touch(MotionEvent.ACTION_UP, at[0], at[1]);
        host.step(60);
    }

    @Test
    public void playingPlacesTakesBackPicksStepsAndWarns() {
        Host host = Host.startPastFirstRun("");
        try {
            host.openPuzzle(0);
            NumberPuzzle puzzle = puzzle();
            HexBoard board = ((BoardRenderer) Host.field(host.renderer(), "boardRenderer")).getBoard();
            // The first of the four beginner puzzles: tip 18 says "1/4" and holds tip 26 back.
            host.until("beginner tip", () -> toast() == 18);
            assertEquals(" 1/4", ((String[]) Host.field(ToastOverlay.getInstance(), "arguments"))[0]);
            assertEquals(26, ((int[]) Host.field(ToastOverlay.getInstance(), "pendingIds"))[0]);

            // A tap on a free cell puts the active number there, even a wrong one: on the first
            // puzzles the error tip shows, and the number below it not being a neighbour is noted.
            int a = puzzle.getActiveNumber();
            assertTrue(a > 1 && !free(a - 1));
            int wrong = 1;
            while (value(wrong) != 0 || cellOf(a) == wrong || board.areNeighbors(cellOf(a - 1), wrong)) wrong++;
            host.tapCell(wrong);
            assertEquals(a, value(wrong));
            assertEquals(16, toast());
            assertEquals(a, puzzle.getWarnValue());
            assertEquals(a - 1, puzzle.getWarnNeighbour());
            // A tap on a placed value takes it back and makes it the active number again.
            host.tapCell(wrong);
            assertEquals(0, value(wrong));
            assertEquals(a, puzzle.getActiveNumber());

            // A mark joins two cells: two values not one apart across it break it. The active
            // number steps up (>) to such a value, and down (<) again.
            short[] mark = puzzle.getNeighbourPairs()[0];
            int markA = mark[0] + 1;
            int markB = board.getNeighbor(mark[0], mark[1] - 1);
            assertTrue(value(markA) == 0 && value(markB) == 0);
            host.tapCell(markA);
            for (int i = 0; i < 4 && Math.abs(puzzle.getActiveNumber() - a) == 1; i++) host.tapPanel(10);
            int b = puzzle.getActiveNumber();
            assertTrue(b > a + 1);
            host.tapCell(markB);
            assertTrue(puzzle.isWrongIndex(0));
            host.tapCell(markB);
            assertFalse(puzzle.hasWrongIndices());
            host.tapPanel(11);
            host.tapPanel(11);
            assertTrue(puzzle.getActiveNumber() < b);
            host.tapCell(markA);

            // A tap on a clue picks the number after it; a stroke from its cell fills the path.
            int k = 2;
            while (!(free(k) && free(k + 1) && puzzle.isRevealed(cellOf(k - 1)))) k++;
            host.tapCell(cellOf(k - 1));
            assertEquals(k, puzzle.getActiveNumber());
            drag(host, cellOf(k), cellOf(k + 1));
            assertEquals(k, value(cellOf(k)));
            assertEquals(k + 1, value(cellOf(k + 1)));

            long time = clock();
            host.step(50);
            assertEquals(time + 1000, clock());
        } finally {
            host.close();
        }
    }

    @Test
    public void hintAfterTwoTapsAndSolutionAfterFourHints() {
        Host host = Host.startPastFirstRun("");
        try {
            host.openPuzzle(0);
            NumberPuzzle puzzle = puzzle();
            int clues = revealedCount();
            // Without a purchase a hint stands where an ad would: the first tap asks (toast 33).
            host.tapPanel(6);
            assertEquals(33, toast());
            assertEquals(0, puzzle.getHintsGiven());
            for (int hints = 1; hints <= 4; hints++) {
                int given = hints;
                if (hints > 1) host.tapPanel(6);
                host.tapPanel(6);
                host.until("hint " + given, () -> puzzle.getHintsGiven() == given);
            }
            assertEquals(clues + 4, revealedCount());

            // The eye needs 12 stars (here from a merged cloud save) and 16 s since the last hint.
            GameManager.getInstance().loadFromCloud(("xS" + WON + WON + WON + "SxSxSWW").getBytes());
            HitArea eye = host.areas("drawGui", "hitAreas")[4];
            host.until("the eye", () -> (Float) Host.field(eye, "right") > 0);
            host.tapPanel(4);
            assertEquals(32, toast());
            host.tapPanel(4);
            host.until("solution shown", () -> {
                for (short i = 0; i < puzzle.getSize(); i++) {
                    if (puzzle.getCellValue(i) != puzzle.getSolutionValue(i)) return false;
                }
                return true;
            });
            // The next tap ends the puzzle, which opens the one after it.
            assertTrue(GameManager.getInstance().progressStore.getPuzzle(0, 1).isStoreLoaded());
            host.tapCell(1);
            host.untilPage(4);
            assertFalse(GameManager.getInstance().progressStore.getPuzzle(0, 1).isStoreLoaded());
        } finally {
            host.close();
        }
    }

    @Test
    public void clearAsksThenEmptiesTheBoard() {
        Host host = Host.startPastFirstRun("");
        try {
            host.openPuzzle(0);
            NumberPuzzle puzzle = puzzle();
            int first = puzzle.getActiveNumber();
            host.tapCell(cellOf(first));
            host.tapCell(cellOf(puzzle.getActiveNumber()));
            host.tapPanel(7);
            assertEquals(31, toast());
            assertEquals(first, value(cellOf(first)));
            host.tapPanel(7);
            for (int cell = 1; cell <= puzzle.getSize(); cell++) {
                assertEquals(puzzle.isRevealed(cell) ? puzzle.getSolutionValue((short) (cell - 1)) : 0, value(cell));
            }
            assertEquals(first, puzzle.getActiveNumber());
        } finally {
            host.close();
        }
    }

    @Test
    public void pausePageResumesTheClockAndLeaves() {
        Host host = Host.startPastFirstRun("");
        try {
            host.openPuzzle(0);
            host.step(300);
            host.tapPanel(5);
            host.untilPage(3);
            long stopped = clock();
            assertTrue(stopped > 6000);
            host.step(100);
            assertEquals(stopped, clock());
            // Settings from the pause page come back to it.
            host.tapPanel(2);
            host.untilPage(8);
            host.tapPanel(3);
            host.untilPage(3);
            // Resume: the clock goes on from where it stopped.
            host.tapPanel(3);
            host.untilPage(2);
            assertTrue(clock() > stopped && clock() < stopped + 4000);

            // Leave: the first tap asks (toast 25), the second brings the launcher's home screen.
            host.tapPanel(5);
            host.untilPage(3);
            host.tapPanel(24);
            assertEquals(25, toast());
            assertNull(shadowOf(host.activity).getNextStartedActivity());
            host.tapPanel(24);
            assertTrue(shadowOf(host.activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

            // Home, and a new puzzle's clock starts from zero.
            host.tapPanel(0);
            host.untilPage(0);
            host.openPuzzle(0);
            assertTrue(clock() < 4000);
            // A pause of a stopped clock adds nothing.
            GameTimer.getInstance().stop();
            long shown = clock();
            GameTimer.getInstance().pause();
            assertEquals(shown, clock());
        } finally {
            host.close();
        }
    }
}

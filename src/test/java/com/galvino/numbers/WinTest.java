package com.galvino.numbers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The win, its result page and buttons, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Surface.class)
public class WinTest {

    @Before
    public void homePage() {
        Host.resetSingletons();
    }

    @Test
    public void resultPageShowsTheWinAndItsReplayNextAndHomeButtonsLead() {
        Host host = Host.startPastFirstRun("");
        try {
            PuzzleCatalog progress = GameManager.getInstance().progressStore;
            // A4 opened as a win of A3 opens it: past the beginner rounds a win sets a best time.
            progress.getPuzzle(0, 4).persist();
            PuzzleFilesTest.openFromList(host, 4);
            PuzzleFilesTest.winByTouches(host);
            assertEquals(GameTimer.getInstance().getElapsedMillis(), GameManager.getInstance().getBestTime(0), 20);
            assertTrue(NumberPuzzle.getInstance().isNewRecord());
            assertEquals(NumberPuzzle.getInstance().getStarCount(), progress.getPuzzle(0, 4).getLevel());
            assertFalse(progress.getPuzzle(0, 5).isStoreLoaded());
            host.until("saved", () -> PuzzleFilesTest.savedOpen(5));

            int[] first = Host.solution();
            host.tapPanel(23);
            PuzzleFilesTest.boardReady(host);
            assertEquals(4, PageNavigator.getInstance().getPuzzleNumber());
            assertFalse("replayed board transformed", Arrays.equals(first, Host.solution()));
            assertEquals(30, Host.toastKind(0));
            PuzzleFilesTest.winByTouches(host);
            assertEquals(2, progress.getPuzzle(0, 4).getGames());

            // Where an ad would show, MainActivity.handlePlayPressed offers the shop (page 21) once.
            host.tapPanel(8);
            host.untilPage(21);
            host.tapPanel(3);
            PuzzleFilesTest.boardReady(host);
            assertEquals(5, PageNavigator.getInstance().getPuzzleNumber());
            PuzzleFilesTest.winByTouches(host);
            host.tapPanel(0);
            host.untilPage(0);
        } finally {
            host.close();
        }
    }

    @Test
    public void aWrongOrIncompleteBoardDoesNotWinAndTheRightOneWinsAndIsSaved() {
        Robolectric.buildActivity(MainActivity.class).setup();
        PageNavigator.getInstance().openCatalog(0);
        PageNavigator.getInstance().startPuzzle(0);
        PageNavigator.getInstance().navigateTo(2);
        NumberPuzzle puzzle = NumberPuzzle.getInstance();
        int first = 2, last = puzzle.getSize() - 1;
        while (puzzle.isRevealed(puzzle.findSolutionIndex(first))) first++;
        while (puzzle.isRevealed(puzzle.findSolutionIndex(last))) last--;
        // The first and last blank values go into each other's cells.
        while (puzzle.getActiveNumber() != 0) {
            assertTrue(PageNavigator.getInstance().isOnPage(2));
            int value = puzzle.getActiveNumber();
            puzzle.onNumberTapped(puzzle.findSolutionIndex(value == first ? last : value == last ? first : value));
        }
        assertTrue(PageNavigator.getInstance().isOnPage(2));
        assertEquals(22, Host.toastKind(0));
        PuzzleCatalog progress = GameManager.getInstance().progressStore;
        assertEquals(0, progress.getPuzzle(0, 0).getGames());
        assertTrue(progress.getPuzzle(0, 1).isStoreLoaded());

        // Taking both back and placing them right wins.
        puzzle.onNumberTapped(puzzle.findSolutionIndex(first));
        puzzle.onNumberTapped(puzzle.findSolutionIndex(last));
        Host.placeAll();
        assertTrue(PageNavigator.getInstance().isOnPage(4));
        assertEquals(1, progress.getPuzzle(0, 0).getGames());
        assertFalse(progress.getPuzzle(0, 1).isStoreLoaded());
        assertEquals("", PuzzleFilesTest.savedGame());
        GameManager.getInstance().saveIfNeeded();
        assertTrue(PuzzleFilesTest.savedOpen(1));
    }

    @Test
    public void starsComeFromTheTimeLessOnAReplayAndMoreInTheBeginnerRounds() {
        Robolectric.buildActivity(MainActivity.class).setup();
        PageNavigator.getInstance().openCatalog(0);
        GameManager.getInstance().progressStore.getPuzzle(0, 4).persist();
        // Catalog A: time / 1.7 (no stars yet) under 45 s gives four stars: 70 s gives 41 s.
        assertEquals(4, winAfter(4, 70000));
        // A replay counts the time 1.02^6 over, and 4 stars now divide by 1.63: 48 s, three stars.
        assertEquals(3, winAfter(4, 70000));
        // 700 s gives one star, raised to two in the first four puzzles.
        assertEquals(2, winAfter(0, 700000));
        assertEquals(4 + 2, GameManager.getInstance().getTotalSolved());
    }

    @Test
    public void replaysComeBackAsSoundTransformsOfTheOriginal() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Flag 1 (everything bought, which only a test may set) opens levels B-D.
        FeatureFlags.getInstance().setFlag(1, true);
        for (int c = 0; c < 4; c++) {
            PageNavigator.getInstance().openCatalog(c);
            PageNavigator.getInstance().startPuzzle(5);
            String id = "ABCD".charAt(c) + "5";
            int[] original = PuzzleFilesTest.assertSound(id);
            // Plays 2 to 4 apply 5, 10 and 15 steps of the transform list (A, B) or 5, 3 and 1 (C, D).
            for (int play = 2; play <= 4; play++) {
                PageNavigator.getInstance().restartPuzzle();
                int[] replay = PuzzleFilesTest.assertSound(id + " play " + play);
                assertNotEquals(id + " play " + play, Arrays.toString(original), Arrays.toString(replay));
                assertMovedByTheBoardsSymmetry(id + " play " + play, original, replay);
            }
        }
    }

    /**
     * The replay's solution is the original's carried by a map of the board onto itself that keeps
     * every pair of neighbours (values kept, or all turned round to N+1-v).
     */
    static void assertMovedByTheBoardsSymmetry(String id, int[] original, int[] replay) {
        assertTrue(id, keepsNeighbours(original, replay, false) || keepsNeighbours(original, replay, true));
    }

    static boolean keepsNeighbours(int[] original, int[] replay, boolean mirrored) {
        int n = original.length;
        HexBoard board = new HexBoard(n, 1f, 1f, 1f);
        int[] image = new int[n + 1];
        for (int c = 0; c < n; c++) image[mirrored ? n + 1 - replay[c] : replay[c]] = c + 1;
        for (int a = 0; a < n; a++) {
            for (int d = 0; d < 6; d++) {
                int b = board.getNeighbor(a, d);
                if (b <= n && !board.areNeighbors(image[original[a]], image[original[b - 1]])) return false;
            }
        }
        return true;
    }

    /** Starts a puzzle as its tile does, lets the board page run for ms, then solves it. */
    static int winAfter(int index, long ms) {
        PageNavigator.getInstance().startPuzzle(index);
        PageNavigator.getInstance().navigateTo(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Host.placeAll();
        assertTrue(PageNavigator.getInstance().isOnPage(4));
        return NumberPuzzle.getInstance().getStarCount();
    }

}

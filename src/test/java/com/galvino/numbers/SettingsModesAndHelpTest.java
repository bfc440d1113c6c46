package com.galvino.numbers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The settings switches, the challenge, dead and harder modes, the tutorial's
 * rules, the help slides, and what outlives a restart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Surface.class)
public class SettingsModesAndHelpTest {

    @Before
    public void homePage() {
        Host.resetSingletons();
    }

    @Test
    public void settingsSwitchesChangeFlagsShowToastsAndReachTheNextPuzzle() {
        Host host = startPlayed(20);
        try {
            host.tapPanel(2);
            host.untilPage(8);
            host.tapPanel(14);
            assertTrue(FeatureFlags.getInstance().isFlagSet(3));
            assertEquals(4, Host.toastKind(0));
            host.tapPanel(26);
            assertFalse(FeatureFlags.getInstance().isFlagSet(14));
            host.tapPanel(30);
            assertTrue(FeatureFlags.getInstance().isFlagSet(15));
            assertEquals(35, Host.toastKind(0));
            // The toast covers the back button until it goes.
            host.until("toast gone", () -> !ToastOverlay.getInstance().isSlotActive(0));
            host.tapPanel(3);
            host.untilPage(0);

            host.openPuzzle(19);
            NumberPuzzle puzzle = NumberPuzzle.getInstance();
            assertTrue(puzzle.hintAllowed);
            assertTrue(puzzle.challengeMode);
            // A19 is a challenge puzzle; with the switch off it neither flips nor counts as one.
            assertFalse(puzzle.tutorialEnabled);
            assertFalse(puzzle.getTheme().isUnlocked());
        } finally {
            host.close();
        }
    }

    @Test
    public void challengeFlipsTheBoardAndDeadModeShufflesAndClearsIt() {
        Host host = startPlayed(20);
        try {
            FeatureFlags.getInstance().setFlag(3, true);
            host.openPuzzle(19);
            NumberPuzzle puzzle = NumberPuzzle.getInstance();
            int[] before = Host.solution();
            // A19's rule flips the board (palette 1) every 18 s of play.
            host.until("flip", () -> host.page() == 6);
            host.untilPage(2);
            assertEquals(1, puzzle.getPalette());
            assertFalse(Arrays.equals(before, Host.solution()));
            assertValidBoard();

            int first = puzzle.getActiveNumber();
            tapCell(host, puzzle.findSolutionIndex(first));
            assertEquals(first, puzzle.getCellValue((short) (puzzle.findSolutionIndex(first) - 1)));
            int wrong = freeCell(puzzle.getActiveNumber());
            tapCell(host, wrong);
            assertNotEquals(0, puzzle.getCellValue((short) (wrong - 1)));
            tapCell(host, freeCell(-1));
            // Dead mode: the next tap elsewhere clears every entry and shuffles the board.
            for (short i = 0; i < puzzle.getSize(); i++) {
                if (!puzzle.isRevealed(i + 1)) assertEquals(0, puzzle.getCellValue(i));
            }
            assertEquals(0, PageNavigator.getInstance().getAnimationStep());
            host.until("shuffled", () -> PageNavigator.getInstance().getAnimationStep() == -1);
            assertValidBoard();
        } finally {
            host.close();
        }
    }

    @Test
    public void harderModeOfferIsAcceptedByItsBannerOrRefused() {
        Host host = startPlayed(5);
        try {
            // As two good results before this one would have: the third in a row offers harder mode.
            GameManager.getInstance().incrementHowTo();
            GameManager.getInstance().incrementHowTo();
            host.openPuzzle(4);
            fill(host);
            host.until("offer", () -> ToastOverlay.getInstance().isSlotActive(1) && Host.toastKind(1) == 39 && toastDrawn());
            host.tap(Host.WIDTH / 2f, Host.HEIGHT / 2f);
            assertFalse(FeatureFlags.getInstance().isFlagSet(15));
            host.tap(Host.WIDTH / 2f, Host.HEIGHT * 0.05f);
            assertTrue(FeatureFlags.getInstance().isFlagSet(15));
            assertEquals(38, Host.toastKind(1));

            // The offer to turn it off again, left to run out, changes nothing.
            ToastOverlay.getInstance().showLongAt(40, 1);
            host.until("offer gone", () -> !ToastOverlay.getInstance().isSlotActive(1));
            host.tap(Host.WIDTH / 2f, Host.HEIGHT * 0.05f);
            assertTrue(FeatureFlags.getInstance().isFlagSet(15));
        } finally {
            host.close();
        }
    }

    /** Every board transform a replay, a challenge or dead mode applies keeps the board a puzzle. */
    @Test
    public void transformsKeepEachCatalogsBoardValid() {
        Robolectric.buildActivity(MainActivity.class).setup();
        NumberPuzzle puzzle = NumberPuzzle.getInstance();
        for (int catalog = 0; catalog < 4; catalog++) {
            assertTrue(GameManager.getInstance().startPuzzle(catalog, 0));
            HexBoard board = (HexBoard) Host.field(puzzle, "board");
            // Sizes 92 and 110 have no ring turn (PairingTable.buildRotation): none applies it.
            for (int t = puzzle.getSize() < 90 ? 0 : 1; t < 4; t++) {
                int[] before = Host.solution();
                if (t == 0) puzzle.rotateBoard(board);
                else if (t == 1) puzzle.mirrorRows(board);
                else if (t == 2) puzzle.mirrorCols(board);
                else puzzle.mirrorValues();
                assertFalse(catalog + "/" + t, Arrays.equals(before, Host.solution()));
                assertValidBoard();
            }
        }
    }

    @Test
    public void settingsProgressHistoryAndAchievementsOutliveARestart() {
        Host host = startPlayed(5);
        try {
            host.tapPanel(2);
            host.untilPage(8);
            host.tapPanel(14);
            host.tapPanel(26);
            host.tapPanel(30);
            host.until("toast gone", () -> !ToastOverlay.getInstance().isSlotActive(0));
            host.tapPanel(3);
            host.openPuzzle(4);
            fill(host);
            host.untilPage(4);
            assertEquals(4, NumberPuzzle.getInstance().getStarCount());
            host.until("saved", () -> !(Boolean) Host.field(GameManager.getInstance(), "needsSave"));
        } finally {
            host.close();
        }

        Host again = Host.start();
        try {
            again.step(100);
            assertEquals(0, again.page());
            assertTrue(FeatureFlags.getInstance().isFlagSet(3));
            assertFalse(FeatureFlags.getInstance().isFlagSet(14));
            assertTrue(FeatureFlags.getInstance().isFlagSet(15));
            assertEquals(1, HistoryManager.getInstance().getCount(0, 4));
            PuzzleCatalog progress = GameManager.getInstance().progressStore;
            assertEquals(1, progress.getPuzzle(0, 4).getGames());
            assertEquals(4, progress.getPuzzle(0, 4).getLevel());
            assertEquals(4, GameManager.getInstance().getTotalSolved());
            assertFalse(progress.getPuzzle(0, 5).isStoreLoaded());
            assertTrue(progress.getPuzzle(0, 6).isStoreLoaded());
            // Untouchable A (no erase) and, in dead mode with four stars, survivor A.
            assertTrue(AchievementManager.getInstance().isUnlocked(4));
            assertTrue(AchievementManager.getInstance().isUnlocked(8));
        } finally {
            again.close();
        }
    }

    /** Tutorial rules: its arrow acts only once shown, and a guided step takes only its own cell. */
    @Test
    public void tutorialStepsWaitForTheArrowAndTheirOwnCell() {
        // Consent given (flag 20), tutorial never played: the tutorial is forced.
        Context c = RuntimeEnvironment.getApplication();
        FeatureFlags.getInstance().init(c).setFlag(20, true);
        Host host = Host.start();
        try {
            host.until("tutorial", () -> host.page() == 7);
            HitArea arrow = ((TutorialDrawer) Host.field(host.renderer(), "tutorialDrawer")).getTracker();
            host.until("intro drawn, arrow hidden",
                    () -> !PageNavigator.getInstance().enabled && (Float) Host.field(arrow, "right") > 0);
            host.tapArea(arrow);
            assertEquals(-1, Host.field(PageNavigator.getInstance(), "pendingAction"));
            assertTrue(GameTimer.getInstance().getActionSwitch(1));
            NumberPuzzle puzzle = NumberPuzzle.getInstance();
            // Three shown steps, each left by the arrow once it shows; the next one hides it again.
            for (int step = 0; step < 3; step++) {
                host.until("arrow", () -> PageNavigator.getInstance().enabled);
                host.tapArea(arrow);
                host.until("next step", () -> !PageNavigator.getInstance().enabled);
            }
            host.until("first guided step", () -> puzzle.hasNextHint());
            assertEquals(14, ((int[]) Host.field(puzzle, "hintOrder"))[0]);
            tapCell(host, 7);
            assertTrue(puzzle.hasNextHint());
            assertEquals(0, puzzle.getCellValue((short) 6));
            tapCell(host, 14);
            assertNotEquals(0, puzzle.getCellValue((short) 13));
            host.until("next step", () -> puzzle.hasNextHint() && ((int[]) Host.field(puzzle, "hintOrder"))[0] == 18);
            assertTrue(GameManager.getInstance().hasNoHintsUsed());
        } finally {
            host.close();
        }
    }

    /** The help buttons of the home page, the puzzle list and the board open the seven slides. */
    @Test
    public void helpButtonsOpenTheSevenSlidesWithTheirDots() {
        Host host = startPlayed(5);
        Intent home;
        try {
            host.tapPanel(32);
            home = nextStarted(host);
            host.openList();
            host.tapPanel(1);
            Intent list = nextStarted(host);
            host.openPuzzle(4);
            host.tapPanel(31);
            Intent board = nextStarted(host);
            for (Intent intent : new Intent[]{home, list, board}) {
                assertEquals(HowToPlayActivity.class.getName(), intent.getComponent().getClassName());
            }
        } finally {
            host.close();
        }

        HowToPlayActivity help = Robolectric.buildActivity(HowToPlayActivity.class, home).setup().get();
        ViewPager pager = help.findViewById(R.id.slide_view_pager);
        LinearLayout dots = help.findViewById(R.id.dots_layout);
        assertEquals(7, pager.getAdapter().getCount());
        for (int page = 0; page < 7; page++) {
            pager.setCurrentItem(page);
            String title = help.getString(new DotPagerAdapter(help).slideTitles[page]);
            boolean shown = false;
            for (int i = 0; i < pager.getChildCount(); i++) {
                shown |= title.equals(((TextView) pager.getChildAt(i).findViewById(R.id.slide_heading)).getText().toString());
            }
            assertTrue(title, shown);
            assertEquals(7, dots.getChildCount());
            for (int i = 0; i < 7; i++) {
                assertEquals(i == page ? Color.DKGRAY : Color.LTGRAY, ((TextView) dots.getChildAt(i)).getCurrentTextColor());
            }
        }
        help.onBackPressed();
        assertTrue(help.isFinishing());
    }

    /** Starts past the first run (Host.startPastFirstRun) with puzzles A0 to A(opened-1) open. */
    static Host startPlayed(int opened) {
        return Host.startPastFirstRun("o;0;0;L0;0;0;120000;P".repeat(opened) + "SPSPSP");
    }

    /** Places every value still to place on its own cell, as the active number comes. */
    static void fill(Host host) {
        NumberPuzzle puzzle = NumberPuzzle.getInstance();
        for (int k = 0; k < 200 && puzzle.getActiveNumber() != 0; k++) {
            tapCell(host, puzzle.findSolutionIndex(puzzle.getActiveNumber()));
        }
    }

    /** A quick tap on board cell i, once a new bottom toast has been drawn (its touch bounds are set then). */
    static void tapCell(Host host, int i) {
        host.until("toast drawn", () -> !ToastOverlay.getInstance().isSlotActive(0) || toastDrawn());
        float[] at = host.cellCentre(i);
        host.touch(MotionEvent.ACTION_DOWN, at[0], at[1]);
        host.step(2);
        host.touch(MotionEvent.ACTION_UP, at[0], at[1]);
        host.step(2);
    }

    /** The next Intent the app started; a button's action runs on the draw thread after its animation. */
    static Intent nextStarted(Host host) {
        Intent[] started = new Intent[1];
        host.until("an activity started", () -> (started[0] = shadowOf(host.activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** A toast's touch bounds are set when one is first drawn. */
    static boolean toastDrawn() {
        return (Float) Host.field(ToastOverlay.getInstance(), "topY") > 0;
    }

    /** An empty cell (1-based) whose solution is not the given value. */
    static int freeCell(int notValue) {
        NumberPuzzle puzzle = NumberPuzzle.getInstance();
        for (short i = 0; i < puzzle.getSize(); i++) {
            if (puzzle.getCellValue(i) == 0 && puzzle.getSolutionValue(i) != notValue) return i + 1;
        }
        throw new AssertionError("no free cell");
    }

    /** Clues match the solution, each value touches the next, and each mark joins consecutive values. */
    static void assertValidBoard() {
        NumberPuzzle puzzle = NumberPuzzle.getInstance();
        HexBoard board = (HexBoard) Host.field(puzzle, "board");
        int size = puzzle.getSize();
        for (short i = 0; i < size; i++) {
            if (puzzle.isRevealed(i + 1)) assertEquals(puzzle.getSolutionValue(i), puzzle.getCellValue(i));
        }
        for (int v = 1; v < size; v++) {
            assertTrue("cells of " + v + " and " + (v + 1),
                    board.areNeighbors(puzzle.findSolutionIndex(v), puzzle.findSolutionIndex(v + 1)));
        }
        for (short[] mark : puzzle.getNeighbourPairs()) {
            int other = board.getNeighbor(mark[0], mark[1] - 1) - 1;
            assertEquals(1, Math.abs(puzzle.getSolutionValue(mark[0]) - puzzle.getSolutionValue((short) other)));
        }
    }
}

package com.galvino.numbers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The home page and the puzzle list, and the locks they keep. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Surface.class)
public class HomeAndListTest {

    /** A saved puzzle entry (LockState, then PlayerData's "games;level;stage;bestTime;"). */
    static final String WON = "o;0;0;L1;4;0;60000;P";

    /** Home page: the circle of level (catalog) 0-3. */
    static void tapLevel(Host host, int level) {
        host.tapArea(host.areas("drawGui", "levelHitAreas")[level]);
    }

    /** Puzzle list: the tile at position 0-19 of the page shown. */
    static void tapTile(Host host, int position) {
        host.tapArea(host.areas("menuPanel", "hitCells")[position]);
    }

    /** The kind of the banner shown in slot 0 (bottom), or -1. */
    static int toast() {
        return ToastOverlay.getInstance().isSlotActive(0) ? Host.toastKind(0) : -1;
    }

    static void swipe(Host host, float dx) {
        host.touch(MotionEvent.ACTION_DOWN, 400, 700);
        host.step(2);
        host.touch(MotionEvent.ACTION_MOVE, 400 + dx / 2, 700);
        host.touch(MotionEvent.ACTION_MOVE, 400 + dx, 700);
        host.step(2);
        host.touch(MotionEvent.ACTION_UP, 400 + dx, 700);
        host.step(40);
    }

    static int menuPage(Host host) {
        return host.renderer().getMenuPage();
    }

    @Test
    public void homePageButtonsLeadWhereTheirCodeSays() {
        Host host = Host.startPastFirstRun("");
        ShadowActivity phone = shadowOf(host.activity);
        try {
            host.tapPanel(2);
            host.untilPage(8);
            host.tapPanel(3);
            host.untilPage(0);
            host.tapPanel(19);
            host.untilPage(19);
            host.tapPanel(3);
            host.untilPage(0);
            host.tapPanel(18);
            host.untilPage(11);
            host.tapPanel(16);
            host.untilPage(0);
            host.tapPanel(32);
            assertEquals(HowToPlayActivity.class.getName(), phone.getNextStartedActivity().getComponent().getClassName());

            // Cloud off (the silent sign-in at start found no account): the sign-in screen. Once
            // it hands the account back, achievements and leaderboards show their screens.
            assertFalse(FeatureFlags.getInstance().isFlagSet(2));
            CloudSaveTest.signInWithCloudButton(host);
            host.tapPanel(28);
            assertEquals(9003, phone.getNextStartedActivityForResult().requestCode);
            host.tapPanel(29);
            assertEquals(9004, phone.getNextStartedActivityForResult().requestCode);

            host.tapPanel(1);
            host.untilPage(7);
            host.tapPanel(3);
            host.untilPage(0);

            // Level B needs 20 stars: refused with toast 0. Level A opens the list.
            tapLevel(host, 1);
            assertEquals(0, toast());
            assertEquals(0, host.page());
            tapLevel(host, 0);
            host.untilPage(1);
            assertEquals(0, PageNavigator.getInstance().getCatalog());
        } finally {
            host.close();
        }
    }

    @Test
    public void puzzleListPagesLocksAndButtons() {
        Host host = Host.startPastFirstRun("");
        ShadowActivity phone = shadowOf(host.activity);
        try {
            tapLevel(host, 0);
            host.untilPage(1);
            swipe(host, -300);
            assertEquals(1, menuPage(host));
            swipe(host, 300);
            assertEquals(0, menuPage(host));

            // Puzzle 2 stays locked until puzzle 1 is won: toast 1.
            tapTile(host, 1);
            assertEquals(1, toast());
            assertEquals(1, host.page());
            // Here the host's legacy graphics throw on tiles drawn past the right edge, so the
            // frame ends before the banner is drawn and its touch band is never measured: the
            // banner takes every touch until it goes.
            host.until("banner gone", () -> toast() == -1);

            host.tapPanel(1);
            assertEquals(HowToPlayActivity.class.getName(), phone.getNextStartedActivity().getComponent().getClassName());
            host.tapPanel(2);
            host.untilPage(8);
            host.tapPanel(3);
            host.untilPage(1);
            host.tapPanel(3);
            host.untilPage(0);

            host.openPuzzle(0);
            assertEquals(0, GameManager.getInstance().getSelectedPuzzle());
        } finally {
            host.close();
        }
    }

    @Test
    public void levelsOpenWithStarsWhilePaidSetsStayClosed() {
        // 19 stars: puzzles A1-A4 won with 4 stars and A5 with 3.
        Host host = Host.startPastFirstRun(WON + WON + WON + WON + WON.replace("L1;4", "L1;3") + "SxSxSxS");
        try {
            assertEquals(19, GameManager.getInstance().getTotalSolved());
            tapLevel(host, 1);
            assertEquals(0, toast());
            assertEquals(0, host.page());
            // One more star (merged as a cloud save is) opens level B.
            GameManager.getInstance().loadFromCloud((WON + WON + WON + WON + WON + "SxSxSxSWW").getBytes());
            assertEquals(20, GameManager.getInstance().getTotalSolved());
            tapLevel(host, 1);
            host.untilPage(1);
            assertEquals(1, PageNavigator.getInstance().getCatalog());

            // Unpaid, the list ends at puzzle 400 (20 pages) and the sets beyond it don't start.
            assertEquals(20, host.renderer().getMenuPageCount());
            assertFalse(GameManager.getInstance().startPuzzle(1, 400));
            assertFalse(GameManager.getInstance().startPuzzle(3, 80));
            assertTrue(GameManager.getInstance().startPuzzle(1, 0));
        } finally {
            host.close();
        }
    }
}

package com.galvino.numbers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Issue 6 jobs 1 and 2: the home page and the puzzle list, and the locks they keep. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Surface.class)
public class HomeAndListTest {

    /** A saved puzzle entry (LockState, then PlayerData's "games;level;stage;bestTime;"). */
    static final String WON = "o;0;0;L1;4;0;60000;P";

    /**
     * Starts the app on the home page, past the first run: flag 20 is the consent that
     * BoardRenderer2.drawState asks for, and slot 3 of the saved game's stats (what
     * GameManager.hasNoHintsUsed reads, counted up when the tutorial is played) ends the forced
     * tutorial. puzzles is the saved game's first part: "P"-ended puzzles, "S" after each catalog.
     */
    static Host startPastFirstRun(String puzzles) {
        Context c = RuntimeEnvironment.getApplication();
        FeatureFlags.getInstance().init(c).setFlag(20, true);
        c.getSharedPreferences(c.getString(R.string.preference_file_id), Context.MODE_PRIVATE).edit()
                .putString(c.getString(R.string.saved_game_tag), puzzles + "WW0-0-0-1-0-").commit();
        Host host = Host.start();
        // The singletons outlive the test before, whose clock ran ahead of this one: a fresh app
        // opens on page 0 with no banner.
        PageNavigator.getInstance().navigateTo(0);
        ToastOverlay.getInstance().reset();
        host.untilPage(0);
        return host;
    }

    static HitArea[] areas(Host host, String owner, String name) {
        return (HitArea[]) Host.field(Host.field(Host.field(host.view, "boardRenderer2"), owner), name);
    }

    static void tapArea(Host host, HitArea area) {
        host.tap(((Float) Host.field(area, "left") + (Float) Host.field(area, "right")) / 2,
                ((Float) Host.field(area, "top") + (Float) Host.field(area, "bottom")) / 2);
    }

    /** Home page: the circle of level (catalog) 0-3. */
    static void tapLevel(Host host, int level) {
        tapArea(host, areas(host, "gridRenderer", "levelHitAreas")[level]);
    }

    /** Puzzle list: the tile at position 0-19 of the page shown. */
    static void tapTile(Host host, int position) {
        tapArea(host, areas(host, "menuPanel", "hitCells")[position]);
    }

    /** The kind of the banner shown in slot 0 (bottom), or -1. */
    static int toast() {
        ToastOverlay overlay = ToastOverlay.getInstance();
        return overlay.isSlotActive(0) ? ((int[]) Host.field(overlay, "kinds"))[0] : -1;
    }

    /** From the home page: level 0, then the first tile of the list, up to the board. */
    static void openFirstPuzzle(Host host) {
        tapLevel(host, 0);
        host.untilPage(1);
        tapTile(host, 0);
        host.untilPage(2);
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
        return ((BoardRenderer2) Host.field(host.view, "boardRenderer2")).getMenuSelection();
    }

    @Test
    public void homePageButtonsLeadWhereTheirCodeSays() {
        Host host = startPastFirstRun("");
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
            host.tapPanel(15);
            ShadowActivity.IntentForResult signIn = phone.getNextStartedActivityForResult();
            assertEquals(9001, signIn.requestCode);
            phone.receiveResult(signIn.intent, Activity.RESULT_OK, signIn.intent);
            host.until("achievements button", () -> (Float) Host.field(areas(host, "gridRenderer", "hitAreas")[28], "right") > 0);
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
        Host host = startPastFirstRun("");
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

            openFirstPuzzle(host);
            assertEquals(0, GameManager.getInstance().getSelectedPuzzle());
        } finally {
            host.close();
        }
    }

    @Test
    public void levelsOpenWithStarsWhilePaidSetsStayClosed() {
        // 19 stars: puzzles A1-A4 won with 4 stars and A5 with 3.
        Host host = startPastFirstRun(WON + WON + WON + WON + WON.replace("L1;4", "L1;3") + "SxSxSxS");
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
            assertEquals(20, ((BoardRenderer2) Host.field(host.view, "boardRenderer2")).getMenuCurrent());
            assertFalse(GameManager.getInstance().startPuzzle(1, 400));
            assertFalse(GameManager.getInstance().startPuzzle(3, 80));
            assertTrue(GameManager.getInstance().startPuzzle(1, 0));
        } finally {
            host.close();
        }
    }
}

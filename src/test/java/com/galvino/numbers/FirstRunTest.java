/*
 * Takes a new install through the consent page and the forced tutorial, then checks that consent,
 * the finished tutorial and a settings flag are still set after a restart. Each test starts its
 * own Host. playTutorial and tapArrow wait on game state before each tap, so no tap comes before
 * the tutorial is ready for it.
 */
package com.galvino.numbers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Surface.class)
public class FirstRunTest {

    /** The cells the tutorial's hand points at, in order (TutorialDrawer's steps). */
    static final int[] GUIDED = {14, 18, 7, 1, 9, 10, 2, 3, 12, 15, 4, 5, 16, 17, 6};

    @Test
    public void newInstallAsksConsentThenForcesTheTutorialUntilPlayed() {
        Host host = Host.start();
        try {
            host.untilPage(22);
            // Page 22 is the consent page; tapping panel 17 accepts it, which the check on flag 20
            // confirms.
            host.tapPanel(17);
            host.until("tutorial", () -> host.page() == 7);
            assertTrue(FeatureFlags.getInstance().isFlagSet(20));

            playTutorial(host);
            // After the tutorial, hasNoHintsUsed is false; the restart test checks that this
            // survives as well.
            assertFalse(GameManager.getInstance().hasNoHintsUsed());
            // No longer forced: home stays, and the tutorial opened from home has a way back.
            host.step(100);
            assertEquals(0, host.page());
            host.tapPanel(1);
            host.untilPage(7);
            host.tapPanel(3);
            host.untilPage(0);
        } finally {
            host.close();
        }
    }

    @Test
    public void consentTutorialAndSettingsOutliveARestart() {
        Host host = Host.start();
        try {
            host.untilPage(22);
            host.tapPanel(17);
            host.until("tutorial", () -> host.page() == 7);
            playTutorial(host);
            host.tapPanel(2);
            host.untilPage(8);
            host.tapPanel(14);
            // On the settings page (8), panel 14 sets flag 3 at once.
            assertTrue(FeatureFlags.getInstance().isFlagSet(3));
            host.step(200); // its toast covers the back button for 4 s
            host.tapPanel(3);
            host.untilPage(0);
        } finally {
            host.close();
        }

        Host again = Host.start();
        try {
            again.step(200);
            // Landing on home (0) rather than on consent (22) or the tutorial (7) shows that the
            // saved state was read back.
            assertEquals(0, again.page());
            assertTrue(FeatureFlags.getInstance().isFlagSet(20));
            assertTrue(FeatureFlags.getInstance().isFlagSet(3));
            assertFalse(GameManager.getInstance().hasNoHintsUsed());
        } finally {
            again.close();
        }
    }

    /** Plays the tutorial: the arrow while it shows, then each cell the hand points at. */
    static void playTutorial(Host host) {
        // Three arrow taps come before the first guided cell.
        for (int i = 0; i < 3; i++) tapArrow(host);
        for (int cell : GUIDED) {
            // Each tap waits for hasNextHint, so it lands only once the puzzle offers the next
            // guided cell.
            host.until("hint on cell " + cell, () -> NumberPuzzle.getInstance().hasNextHint());
            host.tapCell(cell);
        }
        tapArrow(host);
        host.untilPage(0);
    }

    static void tapArrow(Host host) {
        // The arrow's tap area is the tracker of the renderer's tutorialDrawer, read by reflection
        // once PageNavigator is enabled.
        host.until("arrow", () -> PageNavigator.getInstance().enabled);
        host.tapArea(((TutorialDrawer) Host.field(host.renderer(), "tutorialDrawer")).getTracker());
    }
}

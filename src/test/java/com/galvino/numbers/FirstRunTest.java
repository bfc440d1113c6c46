package com.galvino.numbers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Surface.class)
public class FirstRunTest {

    @Test
    public void newInstallAsksConsentThenForcesTheTutorial() {
        Host host = Host.start();
        host.untilPage(22);
        host.tapPanel(17);
        host.until("tutorial", () -> host.page() == 7);
        assertTrue(FeatureFlags.getInstance().isFlagSet(20));
        host.close();
    }
}

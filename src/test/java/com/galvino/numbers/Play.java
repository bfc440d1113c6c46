package com.galvino.numbers;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command, not a test: runs a fresh install of the app and taps where it is told.
 * mvn -B -q test -Dtest=Play -Dtaps="360,860 648,1050" writes target/play/00-start.png, then one
 * PNG per tap (x,y in the 720x1280 view), and prints each file with the page it shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Surface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {

    @Test
    public void play() throws Exception {
        File dir = new File(System.getProperty("buildDir", "target"), "play");
        dir.mkdirs();
        String taps = System.getProperty("taps", "").trim();
        Host host = Host.start();
        try {
            host.step(150);
            save(host, new File(dir, "00-start.png"));
            int n = 0;
            for (String tap : taps.isEmpty() ? new String[0] : taps.split("\\s+")) {
                String[] xy = tap.split(",");
                host.tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
                host.step(300);
                save(host, new File(dir, String.format("%02d-tap-%s-%s.png", ++n, xy[0], xy[1])));
            }
        } finally {
            host.close();
        }
    }

    private static void save(Host host, File file) throws Exception {
        host.savePng(file.getPath());
        System.out.println(file + "  page " + host.page());
    }
}

/*
 * Brings the Host up with serve() and launches the first activity. It prints the activity's class
 * name and visible texts, draws the screen to a PNG with native graphics and then stops the host.
 */
package com.norvezo.etfetion;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric (not part of the test run): the stand-in servers come up,
 * the launcher activity starts, and the first screen's texts are printed and drawn to
 * target/start.png. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Host host = new Host().serve();
        Activity screen = host.launch();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : Host.texts(screen)) {
            System.out.println("  " + text);
        }
        Host.savePng(screen, new File("target/start.png"));
        System.out.println("Drawn to target/start.png");
        // The host is built here rather than as a @Rule, so nothing else stops it.
        host.stop();
    }
}

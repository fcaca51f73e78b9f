package com.elberel.saylan;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The start (README): runs the app from its launcher activity against the stand-in, prints the
 * screen it reaches and the texts it shows, and saves a picture of it in target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity reached = AppDriver.start();
        System.out.println("reached: " + reached.getClass().getName());
        System.out.println("texts: " + AppDriver.texts(reached));
        // The picture lands under target, relative to the directory the test runs in.
        File png = new File("target/start.png");
        AppDriver.screenshot(reached, png);
        System.out.println("picture: " + png.getAbsolutePath());
    }
}

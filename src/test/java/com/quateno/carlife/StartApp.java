package com.quateno.carlife;

import android.app.Activity;

import com.quateno.carlife.ui.timeline.TimelineActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The app's start (README): launches the launcher activity on a fresh install, follows the screens
 * it hands on to, prints the one that shows and saves its screenshot as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // A fresh install makes the start go through the first-run screens.
        TestSupport.freshInstall();
        Activity shown = TestSupport.follow(Robolectric.buildActivity(TimelineActivity.class).setup().get());
        System.out.println("Showing: " + shown.getClass().getName());
        // The path is relative to the working directory the tests run in.
        File png = new File("target/start.png");
        TestSupport.screenshot(shown, png);
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}

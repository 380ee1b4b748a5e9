/*
 * Starts the app's launcher activity under Robolectric with real drawing, then advances the paused
 * main looper one 16 ms frame per pass for a wall-clock window. On each pass it picks up any
 * activity that the front screen started inside the app's own package and makes that the front
 * screen. At the end it draws the front activity's whole window into a PNG. The looper's clock
 * moves only through idleFor, so the choreographer settings must be in place before the activity
 * is built.
 */
package com.briberix;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start (build/start.sh), not part of the test run: Robolectric hosts the app as Android
 * would, launching the manifest's launcher activity, lets it run while the device stand-in (its
 * own program, started by the script) is found, and saves what the screen shows to
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

    /**
     * One looper step, also used as the choreographer's frame delay, so each idleFor runs about
     * one frame.
     */
    private static final Duration FRAME = Duration.ofMillis(16);

    @Test
    public void start() throws Exception {
        // frames come one per 16 ms of the looper's clock, so the endless scan animation does not
        // keep the looper busy forever
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(FRAME);

        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("the manifest names a launcher activity", launch);
        // asSubclass throws ClassCastException when the launch component is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible, so it has a
        // laid-out window.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        // what the launcher shows once its attempts and its device scan are done (the scan waits 4 s)
        long end = System.currentTimeMillis() + Long.getLong("start.seconds", 6) * 1000;
        // The loop is bounded by wall-clock time, not the looper's clock: with the default 6 s and
        // 20 ms sleeps there are at most about 300 passes, so the looper clock moves at most about
        // 4.8 s.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(FRAME);
            // Each started intent is taken off the shadow's record, so it is handled once.
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Intents for other packages, or with no component, are dropped.
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                // the screen it opens comes to the front, as on a phone
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
            // Lets wall-clock time pass between frames, so work on other threads can move on.
            Thread.sleep(20);
        }
        // One more frame, so anything posted during the last pass is laid out before drawing.
        shadowOf(Looper.getMainLooper()).idleFor(FRAME);

        View decor = activity.getWindow().getDecorView();
        // Uses the size from the last layout; createBitmap throws when width or height is 0.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // FileOutputStream throws when the parent folder does not exist.
        File png = new File(System.getProperty("start.screenshot", "target/start-screen.png"));
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Names the launcher class even when a later screen is the one drawn.
        System.out.println("start: " + launcher.getName() + " shown, screenshot " + png.getAbsolutePath());
    }
}

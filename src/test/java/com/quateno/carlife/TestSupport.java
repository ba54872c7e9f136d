package com.quateno.carlife;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.quateno.carlife.data.CloudSyncManager;
import com.quateno.carlife.data.DataManager;
import com.quateno.carlife.data.carlog.CarLogDatabase;
import com.quateno.carlife.util.TimeoutExecutor;
import com.quateno.units.UnitPreferencesRegistry;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: a fresh install, waiting for background work, following screens, screenshots. */
public final class TestSupport {

    private TestSupport() {
    }

    /** A fresh install: its own local cloud folder and no app singleton left from an earlier test. */
    public static void freshInstall() throws Exception {
        // Each call gives a new temporary folder, so tests never share cloud data. switchInstall
        // leaves this property as it is, which is how two installs share one cloud.
        System.setProperty("carlife.cloud.dir", Files.createTempDirectory("carlife-cloud").toString());
        forgetInstall();
    }

    /** Drops the app's singletons, as a new process would; the app's files stay. */
    public static void forgetInstall() throws Exception {
        // This is null when no sync manager was made since the last reset.
        CloudSyncManager sync = CloudSyncManager.getInstance();
        if (sync != null) {
            sync.shutdown();
            // A step of that sync still on its way then finds no executor and stops quietly.
            Object runner = field(CloudSyncManager.class, "taskRunner").get(sync);
            field(TimeoutExecutor.class, "workerExecutor").set(runner, null);
            field(TimeoutExecutor.class, "dispatchExecutor").set(runner, null);
        }
        for (Class<?> type : new Class<?>[]{DataManager.class, CarLogDatabase.class, UnitPreferencesRegistry.class}) {
            // Clears each class's static instance, so its next getInstance builds a new one. The
            // field is found by name only.
            field(type, "instance").set(null, null);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Runs the main looper until the condition holds (background threads go on meanwhile). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // This is a wall-clock limit of 20 s. Background threads run on their own, so the loop
        // polls.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling runs main-thread work, including results posted from background threads.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // The short sleep gives background threads time between checks.
            Thread.sleep(10);
        }
    }

    /** Follows the activities that each finishing screen starts and returns the one left showing. */
    public static Activity follow(Activity activity) throws Exception {
        Intent next;
        // Only a finishing screen is followed. getNextStartedActivity consumes the intent it
        // returns.
        while (activity.isFinishing() && (next = shadowOf(activity).getNextStartedActivity()) != null) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().get();
        }
        return activity;
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The window must already be laid out, since createBitmap throws on a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

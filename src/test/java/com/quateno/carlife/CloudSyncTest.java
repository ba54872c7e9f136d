/*
 * Runs two app installs one after the other in one process against one local cloud, to test
 * sign-in, backup and sync. The timeline helper marks the first-run gates done, builds the
 * timeline and keeps its controller in a field that switchInstall later tears down. signIn answers
 * the sign-in request with or without an account, and pullToRefresh drives a drag gesture that
 * triggers a sync, then waits for the sync to end. switchInstall moves the database, file
 * directories and four preference files aside and restores another install's copies, so a test can
 * alternate installs A and B. count and entry query the database directly and consider only rows
 * with status 0.
 */
package com.quateno.carlife;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.quateno.carlife.cloudsync.AccountPrefs;
import com.quateno.carlife.data.DataManager;
import com.quateno.carlife.data.carlog.CarLogDatabase;
import com.quateno.carlife.model.Car;
import com.quateno.carlife.model.CarlifeEntry;
import com.quateno.carlife.ui.timeline.TimelineActivity;
import com.quateno.carlife.util.PhotoUtils;
import com.quateno.units.StringResourceIds;
import com.quateno.units.UnitPreferences;
import com.quateno.units.UnitPreferencesRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in, backup and sync between two installs over one local cloud. */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {

    /**
     * Application context used by every helper; switchInstall swaps the data stored under it.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Holds the running timeline's controller, set by timeline() or directly by the test.
     * switchInstall destroys whatever it holds, so it must point at the current activity before
     * each switch.
     */
    private ActivityController<TimelineActivity> controller;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshInstall();
    }

    /** The timeline of an install past its first-run gates. */
    private TimelineActivity timeline() {
        // Marking all three gates keeps the timeline from forwarding to the terms, intro or setup
        // screens.
        DataManager.getInstance().acceptTerms();
        DataManager.getInstance().markIntroShown();
        DataManager.getInstance().markSetupDone();
        controller = Robolectric.buildActivity(TimelineActivity.class).setup();
        return controller.get();
    }

    /** Signs in on the shown sign-in slide, else from the drawer header; null email: cancelled. */
    private void signIn(Activity activity, String email) {
        // When no sign-in button is on screen, the drawer header's click shows one. Idling lets
        // that happen before the button is looked up.
        if (activity.findViewById(R.id.sign_in_button) == null) {
            activity.findViewById(R.id.nav_header).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        activity.findViewById(R.id.sign_in_button).performClick();
        // The started sign-in request is never run; the test feeds back a result for it instead.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Intent result = new Intent();
        // The result code is RESULT_OK either way. A cancelled sign-in is expressed only by
        // leaving out the email and display name extras.
        if (email != null) {
            result.putExtra(GoogleSignInApi.EXTRA_EMAIL, email).putExtra(GoogleSignInApi.EXTRA_DISPLAY_NAME, "Sam");
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
    }

    /** Whether a TextView below the given view shows this text. */
    private static boolean shows(View view, String text) {
        // contentEquals compares the CharSequence directly, so styled text matches without a
        // toString call.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        // Recurses depth-first through children. The loop condition tests instanceof on every
        // pass, so non-group views end at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private void networkOff() {
        // A null active network makes the connectivity service report no connection, which the
        // offline tests rely on.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    private static TextView navName(Activity activity) {
        return activity.findViewById(R.id.nav_name);
    }

    /** Once the timeline has loaded, pulls it down from its top and waits until its spinner stops. */
    private static void pullToRefresh(TimelineActivity activity) throws Exception {
        // Waiting for the adapter ensures the gesture reaches a list that has loaded.
        TestSupport.idleUntil(() -> ((RecyclerView) activity.findViewById(R.id.rv_timeline)).getAdapter() != null);
        SwipeRefreshLayout layout = activity.findViewById(R.id.swipe_refresh_layout);
        long t = SystemClock.uptimeMillis();
        // Sends three events sharing one timestamp, all at x 50: down at y 5, move to y 900, up at
        // y 900. The 895-pixel drag starts a refresh, as the assertion below checks.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 5}, {MotionEvent.ACTION_MOVE, 900}, {MotionEvent.ACTION_UP, 900}}) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], 50, step[1], 0));
        }
        assertTrue(layout.isRefreshing());
        // Returns only once the sync has turned the spinner off; the offline test depends on that
        // too.
        TestSupport.idleUntil(() -> !layout.isRefreshing());
    }

    /**
     * Ends the running install and keeps its app data (preferences, database, files) aside, then
     * puts back the data of the given install (null: fresh app data). The local cloud stays.
     */
    private Map<String, Object> switchInstall(Map<String, Object> next) throws Exception {
        // The running timeline is torn down first, so nothing writes to the data while it is
        // moved.
        controller.pause().stop().destroy();
        UnitPreferencesRegistry units = UnitPreferencesRegistry.getInstance(app);
        // The field is private and is read by reflection. Each unit setting's listener is then
        // unregistered, so the ended install's objects do not react when the next install's
        // preferences are written below.
        Field listener = UnitPreferences.class.getDeclaredField("preferenceListener");
        listener.setAccessible(true);
        for (UnitPreferences u : new UnitPreferences[]{units.getDistanceSettings(), units.getFuelSettings(),
                units.getFuelEconomySettings(), units.getCurrencySettings()}) {
            PreferenceManager.getDefaultSharedPreferences(app).unregisterOnSharedPreferenceChangeListener(
                    (SharedPreferences.OnSharedPreferenceChangeListener) listener.get(u));
        }
        // Closed before its directory is moved, so the next install opens its own database file.
        CarLogDatabase.getInstance(app).close();
        TestSupport.forgetInstall();
        Map<String, Object> saved = new HashMap<>();
        File dir = Files.createTempDirectory("install").toFile();
        // Handles three directories: the database directory, internal files and external files.
        // Each goes into numbered subfolders 0, 1 and 2 of a new temp directory, and the next
        // install's same-numbered folder is moved back in its place.
        File[] dirs = {app.getDatabasePath("CARLOG.db").getParentFile(), app.getFilesDir(), app.getExternalFilesDir(null)};
        for (int i = 0; i < dirs.length; i++) {
            // With next null nothing is moved back, so the app starts on empty directories like a
            // fresh install.
            move(dirs[i], new File(dir, "" + i));
            if (next != null) {
                move(new File((File) next.get("dir"), "" + i), dirs[i]);
            }
        }
        saved.put("dir", dir);
        // Covers the app's default preferences and three further preference files. Each one is
        // copied into the saved map, cleared, and refilled from the next install's copy.
        for (String name : new String[]{app.getPackageName() + "_preferences", "gms_sign_in",
                "com.amazonaws.android.auth", "com.amazonaws.mobileconnectors.cognito"}) {
            SharedPreferences prefs = app.getSharedPreferences(name, 0);
            // A copy is stored because the live file is cleared right after.
            saved.put(name, new HashMap<>(prefs.getAll()));
            SharedPreferences.Editor editor = prefs.edit().clear();
            // With no next install, an empty map leaves the file cleared.
            Map<?, ?> values = next == null ? new HashMap<>() : (Map<?, ?>) next.get(name);
            for (Map.Entry<?, ?> value : values.entrySet()) {
                String key = (String) value.getKey();
                Object v = value.getValue();
                // Only these five value types are written back; any other type is skipped.
                if (v instanceof String) editor.putString(key, (String) v);
                else if (v instanceof Long) editor.putLong(key, (Long) v);
                else if (v instanceof Boolean) editor.putBoolean(key, (Boolean) v);
                else if (v instanceof Float) editor.putFloat(key, (Float) v);
                else if (v instanceof Integer) editor.putInt(key, (Integer) v);
            }
            // Uses commit rather than apply, so the values are written before the next install
            // starts.
            editor.commit();
        }
        return saved;
    }

    private static void move(File from, File to) throws Exception {
        to.mkdirs();
        // Moves each entry whole, subdirectories included. Files.move throws if the target name
        // already exists.
        for (File f : from.listFiles()) {
            Files.move(f.toPath(), new File(to, f.getName()).toPath());
        }
    }

    private static int count(String table) {
        try (Cursor c = DataManager.getInstance().getDatabase().getReadableDatabase()
                .rawQuery("SELECT COUNT(*) FROM " + table + " WHERE status = 0", null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** The live entry with these notes, or null. */
    private static CarlifeEntry entry(String notes) {
        try (Cursor c = DataManager.getInstance().getDatabase().getReadableDatabase()
                .rawQuery("SELECT * FROM entries_table WHERE status = 0 AND description = ?", new String[]{notes})) {
            // Builds the entry from the first matching row only.
            return c.moveToFirst() ? new CarlifeEntry(c) : null;
        }
    }

    private String distanceUnit() {
        return UnitPreferencesRegistry.getInstance(app).getDistanceSettings().getCurrentValue();
    }

    @Test
    public void secondInstallGetsCarsEntriesPhotoEditsRemovalsAndUnits() throws Exception {
        TimelineActivity a = timeline();
        signIn(a, "sam@example.com");
        // The drawer shows the account's display name once sign-in finishes, and the sign-in
        // button is gone.
        TestSupport.idleUntil(() -> "Sam".contentEquals(navName(a).getText()));
        assertEquals(null, a.findViewById(R.id.sign_in_button));
        CarLogDatabase db = DataManager.getInstance().getDatabase();
        Car first = new Car(1, 2, 2015, 40, null, null, "11A111", null, null);
        Car second = new Car(1, 2, 2018, 50, null, null, "22B222", null, null);
        db.insertNewCar(first);
        db.insertNewCar(second);
        Car third = new Car(1, 3, 2020, 45, null, null, "33C333", null, null);
        db.insertNewCar(third);
        // Writes a three-byte photo that the first entry names as its receipt; install B must
        // receive the file.
        Files.write(new File(PhotoUtils.resolvePath(app, "receipt.jpg")).toPath(), new byte[]{1, 2, 3});
        db.insertEntry(new CarlifeEntry(first, 1_500_000_000_000L, 1000, 50, 0, 0, 13, 301, "oil", null, 0, "receipt.jpg", 0, 0));
        db.insertEntry(new CarlifeEntry(second, 1_500_000_000_000L, 2000, 70, 0, 0, 13, 302, "filter", null, 0, null, 0, 0));
        // The distance unit as the setup's units slide stores it, after the sign-in.
        String mile = app.getString(StringResourceIds.mile);
        // The unit is written after the sign-in, and install B must still get it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(StringResourceIds.pref_distance_key), mile).commit();
        // Syncs A's cars, entries, photo and unit to the cloud.
        pullToRefresh(a);

        // B, a fresh install, signs in on the intro's sign-in slide, which then goes on to the timeline.
        Map<String, Object> installA = switchInstall(null);
        DataManager.getInstance().acceptTerms();
        ActivityController<TimelineActivity> gate = Robolectric.buildActivity(TimelineActivity.class).setup();
        Activity intro = TestSupport.follow(gate.get());
        gate.pause().stop().destroy();
        signIn(intro, "sam@example.com");
        TestSupport.idleUntil(intro::isFinishing);
        // The intro finishes by starting the timeline; that started intent builds B's timeline.
        controller = Robolectric.buildActivity(TimelineActivity.class, shadowOf(intro).getNextStartedActivity()).setup();
        TimelineActivity b = controller.get();
        // All three cars are already downloaded by the time the timeline has been set up.
        assertEquals(3, count("car_profile_table"));
        RecyclerView list = b.findViewById(R.id.rv_timeline);
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 2);
        assertTrue(new File(PhotoUtils.resolvePath(app, "receipt.jpg")).exists());
        // The synced oil entry still points at the car whose plate is 11A111.
        assertEquals("11A111", DataManager.getInstance().getDatabase().findCarById(entry("oil").getCarID()).getPlateNumber());
        assertEquals(mile, distanceUnit());

        // Back on A: an edit (stamped as the entry screen saves it) and removals of an entry and a car.
        Map<String, Object> installB = switchInstall(installA);
        TimelineActivity a2 = timeline();
        db = DataManager.getInstance().getDatabase();
        CarlifeEntry oil = entry("oil");
        oil.setPrice(65);
        // Stamped with the next sync id, so the sync treats this edit as newer than the copy in
        // the cloud.
        oil.setLastModified(DataManager.getInstance().nextSyncId());
        db.updateEntry(oil);
        db.removeEntryById(entry("filter").getEntryID());
        db.deleteCarCascade(third.getCarID());
        pullToRefresh(a2);

        // The saved A data returned here is not needed again.
        switchInstall(installB);
        TimelineActivity b2 = timeline();
        // Before B syncs, it still holds the old filter entry at price 70.
        assertEquals(70.0, entry("filter").getPrice(), 0);
        pullToRefresh(b2);
        // After the pull, B has the new oil price, the filter entry is gone and the deleted third
        // car leaves two live cars.
        assertEquals(65.0, entry("oil").getPrice(), 0);
        assertEquals(null, entry("filter"));
        assertEquals(2, count("car_profile_table"));
    }

    @Test
    public void offlinePullToRefreshStopsItsSpinner() throws Exception {
        TimelineActivity a = timeline();
        networkOff();
        // Passes only if pullToRefresh's wait for the spinner to stop comes to an end without a
        // network.
        pullToRefresh(a);
    }

    @Test
    public void failedSignInShowsErrorAndLeavesUserSignedOut() throws Exception {
        TimelineActivity a = timeline();
        String error = app.getString(R.string.intro_sign_in_general_error);
        // A result without account extras shows the general error text followed by a code, and the
        // user stays signed out.
        signIn(a, null);
        TestSupport.idleUntil(() -> shows(a.getWindow().getDecorView(), error + " 12501"));
        assertFalse(AccountPrefs.isSignedIn(a));
        // Offline, Google's account comes through but the first sync fails: the account is rolled back.
        networkOff();
        signIn(a, "sam@example.com");
        TestSupport.idleUntil(() -> shows(a.getWindow().getDecorView(), error + " 16"));
        assertFalse(AccountPrefs.isSignedIn(a));
        assertEquals(app.getString(R.string.nav_sign_in), navName(a).getText().toString());
    }
}

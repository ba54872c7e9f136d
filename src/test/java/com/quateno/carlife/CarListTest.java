/*
 * Robolectric tests that drive the car list and car profile screens through clicks, menu items and
 * touch events, then compare what the list shows with the live car rows in the database. Each test
 * starts from seed, reaches the list through the timeline drawer with openList, opens the profile
 * from the intent the list started, and uses save or back to finish the profile and feed its
 * result to the list. assertShown waits for the rows to match, then checks the database and the
 * empty-state view too.
 */
package com.quateno.carlife;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.quateno.carlife.bg.CarsChangedEvent;
import com.quateno.carlife.data.DataManager;
import com.quateno.carlife.model.Car;
import com.quateno.carlife.ui.car.CarListActivity;
import com.quateno.carlife.ui.car.CarProfileActivity;
import com.quateno.carlife.ui.timeline.TimelineActivity;
import com.quateno.carlife.util.ColorUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The car list and the car profile, default locale (CarProfileFaTest has the fa pickers). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CarListTest {

    /** First-run gates passed, as after terms, intro and setup. */
    static void seed() throws Exception {
        TestSupport.freshInstall();
        CarLifeApplication.initialize();
        DataManager.getInstance().acceptTerms();
        DataManager.getInstance().markIntroShown();
        DataManager.getInstance().markSetupDone();
        // Waits for the manufacturers to load, because fill picks makes by spinner position.
        TestSupport.idleUntil(() -> !DataManager.getInstance().getManufacturers().isEmpty());
    }

    /** From the timeline's drawer, as a user gets there. */
    static CarListActivity openList() throws Exception {
        TimelineActivity timeline = Robolectric.buildActivity(TimelineActivity.class).setup().get();
        // getNextStartedActivity takes the intent the drawer click started, and that intent opens
        // the list.
        timeline.findViewById(R.id.nav_car_list).performClick();
        Intent next = shadowOf(timeline).getNextStartedActivity();
        CarListActivity list = Robolectric.buildActivity(CarListActivity.class, next).setup().visible().get();
        // The list sets its adapter later, so rows are read only after it is there.
        TestSupport.idleUntil(() -> rv(list).getAdapter() != null);
        return list;
    }

    static RecyclerView rv(Activity list) {
        return list.findViewById(R.id.rv_cars);
    }

    static CarProfileActivity openProfile(Activity list) {
        // Peeks without taking the request, so back can later take the same for-result request and
        // answer it with the profile's result.
        Intent intent = shadowOf(list).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(CarProfileActivity.class, intent).setup().visible().windowFocusChanged(true).get();
    }

    /** Taps save once: the form checks both steps and saves, and the screen closes. */
    static void save(Activity list, CarProfileActivity profile) throws Exception {
        shadowOf(profile).clickMenuItem(R.id.save);
        back(list, profile);
    }

    static void back(Activity list, CarProfileActivity profile) throws Exception {
        TestSupport.idleUntil(profile::isFinishing);
        // Hands the profile's result code and data to the list as the answer to the request the
        // list started.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent,
                shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
    }

    /** Lays the window out now, as the next frame would. */
    static boolean layout(View view) {
        View root = view.getRootView();
        // Measures at the root's current size with EXACTLY specs, so children get new positions
        // while the window size stays the same.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        return true;
    }

    /** The rows the list shows, "name/year-or-plate", sorted. */
    static List<String> rows(Activity list) {
        RecyclerView rv = rv(list);
        // Only rows attached to the RecyclerView are read, so every car must fit on screen to
        // appear; sorting makes the list's own order irrelevant.
        layout(rv);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.txt_car_name)).getText() + "/"
                    + ((TextView) row.findViewById(R.id.txt_year_plate)).getText());
        }
        Collections.sort(rows);
        return rows;
    }

    /** The live car rows in the database, written as the list writes them. */
    static List<String> live() {
        List<String> cars = new ArrayList<>();
        Cursor c = DataManager.getInstance().getDatabase().queryActiveCars();
        while (c.moveToNext()) {
            Car car = new Car();
            car.init(c);
            // Digits are localized as the list shows them, so the comparison also holds in a
            // Persian locale.
            cars.add(ColorUtil.localizeDigits(DataManager.getInstance().getCarTitle(car) + "/"
                    + DataManager.getInstance().getCarLabel(car)));
        }
        c.close();
        Collections.sort(cars);
        return cars;
    }

    static void assertShown(Activity list, String... cars) throws Exception {
        List<String> expected = new ArrayList<>(List.of(cars));
        Collections.sort(expected);
        try {
            // idleUntil reports a time-out with an AssertionError; catching it lets assertEquals
            // report the expected rows next to the shown ones.
            TestSupport.idleUntil(() -> expected.equals(rows(list)));
        } catch (AssertionError timedOut) {
            assertEquals(expected, rows(list));
        }
        // The database must agree with the screen, and the empty-state view must be visible
        // exactly when no car is expected.
        assertEquals(expected, live());
        assertEquals(cars.length == 0, list.findViewById(R.id.empty_state).getVisibility() == View.VISIBLE);
    }

    static View row(Activity list, String name) {
        for (int i = 0; i < rv(list).getChildCount(); i++) {
            View row = rv(list).getChildAt(i);
            // The first row whose name matches exactly is returned, so the names used here are
            // unique.
            if (((TextView) row.findViewById(R.id.txt_car_name)).getText().toString().equals(name))
                return row;
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * make is a spinner position; an empty string leaves its field blank.
     */
    private static void fill(Activity profile, int make, String model, String year, String tank, String vin, String plate) {
        ((Spinner) profile.findViewById(R.id.sp_manufacturer)).setSelection(make);
        ((EditText) profile.findViewById(R.id.actv_model)).setText(model);
        ((EditText) profile.findViewById(R.id.et_prod_year)).setText(year);
        ((EditText) profile.findViewById(R.id.et_tank_capacity)).setText(tank);
        ((EditText) profile.findViewById(R.id.et_vin)).setText(vin);
        ((EditText) profile.findViewById(R.id.et_plate)).setText(plate);
    }

    static void swipe(View bubble, float... xs) {
        long t = SystemClock.uptimeMillis();
        // All events share one timestamp and y 20, in the bubble's own coordinates; xs is the
        // finger's path.
        bubble.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], 20, 0));
        for (int i = 1; i < xs.length; i++) {
            bubble.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, xs[i], 20, 0));
            // Lays the window out after each move, as a frame would between touch events.
            layout(bubble);
        }
        bubble.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, xs[xs.length - 1], 20, 0));
    }

    @Before
    public void setUp() throws Exception {
        seed();
    }

    @Test
    public void addEditAndRemoveCars() throws Exception {
        CarListActivity list = openList();
        assertShown(list);

        list.findViewById(R.id.fab).performClick();
        CarProfileActivity profile = openProfile(list);
        // Position 1 shows as Toyota in the list.
        fill(profile, 1, "Corolla", "2015", "50", "", "AB 123");
        save(list, profile);
        assertShown(list, "Toyota/AB 123");

        list.findViewById(R.id.fab).performClick();
        profile = openProfile(list);
        fill(profile, 2, "Focus", "2018", "55", "WF0AXXGCDA1234567", "");
        save(list, profile);
        // With no plate the label falls back to the production year.
        assertShown(list, "Toyota/AB 123", "Ford/2018");

        row(list, "Ford").findViewById(R.id.bubble_item).performClick();
        profile = openProfile(list);
        assertEquals("2018", ((EditText) profile.findViewById(R.id.et_prod_year)).getText().toString());
        ((EditText) profile.findViewById(R.id.et_prod_year)).setText("2017");
        ((EditText) profile.findViewById(R.id.et_plate)).setText("CD 456");
        save(list, profile);
        // Once a plate is set it replaces the year as the label.
        assertShown(list, "Toyota/AB 123", "Ford/CD 456");
        TestSupport.screenshot(list, new File("target/car-list.png"));

        // Drags the Toyota bubble left from x 250 to x 50, then the row's remove view is clicked.
        swipe(row(list, "Toyota").findViewById(R.id.bubble_item), 250, 200, 50);
        row(list, "Toyota").findViewById(R.id.remove).performClick();
        assertShown(list, "Ford/CD 456");

        row(list, "Ford").findViewById(R.id.bubble_item).performClick();
        profile = openProfile(list);
        // Deleting from the profile menu also finishes the profile, leaving an empty list with the
        // empty state shown.
        shadowOf(profile).clickMenuItem(R.id.delete);
        back(list, profile);
        assertShown(list);
    }

    @Test
    public void editWritesOnlyRealChanges() throws Exception {
        CarListActivity list = openList();
        list.findViewById(R.id.fab).performClick();
        CarProfileActivity profile = openProfile(list);
        // Position 3 shows as Volkswagen; the model is left blank here and chosen from the
        // suggestions below.
        fill(profile, 3, "", "2012", "45", "", "");
        // The model picked from the suggestions: an unchanged edit keeps its id.
        AutoCompleteTextView model = profile.findViewById(R.id.actv_model);
        model.requestFocus();
        model.setText("Golf");
        TestSupport.idleUntil(model::isPopupShowing);
        // Picking the first suggestion links the car to a known model, which later reads as model
        // id 7.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
        save(list, profile);
        assertShown(list, "Volkswagen/2012");
        // The sync that the add starts stamps the car when it pushes it; read it after that.
        TestSupport.idleUntil(() -> !TextUtils.isEmpty(DataManager.getInstance().getDatabase().findCarById(1).getUniversalID()));
        // The first car of a fresh install has id 1; this copy keeps the modification time to
        // compare against.
        Car stored = DataManager.getInstance().getDatabase().findCarById(1);

        row(list, "Volkswagen").findViewById(R.id.bubble_item).performClick();
        profile = openProfile(list);
        // Saving with no edits writes nothing: the result is RESULT_CANCELED, and lastModified and
        // the model id stay as they were.
        save(list, profile);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(profile).getResultCode());
        assertEquals(stored.getLastModified(), DataManager.getInstance().getDatabase().findCarById(1).getLastModified());
        assertEquals(7, DataManager.getInstance().getDatabase().findCarById(1).getModelID());

        row(list, "Volkswagen").findViewById(R.id.bubble_item).performClick();
        profile = openProfile(list);
        ((EditText) profile.findViewById(R.id.actv_model)).setText("Polo");
        // A typed model not picked from the suggestions is stored as free text in the extra map,
        // and the modification time moves forward.
        save(list, profile);
        Car edited = DataManager.getInstance().getDatabase().findCarById(1);
        assertEquals("Polo", edited.getExtra().values().iterator().next());
        assertTrue(edited.getLastModified() > stored.getLastModified());
    }

    @Test
    public void hintsAndRefusedFormSavingNothing() throws Exception {
        CarListActivity list = openList();
        list.findViewById(R.id.fab).performClick();
        CarProfileActivity profile = openProfile(list);
        profile.findViewById(R.id.bt_hint_vin).performClick();
        assertEquals(profile.getString(R.string.car_activity_vin_clue),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Position 0 counts as no manufacturer, a blank model fails, and "15" fails as a year; all
        // three errors appear in one dialog.
        fill(profile, 0, "", "15", "50", "", "");
        shadowOf(profile).clickMenuItem(R.id.save);
        String shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(shown, shown.contains(profile.getString(R.string.car_activity_manufacturer_error)));
        assertTrue(shown, shown.contains(profile.getString(R.string.car_activity_model_error)));
        assertTrue(shown, shown.contains(profile.getString(R.string.car_activity_prod_year_error)));

        // With the rest valid, the short VIN is the only error: the profile stays open and no car
        // is stored.
        fill(profile, 1, "Yaris", "2015", "50", "VIN123", "");
        shadowOf(profile).clickMenuItem(R.id.save);
        assertEquals(profile.getString(R.string.car_activity_vin_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(profile.isFinishing());
        assertTrue(live().isEmpty());
    }

    @Test
    public void fabStopsAtMaxCarsWithToast() throws Exception {
        int max = CarLifeApplication.getAppContext().getResources().getInteger(R.integer.max_cars);
        for (int i = 0; i < max; i++) {
            // Fills the database up to max_cars directly, without the form.
            DataManager.getInstance().getDatabase().insertNewCar(new Car(1, 0, 2010 + i, 40, "", "", "", null, null));
        }
        CarListActivity list = openList();
        TestSupport.idleUntil(() -> rows(list).size() == max);
        list.findViewById(R.id.fab).performClick();
        // At the limit the fab shows a toast and starts no activity, and a second click does the
        // same.
        assertEquals(list.getString(R.string.car_list_activity_max_car), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).peekNextStartedActivity());
        list.findViewById(R.id.fab).performClick();
        assertNull(shadowOf(list).peekNextStartedActivity());
    }

    @Test
    public void pullToRefreshStopsWhenSyncEndsAndEventReloads() throws Exception {
        CarListActivity list = openList();
        SwipeRefreshLayout refresh = list.findViewById(R.id.swipe_refresh_layout);
        long t = SystemClock.uptimeMillis();
        // A downward drag from y 10 past y 100 starts the refresh at once, and it stops when the
        // sync ends.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 10, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 160, 100, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 160, 300, 0));
        assertTrue(refresh.isRefreshing());
        TestSupport.idleUntil(() -> !refresh.isRefreshing());

        // A sync that pulled a car tells the screens with a CarsChangedEvent.
        DataManager.getInstance().getDatabase().insertNewCar(new Car(4, 0, 2009, 40, "", "", "", null, null));
        // Posting the event makes the list reload from the database; the car inserted with 4 shows
        // as Honda.
        CarLifeApplication.getBus().post(new CarsChangedEvent());
        assertShown(list, "Honda/2009");
    }
}

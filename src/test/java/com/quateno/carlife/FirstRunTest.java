/*
 * Drives the first-run flow from a fresh install as a user would. It moves through the terms,
 * intro and setup screens, reaching each next screen through TestSupport.follow on the intent the
 * previous one started. Static helpers click, type and pick act on views and advance the main
 * looper; errorShown reads and dismisses the latest alert dialog; onlyLiveCar reads the single
 * active car. The English test checks the intro's parallax offsets, setup validation and model
 * autocomplete, then the stored car and units. The fa test checks that a swipe past an invalid
 * page is undone and that a short card serial blocks done. Both tests end in
 * doneOpensTimelineAlsoOnNextStart.
 */
package com.quateno.carlife;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quateno.carlife.data.DataManager;
import com.quateno.carlife.model.Car;
import com.quateno.carlife.ui.timeline.TimelineActivity;
import com.quateno.carlife.ui.welcome.CarlifeIntro;
import com.quateno.carlife.ui.welcome.CarlifeSetup;
import com.quateno.carlife.ui.welcome.CarlifeTerms;
import com.quateno.units.UnitPreferencesRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** First run from a fresh install: terms, intro, setup of the first car, then the timeline; both locales. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirstRunTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshInstall();
    }

    static Activity start() throws Exception {
        // The timeline forwards an install that has not finished first run, so follow returns
        // whichever first-run screen it started.
        return TestSupport.follow(Robolectric.buildActivity(TimelineActivity.class).setup().get());
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Advances one second of looper time, so page changes and posted work finish before the
        // next check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void pick(Activity a, int spinnerId, int position) {
        ((Spinner) a.findViewById(spinnerId)).setSelection(position);
        // Idling runs the spinner's selection listener before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int page(Activity a) {
        return ((CarlifeSetup) a).getPager().getCurrentItem();
    }

    /** The error dialog's text, dismissing it. */
    static String errorShown() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog != null && dialog.isShowing());
        String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        // Resetting keeps a later call from picking up this dismissed dialog.
        ShadowAlertDialog.reset();
        return text;
    }

    static Car onlyLiveCar() {
        Cursor cursor = DataManager.getInstance().getDatabase().queryActiveCars();
        // Exactly one active car must exist; none or more fails the test.
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        Car car = new Car();
        car.init(cursor);
        cursor.close();
        return car;
    }

    /** Setup's done leads to the timeline, and so does the next start. */
    static void doneOpensTimelineAlsoOnNextStart(Activity setup) throws Exception {
        click(setup, R.id.appintro_done);
        Activity a = TestSupport.follow(setup);
        assertTrue(a instanceof TimelineActivity);
        assertFalse(a.isFinishing());
        // After forgetInstall, a new start must open the timeline directly, which shows the
        // first-run flags were stored.
        TestSupport.forgetInstall();
        a = start();
        assertTrue(a instanceof TimelineActivity);
        assertFalse(a.isFinishing());
    }

    static void shot(Activity a, String name) throws Exception {
        // A short idle lets animations settle before the screenshot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TestSupport.screenshot(a, new File("target/firstrun-" + name + ".png"));
    }

    @Test
    public void firstRunStoresOneCarWithItsUnitsAndThenOpensTheTimeline() throws Exception {
        Activity a = start();
        assertTrue(a instanceof CarlifeTerms);
        shot(a, "terms");
        click(a, R.id.appintro_done);
        assertTrue(DataManager.getInstance().isTermsAccepted());

        a = TestSupport.follow(a);
        assertTrue(a instanceof CarlifeIntro);
        shot(a, "intro");
        // The second intro page is still off screen. Its title, description and image are shifted
        // by increasing positive amounts, so they slide in at different speeds.
        View next = ((CarlifeIntro) a).getPager().getChildAt(1);
        float title = next.findViewById(R.id.title).getTranslationX();
        float description = next.findViewById(R.id.description).getTranslationX();
        assertTrue(title + " " + description, title > 0 && description > title && next.findViewById(R.id.image).getTranslationX() > description);
        click(a, R.id.appintro_next);
        assertEquals(1, ((CarlifeIntro) a).getPager().getCurrentItem());
        shot(a, "intro-signin");
        assertTrue(a.findViewById(R.id.bt_later).getGlobalVisibleRect(new Rect()));
        click(a, R.id.bt_later);
        assertTrue(DataManager.getInstance().isIntroShown());

        a = TestSupport.follow(a);
        assertTrue(a instanceof CarlifeSetup);
        // The setup pickers are used only after the car models have loaded.
        TestSupport.idleUntil(() -> DataManager.getInstance().getCarModels().size() > 0);
        // Distance position 1 is stored as mile, as checked at the end.
        pick(a, R.id.sp_distance, 1);
        pick(a, R.id.sp_fuel, 1);
        shot(a, "units");
        click(a, R.id.appintro_next);
        assertEquals(1, page(a));

        // On an empty car page, next keeps page 1 and shows one dialog listing all four errors.
        click(a, R.id.appintro_next);
        assertEquals(1, page(a));
        String errors = errorShown();
        for (int error : new int[]{R.string.car_activity_manufacturer_error, R.string.car_activity_model_error,
                R.string.car_activity_prod_year_error, R.string.car_activity_tank_capacity_error}) {
            assertTrue(errors, errors.contains(a.getString(error)));
        }

        pick(a, R.id.sp_manufacturer, 2);
        AutoCompleteTextView model = (AutoCompleteTextView) a.findViewById(R.id.actv_model);
        ((ShadowViewRootImpl) Shadow.extract(a.getWindow().getDecorView().getViewRootImpl())).callWindowFocusChanged(true);
        model.requestFocus();
        model.setText("foc");
        shadowOf(Looper.getMainLooper()).idle();
        shot(a, "car");
        // Typing "foc" gives exactly one suggestion, and clicking it fills in the model stored
        // below.
        ListView suggestions = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        assertEquals(1, suggestions.getCount());
        suggestions.performItemClick(suggestions.getChildAt(0), 0, suggestions.getItemIdAtPosition(0));
        type(a, R.id.et_prod_year, "2015");
        // Tank capacity is typed as 15 in the fuel unit picked above and is stored converted, as
        // about 56.78.
        type(a, R.id.et_tank_capacity, "15");
        click(a, R.id.appintro_next);
        assertEquals(2, page(a));

        type(a, R.id.et_plate, "AB 123");
        shot(a, "detail");
        doneOpensTimelineAlsoOnNextStart(a);

        Car car = onlyLiveCar();
        assertEquals(2, car.getMakeID());
        assertEquals(4, car.getModelID());
        assertEquals("Focus", car.getExtra().get(a.getString(R.string.EXTRA_CAR_PROFILE_1)));
        assertEquals(2015, car.getYear());
        assertEquals("AB 123", car.getPlateNumber());
        assertEquals(56.78, car.getTankCapacity(), 0.01);
        // The car is stamped with a positive last-modified value when it is saved.
        assertTrue(car.getLastModified() > 0);
        assertEquals(a.getString(R.string.mile), UnitPreferencesRegistry.getInstance(a).getDistanceSettings().getCurrentValue());
    }

    @Test
    @Config(qualifiers = "fa", instrumentedPackages = "fa") // own sandbox: RecordCategories fills its fa tables when first loaded
    public void persianFirstRunRefusesBadFormsOnSwipeAndDone() throws Exception {
        Activity a = start();
        assertTrue(a instanceof CarlifeTerms);
        click(a, R.id.appintro_done);
        a = TestSupport.follow(a);
        assertTrue(a instanceof CarlifeIntro);
        shot(a, "fa-intro");
        click(a, R.id.appintro_done);
        a = TestSupport.follow(a);
        assertTrue(a instanceof CarlifeSetup);
        assertEquals(0, page(a));

        ((CarlifeSetup) a).getPager().setCurrentItem(1); // where a swipe ends
        // The pager returns to page 0 and shows an error naming the missing model, with the
        // manufacturer picker visible again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, page(a));
        String errors = errorShown();
        assertTrue(errors, errors.contains(a.getString(R.string.car_activity_model_error)));
        assertTrue(a.findViewById(R.id.sp_manufacturer).getGlobalVisibleRect(new Rect()));

        pick(a, R.id.sp_manufacturer, 1);
        pick(a, R.id.sp_model, 1);
        // The year in Persian digits is stored as the number 95.
        type(a, R.id.et_prod_year, "۹۵");
        type(a, R.id.et_tank_capacity, "60");
        shot(a, "fa-car");
        click(a, R.id.appintro_next);
        assertEquals(1, page(a));

        // A four-digit serial makes done show only the serial error and keep setup open; eight
        // digits pass.
        type(a, R.id.et_serial, "1234");
        click(a, R.id.appintro_done);
        assertEquals(a.getString(R.string.car_activity_serial_error), errorShown());
        assertFalse(a.isFinishing());
        type(a, R.id.et_serial, "12345678");
        doneOpensTimelineAlsoOnNextStart(a);

        Car car = onlyLiveCar();
        assertEquals(201, car.getModelID());
        assertEquals(95, car.getYear());
        assertEquals(60, car.getTankCapacity(), 0.01);
        assertEquals("12345678", car.getCardSerial());
    }
}

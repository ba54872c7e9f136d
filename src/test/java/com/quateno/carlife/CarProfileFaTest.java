/*
 * Drives the car list and car profile screens in the fa locale, through helpers shared with
 * CarListTest for seeding, opening, saving and checking rows. The pick method selects a
 * manufacturer group and waits until layout has delivered that selection and the model spinner has
 * refilled. Only then does it select a model and type the year and tank capacity. The single test
 * runs as a sequence where each step relies on the rows the previous step left: a refused save,
 * two adds, a year edit, a swipe removal and a menu delete. The system property set in setUp must
 * be cleared in tearDown.
 */
package com.quateno.carlife;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.quateno.carlife.ui.car.CarListActivity;
import com.quateno.carlife.ui.car.CarProfileActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The car profile in the fa locale: manufacturer group and model pickers, two-digit years, card serial, RTL swipe. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// RecordCategories picks its car maps by locale when it loads, once per Robolectric sandbox; the
// extra package (none such exists) keys an own sandbox for fa tests, whatever ran before them.
@Config(qualifiers = "fa", instrumentedPackages = "fa")
public class CarProfileFaTest {

    @Before
    public void setUp() throws Exception {
        // Spinners tell their listener at layout, as on a device (Robolectric's own tells at once).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        CarListTest.seed();
    }

    @After
    public void tearDown() {
        // Cleared after every test so later test classes in the same JVM keep Robolectric's
        // default spinner behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /**
     * Here group is a position in the manufacturer spinner, and model is the adapter id expected
     * at position 1 of the model spinner once that group is loaded. The year is typed as given, so
     * Persian or Latin digits reach the form unchanged.
     */
    private static void pick(CarProfileActivity profile, int group, long model, String year) throws Exception {
        Spinner groups = profile.findViewById(R.id.sp_manufacturer);
        Spinner models = profile.findViewById(R.id.sp_model);
        groups.setSelection(group);
        // The model list is refilled only after the manufacturer listener runs at layout. Waiting
        // for the expected id makes sure the next selection lands in the new group's list rather
        // than the old one. For example, group 1 must show id 201 at position 1.
        TestSupport.idleUntil(() -> CarListTest.layout(groups) && models.getAdapter().getItemId(1) == model);
        models.setSelection(1);
        ((EditText) profile.findViewById(R.id.et_prod_year)).setText(year);
        ((EditText) profile.findViewById(R.id.et_tank_capacity)).setText("60");
    }

    @Test
    public void addEditAndRemoveCarsWithPickers() throws Exception {
        CarListActivity list = CarListTest.openList();
        list.findViewById(R.id.fab).performClick();
        CarProfileActivity profile = CarListTest.openProfile(list);
        profile.findViewById(R.id.bt_hint_serial).performClick();
        // The serial hint button opens a dialog whose content view is an image.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof ImageView);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        pick(profile, 1, 201, "۹۵");
        EditText serial = profile.findViewById(R.id.et_serial);
        EditText vin = profile.findViewById(R.id.et_vin);
        serial.setText("1234");
        vin.setText("NAAM01CA9FK123");
        shadowOf(profile).clickMenuItem(R.id.save);
        // A four-digit serial and a 14-character VIN yield both errors in one dialog, joined by a
        // newline. The save is refused: the serial field is emptied, the profile stays open and no
        // car is stored.
        assertEquals(profile.getString(R.string.car_activity_serial_error) + "\n" + profile.getString(R.string.car_activity_vin_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("", serial.getText().toString());
        assertFalse(profile.isFinishing());
        assertTrue(CarListTest.live().isEmpty());

        // An eight-digit serial and a 17-character VIN pass. The list then labels the car by model
        // name and year, rendered in Persian digits.
        serial.setText("12345678");
        vin.setText("NAAM01CA9FK123456");
        CarListTest.save(list, profile);
        CarListTest.assertShown(list, "Model ۲-۱/۹۵");

        list.findViewById(R.id.fab).performClick();
        profile = CarListTest.openProfile(list);
        // The year typed with Latin digits "88" is shown back in Persian digits in the second
        // row's label.
        pick(profile, 0, 101, "88");
        CarListTest.save(list, profile);
        CarListTest.assertShown(list, "Model ۲-۱/۹۵", "Model ۱-۱/۸۸");

        // Tapping a row's bubble reopens that car for editing. Changing only the year replaces its
        // label rather than adding a row.
        CarListTest.row(list, "Model ۱-۱").findViewById(R.id.bubble_item).performClick();
        profile = CarListTest.openProfile(list);
        ((EditText) profile.findViewById(R.id.et_prod_year)).setText("90");
        CarListTest.save(list, profile);
        CarListTest.assertShown(list, "Model ۲-۱/۹۵", "Model ۱-۱/۹۰");
        TestSupport.screenshot(list, new File("target/car-list-fa.png"));

        // The swipe on the bubble exposes the row's remove button, whose click deletes the car
        // straight from the list.
        CarListTest.swipe(CarListTest.row(list, "Model ۲-۱").findViewById(R.id.bubble_item), 50, 100, 250);
        CarListTest.row(list, "Model ۲-۱").findViewById(R.id.remove).performClick();
        CarListTest.assertShown(list, "Model ۱-۱/۹۰");

        CarListTest.row(list, "Model ۱-۱").findViewById(R.id.bubble_item).performClick();
        profile = CarListTest.openProfile(list);
        // The profile's delete menu item removes the last car, and going back leaves the list with
        // no rows.
        shadowOf(profile).clickMenuItem(R.id.delete);
        CarListTest.back(list, profile);
        CarListTest.assertShown(list);
    }
}

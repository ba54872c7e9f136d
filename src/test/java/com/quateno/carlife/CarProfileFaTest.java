package com.quateno.carlife;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.quateno.carlife.ui.car.CarListActivity;
import com.quateno.carlife.ui.car.CarProfileActivity;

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

/** Issue 5 in the fa locale: the manufacturer group and model pickers, two-digit years, the card serial. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// RecordCategories picks its car maps by locale when it loads, once per Robolectric sandbox; the
// extra package (none such exists) keys an own sandbox for fa tests, whatever ran before them.
@Config(qualifiers = "fa", instrumentedPackages = "fa.sandbox")
public class CarProfileFaTest {

    @Test
    public void addCarWithPickersRefusingBadSerialAndVin() throws Exception {
        CarListTest.seed();
        CarListActivity list = CarListTest.openList();
        list.findViewById(R.id.fab).performClick();
        CarProfileActivity profile = CarListTest.openProfile(list);
        profile.findViewById(R.id.bt_hint_serial).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof ImageView);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        Spinner groups = profile.findViewById(R.id.sp_manufacturer);
        Spinner models = profile.findViewById(R.id.sp_model);
        groups.setSelection(1);
        TestSupport.idleUntil(() -> models.getAdapter().getItemId(1) == 201);
        models.setSelection(1);
        ((EditText) profile.findViewById(R.id.et_prod_year)).setText("۹۵");
        ((EditText) profile.findViewById(R.id.et_tank_capacity)).setText("60");
        EditText serial = profile.findViewById(R.id.et_serial);
        EditText vin = profile.findViewById(R.id.et_vin);
        serial.setText("1234");
        vin.setText("NAAM01CA9FK123");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        TestSupport.screenshot(profile, new File("target/car-profile-fa.png"));
        shadowOf(profile).clickMenuItem(R.id.save);
        shadowOf(profile).clickMenuItem(R.id.save);
        assertEquals(profile.getString(R.string.car_activity_serial_error) + "\n" + profile.getString(R.string.car_activity_vin_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("", serial.getText().toString());
        assertFalse(profile.isFinishing());
        assertTrue(CarListTest.live().isEmpty());

        serial.setText("12345678");
        vin.setText("NAAM01CA9FK123456");
        CarListTest.save(list, profile, 2);
        CarListTest.assertShown(list, "Model ۲-۱/۹۵");
        TestSupport.screenshot(list, new File("target/car-list-fa.png"));
    }
}

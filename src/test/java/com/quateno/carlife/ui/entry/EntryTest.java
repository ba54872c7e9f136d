package com.quateno.carlife.ui.entry;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.quateno.carlife.R;
import com.quateno.carlife.TestSupport;
import com.quateno.carlife.data.DataManager;
import com.quateno.carlife.model.Car;
import com.quateno.carlife.model.CarlifeEntry;
import com.quateno.carlife.ui.NewEntryDialogFragment;
import com.quateno.carlife.ui.timeline.TimelineActivity;
import com.quateno.carlife.ui.timeline.TimelineViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** New entries from the timeline's FAB, in the six categories, and their edits and removal. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EntryTest {

    TimelineActivity timeline;
    Car car;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshInstall();
        DataManager.getInstance().acceptTerms();
        DataManager.getInstance().markIntroShown();
        car = new Car(1, 2015, 50, "", "", new HashMap<String, String>(), "");
        DataManager.getInstance().getDatabase().insertNewCar(car);
        timeline = Robolectric.buildActivity(TimelineActivity.class).setup().get();
    }

    @Test
    public void eachCategoryIsAddedShownEditedAndDeleted() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(timeline).edit()
                .putString("pref_distance_unit", "mi").putString("pref_fuel_unit", "gal (US)").commit();
        Location here = new Location("gps");
        here.setLatitude(35.7);
        here.setLongitude(51.4);
        shadowOf((LocationManager) timeline.getSystemService(Activity.LOCATION_SERVICE)).setLastKnownLocation("gps", here);
        for (int group = 0; group < 6; group++) {
            BaseEntryActivity screen = openNew(group, group == 0 ? 1 : 0);
            String category = DataManager.getInstance().getCategoryNameMap().get(11L + group);
            assertEquals(category, ((TextView) screen.findViewById(R.id.entry_title)).getText().toString());
            if (group == 0) {
                ((EditText) screen.findViewById(R.id.actv_insurer)).setText("Acme");
                ((EditText) screen.findViewById(R.id.et_policy_number)).setText("P-7");
                screen.findViewById(R.id.cb_coverage_2).findViewById(R.id.cb_row).performClick();
            } else if (group == 1) {
                ((EditText) screen.findViewById(R.id.et_volume)).setText("10");
                ((EditText) screen.findViewById(R.id.et_price)).setText("3.5");
                screen.<android.widget.Spinner>findViewById(R.id.sp_fuel_level).setSelection(2);
                screen.findViewById(R.id.cb_partial).performClick();
            }
            screen.etOdometer.setText("12000");
            screen.etCost.setText("60");
            screen.etNotes.setText("note " + group);
            screen.purposeSpinner.setSelection(1);
            // Insurance: the validity spinner picks the time reminder.
            int time = group == 0 ? 0 : 2;
            screen.timeReminderSpinner.setSelection(time);
            screen.odoReminderSpinner.setSelection(1);
            idle();
            save(screen, Activity.RESULT_OK);

            CarlifeEntry saved = single();
            assertEquals(11 + group, saved.getCategoryID());
            assertEquals(19312, saved.getOdometer(), 0);
            assertEquals(60, saved.getPrice(), 0);
            assertEquals(35.7, saved.getLatitude(), 1e-6);
            assertEquals(51.4, saved.getLongitude(), 1e-6);
            assertTrue(saved.getLastModified() > 0);
            assertEquals(1, saved.getPurposeId());
            assertEquals(time, saved.getReminderTimestampID());
            assertEquals(1, saved.getReminderOdometerID());
            Map<String, String> extras = saved.getExtra();
            if (group == 0) {
                assertEquals("Acme", extras.get(InsuranceActivity.KEY_INSURER_NAME));
                assertEquals("P-7", extras.get(InsuranceActivity.KEY_POLICY_NUMBER));
                assertEquals("true", extras.get(InsuranceActivity.KEY_COVERAGE_2));
            } else if (group == 1) {
                assertEquals(37.854, Double.parseDouble(extras.get(FuelActivity.KEY_VOLUME)), 1e-3);
                assertEquals("3.5", extras.get(FuelActivity.KEY_PRICE));
                assertEquals("2", extras.get(FuelActivity.KEY_PERIOD));
                assertEquals("true", extras.get(FuelActivity.KEY_IS_PARTIAL));
            }
            String row = texts(timelineRow().itemView);
            assertTrue(row, row.contains("60 " + category) && row.contains("note " + group));

            BaseEntryActivity edit = openRow();
            assertEquals("12000", edit.etOdometer.getText().toString());
            assertEquals("60", edit.etCost.getText().toString());
            assertEquals("note " + group, edit.etNotes.getText().toString());
            assertEquals(1, edit.purposeSpinner.getSelectedItemPosition());
            assertEquals(time, edit.timeReminderSpinner.getSelectedItemPosition());
            assertEquals(1, edit.odoReminderSpinner.getSelectedItemPosition());
            if (group == 1) {
                assertEquals("10", ((EditText) edit.findViewById(R.id.et_volume)).getText().toString());
                assertTrue(((android.widget.CheckBox) edit.findViewById(R.id.cb_partial)).isChecked());
            }
            save(edit, Activity.RESULT_CANCELED);
            assertEquals(saved.getLastModified(), single().getLastModified());

            edit = openRow();
            edit.etCost.setText("75");
            save(edit, Activity.RESULT_OK);
            assertEquals(75, single().getPrice(), 0);
            assertTrue(texts(timelineRow().itemView).contains("75 " + category));

            edit = openRow();
            shadowOf(edit).clickMenuItem(R.id.delete);
            back(edit, Activity.RESULT_OK);
            assertEquals(0, entries().size());
            RecyclerView list = timeline.findViewById(R.id.rv_timeline);
            assertEquals(0, list.getAdapter().getItemCount());
        }
    }

    /** FAB, then the category list's child (group, child): returns the entry screen that opens. */
    BaseEntryActivity openNew(int group, int child) throws Exception {
        timeline.findViewById(R.id.fab).performClick();
        TestSupport.idleUntil(() -> timeline.getSupportFragmentManager().findFragmentByTag("fragment_new_entry") != null);
        NewEntryDialogFragment dialog = (NewEntryDialogFragment) timeline.getSupportFragmentManager().findFragmentByTag("fragment_new_entry");
        ExpandableListView list = dialog.getView().findViewById(R.id.elv_cats);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.setSelection(flat);
        idle();
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, 0);
        TestSupport.idleUntil(() -> shadowOf(timeline).peekNextStartedActivityForResult() != null);
        return start(shadowOf(timeline).getNextStartedActivityForResult().intent);
    }

    BaseEntryActivity openRow() throws Exception {
        timelineRow().getBubbleView().performClick();
        return start(shadowOf(timeline).getNextStartedActivityForResult().intent);
    }

    static BaseEntryActivity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        BaseEntryActivity screen = (BaseEntryActivity) Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return screen;
    }

    void save(BaseEntryActivity screen, int result) throws Exception {
        shadowOf(screen).clickMenuItem(R.id.save);
        TestSupport.idleUntil(screen::isFinishing);
        back(screen, result);
    }

    /** Hands the screen's result back to the timeline, as the platform does. */
    void back(Activity screen, int result) throws Exception {
        assertTrue(screen.isFinishing());
        assertEquals(result, shadowOf(screen).getResultCode());
        shadowOf(timeline).receiveResult(screen.getIntent(), result, shadowOf(screen).getResultIntent());
        idle();
        assertEquals(View.VISIBLE, timeline.findViewById(R.id.fab).getVisibility());
    }

    TimelineViewHolder timelineRow() throws Exception {
        RecyclerView list = timeline.findViewById(R.id.rv_timeline);
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1
                && list.findViewHolderForAdapterPosition(0) != null);
        return (TimelineViewHolder) list.findViewHolderForAdapterPosition(0);
    }

    List<CarlifeEntry> entries() {
        List<CarlifeEntry> list = new ArrayList<>();
        Cursor c = DataManager.getInstance().getDatabase().queryEntriesByCarId(car.getCarID());
        while (c.moveToNext()) {
            list.add(new CarlifeEntry(c));
        }
        c.close();
        return list;
    }

    CarlifeEntry single() {
        List<CarlifeEntry> list = entries();
        assertEquals(1, list.size());
        return list.get(0);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}

/*
 * Drives entry screens end to end through the timeline. openNew taps the FAB, picks a category in
 * the dialog's expandable list and starts the entry screen the timeline asked for. save and back
 * click the menu and hand the screen's result to the timeline as the platform would. row and
 * entries read the outcome from the timeline list and from the database. The tests cover six
 * category groups with unit conversion and extras, refused input, the unit that odometer reminders
 * name, photos through a camera and media provider registered by the test, Persian dates and
 * digits, an offline save and clearing an insurance field.
 */
package com.quateno.carlife.ui.entry;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.graphics.*;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.*;
import android.widget.*;

import com.quateno.carlife.R;
import com.quateno.carlife.TestSupport;
import com.quateno.carlife.data.DataManager;
import com.quateno.carlife.data.RecordCategories;
import com.quateno.carlife.model.Car;
import com.quateno.carlife.model.CarlifeEntry;
import com.quateno.carlife.ui.NewEntryDialogFragment;
import com.quateno.carlife.ui.PictureActivity;
import com.quateno.carlife.ui.timeline.TimelineActivity;
import com.quateno.carlife.ui.timeline.TimelineViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** New entries from the timeline's FAB, in the six categories, and their edits and removal. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EntryTest {

    /**
     * Started once per test in setUp; every new or edited entry hands its result back to it.
     */
    TimelineActivity timeline;
    Car car;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshInstall();
        DataManager.getInstance().acceptTerms();
        DataManager.getInstance().markIntroShown();
        // The one car; all entries read back are this car's.
        car = new Car(1, 2015, 50, "", "", new HashMap<String, String>(), "");
        DataManager.getInstance().getDatabase().insertNewCar(car);
        timeline = Robolectric.buildActivity(TimelineActivity.class).setup().get();
    }

    @Test
    public void eachCategoryIsAddedShownEditedAndDeleted() throws Exception {
        // Miles and US gallons, so the saved values show the conversion to the stored units.
        PreferenceManager.getDefaultSharedPreferences(timeline).edit()
                .putString("pref_distance_unit", "mi").putString("pref_fuel_unit", "gal (US)").commit();
        Location here = new Location("gps");
        here.setLatitude(35.7);
        here.setLongitude(51.4);
        // The entry screens save this last known GPS location with the entry.
        shadowOf((LocationManager) timeline.getSystemService(Activity.LOCATION_SERVICE)).setLastKnownLocation("gps", here);
        // Closing the list takes the reveal back and shows the FAB.
        NewEntryDialogFragment dialog = openDialog();
        View reveal = timeline.findViewById(R.id.reveal);
        // While the category dialog is open, the reveal view carries a color.
        assertNotEquals(Color.TRANSPARENT, ((ColorDrawable) reveal.getBackground()).getColor());
        ((Toolbar) dialog.getView().findViewById(R.id.actionbar)).getMenu().performIdentifierAction(R.id.close, 0);
        // Lets the closing steps posted by the action run.
        idle();
        assertFalse(dialog.getDialog() != null && dialog.getDialog().isShowing());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) reveal.getBackground()).getColor());
        assertEquals(View.VISIBLE, timeline.findViewById(R.id.fab).getVisibility());
        // Groups 0 to 5 map to categories 11 to 16; group 0, insurance, uses its second
        // subcategory and the others their first.
        for (int group = 0; group < 6; group++) {
            BaseEntryActivity screen = openNew(group, group == 0 ? 1 : 0);
            String category = DataManager.getInstance().getCategoryNameMap().get(11L + group);
            assertEquals(category, ((TextView) screen.findViewById(R.id.entry_title)).getText().toString());
            screen.findViewById(R.id.bt_hint_cost).performClick();
            // The cost hint button shows the shared cost clue in an alert dialog.
            assertEquals(screen.getString(R.string.entry_activity_cost_clue), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            if (group == 0) {
                AutoCompleteTextView insurer = screen.findViewById(R.id.actv_insurer);
                insurer.requestFocus();
                insurer.setText("ax");
                // Typing "ax" filters the insurer suggestions down to one; picking it records both
                // the insurer's name and its id.
                TestSupport.idleUntil(() -> insurer.isPopupShowing() && insurer.getAdapter().getCount() == 1);
                ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
                // Validity position 2 moves the time reminder spinner to position 4, checked next.
                screen.<Spinner>findViewById(R.id.sp_insur_validity).setSelection(2);
                idle();
                assertEquals(4, screen.timeReminderSpinner.getSelectedItemPosition());
                ((EditText) screen.findViewById(R.id.et_policy_number)).setText("P-7");
                screen.findViewById(R.id.cb_coverage_2).findViewById(R.id.cb_row).performClick();
            } else if (group == 1) {
                ((EditText) screen.findViewById(R.id.et_volume)).setText("10");
                ((EditText) screen.findViewById(R.id.et_price)).setText("3.5");
                screen.<Spinner>findViewById(R.id.sp_fuel_level).setSelection(2);
                // Marks the fill as partial, which is saved as "true".
                screen.findViewById(R.id.cb_partial).performClick();
            }
            // The value is typed in miles and stored in km.
            screen.etOdometer.setText("12000");
            screen.etCost.setText("60");
            screen.etNotes.setText("note " + group);
            screen.purposeSpinner.setSelection(1);
            // Insurance: the validity spinner picks the time reminder (6 months).
            int time = group == 0 ? 4 : 2;
            screen.timeReminderSpinner.setSelection(time);
            screen.odoReminderSpinner.setSelection(1);
            // Selections take effect through posted callbacks, hence the idle before saving.
            idle();
            save(screen, Activity.RESULT_OK);

            CarlifeEntry saved = single();
            assertEquals(11 + group, saved.getCategoryID());
            assertEquals(RecordCategories.subCategoryIds.get(11L + group).get(group == 0 ? 1 : 0), (Long) saved.getSubCategoryID());
            // 12000 mi × 1.609344 = 19312.128 km; the exact comparison shows the value is stored
            // as 19312.
            assertEquals(19312, saved.getOdometer(), 0);
            assertEquals(60, saved.getPrice(), 0);
            assertEquals(35.7, saved.getLatitude(), 1e-6);
            assertEquals(51.4, saved.getLongitude(), 1e-6);
            assertTrue(saved.getLastModified() > 0);
            assertEquals(1, saved.getPurposeId());
            // Insurance's position 4 is saved as reminder id 6, and the others' position 2 as id
            // 2.
            assertEquals(group == 0 ? 6 : 2, saved.getReminderTimestampID());
            assertEquals(1, saved.getReminderOdometerID());
            Map<String, String> extras = saved.getExtra();
            if (group == 0) {
                assertEquals("AXA", extras.get(InsuranceActivity.KEY_INSURER_NAME));
                assertEquals("2", extras.get(InsuranceActivity.KEY_INSURER_ID));
                assertEquals("2", extras.get(InsuranceActivity.KEY_VALIDITY));
                assertEquals("P-7", extras.get(InsuranceActivity.KEY_POLICY_NUMBER));
                assertEquals("true", extras.get(InsuranceActivity.KEY_COVERAGE_2));
            } else if (group == 1) {
                // 10 US gallons × 3.78541 = 37.854 litres.
                assertEquals(37.854, Double.parseDouble(extras.get(FuelActivity.KEY_VOLUME)), 1e-3);
                assertEquals("3.5", extras.get(FuelActivity.KEY_PRICE));
                // The fuel level spinner's position 2 is saved as the period.
                assertEquals("2", extras.get(FuelActivity.KEY_PERIOD));
                assertEquals("true", extras.get(FuelActivity.KEY_IS_PARTIAL));
            }
            // The row shows the cost with the category name, and the notes.
            row("60 " + category, "note " + group);

            BaseEntryActivity edit = openRow();
            // The editor shows the odometer back in miles.
            assertEquals("12000", edit.etOdometer.getText().toString());
            assertEquals("60", edit.etCost.getText().toString());
            assertEquals("note " + group, edit.etNotes.getText().toString());
            assertEquals(1, edit.purposeSpinner.getSelectedItemPosition());
            assertEquals(time, edit.timeReminderSpinner.getSelectedItemPosition());
            assertEquals(1, edit.odoReminderSpinner.getSelectedItemPosition());
            if (group == 1) {
                assertEquals("10", ((EditText) edit.findViewById(R.id.et_volume)).getText().toString());
                assertTrue(((CheckBox) edit.findViewById(R.id.cb_partial)).isChecked());
            }
            if (group != 0) {
                // An unchanged save writes nothing (insurance always writes: an opened entry
                // keeps the insurer's name but not the picked id).
                save(edit, Activity.RESULT_CANCELED);
                // Reopened, because the cancelled save finished the screen.
                edit = openRow();
            }
            edit.etCost.setText("75");
            save(edit, Activity.RESULT_OK);
            assertEquals(75, single().getPrice(), 0);
            // Waits until the row's cost reads 75.
            row("75 " + category);

            edit = openRow();
            // Deleting finishes the screen with RESULT_OK, handed on by back().
            shadowOf(edit).clickMenuItem(R.id.delete);
            back(edit, Activity.RESULT_OK);
            assertEquals(0, entries().size());
            RecyclerView list = timeline.findViewById(R.id.rv_timeline);
            // The list empties only after posted work.
            TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 0);
        }
    }

    @Test
    public void badInputIsRefusedWithTheScreensMessageAndNothingWritten() throws Exception {
        BaseEntryActivity fuel = openNew(1, 0);
        EditText volume = fuel.findViewById(R.id.et_volume);
        EditText price = fuel.findViewById(R.id.et_price);
        // An empty volume and a price with several separators give two errors in one dialog.
        price.setText("1,2,3");
        fuel.etCost.setText("60");
        refused(fuel, R.string.fuel_activity_volume_error, R.string.fuel_activity_price_error);

        volume.setText("10");
        price.setText("2");
        fuel.etOdometer.setText("12a");
        fuel.etCost.setText("1.2.3");
        // Bad odometer and cost texts are refused, and both fields are cleared.
        refused(fuel, R.string.entry_activity_odo_type_error, R.string.entry_activity_cost_error);
        assertEquals("", fuel.etOdometer.getText().toString());
        assertEquals("", fuel.etCost.getText().toString());

        // An odometer reminder needs an odometer reading, and the field is empty after the
        // clearing above.
        fuel.odoReminderSpinner.setSelection(1);
        refused(fuel, R.string.entry_activity_odo_reminder_error);

        // An earlier entry at 5000 km: a later reading may not be lower.
        CarlifeEntry earlier = new CarlifeEntry(car, System.currentTimeMillis() - 3 * 86400000L, 5000, 9, 0, 0, 13, 300,
                "", new HashMap<String, String>(), 0, "", 0, 0);
        // Inserted straight into the database, three days back at 5000 km.
        DataManager.getInstance().getDatabase().insertEntry(earlier);
        fuel.odoReminderSpinner.setSelection(0);
        fuel.etOdometer.setText("4999");
        // 4999 is below the 5000 already recorded, so the save is refused and the message names
        // the last reading.
        String message = refused(fuel, R.string.entry_activity_odo_less_than_last_error);
        assertTrue(message, message.contains(" 5000."));
        // Only the inserted entry exists; none of the refused saves wrote anything.
        assertEquals(1, entries().size());
    }

    @Test
    public void odometerRemindersNameTheDistanceUnitChosenLast() throws Exception {
        BaseEntryActivity screen = openNew(2, 0);
        // km is the default unit.
        assertEquals("After 1,000 km", odoReminder(screen));
        PreferenceManager.getDefaultSharedPreferences(timeline).edit().putString("pref_distance_unit", "mi").commit();
        // A new screen built from the same intent reads the unit when it starts.
        assertEquals("After 1,000 mi", odoReminder(start(screen.getIntent())));
    }

    /** The odometer reminder's second choice, as the screen shows it once picked. */
    static String odoReminder(BaseEntryActivity screen) {
        // idle lets the selection apply; the text is then read from the view the spinner shows for
        // it.
        screen.odoReminderSpinner.setSelection(1);
        idle();
        return ((TextView) screen.odoReminderSpinner.getSelectedView()).getText().toString();
    }

    @Test
    public void aPhotoTakenForAnEntryIsShownAndStaysWithIt() throws Exception {
        // A camera activity that answers ACTION_IMAGE_CAPTURE must exist for the FAB to start one.
        ComponentName camera = new ComponentName("org.example.camera", "org.example.camera.Capture");
        shadowOf(timeline.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(timeline.getPackageManager()).addIntentFilterForActivity(camera, capture);
        // Creates the provider under the authority "media"; takePhoto reads the output file of the
        // camera intent from its map.
        Robolectric.buildContentProvider(MediaStandIn.class).create("media");
        BaseEntryActivity screen = openNew(2, 0);

        File cancelled = takePhoto(screen, Activity.RESULT_CANCELED);
        // takePhoto writes no file for a cancelled capture, so no file exists at the output path.
        assertFalse(cancelled.exists());

        File photo = takePhoto(screen, Activity.RESULT_OK);
        // A successful capture opens the picture screen with the new photo.
        Activity picture = showsPicture(screen, photo);
        picture.findViewById(R.id.bt_picture_accept).performClick();
        pictureResult(screen, picture);
        screen.etCost.setText("20");
        save(screen, Activity.RESULT_OK);
        CarlifeEntry saved = single();
        // Only the file name is saved, not its full path.
        assertEquals(photo.getName(), saved.getImagePath());
        // No location was set in this test, so the default coordinates are saved.
        assertEquals(RecordCategories.DEFAULT_LATITUDE, saved.getLatitude(), 0);
        assertEquals(RecordCategories.DEFAULT_LONGITUDE, saved.getLongitude(), 0);

        BaseEntryActivity edit = openRow();
        // The FAB of an entry that has a photo leads to that photo.
        edit.findViewById(R.id.fab).performClick();
        picture = showsPicture(edit, photo);
        picture.findViewById(R.id.bt_picture_discard).performClick();
        pictureResult(edit, picture);
        // Discarding deletes the file and clears the path in the database without another save.
        assertFalse(photo.exists());
        assertEquals("", single().getImagePath());
    }

    @Test
    @Config(qualifiers = "fa")
    public void inPersianTheDateFieldShowsThePersianDate() throws Exception {
        BaseEntryActivity screen = openNew(2, 0);
        EditText date = screen.findViewById(R.id.et_date);
        // A touch on the date field opens the date picker.
        date.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Sets a date through the dialog's own API and confirms it with the positive button.
        picker.updateDate(2024, Calendar.MARCH, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("\u06f1\u06f4\u06f0\u06f3/\u06f0\u06f1/\u06f0\u06f1", date.getText().toString());
        // Odometer and cost are typed in the locale's digits, the cost with a non-Latin decimal
        // separator; the assertions show both are parsed to plain numbers.
        screen.etOdometer.setText("\u06f1\u06f2\u06f0\u06f0\u06f0");
        screen.etCost.setText("\u06f6\u06f0\u066b\u06f5");
        save(screen, Activity.RESULT_OK);
        CarlifeEntry saved = single();
        assertEquals(1710892800000L, saved.getTimestampHappened());
        assertEquals(12000, saved.getOdometer(), 0);
        assertEquals(60.5, saved.getPrice(), 0);
    }

    @Test
    public void offlineANewEntryShowsOnTheTimelineWhenItsScreenReturns() throws Exception {
        // No sync reloads the timeline then: the entry screen's result does.
        shadowOf(timeline.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // The Service group, opened while no network is active.
        BaseEntryActivity screen = openNew(2, 0);
        screen.etCost.setText("20");
        save(screen, Activity.RESULT_OK);
        row("20 Service");
    }

    @Test
    public void clearingAnInsurancePolicyNumberSavesTheEntryWithoutIt() throws Exception {
        BaseEntryActivity screen = openNew(0, 1);
        ((EditText) screen.findViewById(R.id.actv_insurer)).setText("Own");
        ((EditText) screen.findViewById(R.id.et_policy_number)).setText("P-7");
        screen.etCost.setText("60");
        save(screen, Activity.RESULT_OK);
        row("60 ");
        BaseEntryActivity edit = openRow();
        ((EditText) edit.findViewById(R.id.et_policy_number)).setText("");
        save(edit, Activity.RESULT_OK);
        // Clearing the field removes the key instead of storing an empty value.
        assertNull(single().getExtra().get(InsuranceActivity.KEY_POLICY_NUMBER));
    }

    /** Saves, expects the error dialog with these messages, and that the screen stays. */
    String refused(BaseEntryActivity screen, int... messages) throws Exception {
        // Kept so that the wait below can tell a new dialog from the one already shown.
        android.app.AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        int count = entries().size();
        shadowOf(screen).clickMenuItem(R.id.save);
        // The error dialog can come from posted work, so the looper runs until a different dialog
        // is the latest.
        TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String shown = shadowOf(dialog).getMessage().toString();
        for (int message : messages) {
            // Every expected message must appear in the single dialog's text.
            assertTrue(shown, shown.contains(screen.getString(message)));
        }
        dialog.dismiss();
        // A refused save keeps the screen open and leaves the entry count unchanged.
        assertFalse(screen.isFinishing());
        assertEquals(count, entries().size());
        return shown;
    }

    /** The entry's FAB starts the camera, which writes a picture (or not) and answers. */
    static File takePhoto(BaseEntryActivity screen, int result) throws Exception {
        screen.findViewById(R.id.fab).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The camera intent carries the output URI; MediaStandIn's map turns it back into the file
        // the app registered.
        File photo = MediaStandIn.scanned.get((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        if (result == Activity.RESULT_OK) {
            // A 40×30 red JPEG; showsPicture checks its width of 40.
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.RED);
            try (FileOutputStream out = new FileOutputStream(photo)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        // The result has null data; the picture is the file at the output URI.
        shadowOf(screen).receiveResult(camera, result, null);
        idle();
        return photo;
    }

    static Activity showsPicture(BaseEntryActivity screen, File photo) {
        // The entry screen starts the picture screen for a result, and the test builds it from
        // that intent.
        Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity picture = Robolectric.buildActivity(PictureActivity.class, intent).setup().get();
        // A width of 40 shows that it loaded the photo takePhoto wrote.
        assertEquals(40, ((ImageView) picture.findViewById(R.id.picture_image)).getDrawable().getIntrinsicWidth());
        return picture;
    }

    static void pictureResult(BaseEntryActivity screen, Activity picture) {
        assertTrue(picture.isFinishing());
        // The accept or discard click finishes the picture screen; its result code goes back to
        // the entry screen with the picture's intent.
        shadowOf(screen).receiveResult(picture.getIntent(), shadowOf(picture).getResultCode(), null);
        idle();
    }

    /** The host's media store, as far as the camera intent of an app that targets API 22 needs it. */
    public static class MediaStandIn extends ContentProvider {
        /**
         * Static, so takePhoto can look up the URIs handed out by the provider instance created in
         * the test.
         */
        static final Map<Uri, File> scanned = new HashMap<>();

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            // URIs are numbered by how many paths are recorded: the first call gives .../file/1
            // and the next .../file/2, even when a path repeats.
            Uri uri = Uri.parse("content://media/external/file/" + (scanned.size() + 1));
            scanned.put(uri, new File(path));
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, uri);
            return out;
        }

        /**
         * Every other operation returns true, null or 0 and stores nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** FAB, then the category list's child (group, child): returns the entry screen that opens. */
    BaseEntryActivity openNew(int group, int child) throws Exception {
        ExpandableListView list = openDialog().getView().findViewById(R.id.elv_cats);
        // Turns (group, child) into a flat position, which counts group headers and expanded
        // children.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        // Scrolls the item into view so it has a child view to click.
        list.setSelection(flat);
        idle();
        // Child views are indexed from the first visible row, so the flat position is offset by
        // it.
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, 0);
        // The click starts the entry screen for a result after posted work.
        TestSupport.idleUntil(() -> shadowOf(timeline).peekNextStartedActivityForResult() != null);
        return start(shadowOf(timeline).getNextStartedActivityForResult().intent);
    }

    NewEntryDialogFragment openDialog() throws Exception {
        timeline.findViewById(R.id.fab).performClick();
        // The fragment is added under its tag after posted work; idle then lets it lay out.
        TestSupport.idleUntil(() -> timeline.getSupportFragmentManager().findFragmentByTag("fragment_new_entry") != null);
        idle();
        return (NewEntryDialogFragment) timeline.getSupportFragmentManager().findFragmentByTag("fragment_new_entry");
    }

    BaseEntryActivity openRow() throws Exception {
        // Clicking the single row's bubble opens its entry for editing.
        row().getBubbleView().performClick();
        return start(shadowOf(timeline).getNextStartedActivityForResult().intent);
    }

    static BaseEntryActivity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // The screen's class comes from the intent; it is also given window focus, as a shown
        // screen would get.
        BaseEntryActivity screen = (BaseEntryActivity) Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true).get();
        idle();
        return screen;
    }

    void save(BaseEntryActivity screen, int result) throws Exception {
        // The save click only records the request; back() waits for the screen to finish.
        shadowOf(screen).clickMenuItem(R.id.save);
        back(screen, result);
    }

    /** Hands the screen's result back to the timeline, as the platform does. */
    void back(Activity screen, int result) throws Exception {
        // Waits until the screen finishes, then checks its result code.
        TestSupport.idleUntil(screen::isFinishing);
        assertEquals(result, shadowOf(screen).getResultCode());
        // The timeline gets the screen's own intent as the request, together with the screen's
        // result data.
        shadowOf(timeline).receiveResult(screen.getIntent(), result, shadowOf(screen).getResultIntent());
        idle();
    }

    /** The timeline's one row, once it shows all the parts. */
    TimelineViewHolder row(String... parts) throws Exception {
        RecyclerView list = timeline.findViewById(R.id.rv_timeline);
        // Waits for exactly one item, bound at position 0, whose texts contain every part; the
        // list refreshes after posted work.
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1
                && list.findViewHolderForAdapterPosition(0) != null
                && Arrays.stream(parts).allMatch(texts(list.findViewHolderForAdapterPosition(0).itemView)::contains));
        return (TimelineViewHolder) list.findViewHolderForAdapterPosition(0);
    }

    List<CarlifeEntry> entries() {
        List<CarlifeEntry> list = new ArrayList<>();
        Cursor c = DataManager.getInstance().getDatabase().queryEntriesByCarId(car.getCarID());
        while (c.moveToNext()) {
            list.add(new CarlifeEntry(c));
        }
        // Closed, so that each read leaves no cursor open.
        c.close();
        return list;
    }

    CarlifeEntry single() {
        List<CarlifeEntry> list = entries();
        assertEquals(1, list.size());
        return list.get(0);
    }

    static void idle() {
        // Runs the tasks due within the next two seconds of looper time, so delayed posts such as
        // animations also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static String texts(View view) {
        // Collects the text of every TextView depth first, in child order, each followed by "|": a
        // group holding "60 Service" and "note 2" gives "60 Service|note 2|".
        String all = view instanceof TextView ? ((TextView) view).getText() + "|" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all += texts(((ViewGroup) view).getChildAt(i));
        }
        return all;
    }
}

/*
 * Robolectric tests for the timeline activity and the gates before it, driven through clicks,
 * touch sequences, a notification intent and a bus event. Each test starts from a fresh install.
 * installedWithCar passes the terms and intro gates and stores a car in the car field, and
 * addEntry then writes entries for that car dated in 2016. start waits until the activity has set
 * its adapter, and rows flattens the attached list rows into text. Results are checked in the view
 * tree, in activities the shadow records as started, and in the rows stored in the database.
 */
package com.quateno.carlife.ui.timeline;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quateno.carlife.CarLifeApplication;
import com.quateno.carlife.R;
import com.quateno.carlife.TestSupport;
import com.quateno.carlife.bg.EntriesChangedEvent;
import com.quateno.carlife.bg.NotificationHelper;
import com.quateno.carlife.data.CloudSyncManager;
import com.quateno.carlife.data.DataManager;
import com.quateno.carlife.model.Car;
import com.quateno.carlife.model.CarlifeEntry;
import com.quateno.carlife.ui.car.CarProfileActivity;
import com.quateno.carlife.ui.entry.FuelActivity;
import com.quateno.carlife.ui.welcome.CarlifeIntro;
import com.quateno.carlife.ui.welcome.CarlifeSetup;
import com.quateno.carlife.ui.welcome.CarlifeTerms;

import ir.adad.client.Adad;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start's gates and the timeline screen, driven as a user does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimelineTest {

    /**
     * Set by installedWithCar; addEntry reads it, so installedWithCar has to be called first.
     */
    private Car car;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshInstall();
    }

    /**
     * Leaves markSetupDone out; the gate test shows that a stored car is enough to pass the setup
     * gate.
     */
    private void installedWithCar() {
        DataManager.getInstance().acceptTerms();
        DataManager.getInstance().markIntroShown();
        car = new Car(1, 2, 2015, 50, "12345678", "VIN1", "11A22", null, null);
        DataManager.getInstance().getDatabase().insertNewCar(car);
    }

    /**
     * month takes the 0-based Calendar constants, and the date is noon in 2016. The returned id is
     * read from the entry after insertEntry.
     */
    private long addEntry(int month, int day, double price, long cat, long sub) {
        Calendar c = Calendar.getInstance();
        c.set(2016, month, day, 12, 0, 0);
        CarlifeEntry e = new CarlifeEntry(car, c.getTimeInMillis(), 1000, price, 0, 0, cat, sub, null, null, 0, null, 0, 0);
        DataManager.getInstance().getDatabase().insertEntry(e);
        return e.getEntryID();
    }

    /**
     * The lookup of the adapter only works once the activity has assigned it, so the test idles
     * until then.
     */
    private static TimelineActivity start(Intent intent) throws Exception {
        TimelineActivity a = Robolectric.buildActivity(TimelineActivity.class, intent).setup().get();
        TestSupport.idleUntil(() -> a.timelineAdapter != null);
        return a;
    }

    /**
     * Only the attached child rows are read. Each becomes "header | name | timestamp", and the
     * header part appears only when that row's header is visible.
     */
    private static List<String> rows(TimelineActivity a) {
        RecyclerView list = a.findViewById(R.id.rv_timeline);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView header = row.findViewById(R.id.txt_header);
            rows.add((row.findViewById(R.id.header).getVisibility() == View.VISIBLE ? header.getText() + " | " : "")
                    + ((TextView) row.findViewById(R.id.txt_name)).getText() + " | " + ((TextView) row.findViewById(R.id.txt_timestamp)).getText());
        }
        return rows;
    }

    /**
     * Reads the entry back by id and expects the row to exist.
     */
    private static CarlifeEntry stored(long id) {
        Cursor c = DataManager.getInstance().getDatabase().queryEntryById(id);
        c.moveToFirst();
        return new CarlifeEntry(c);
    }

    /**
     * Counts the entries left after the excluded cars and categories are filtered out; the swipe
     * test shows that a removed entry drops out of this count.
     */
    private static int liveRows() {
        DataManager dm = DataManager.getInstance();
        return dm.getDatabase().queryEntriesExcluding(dm.getExcludedCarIds(), dm.getExcludedCategoryIds()).getCount();
    }

    /**
     * Returns the class name of the screen the timeline forwarded to when it finished at once, or
     * null when it stayed open.
     */
    private static String gate() {
        Activity a = Robolectric.buildActivity(TimelineActivity.class).setup().get();
        return a.isFinishing() ? shadowOf(a).getNextStartedActivity().getComponent().getClassName() : null;
    }

    /**
     * Each gate forwards to the next screen until its flag is set: terms, then intro, then setup.
     */
    @Test
    public void gatesLeadToTermsIntroSetupThenTimeline() throws Exception {
        assertEquals(CarlifeTerms.class.getName(), gate());
        DataManager.getInstance().acceptTerms();
        assertEquals(CarlifeIntro.class.getName(), gate());
        DataManager.getInstance().markIntroShown();
        assertEquals(CarlifeSetup.class.getName(), gate());
        installedWithCar();
        assertEquals(null, gate());
        assertTrue(DataManager.getInstance().isSetupDone());
    }

    @Test
    public void showsEntriesNewestFirstWithMonthHeaders() throws Exception {
        // The entries are inserted out of order, and the list sorts them newest first: 20 and 5
        // April, then 20 and 3 March. A header appears only on the first row of each month.
        installedWithCar();
        addEntry(Calendar.MARCH, 3, 40, 12, 200);
        addEntry(Calendar.APRIL, 20, 30, 15, 500);
        addEntry(Calendar.MARCH, 20, 60.5, 12, 201);
        addEntry(Calendar.APRIL, 5, 120, 13, 300);
        TimelineActivity a = start(null);
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        TestSupport.screenshot(a, new File("target/timeline.png"));
        assertEquals("[April | $30 Accessories - Audio & multimedia | Apr 20, 2016, $120 Service - Oil change | Apr 5, 2016, "
                + "March | $60.5 Fuel - Premium gasoline | Mar 20, 2016, $40 Fuel - Regular gasoline | Mar 3, 2016]", rows(a).toString());
        assertEquals(View.GONE, a.findViewById(R.id.empty_state).getVisibility());
        // Without server parameters, banner ads stay off.
        assertFalse(Adad.isBannerAdsEnabled());
        // Each bubble, under a month header too, draws its body from its own top.
        RecyclerView list = a.findViewById(R.id.rv_timeline);
        // Samples each bubble 10 px below its top at half its width and expects white there.
        for (int i = 0; i < list.getChildCount(); i++) {
            View bubble = list.getChildAt(i).findViewById(R.id.bubble_item);
            Bitmap drawn = Bitmap.createBitmap(bubble.getWidth(), bubble.getHeight(), Bitmap.Config.ARGB_8888);
            bubble.draw(new Canvas(drawn));
            assertEquals("row " + i, Color.WHITE, drawn.getPixel(bubble.getWidth() / 2, 10));
        }
    }

    @Test
    @Config(qualifiers = "fa")
    public void persianTimelineShowsJalaliHeadersAndAds() throws Exception {
        installedWithCar();
        // The stored server parameters switch the ad flag on, which is checked at the end.
        DataManager.getInstance().saveServerParams("{\"params\":{\"time\":1,\"showIrAd\":true}}");
        addEntry(Calendar.MARCH, 3, 40, 12, 200);
        addEntry(Calendar.MARCH, 25, 1250, 12, 200);
        addEntry(Calendar.APRIL, 25, 40, 12, 200);
        TimelineActivity a = start(null);
        // Jalali dates, localized digits; the newest month on top, a month header inside 1395, a year
        // header at 1394/1395.
        List<String> rows = rows(a);
        // Row 0 is the newest entry, with the header from months[1] and a date in month 02 of
        // 1395.
        assertTrue(rows.get(0), rows.get(0).startsWith(a.getResources().getStringArray(R.array.months)[1] + " | ۴۰ ") && rows.get(0).endsWith(" | ۱۳۹۵/۰۲/۰۶"));
        assertTrue(rows.get(1), rows.get(1).startsWith(a.getResources().getStringArray(R.array.months)[0] + " | ۱۲۵۰ "));
        assertTrue(rows.get(2), rows.get(2).startsWith(a.getString(R.string.year) + " ۱۳۹۴ | ") && rows.get(2).endsWith("۱۳۹۴/۱۲/۱۳"));
        assertTrue(Adad.isBannerAdsEnabled());
    }

    @Test
    public void noEntriesShowsEmptyState() throws Exception {
        installedWithCar();
        TimelineActivity a = start(null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_state).getVisibility());
    }

    @Test
    public void swipeRemoveTakesEntryOff() throws Exception {
        installedWithCar();
        addEntry(Calendar.MARCH, 3, 40, 12, 200);
        long removed = addEntry(Calendar.APRIL, 5, 120, 13, 300);
        TimelineActivity a = start(null);
        View row = ((RecyclerView) a.findViewById(R.id.rv_timeline)).getChildAt(0);
        View bubble = row.findViewById(R.id.bubble_item);
        long t = SystemClock.uptimeMillis();
        // A leftward drag along y = 50 from x 400 to 200, with 20 ms of looper time after each
        // event so the swipe can settle.
        for (float[] p : new float[][]{{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 380},
                {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 200}}) {
            bubble.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) p[0], p[1], 50, 0));
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        View remove = row.findViewById(R.id.remove);
        // The row counts as fully open when its surface view is shifted left by exactly the remove
        // button's width.
        assertTrue(remove.isShown() && remove.getWidth() > 0 && row.findViewById(R.id.surface_view).getTranslationX() == -remove.getWidth());
        remove.performClick();
        // The adapter shrinks to one item.
        TestSupport.idleUntil(() -> a.timelineAdapter.getItemCount() == 1);
        assertEquals(1, liveRows());
        assertTrue(rows(a).get(0).contains("Fuel"));
        // Kept, marked removed; the removal's sync pushes it (waited for: not to run into the next test).
        TestSupport.idleUntil(() -> stored(removed).getUniversalID() != null);
        assertEquals(1, stored(removed).getStatus());
    }

    @Test
    public void tapOpensEntryScreen() throws Exception {
        installedWithCar();
        long id = addEntry(Calendar.MARCH, 3, 40, 12, 200);
        TimelineActivity a = start(null);
        ((RecyclerView) a.findViewById(R.id.rv_timeline)).getChildAt(0).findViewById(R.id.bubble_item).performClick();
        assertEntryScreen(a, id);
    }

    /**
     * The entry screen must be started for a result with FuelActivity as its target, carrying the
     * tapped entry serialized under the selected_entry string key.
     */
    private static void assertEntryScreen(TimelineActivity a, long id) {
        Intent next = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(FuelActivity.class.getName(), next.getComponent().getClassName());
        CarlifeEntry shown = (CarlifeEntry) next.getSerializableExtra(a.getString(R.string.selected_entry));
        assertEquals(id, shown.getEntryID());
    }

    @Test
    public void notificationIntentOpensThatEntry() throws Exception {
        installedWithCar();
        addEntry(Calendar.MARCH, 3, 40, 12, 200);
        long id = addEntry(Calendar.APRIL, 3, 40, 12, 200);
        Context context = CarLifeApplication.getAppContext();
        // The notification id is the entry id cast to int, and that id is used to read back the
        // notification's content intent.
        NotificationHelper.showEntryNotification(context, id, "t", "title", "text");
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent tap = shadowOf(shadowOf(nm).getNotification((int) id).contentIntent).getSavedIntent();
        TimelineActivity a = start(tap);
        // Opening the entry screen happens after start returns, so the test waits until it has
        // been started.
        TestSupport.idleUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        assertEntryScreen(a, id);
        // After the entry opens, no notification is left.
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void fabWithCarRevealsNewEntryDialog() throws Exception {
        installedWithCar();
        TimelineActivity a = start(null);
        a.findViewById(R.id.fab).performClick();
        // The dialog is a fragment tagged "fragment_new_entry". The car list holds the single
        // stored car.
        TestSupport.idleUntil(() -> a.getSupportFragmentManager().findFragmentByTag("fragment_new_entry") != null);
        assertEquals(1, a.cars.size());
    }

    @Test
    public void fabWithoutCarOffersCarProfile() throws Exception {
        // Setup is marked done, but no car is stored.
        DataManager.getInstance().acceptTerms();
        DataManager.getInstance().markIntroShown();
        DataManager.getInstance().markSetupDone();
        TimelineActivity a = start(null);
        a.findViewById(R.id.fab).performClick();
        TestSupport.idleUntil(() -> a.cars != null);
        ViewGroup content = a.findViewById(android.R.id.content);
        // The snackbar is the last child added to the content view; its child 0 is the message and
        // child 1 is the action.
        ViewGroup bar = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        assertEquals(a.getString(R.string.timeline_activity_snack_no_car_found), ((TextView) bar.getChildAt(0)).getText());
        bar.getChildAt(1).performClick();
        assertEquals(CarProfileActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pullToRefreshSyncsAndStopsSpinner() throws Exception {
        installedWithCar();
        TimelineActivity a = start(null);
        long t = SystemClock.uptimeMillis();
        // A downward pull at x = 100 from y 100 to 500, which starts the refresh spinner.
        for (float[] p : new float[][]{{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 200},
                {MotionEvent.ACTION_MOVE, 500}, {MotionEvent.ACTION_UP, 500}})
            a.swipeRefresh.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) p[0], 100, p[1], 0));
        assertTrue(a.swipeRefresh.isRefreshing());
        // Reflection reads the private listener field to check that the refresh registered a
        // RefreshSyncListener; the test then waits until the spinner stops.
        Field listener = CloudSyncManager.class.getDeclaredField("listener");
        listener.setAccessible(true);
        assertTrue(listener.get(CloudSyncManager.getInstance()) instanceof RefreshSyncListener);
        TestSupport.idleUntil(() -> !a.swipeRefresh.isRefreshing());
    }

    @Test
    public void emptyBgTaskTwoEventReloadsList() throws Exception {
        installedWithCar();
        TimelineActivity a = start(null);
        // The entry is written after the empty list has loaded. Only the posted
        // EntriesChangedEvent reloads the list to one item.
        addEntry(Calendar.MARCH, 3, 40, 12, 200);
        CarLifeApplication.getBus().post(new EntriesChangedEvent());
        TestSupport.idleUntil(() -> a.timelineAdapter.getItemCount() == 1);
        assertEquals(View.GONE, a.findViewById(R.id.empty_state).getVisibility());
    }
}

/*
 * Drives the reminder service the way the platform would. setUp launches the timeline, takes the
 * service start it requested and creates that service. Tests add entries with time or odometer
 * reminders, then fire the daily RTC_WAKEUP alarm through wakeup(), which replays the alarm's
 * saved intent into the same service. Notifications are read back by entry id through text(). The
 * tests check each reminder's wording with miles as the chosen unit, the next alarm times, a
 * wakeup after the app's singletons are dropped, and that a connectivity broadcast starts a cloud
 * sync.
 */
package com.quateno.carlife.bg;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.quateno.carlife.TestSupport;
import com.quateno.carlife.data.DataManager;
import com.quateno.carlife.data.carlog.CarLogDatabase;
import com.quateno.carlife.model.Car;
import com.quateno.carlife.model.CarlifeEntry;
import com.quateno.carlife.ui.entry.RepairActivity;
import com.quateno.carlife.ui.timeline.TimelineActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    /**
     * One day in milliseconds (86,400,000), used to date entries back from now.
     */
    static final long DAY = TimeUnit.DAYS.toMillis(1);
    Application app;
    ServiceController<BootService> service;
    ShadowNotificationManager notifications;
    Car car;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own cloud folder and new singletons, so the database and sync objects
        // of an earlier test aren't reused.
        TestSupport.freshInstall();
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf(app.getSystemService(NotificationManager.class));
        // The user picked miles in the setup's units page.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_distance_unit", "mi").commit();
        // Launching the app starts the reminder service.
        Robolectric.buildActivity(TimelineActivity.class).setup();
        // The timeline must have asked for BootService; getNextStartedService pops that request,
        // so it is consumed here.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BootService.class.getName(), started.getComponent().getClassName());
        // Start id 1 is the launch's own start; wakeup() later delivers the alarm's intent with
        // start id 2.
        service = Robolectric.buildService(BootService.class, started).create().startCommand(0, 1);
        car = new Car();
        // Every entry added later belongs to this car, whose id is set on insert.
        database().insertNewCar(car);
    }

    CarLogDatabase database() {
        return DataManager.getInstance().getDatabase();
    }

    /**
     * The category is derived from the subcategory by integer division: 101 gives 101 / 100 + 10 =
     * 11 and 401 gives 14. timeReminder and odoReminder are reminder ids, 0 for none. Returns the
     * id from insertEntry, which text() then uses as the notification id.
     */
    long addEntry(long subCategory, long happened, double odometer, long timeReminder, long odoReminder) {
        CarlifeEntry entry = new CarlifeEntry();
        entry.setCarID(car.getCarID());
        entry.setCategoryID(subCategory / 100 + 10);
        entry.setSubCategoryID(subCategory);
        entry.setTimestampHappened(happened);
        entry.setOdometer(odometer);
        entry.setReminderTimestampID(timeReminder);
        entry.setReminderOdometerID(odoReminder);
        return database().insertEntry(entry);
    }

    /**
     * Returns the first RTC_WAKEUP alarm, the daily one, and skips the keep-alive alarm, which
     * uses ELAPSED_REALTIME. Returns null when no such alarm is scheduled, and wakeup() then fails
     * with a NullPointerException.
     */
    ShadowAlarmManager.ScheduledAlarm dailyAlarm() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (alarm.getType() == AlarmManager.RTC_WAKEUP) {
                return alarm;
            }
        }
        return null;
    }

    void wakeup() {
        // Delivers the PendingIntent's saved intent to the running service, as the firing alarm
        // would.
        service.withIntent(shadowOf(dailyAlarm().operation).getSavedIntent()).startCommand(0, 2);
    }

    String text(long entryId, String extra) {
        // Each notification is posted under its entry's id cast to int; returns null when that
        // entry has none.
        Notification n = notifications.getNotification((int) entryId);
        return n == null ? null : n.extras.getCharSequence(extra).toString();
    }

    @Test
    public void wakeupNotifiesDueRemindersOnce() throws Exception {
        long now = System.currentTimeMillis();
        // Three entries with due reminders, plus a reminder-free entry at 3000 km that only gives
        // the car its latest odometer.
        long insurance = addEntry(101, now - 26 * DAY, 0, 2, 0);
        long service = addEntry(301, now - 9 * DAY, 0, 1, 0);
        long repair = addEntry(401, now - 20 * DAY, 1000, 0, 1);
        addEntry(201, now - DAY, 3000, 0, 0);

        wakeup();
        assertEquals(3, notifications.size());
        assertEquals("Insurance - Comprehensive", text(insurance, Notification.EXTRA_TITLE));
        assertEquals("3 days left", text(insurance, Notification.EXTRA_TEXT));
        assertEquals("2 days overdue", text(service, Notification.EXTRA_TEXT));
        // 1000 km + 1000 mi = 2609 km; the car is at 3000 km: 391 km = 243 mi past.
        assertEquals("243 mi past the reminder", text(repair, Notification.EXTRA_TEXT));
        Notification n = notifications.getNotification((int) repair);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("com.quateno.carlog.action.VIEW_ENTRY", open.getAction());
        assertEquals(repair, open.getLongExtra("com.quateno.carlog.extra.ENTRY_ID", -1));
        assertEquals(TimelineActivity.class.getName(), open.getComponent().getClassName());
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);

        // The next wakeup repeats the time reminders only, until the car moved 180 km more.
        long next = dailyAlarm().getTriggerAtMs();
        // The trigger time modulo one day is 18 hours, so the daily alarm falls at 18:00 UTC
        // within the next 24 hours.
        assertEquals(18 * 3600000L, next % DAY);
        assertTrue(next > now && next <= now + DAY);
        // The keep-alive alarm restarts the service if its loop stops.
        ShadowAlarmManager.ScheduledAlarm keepAlive = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, keepAlive.getType());
        assertTrue(shadowOf(keepAlive.operation).getSavedIntent().getBooleanExtra("RESTART_SERVICE_DIED", false));
        // Clears the shown notices so the counts below hold only what the following wakeups post.
        app.getSystemService(NotificationManager.class).cancelAll();
        // At 3179 km the car is 179 km past 3000, one short of the 180 km that brings the odometer
        // reminder back.
        addEntry(202, now, 3179, 0, 0);
        wakeup();
        // Only the two time reminders come back.
        assertEquals(2, notifications.size());
        assertNull(text(repair, Notification.EXTRA_TEXT));
        addEntry(202, now, 3180, 0, 0);
        wakeup();
        // At 3180 km the car is 3180 - 2609 = 571 km past the reminder point, about 355 mi.
        assertEquals("355 mi past the reminder", text(repair, Notification.EXTRA_TEXT));

        // Tapping the notice opens the entry from the timeline and clears the notice.
        DataManager.getInstance().acceptTerms();
        DataManager.getInstance().markIntroShown();
        TimelineActivity timeline = Robolectric.buildActivity(TimelineActivity.class, open).setup().get();
        // The entry screen is started after posted work, so the looper runs until the timeline
        // starts an activity.
        TestSupport.idleUntil(() -> shadowOf(timeline).peekNextStartedActivity() != null);
        Intent shown = shadowOf(timeline).getNextStartedActivity();
        assertEquals(RepairActivity.class.getName(), shown.getComponent().getClassName());
        // Opening the entry also cancels its notification.
        assertNull(text(repair, Notification.EXTRA_TEXT));
    }

    @Test
    public void wakeupAfterProcessDeathClosesTheDatabaseItOpened() throws Exception {
        // Time reminder 1, nine days back, is the same case that reads 2 days overdue in the first
        // test.
        long entry = addEntry(301, System.currentTimeMillis() - 9 * DAY, 0, 1, 0);
        // The new process has no last odometer for the car yet.
        addEntry(401, System.currentTimeMillis() - 9 * DAY, 1000, 0, 1);
        // Drops the singletons as a process death would; the database file stays, so the wakeup
        // has to open it itself.
        TestSupport.forgetInstall();
        wakeup();
        assertEquals("2 days overdue", text(entry, Notification.EXTRA_TEXT));
        // The wakeup leaves no DataManager behind and closes the database it opened.
        assertFalse(DataManager.isInitialized());
        assertFalse(CarLogDatabase.getInstance(app).isDatabaseOpen());
    }

    @Test
    public void connectedNetworkStartsASync() throws Exception {
        assertFalse(DataManager.getInstance().isCloudConnected());
        // The broadcast reports a network as present (EXTRA_NO_CONNECTIVITY false), and that is
        // what triggers the sync.
        Intent broadcast = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        broadcast.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        app.sendBroadcast(broadcast);
        // The sync's first step links the install to its cloud identity.
        TestSupport.idleUntil(() -> DataManager.getInstance().isCloudConnected());
    }
}

/*
 * Tests the fines and server-parameter sync under a Persian locale. Each test writes JSON answers
 * into the lambda folder under the local cloud directory, lets a sync run, and reads back the
 * car's entries, notifications and plate. The fines answer is keyed by the car's card serial and
 * holds the plate and a list of fines. setUp gives the serial in non-Latin digits padded with
 * spaces, so the answer keyed "12345678" only matches once the app has normalized it. Fines are
 * fetched at most every three days, tracked by a time kept in the default preferences.
 */
package com.quateno.carlife.data.lambda;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.quateno.carlife.TestSupport;
import com.quateno.carlife.data.CloudSyncManager;
import com.quateno.carlife.data.DataManager;
import com.quateno.carlife.data.SyncListener;
import com.quateno.carlife.model.Car;
import com.quateno.carlife.model.CarlifeEntry;
import com.quateno.carlife.ui.timeline.TimelineActivity;
import com.quateno.carlife.util.DateUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ir.adad.client.Adad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fa")
public class FinesTest {
    static final String PLATE = "{\"a\":\"11\",\"b\":\"ب\",\"c\":\"345\",\"d\":\"22\"}";
    static final String SPEEDING = "{\"price\":\"500000R\",\"desc\":\"Speeding\",\"place\":\"Tehran\",\"time\":\"1395/07/12\"}";
    static final String PARKING = "{\"price\":\"200000R\",\"desc\":\"Parking\",\"place\":\"Karaj\",\"time\":\"1395/08/01\"}";
    Application app;
    ShadowNotificationManager notifications;
    Car car;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshInstall();
        // A static flag that sync() waits to see false; a value left over from an earlier test
        // would make every sync() here time out.
        LambdaSync.syncInProgress = false;
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf(app.getSystemService(NotificationManager.class));
        Robolectric.buildActivity(TimelineActivity.class).setup();
        car = new Car();
        car.setVin("IRVIN123");
        car.setCardSerial(" ۱۲۳۴۵۶۷۸ ");
        DataManager.getInstance().getDatabase().insertNewCar(car);
    }

    void cloud(String file, String json) throws Exception {
        // The path is under the folder that freshInstall placed in carlife.cloud.dir, so every
        // test starts with an empty lambda directory.
        File f = new File(System.getProperty("carlife.cloud.dir"), "lambda/" + file);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    void fines(String answer) throws Exception {
        // The answer is the JSON value under the card serial: either an object of fines or a
        // status string.
        cloud("fines.json", "{\"12345678\":" + answer + "}");
    }

    String warnings(String... fines) {
        // Builds an answer with the plate object, an empty detail and the given fines in their
        // order.
        return "{\"pelak\":" + PLATE + ",\"detail\":{},\"warnings\":[" + String.join(",", fines) + "]}";
    }

    void sync() throws Exception {
        // An array, so the anonymous listener can set it.
        final boolean[] done = {false};
        CloudSyncManager.getInstance().setListener(new SyncListener() {
            public void onSyncFailed() {
                // A sync that reports failure fails the test.
                throw new AssertionError("sync failed");
            }

            public void onSyncComplete() {
                done[0] = true;
            }
        });
        // The sync's completion alone isn't enough: the fines lookup must also be over before
        // entries are read.
        TestSupport.idleUntil(() -> done[0] && !LambdaSync.syncInProgress);
    }

    List<CarlifeEntry> entries() {
        List<CarlifeEntry> list = new ArrayList<>();
        Cursor c = DataManager.getInstance().getDatabase().queryEntriesByCarId(car.getCarID());
        while (c.moveToNext()) {
            list.add(new CarlifeEntry(c));
        }
        return list;
    }

    long day(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // Calendar months count from 0, hence month - 1. The time of day stays the current one,
        // and the result goes through DateUtil.normalizeTimestamp before it is compared.
        c.set(year, month - 1, day);
        return DateUtil.normalizeTimestamp(c.getTimeInMillis());
    }

    @Test
    public void syncAddsNewFinesEveryThreeDays() throws Exception {
        // Each fine becomes an entry of category 16 (600 / 100 + 10). Its price is read from the
        // "500000R" form and its Persian date is converted, so 1395/07/12 is stored as 2016-10-03.
        fines(warnings(SPEEDING, PARKING));
        sync();
        List<CarlifeEntry> added = entries();
        assertEquals(2, added.size());
        CarlifeEntry speeding = added.get(0);
        assertEquals(16, speeding.getCategoryID());
        assertEquals(600, speeding.getSubCategoryID());
        assertEquals(500000, speeding.getPrice(), 0);
        assertEquals(day(2016, 10, 3), speeding.getTimestampHappened());
        assertEquals("Speeding", speeding.getNotes());
        assertEquals(day(2016, 10, 22), added.get(1).getTimestampHappened());
        assertEquals(200000, added.get(1).getPrice(), 0);
        // There is one notification per new fine, posted under the entry's id.
        assertEquals(2, notifications.size());
        Notification n = notifications.getNotification((int) speeding.getEntryID());
        assertEquals("New traffic fine", n.extras.getString(Notification.EXTRA_TITLE));
        // The plate object from the answer is stored on the car as a single display string.
        assertEquals("۲۲ ۳۴۵ب۱۱", DataManager.getInstance().getDatabase().findCarById(car.getCarID()).getPlateNumber());

        // Within 3 days nothing is fetched.
        String towing = SPEEDING.replace("Speeding", "Towing").replace("/07/12", "/09/01");
        fines(warnings(SPEEDING.replace("Speeding", "Speeding 120"), PARKING, towing));
        sync();
        assertEquals(2, entries().size());

        // Three days later only the new fine is added; a known one gets its new description.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("tag_fine_time", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3) - 1).commit();
        sync();
        added = entries();
        assertEquals(3, added.size());
        // A fine already known is updated in place, not added again.
        assertEquals("Speeding 120", added.get(0).getNotes());
        assertEquals("Towing", added.get(2).getNotes());
        // Only the towing fine adds a notification: 2 + 1.
        assertEquals(3, notifications.size());
    }

    @Test
    public void noFineGivesTheReminder() throws Exception {
        // A "NOWARNING" string in place of an object means there are no fines for this car.
        fines("\"NOWARNING\"");
        sync();
        assertEquals(0, entries().size());
        // This notice uses id 0, not an entry id.
        assertEquals("Good news", notifications.getNotification(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void failedAnswerChangesNothing() throws Exception {
        // A "FAILED" answer leaves the entries, the notifications, the plate and the fine time as
        // they were.
        fines("\"FAILED: invalid serial\"");
        sync();
        assertEquals(0, entries().size());
        assertEquals(0, notifications.size());
        assertNull(DataManager.getInstance().getDatabase().findCarById(car.getCarID()).getPlateNumber());
        // The fine time stays 0, so no three-day window has started.
        assertEquals(0, DataManager.getInstance().getFineTimestamp());
    }

    @Test
    public void bannersFollowServerParams() throws Exception {
        assertFalse(Adad.isBannerAdsEnabled());
        // With showIrAd set in params.json, banners are on once a timeline starts after the sync.
        cloud("params.json", "{\"showIrAd\":true}");
        sync();
        Robolectric.buildActivity(TimelineActivity.class).setup();
        assertTrue(Adad.isBannerAdsEnabled());
    }

    @Test
    @Config(qualifiers = "en")
    public void nothingOutsidePersian() throws Exception {
        // These are the same answers that take effect under Persian, but under an English locale
        // no fine is added and banners stay off.
        fines(warnings(SPEEDING));
        cloud("params.json", "{\"showIrAd\":true}");
        sync();
        Robolectric.buildActivity(TimelineActivity.class).setup();
        assertEquals(0, entries().size());
        assertFalse(Adad.isBannerAdsEnabled());
    }
}

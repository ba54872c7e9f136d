/*
 * A started service that checks reminders once a day and reacts when network connectivity returns.
 * onCreate starts a background HandlerThread and sets a wake-up alarm for 18:00 UTC that starts
 * this service with the wakeup extra. It also starts KeepAliveLoop on the shared main-thread
 * handler and registers ConnectivityReceiver, which hands SyncOnConnectJob to the worker thread.
 * Each wakeup start vibrates, loads the due reminders, and keeps the newest entry per subcategory.
 * It then posts time and odometer notices through NotificationHelper, closes the database if this
 * check opened it, and sets the next alarm. The odometer reading last notified for each entry is
 * kept in the default SharedPreferences.
 */
package com.quateno.carlife.bg;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.quateno.carlife.CarLifeApplication;
import com.quateno.carlife.R;
import com.quateno.carlife.data.DataManager;
import com.quateno.carlife.model.CarlifeEntry;
import com.quateno.carlife.util.ColorUtil;
import com.quateno.units.UnitPreferences;
import com.quateno.units.UnitPreferencesRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class BootService extends Service {
    /**
     * Static, so it is shared by every instance and by KeepAliveLoop. Handler() binds to the
     * looper of the thread that loads this class, and onDestroy clears all its callbacks, which
     * stops the keep-alive loop.
     */
    static final Handler mainHandler = new Handler();

    /**
     * Static so that onDestroy can unregister the receiver that registerConnectivityReceiver
     * created; each onCreate replaces it.
     */
    private static BroadcastReceiver connectivityReceiver;
    /**
     * Created in onCreate on the background HandlerThread; ConnectivityReceiver posts
     * SyncOnConnectJob here so that the job does not run on the main thread.
     */
    Handler workerHandler;

    /**
     * Written at the start of each checkReminders and read at its end by
     * closeDatabaseIfOpenedHere.
     */
    boolean databaseWasOpen = false;

    /**
     * Filled by String.format with getCurrentValue() of the distance settings; the gain format is
     * used for a positive delta and the loss format otherwise.
     */
    final String odoGainFormat;
    final String odoLossFormat;

    public BootService() {
        odoGainFormat = CarLifeApplication.getStringById(R.string.notification_odo_content_1);
        odoLossFormat = CarLifeApplication.getStringById(R.string.notification_odo_content_2);
    }

    /**
     * Returns 0 for an entry that was never saved, so its first check notifies once the last
     * odometer is at least 180 away from 0. Values are stored as rounded longs, so 14199.6 comes
     * back as 14200.0.
     */
    private double loadOdometer(long entryID) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        return sp.getLong(buildPrefKey(entryID), 0);
    }

    /**
     * commit() writes synchronously, so the reading is stored before the notification is posted.
     */
    private void saveOdometer(long entryID, double odo) {
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putLong(buildPrefKey(entryID), Math.round(odo))
                .commit();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binder is returned, so the service is used only through start commands.
        return null;
    }

    @Override
    public void onCreate() {
        HandlerThread thread = new HandlerThread("ServiceStartArguments",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        workerHandler = new Handler(thread.getLooper());
        scheduleDailyAlarm();
        startKeepAlive();
        // Registered last because the receiver posts to workerHandler, which must already exist at
        // that point.
        registerConnectivityReceiver();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(connectivityReceiver);
        connectivityReceiver = null;
        // quitSafely lets messages that are already due run and then ends the worker thread. The
        // receiver was unregistered first, so nothing new is posted to it.
        workerHandler.getLooper().quitSafely();
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final boolean restartedAfterDeath = intent.getBooleanExtra("RESTART_SERVICE_DIED", false);
        }

        // Only the daily alarm's intent carries wakeup; other starts, including KeepAliveLoop
        // restarts, just keep the service running. set() is one-shot, so the next alarm is
        // scheduled after every wakeup.
        if (intent != null && intent.getBooleanExtra("wakeup", false)) {
            vibrateFor(300);
            checkReminders();
            scheduleDailyAlarm();
        }

        return START_STICKY_COMPATIBILITY;
    }

    private String buildPrefKey(long refID) {
        // One key per entry id; for example, entry 42 uses the key "prefixx42".
        return "prefixx" + String.valueOf(refID);
    }

    // Schedules the next wake-up at 18:00 of the current (UTC) day, or of the next day once that time has passed.
    private void scheduleDailyAlarm() {
        long alarmTime = TimeUnit.HOURS.toMillis(18);
        long timeCorrected;
        long currentTime = System.currentTimeMillis();
        long dowTime = currentTime % TimeUnit.DAYS.toMillis(1);

        timeCorrected = currentTime - dowTime + alarmTime;

        // At 10:00 UTC, dowTime is 10 h, so the alarm is set for that day's midnight plus 18 h. At
        // 20:00 UTC, 20 h exceeds 18 h and 24 h are added. At exactly 18:00 nothing is added, so
        // the alarm is set for that same moment.
        if (dowTime > alarmTime) {
            timeCorrected += TimeUnit.HOURS.toMillis(24);
        }

        Intent notificationIntent = new Intent(this, BootService.class);

        notificationIntent.putExtra("wakeup", true);
        AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        // Request code 1 keeps this PendingIntent separate from KeepAliveLoop's code 0, so
        // FLAG_CANCEL_CURRENT replaces only the previous daily alarm.
        alarmManager.set(AlarmManager.RTC_WAKEUP, timeCorrected,
                PendingIntent.getService(this, 1, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT));
    }

    private void notifyOdometerReminder(CarlifeEntry entry) {
        double delta;
        double effOdo = DataManager.getInstance().getEffectiveOdometer(entry);
        double odo = DataManager.getInstance().getLastOdometer(entry.getCarID());

        // For example, an effective odometer of 15000 and a last reading of 14200 give a delta of
        // 800.
        delta = effOdo - odo;

        // Only notify again once the odometer moved at least 180 units since the last notification
        if (Math.abs(odo - loadOdometer(entry.getEntryID())) < 180) {
            return;
        }

        saveOdometer(entry.getEntryID(), odo);

        UnitPreferences p = UnitPreferencesRegistry.getInstance(CarLifeApplication.getAppContext())
                            .getDistanceSettings();
        // Converted to the user's distance unit for display only; the 180 threshold above compares
        // the unconverted readings.
        delta = p.toTargetUnitLong(delta);

        String content;

        // A delta of 800 shows "800" with the gain format. A last reading of 15300 gives -300,
        // which shows as 300 with the loss format. A delta of 0 also takes the loss format.
        if (delta > 0) {
            content = ColorUtil.formatNumber(delta) +
                      " " + String.format(odoGainFormat, p.getCurrentValue());
        } else
            content = ColorUtil.formatNumber(-1 * delta) +
                    " " + String.format(odoLossFormat, p.getCurrentValue());

        // Digits are localized only for a Persian locale.
        if (CarLifeApplication.isPersianLocale())
            content = ColorUtil.localizeDigits(content);

        final String ticker = getString(R.string.notification_ticker);
        final String title = buildEntryTitle(entry);

        // The entry id is the notification id, so a time notice and an odometer notice for the
        // same entry replace each other.
        NotificationHelper.showEntryNotification(this, entry.getEntryID(), ticker, title, content);
    }

    private void notifyTimeReminder(CarlifeEntry entry) {
        // Time left until the reminder falls due: the entry's happened timestamp plus its reminder
        // interval, minus now.
        long msec = (DataManager.getInstance().addReminderInterval(entry.getTimestampHappened(),
                entry.getReminderTimestampID()) - System.currentTimeMillis());
        // Integer division truncates toward zero. 2.5 days gives 2 with the first message, and
        // -1.5 days gives -1, shown as 1 with the second. Anything under one day either way gives
        // 0 with the second.
        long days = msec / TimeUnit.DAYS.toMillis(1);

        String content;
        if (days > 0) {
            content = days + " " + getString(R.string.notification_time_lapse_content_1);
        } else {
            days *= -1;
            content = days + " " + getString(R.string.notification_time_lapse_content_2);
        }

        final String ticker = getString(R.string.notification_ticker);
        final String title = buildEntryTitle(entry);

        NotificationHelper.showEntryNotification(this, entry.getEntryID(), ticker, title, content);
    }

    private String buildEntryTitle(CarlifeEntry entry) {
        // The first two names must exist; they are joined as "first - second".
        String names[] = DataManager.getInstance().getNamesForCode(entry.getSubCategoryID());
        return names[0] + " - " + names[1];
    }

    private void checkReminders() {
        Cursor cursor;
        CarlifeEntry tmpEntry, latestEntry;

        // Records whether the database was already open; closeDatabaseIfOpenedHere closes it
        // afterwards only when it was not.
        if (DataManager.isInitialized() && DataManager.getInstance().isDatabaseOpen()) {
            databaseWasOpen = true;
        } else {
            databaseWasOpen = false;
        }

        // Runs on the calling thread; onStartCommand calls this method on the main thread.
        cursor = DataManager.getInstance().getDatabase().queryRemindersDue();

        List<CarlifeEntry> smartList = new ArrayList<CarlifeEntry>();

        if (cursor.moveToFirst()) {
            // A fresh object for every row, so each entry in smartList keeps its own values.
            do {
                tmpEntry = new CarlifeEntry(cursor);

                latestEntry = null;
                // Linear search for the entry already kept for this subcategory.
                for (CarlifeEntry e : smartList) {
                    if (e.getSubCategoryID() == tmpEntry.getSubCategoryID()) {
                        latestEntry = e;
                        break;
                    }
                }

                if (latestEntry == null) {
                    smartList.add(tmpEntry);
                } else {
                    // Keeps the newest entry per subcategory. On equal timestamps the later row
                    // wins: two rows at t=5 keep the second one.
                    if (latestEntry.getTimestampHappened() <= tmpEntry.getTimestampHappened()) {
                        smartList.remove(latestEntry);
                        smartList.add(tmpEntry);
                    }
                }

            } while (cursor.moveToNext());
        }
        // Closed before any notice is posted; only smartList is used after this point.
        cursor.close();

        for (CarlifeEntry entry : smartList) {
            // The two checks are independent, so one entry can produce both a time notice and an
            // odometer notice.
            if (entry.getReminderTimestampID() > 0) {
                notifyTimeReminder(entry);
            }

            if (entry.getReminderOdometerID() > 0) {
                notifyOdometerReminder(entry);
            }
        }

        // Must come after every database use above, because it may close the database and release
        // DataManager.
        closeDatabaseIfOpenedHere();
    }

    private void vibrateFor(long duration) {
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(duration);
    }

    // Closes the database again when it was not already open before the reminder check
    private void closeDatabaseIfOpenedHere() {
        if (!databaseWasOpen) {
            DataManager.getInstance().getDatabase().closeDatabase();
            DataManager.getInstance().release();
        }
    }

    private void registerConnectivityReceiver() {
        connectivityReceiver = new ConnectivityReceiver(this);

        IntentFilter connectionChangeFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, connectionChangeFilter);
    }

    private void startKeepAlive() {
        // Starts the loop in KeepAliveLoop, which keeps pushing a restart alarm forward while the
        // service is alive.
        mainHandler.post(new KeepAliveLoop(this));
    }
}

package com.quateno.carlife;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;

import com.quateno.carlife.bg.BootService;
import com.quateno.carlife.data.CloudSyncManager;
import com.quateno.carlife.data.DataManager;
import com.squareup.otto.Bus;

/**
 * The application: static access to its context, strings, locale and the event bus.
 */
public class CarLifeApplication extends Application {

    private static CarLifeApplication instance;
    /**
     * Null until onCreate() runs. EventPostTask checks for that.
     */
    private static Bus bus;
    private static boolean persianLocale;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, since getAppContext() and getStringById() throw NullPointerException until
        // this runs.
        instance = this;
        // Events are posted on the main thread, as Otto's default enforcer requires.
        bus = new Bus();
        refreshLocale(this);
    }

    public static CarLifeApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static String getStringById(int resId) {
        return getAppContext().getString(resId);
    }

    /**
     * The app ships no font of its own, so this is the platform default.
     */
    public static Typeface getTypeface() {
        return Typeface.DEFAULT;
    }

    public static boolean isPersianLocale() {
        return persianLocale;
    }

    /**
     * Takes the language from the given context's configuration.
     */
    public static void refreshLocale(Context context) {
        // Only the first locale in the list counts. Any region of Persian, such as fa-IR, has
        // language "fa". getLocales() needs API 24.
        persianLocale = "fa".equals(context.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    /**
     * Start-up work of the launcher activity: the sync manager, the data manager and the
     * reminder service.
     */
    public static void initialize() {
        CloudSyncManager.init();
        DataManager.ensureInstance();
        // A repeated start reaches the already running service rather than creating a second one.
        getAppContext().startService(new Intent(getAppContext(), BootService.class));
    }

    public static Bus getBus() {
        return bus;
    }
}

/*
 * Writes usage events to the Android log at info level under the Analytics tag, each as a
 * category, action and label. Each public method fixes the category, and sometimes the action, and
 * turns one argument value into the label text through track.
 */
package com.quateno.carlife;

import android.content.Context;
import android.util.Log;

import com.quateno.carlife.model.Car;
import com.quateno.carlife.model.CarlifeEntry;

/**
 * Usage events as category, action and label; each one is written to the log.
 */
public class AnalyticsTracker {

    private static final String TAG = "Analytics";
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final AnalyticsTracker instance = new AnalyticsTracker();

    public static AnalyticsTracker getInstance() {
        return instance;
    }

    private void track(String category, String action, String label) {
        // A null label prints as "null" through string concatenation.
        Log.i(TAG, category + " / " + action + " / " + label);
    }

    public void trackUiHit(String label) {
        track("UI", "Hit", label);
    }

    /**
     * The car and context may be null.
     */
    public void trackEntry(String action, CarlifeEntry entry, Car car, Context context) {
        // The entry must be non-null here, since its category id becomes the label.
        track("Entry", action, String.valueOf(entry.getCategoryID()));
    }

    public void trackFine(String action, CarlifeEntry entry) {
        track("Fine", action, String.valueOf(entry.getPrice()));
    }

    public void trackCar(String action, Car car) {
        track("Car", action, String.valueOf(car.getModelID()));
    }

    public void trackSync(String direction, String type, int count) {
        track("Sync", direction + " " + type, String.valueOf(count));
    }

    public void trackFineFetch(String label) {
        track("Fine", "Fetch", label);
    }

    public void trackLogin(String label) {
        track("Login", "Google", label);
    }

    public void setUserId(String id) {
        track("User", "Id", id);
    }
}

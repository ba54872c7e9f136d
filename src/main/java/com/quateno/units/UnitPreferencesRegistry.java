/*
 * Lazily builds one shared set of four UnitPreferences (fuel, distance, fuel economy, currency)
 * over the default SharedPreferences and hands them out. Each instance listens on the same
 * preferences file but reacts only to its own key, while Dataset attachment and loading are passed
 * on to all four.
 */
package com.quateno.units;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.amazonaws.mobileconnectors.cognito.Dataset;

public class UnitPreferencesRegistry {
    private static UnitPreferencesRegistry instance = null;
    private UnitPreferences distanceSettings;
    private UnitPreferences fuelSettings;
    private UnitPreferences currencySettings;
    private UnitPreferences fuelEconomySettings;

    private UnitPreferencesRegistry(Context context) {
        // Keeps the application context so the long-lived singleton does not hold on to the
        // caller's context.
        context = context.getApplicationContext();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        fuelSettings = new UnitPreferences(context, sharedPreferences, context.getString(StringResourceIds.pref_fuel_key));
        distanceSettings = new UnitPreferences(context, sharedPreferences, context.getString(StringResourceIds.pref_distance_key));
        fuelEconomySettings = new UnitPreferences(context, sharedPreferences, context.getString(StringResourceIds.pref_fuel_economy_key));
        currencySettings = new UnitPreferences(context, sharedPreferences, context.getString(StringResourceIds.pref_currency_key));
    }

    /**
     * The first caller's context decides the instance; later calls ignore their argument.
     */
    public static UnitPreferencesRegistry getInstance(Context context) {
        if (instance == null) {
            instance = new UnitPreferencesRegistry(context);
        }
        return instance;
    }

    /**
     * Pass kilometres and litres, the base units of the distance and fuel settings, for example
     * their toBaseUnit results.
     */
    public synchronized double computeFuelEconomy(double distance, double fuel) {
        return fuelEconomySettings.computeFuelEconomy(distance, fuel);
    }

    public synchronized UnitPreferences getFuelSettings() {
        return fuelSettings;
    }

    public synchronized void setDataset(Dataset dataset) {
        fuelSettings.setDataset(dataset);
        distanceSettings.setDataset(dataset);
        fuelEconomySettings.setDataset(dataset);
        currencySettings.setDataset(dataset);
    }

    public synchronized UnitPreferences getDistanceSettings() {
        return distanceSettings;
    }

    /**
     * Each load commits one key in turn, and only keys whose stored value changes rerun their
     * updatePreference.
     */
    public synchronized void loadFromDataset(Dataset dataset) {
        fuelSettings.loadFromDataset(dataset);
        distanceSettings.loadFromDataset(dataset);
        fuelEconomySettings.loadFromDataset(dataset);
        currencySettings.loadFromDataset(dataset);
    }

    public synchronized UnitPreferences getFuelEconomySettings() {
        return fuelEconomySettings;
    }

    public synchronized UnitPreferences getCurrencySettings() {
        return currencySettings;
    }
}

/*
 * Keeps one unit setting (distance, fuel volume, fuel economy or currency) in step with
 * SharedPreferences and converts values between a fixed base unit and the unit the user picked.
 * The constructor registers a change listener, then calls updatePreference, which reads the stored
 * string, mirrors it into an attached Dataset and resolves the units; later edits to the same key
 * repeat this through PreferenceChangeListener. Conversions use the units from the latest update,
 * and loadFromDataset writes a synced value back into preferences so the listener re-resolves
 * them.
 */
package com.quateno.units;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazonaws.mobileconnectors.cognito.Dataset;
import com.quateno.units.measure.DistanceUnits;
import com.quateno.units.measure.FuelUnits;

import javax.measure.Unit;

import tec.units.ri.AbstractUnit;
import tec.units.ri.quantity.Quantities;
import tec.units.ri.unit.Imperial;
import tec.units.ri.unit.MetricPrefix;
import tec.units.ri.unit.SI;
import tec.units.ri.unit.US;

public class UnitPreferences {

    private SharedPreferences preferences;
    private Dataset dataset;
    String preferenceKey = "";
    private Context context;
    /**
     * Held in a field because SharedPreferences keeps only a weak reference to registered
     * listeners; without it the listener could be collected and changes missed.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new PreferenceChangeListener(this);
    private Unit baseUnit = null;
    private Unit targetUnit = null;
    private Unit referenceDistance = null;
    private Unit referenceVolume = null;
    private Unit economyDistanceUnit = null;
    private Unit economyVolumeUnit = null;
    private String currentValue = "";

    public UnitPreferences(Context context, SharedPreferences preferences, String key) {
        this.preferenceKey = key;
        this.context = context;
        registerPreferences(preferences);
        updatePreference(key);
    }

    private void registerPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
        this.preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    /**
     * Resolves the key's stored string to units. Keys match by their resolved resource strings; a
     * key outside the four leaves all state untouched. An empty string picks the first (metric)
     * option, while a string matching no option leaves targetUnit as it was, which is null on the
     * first call.
     */
    void updatePreference(String key) {
        if (key.equals(context.getString(StringResourceIds.pref_distance_key))) {
            String prefString = preferences.getString(key, context.getString(StringResourceIds.pref_distance_default_value));
            currentValue = prefString;
            if (dataset != null) {
                dataset.put(key, prefString);
            }
            baseUnit = MetricPrefix.KILO(SI.METRE);
            if (prefString.isEmpty() || prefString.equals(context.getString(StringResourceIds.kilometers))) {
                targetUnit = MetricPrefix.KILO(SI.METRE);
            } else if (prefString.equals(context.getString(StringResourceIds.mile))) {
                targetUnit = US.MILE;
            } else if (prefString.equals(context.getString(StringResourceIds.mil))) {
                targetUnit = DistanceUnits.MIL;
            }
        } else if (key.equals(context.getString(StringResourceIds.pref_fuel_key))) {
            String prefString = preferences.getString(key, context.getString(StringResourceIds.pref_fuel_default_value));
            currentValue = prefString;
            if (dataset != null) {
                dataset.put(key, prefString);
            }
            baseUnit = SI.LITRE;
            if (prefString.isEmpty() || prefString.equals(context.getString(StringResourceIds.liter))) {
                targetUnit = SI.LITRE;
            } else if (prefString.equals(context.getString(StringResourceIds.gallon_uk))) {
                targetUnit = Imperial.GALLON_UK;
            } else if (prefString.equals(context.getString(StringResourceIds.gallon_us))) {
                targetUnit = US.GALLON_LIQUID;
            }
        } else if (key.equals(context.getString(StringResourceIds.pref_fuel_economy_key))) {
            String prefString = preferences.getString(key, context.getString(StringResourceIds.pref_fuel_economy_default_value));
            currentValue = prefString;
            if (dataset != null) {
                dataset.put(key, prefString);
            }
            baseUnit = FuelUnits.L100KM;
            // Base fuel economy is litres per 100 km, so the reference distance is 100 km and the
            // reference volume one litre.
            referenceDistance = MetricPrefix.KILO(SI.METRE).multiply(100);
            referenceVolume = SI.LITRE;
            if (prefString.isEmpty() || prefString.equals(context.getString(StringResourceIds.Economy_L100KM))) {
                targetUnit = FuelUnits.L100KM;
                economyDistanceUnit = MetricPrefix.KILO(SI.METRE).multiply(100);
                economyVolumeUnit = SI.LITRE;
            } else if (prefString.equals(context.getString(StringResourceIds.Economy_KML))) {
                targetUnit = FuelUnits.KML;
                economyDistanceUnit = MetricPrefix.KILO(SI.METRE);
                economyVolumeUnit = SI.LITRE;
            } else if (prefString.equals(context.getString(StringResourceIds.Economy_MPG))) {
                targetUnit = FuelUnits.MPG;
                economyDistanceUnit = US.MILE;
                economyVolumeUnit = US.GALLON_LIQUID;
            } else if (prefString.equals(context.getString(StringResourceIds.Economy_MPGI))) {
                targetUnit = FuelUnits.MPGI;
                economyDistanceUnit = US.MILE;
                economyVolumeUnit = Imperial.GALLON_UK;
            } else if (prefString.equals(context.getString(StringResourceIds.Economy_LMIL))) {
                targetUnit = FuelUnits.LMIL;
                economyDistanceUnit = DistanceUnits.MIL;
                economyVolumeUnit = SI.LITRE;
            }
        } else if (key.equals(context.getString(StringResourceIds.pref_currency_key))) {
            String prefString = preferences.getString(key, context.getString(StringResourceIds.pref_currency_default_value));
            currentValue = prefString;
            if (dataset != null) {
                dataset.put(key, prefString);
            }
            baseUnit = AbstractUnit.ONE;
            targetUnit = AbstractUnit.ONE;
        }
    }

    /**
     * Takes a value in the user's unit and returns it in the base unit; for example, with US
     * gallons selected, 1 becomes about 3.785 litres.
     */
    public synchronized double toBaseUnit(double targetUnitValue) {
        return Quantities.getQuantity(targetUnitValue, targetUnit).to(baseUnit).getValue().doubleValue();
    }

    /**
     * Expects distance in kilometres and volume in litres, and works only on the fuel-economy
     * instance, since that branch alone sets the reference and economy units.
     */
    public synchronized double computeFuelEconomy(double distanceBaseUnits, double volumeBaseUnits) {
        double result = 0;
        // referenceDistance divided by 100 is one kilometre. Converting into the economy distance
        // unit gives, for L/100 km, hundreds of kilometres: 500 km becomes 5.
        double distance = Quantities.getQuantity(distanceBaseUnits, referenceDistance.divide(100)).to(economyDistanceUnit).getValue().doubleValue();
        double volume = Quantities.getQuantity(volumeBaseUnits, referenceVolume).to(economyVolumeUnit).getValue().doubleValue();

        // The formula is chosen from the stored string rather than from targetUnit; an
        // unrecognized string or a zero divisor returns 0. Example: 500 km and 40 L give 40 / 5 =
        // 8 L/100 km, or 500 / 40 = 12.5 km/L.
        String value = preferences.getString(preferenceKey, context.getString(StringResourceIds.pref_fuel_economy_default_value));
        if (value.equals(context.getString(StringResourceIds.Economy_L100KM))) {
            if (distance != 0) {
                result = volume / distance;
            }
        } else if (value.equals(context.getString(StringResourceIds.Economy_KML))) {
            if (volume != 0) {
                result = distance / volume;
            }
        } else if (value.equals(context.getString(StringResourceIds.Economy_MPG))) {
            if (volume != 0) {
                result = distance / volume;
            }
        } else if (value.equals(context.getString(StringResourceIds.Economy_MPGI))) {
            if (volume != 0) {
                result = distance / volume;
            }
        } else if (value.equals(context.getString(StringResourceIds.Economy_LMIL))) {
            if (distance != 0) {
                result = volume / distance;
            }
        }
        return result;
    }

    /**
     * Returns the string read by the most recent updatePreference, not a converted number.
     */
    public String getCurrentValue() {
        return currentValue;
    }

    public void setDataset(Dataset dataset) {
        this.dataset = dataset;
    }

    /**
     * Rounds to two decimals by scaling: 12.3456 becomes 1234.56, rounds to 1235, and divides back
     * to 12.35.
     */
    public synchronized double toTargetUnitRounded(double baseUnitValue) {
        double v = Quantities.getQuantity(baseUnitValue, baseUnit).to(targetUnit).getValue().doubleValue();
        return Math.round(v * 100) / (double) 100;
    }

    /**
     * commit writes synchronously; when the value changes it fires the listener, which re-resolves
     * the units and, with dataset now set, puts the same value back into it. A null value makes
     * putString act as a removal, so the default applies on the next read.
     */
    public void loadFromDataset(Dataset dataset) {
        this.dataset = dataset;
        String value = this.dataset.get(preferenceKey);
        preferences.edit().putString(preferenceKey, value).commit();
    }

    /**
     * Math.round rounds to the nearest whole number with halves going up, so 2.5 gives 3 and -2.5
     * gives -2.
     */
    public synchronized long toTargetUnitLong(double baseUnitValue) {
        double v = Quantities.getQuantity(baseUnitValue, baseUnit).to(targetUnit).getValue().doubleValue();
        return Math.round(v);
    }

}

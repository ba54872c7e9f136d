/*
 * Form for a fuel entry: volume, price per unit, fuel level before filling and a partial-fill box.
 * loadExtras and getExtras override BaseEntryActivity. loadExtras fills the fields from a stored
 * entry's string map, and getExtras reads them back into such a map, or returns null after showing
 * errors. The volume is converted between the user's unit in fuelSettings and the base unit on the
 * way in and on the way out. The price is kept as typed after decimal normalisation.
 */
package com.quateno.carlife.ui.entry;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.quateno.carlife.CarLifeApplication;
import com.quateno.carlife.R;
import com.quateno.carlife.data.DataManager;
import com.quateno.carlife.ui.SpinnerTitleAdapter;
import com.quateno.carlife.util.ColorUtil;
import com.quateno.carlife.util.ViewUtils;
import com.quateno.units.UnitPreferences;
import com.quateno.units.UnitPreferencesRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FuelActivity extends BaseEntryActivity {
    /**
     * StatisticsActivity reads all four from every fuel entry: the volume in the base volume unit,
     * the price of one unit in the user's unit, the fuel level before filling (0 to 4) and whether
     * the tank was filled only partly.
     */
    public static final String KEY_VOLUME = CarLifeApplication.getInstance().getString(R.string.EXTRA_FUEL_1);
    /**
     * These keys are read through CarLifeApplication.getInstance() when the class initialises, so
     * FuelActivity must not load before the application's onCreate has set that instance.
     */
    public static final String KEY_PRICE = CarLifeApplication.getInstance().getString(R.string.EXTRA_FUEL_2);
    public static final String KEY_PERIOD = CarLifeApplication.getInstance().getString(R.string.EXTRA_FUEL_3);
    public static final String KEY_IS_PARTIAL = CarLifeApplication.getInstance().getString(R.string.EXTRA_FUEL_4);

    private EditText volumeField;
    private EditText priceField;
    private Spinner levelSpinner;
    private CheckBox partialBox;
    /**
     * The volume unit settings: the current value labels the hint, and they convert volumes both
     * ways.
     */
    private UnitPreferences fuelSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entry_fuel_activity);
        // Loaded before the fields, because the volume hint below reads the current unit.
        fuelSettings = UnitPreferencesRegistry.getInstance(this).getFuelSettings();

        volumeField = findViewById(R.id.et_volume);
        ViewUtils.setupInput(volumeField);
        // The hint is the volume hint text followed by the current unit value in brackets.
        volumeField.setHint(getString(R.string.fuel_activity_volume_hint) + " (" + fuelSettings.getCurrentValue() + ")");
        priceField = findViewById(R.id.et_price);
        ViewUtils.setupInput(priceField);

        // The level keys 0 to 4 are also the spinner positions.
        levelSpinner = findViewById(R.id.sp_fuel_level);
        // getSelectedItemId on this spinner returns the selected level's key through
        // SpinnerTitleAdapter; getExtras stores that key.
        levelSpinner.setAdapter(new SpinnerTitleAdapter(this, new ArrayList<>(DataManager.getInstance().getFuelRemainLevelMap().entrySet())));
        partialBox = findViewById(R.id.cb_partial);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        showHints();
    }

    @Override
    void loadExtras(Map<String, String> extras) {
        if (extras != null) {
            String temp = extras.get(KEY_VOLUME);
            if (temp != null)
                volumeField.setText(ColorUtil.formatNumber(fuelSettings.toTargetUnitRounded(Double.parseDouble(temp))));
            temp = extras.get(KEY_PRICE);
            if (temp != null)
                priceField.setText(temp);
            temp = extras.get(KEY_PERIOD);
            // setSelection takes a position, and here it is given the stored level key.
            if (temp != null)
                levelSpinner.setSelection(Integer.parseInt(temp));
            // Boolean.parseBoolean(null) is false, so an entry without the flag loads unchecked.
            partialBox.setChecked(Boolean.parseBoolean(extras.get(KEY_IS_PARTIAL)));
        }
    }

    /**
     * Returns null after showing errors when the volume or price is not a number.
     */
    @Override
    public Map<String, String> getExtras() {
        Map<String, String> extras = new HashMap<>();
        List<String> errors = new ArrayList<>();
        String temp = volumeField.getText().toString();
        // Both fields are checked before anything returns, so the user sees every error at once.
        if (ViewUtils.isNumeric(temp))
            extras.put(KEY_VOLUME, String.valueOf(fuelSettings.toBaseUnit(Double.parseDouble(ColorUtil.normalizeDecimal(temp)))));
        else
            errors.add(getString(R.string.fuel_activity_volume_error));
        temp = priceField.getText().toString();
        if (ViewUtils.isNumeric(temp))
            extras.put(KEY_PRICE, ColorUtil.normalizeDecimal(temp));
        else
            errors.add(getString(R.string.fuel_activity_price_error));
        extras.put(KEY_PERIOD, String.valueOf(levelSpinner.getSelectedItemId()));
        extras.put(KEY_IS_PARTIAL, String.valueOf(partialBox.isChecked()));

        if (errors.size() != 0) {
            ColorUtil.showErrors(this, errors);
            // Null tells the caller that the form is invalid, even though the level and the
            // partial flag were read.
            extras = null;
        }
        return extras;
    }

    @Override
    public void showHints() {
        super.showHints();
        ImageButton bt = findViewById(R.id.bt_hint_volume);
        // The hint buttons are optional in the layout; the color field comes from
        // BaseEntryActivity.
        if (bt != null)
            ViewUtils.showHint(this, color, bt, R.string.fuel_activity_volume_clue);
        bt = findViewById(R.id.bt_hint_price);
        if (bt != null)
            ViewUtils.showHint(this, color, bt, R.string.fuel_activity_price_clue);
    }
}

/*
 * Builds an insurance entry form whose insurer field is either a fixed spinner or a free-text
 * autocomplete, picked once from the locale and checked the same way in every method. onCreate
 * binds all views; loadExtras then fills them from a string map, and getExtras reads them back
 * into a map under the same keys. getExtras returns null instead, after showing the errors, when a
 * non-empty policy number fails its length check. The coverage checkboxes take part only when
 * hideCoverages is false, and picking a validity row calls selectTimeReminder with a code taken
 * from its position.
 */
package com.quateno.carlife.ui.entry;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.quateno.carlife.CarLifeApplication;
import com.quateno.carlife.R;
import com.quateno.carlife.data.DataManager;
import com.quateno.carlife.data.bootstrap.Insurer;
import com.quateno.carlife.ui.SearchableSpinnerAdapter;
import com.quateno.carlife.ui.SpinnerTitleAdapter;
import com.quateno.carlife.util.ColorUtil;
import com.quateno.carlife.util.ViewUtils;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InsuranceActivity extends BaseEntryActivity {
    /**
     * Keys are read from string resources when the class is first initialized, so the application
     * instance must already exist by then; loadExtras and getExtras share them, so a saved map can
     * be loaded back.
     */
    public static final String KEY_INSURER_ID = CarLifeApplication.getInstance().getString(R.string.EXTRA_INS_1);
    public static final String KEY_INSURER_NAME = CarLifeApplication.getInstance().getString(R.string.EXTRA_INS_10);
    public static final String KEY_VALIDITY = CarLifeApplication.getInstance().getString(R.string.EXTRA_INS_2);
    public static final String KEY_POLICY_NUMBER = CarLifeApplication.getInstance().getString(R.string.EXTRA_INS_3);
    public static final String KEY_COVERAGE_1 = CarLifeApplication.getInstance().getString(R.string.EXTRA_INS_11);
    public static final String KEY_COVERAGE_2 = CarLifeApplication.getInstance().getString(R.string.EXTRA_INS_12);
    public static final String KEY_COVERAGE_3 = CarLifeApplication.getInstance().getString(R.string.EXTRA_INS_13);
    public static final String KEY_COVERAGE_4 = CarLifeApplication.getInstance().getString(R.string.EXTRA_INS_14);
    public static final String KEY_COVERAGE_5 = CarLifeApplication.getInstance().getString(R.string.EXTRA_INS_15);

    private Spinner validitySpinner;
    private Spinner insurerSpinner;
    private AutoCompleteTextView insurerInput;
    private EditText policyNumberField;
    private CheckBox coverage1Box;
    private CheckBox coverage2Box;
    private CheckBox coverage3Box;
    private CheckBox coverage4Box;
    private CheckBox coverage5Box;
    /**
     * Set again in onCreate before any view is bound; while it is true, all five coverage checkbox
     * fields stay null.
     */
    private boolean hideCoverages = true;
    /**
     * Fixed at construction: true binds insurerSpinner and leaves insurerInput null, false does
     * the reverse, so every method checks this flag before it touches either view.
     */
    private boolean useInsurerSpinner = CarLifeApplication.isPersianLocale();
    /**
     * Holds the last row picked from the autocomplete list, 0 until one is picked; typing
     * afterwards does not reset it, which is why getExtras compares the text with that insurer's
     * title.
     */
    long selectedInsurerId = 0;

    private void initInsurerField() {
        if (useInsurerSpinner) {
            insurerSpinner = findViewById(R.id.sp_insurer);
            // The spinner rows follow the company map's iteration order; loadExtras relies on that
            // same key order to turn a stored id back into a row index.
            List<Map.Entry<Long, String>> temp = new ArrayList<>(DataManager.getInstance().getInsuranceCompanyMap().entrySet());
            SpinnerTitleAdapter titleAdapter = new SpinnerTitleAdapter(this, temp);
            insurerSpinner.setAdapter(titleAdapter);
        } else {
            insurerInput = findViewById(R.id.actv_insurer);
            ViewUtils.setupInput(insurerInput);
            // Builds (id, title) pairs from the insurer map so the searchable adapter can filter
            // rows by title.
            List<Map.Entry<Long, String>> temp = new ArrayList<>();
            for (Map.Entry<Long, Insurer> entry : DataManager.getInstance().getInsurers().entrySet()) {
                Insurer ins = entry.getValue();
                temp.add(new AbstractMap.SimpleImmutableEntry<>(ins.id, ins.title));
            }
            SearchableSpinnerAdapter searchAdapter = new SearchableSpinnerAdapter(this, temp);
            insurerInput.setAdapter(searchAdapter);
            insurerInput.getFilters();
            insurerInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Stores the id the adapter reports for the clicked row; getExtras later looks
                    // it up in the insurers map.
                    selectedInsurerId = id;
                }
            });
        }
    }

    private void initValiditySpinner() {
        validitySpinner = findViewById(R.id.sp_insur_validity);

        List<Map.Entry<Long, String>> temp = new ArrayList<>(DataManager.getInstance().getInsuranceValueMap().entrySet());
        SpinnerTitleAdapter titleAdapter = new SpinnerTitleAdapter(this, temp);

        validitySpinner.setAdapter(titleAdapter);
        validitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 through 4 map to codes 10 through 14 (position 2 gives 12); any
                // later position calls nothing.
                switch (position) {
                    case 0:
                        selectTimeReminder(10);
                        break;
                    case 1:
                        selectTimeReminder(11);
                        break;
                    case 2:
                        selectTimeReminder(12);
                        break;
                    case 3:
                        selectTimeReminder(13);
                        break;
                    case 4:
                        selectTimeReminder(14);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void initPolicyNumberField() {
        policyNumberField = findViewById(R.id.et_policy_number);
        ViewUtils.setupInput(policyNumberField);
    }

    private void initCoverages() {
        // coverage
        View coverage = findViewById(R.id.coverages);
        if (hideCoverages) {
            coverage.setVisibility(View.GONE);
        } else {
            View cb_coverage_1 = findViewById(R.id.cb_coverage_1);

            TextView tv_coverage_1 = cb_coverage_1.findViewById(R.id.tv_row);
            tv_coverage_1.setText(CarLifeApplication.getStringById(R.string.insurance_activity_coverage_1));

            coverage1Box = cb_coverage_1.findViewById(R.id.cb_row);
            // Row 1 starts checked; loadExtras may overwrite this later.
            coverage1Box.setChecked(true);

            // Rows 1 and 5 are hidden under the Persian locale but still bound, so getExtras still
            // writes their state; row 1 then reports true unless loaded extras unchecked it.
            if (CarLifeApplication.isPersianLocale())
                cb_coverage_1.setVisibility(View.GONE);

            View cb_coverage_2 = findViewById(R.id.cb_coverage_2);

            TextView tv_coverage_2 = cb_coverage_2.findViewById(R.id.tv_row);
            tv_coverage_2.setText(CarLifeApplication.getStringById(R.string.insurance_activity_coverage_2));

            coverage2Box = cb_coverage_2.findViewById(R.id.cb_row);

            View cb_coverage_3 = findViewById(R.id.cb_coverage_3);

            TextView tv_coverage_3 = cb_coverage_3.findViewById(R.id.tv_row);
            tv_coverage_3.setText(CarLifeApplication.getStringById(R.string.insurance_activity_coverage_3));

            coverage3Box = cb_coverage_3.findViewById(R.id.cb_row);

            View cb_coverage_4 = findViewById(R.id.cb_coverage_4);

            TextView tv_coverage_4 = cb_coverage_4.findViewById(R.id.tv_row);
            tv_coverage_4.setText(CarLifeApplication.getStringById(R.string.insurance_activity_coverage_4));

            coverage4Box = cb_coverage_4.findViewById(R.id.cb_row);

            View cb_coverage_5 = findViewById(R.id.cb_coverage_5);

            TextView tv_coverage_5 = cb_coverage_5.findViewById(R.id.tv_row);
            tv_coverage_5.setText(CarLifeApplication.getStringById(R.string.insurance_activity_coverage_5));

            coverage5Box = cb_coverage_5.findViewById(R.id.cb_row);

            if (CarLifeApplication.isPersianLocale())
                cb_coverage_5.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before any init method calls findViewById.
        setContentView(R.layout.entry_insurance_activity);
        // Hide coverages
        String insString = getString(R.string.cat_insurance_0);
        // Must run before initCoverages, which reads hideCoverages; initInsurerField,
        // initValiditySpinner and initPolicyNumberField must also run first so loadExtras and
        // getExtras find their views.
        hideCoverages = super.getTitles()[1].contains(insString);
        initInsurerField();
        initValiditySpinner();
        initPolicyNumberField();
        initCoverages();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        showHints();
    }

    @Override
    void loadExtras(Map<String, String> extras) {
        // A null map leaves every field at its default from the init methods.
        if (extras != null) {
            if (useInsurerSpinner) {
                String temp = extras.get(KEY_INSURER_ID);
                if (temp != null) {
                    // parseLong throws NumberFormatException if the stored id is not numeric.
                    long insurerId = Long.parseLong(temp);
                    // Finds the row index from the id's position in the company map's key order,
                    // the same order the spinner's rows were built in.
                    List<Long> idList = new ArrayList<>(DataManager.getInstance().getInsuranceCompanyMap().keySet());
                    int selectedIndex = idList.indexOf(insurerId);
                    insurerSpinner.setSelection(selectedIndex);
                }
            } else {
                // Restores only the typed name; selectedInsurerId is not restored, so getExtras
                // matches it against the text only after the user picks a row again.
                String temp = extras.get(KEY_INSURER_NAME);
                insurerInput.setText(temp);
            }
            String temp = extras.get(KEY_VALIDITY);
            if (temp != null) {
                // A stored validity id is matched to a row by its position in the value map's key
                // order, the same order the spinner was filled in.
                long validityId = Long.parseLong(temp);
                List<Long> idList = new ArrayList<>(DataManager.getInstance().getInsuranceValueMap().keySet());
                int selectedIndex = idList.indexOf(validityId);
                validitySpinner.setSelection(selectedIndex);
            }
            temp = extras.get(KEY_POLICY_NUMBER);
            if (temp != null)
                policyNumberField.setText(temp);
            // Coverage values are only applied when the boxes were bound in initCoverages.
            if (!hideCoverages) {
                // parseBoolean gives false for a missing key, so any absent coverage, row 1
                // included, ends up unchecked.
                temp = extras.get(KEY_COVERAGE_1);
                coverage1Box.setChecked(Boolean.parseBoolean(temp));
                temp = extras.get(KEY_COVERAGE_2);
                coverage2Box.setChecked(Boolean.parseBoolean(temp));
                temp = extras.get(KEY_COVERAGE_3);
                coverage3Box.setChecked(Boolean.parseBoolean(temp));
                temp = extras.get(KEY_COVERAGE_4);
                coverage4Box.setChecked(Boolean.parseBoolean(temp));
                temp = extras.get(KEY_COVERAGE_5);
                coverage5Box.setChecked(Boolean.parseBoolean(temp));
            }
        }
    }

    @Override
    public Map<String, String> getExtras() {
        // Collects fields under the same keys loadExtras reads; errors gather every failed check
        // so they can all be shown at once.
        Map<String, String> extras = new HashMap<>();
        List<String> errors = new ArrayList<>();
        // insurer
        String temp;
        if (useInsurerSpinner) {
            // Stores whatever id the spinner's adapter reports for the selected row.
            temp = String.valueOf(insurerSpinner.getSelectedItemId());
        } else {
            // Example: the user picks the insurer with id 7, then edits the text so it no longer
            // equals that insurer's title; the titles differ, so the stored id becomes "0" and the
            // edited text is saved as the name.
            Insurer ins = DataManager.getInstance().getInsurers().get(selectedInsurerId);
            if (ins != null && ins.title.equals(insurerInput.getText().toString())) {
                temp = String.valueOf(selectedInsurerId);
            } else {
                // user typed manual entry
                temp = "0";
            }
            // In autocomplete mode the typed name is stored whether or not it matched an insurer.
            extras.put(KEY_INSURER_NAME, insurerInput.getText().toString());
        }
        extras.put(KEY_INSURER_ID, temp);
        // validity
        temp = String.valueOf(validitySpinner.getSelectedItemId());
        extras.put(KEY_VALIDITY, temp);
        // policy
        temp = policyNumberField.getText().toString();
        // An empty policy number is left out of the map rather than rejected; a non-empty one must
        // pass isLengthBetween with bounds 1 and 30, so a 40-character value adds an error.
        if (temp.length() != 0) {
            if (ViewUtils.isLengthBetween(temp, 1, 30))
                extras.put(KEY_POLICY_NUMBER, temp);
            else {
                temp = getString(R.string.insurance_activity_policy_number_error);
                errors.add(temp);
            }
        }
        // coverage
        if (!hideCoverages) {
            temp = String.valueOf(coverage1Box.isChecked());
            extras.put(KEY_COVERAGE_1, temp);
            temp = String.valueOf(coverage2Box.isChecked());
            extras.put(KEY_COVERAGE_2, temp);
            temp = String.valueOf(coverage3Box.isChecked());
            extras.put(KEY_COVERAGE_3, temp);
            temp = String.valueOf(coverage4Box.isChecked());
            extras.put(KEY_COVERAGE_4, temp);
            temp = String.valueOf(coverage5Box.isChecked());
            extras.put(KEY_COVERAGE_5, temp);
        }

        // exit
        if (errors.size() != 0) {
            // After the errors are shown, null replaces the partly filled map, so a caller cannot
            // mistake it for a valid result.
            ColorUtil.showErrors(this, errors);
            extras = null;
        }
        return extras;
    }

    @Override
    public void showHints() {
        super.showHints();
        ImageButton bt;

        // findViewById returns null when the layout lacks a button, so each hint is guarded;
        // spinner mode shows the policy hint with an image, while autocomplete mode shows text
        // hints for both the policy number and the insurer.
        bt = findViewById(R.id.bt_hint_policy_number);
        if (useInsurerSpinner) {
            // Policy number
            if (bt != null) {
                ViewUtils.showHint(this, color, bt, R.drawable.insur_policy,
                        R.string.insurance_activity_policy_number_clue);
            }
        } else {
            // Policy number
            if (bt != null) {
                ViewUtils.showHint(this, color, bt, R.string.insurance_activity_policy_number_clue);
            }
            // Insurer
            bt = findViewById(R.id.bt_hint_insurer);
            if (bt != null) {
                ViewUtils.showHint(this, color, bt, R.string.insurance_activity_company_clue);
            }
        }
    }
}

/*
 * Builds the units setup slide: the slide texts come from the arguments, then four spinners each
 * show a string array of options and mirror the chosen option into the default SharedPreferences
 * under a key read from a string resource. The stored value is read once to preselect each spinner
 * and written back on every selection, so preference and spinner stay in step with no separate
 * save step.
 */
package com.quateno.carlife.ui.welcome;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.quateno.carlife.R;
import com.quateno.units.StringResourceIds;

import java.util.Arrays;

/**
 * Setup slide for the unit choices: distance, fuel, fuel economy and currency. Each choice goes
 * straight into the default SharedPreferences under the key UnitPreferences listens to.
 */
public class UnitsFragment extends Fragment {

  public static UnitsFragment newInstance(String title, String desc, int bgColor) {
    // No picture on this slide: 0 is passed as the image resource.
    return IntroSlideFragment.withArguments(new UnitsFragment(), title, desc, 0, bgColor);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.setup_units_fragment, container, false);
    IntroSlideFragment.bindTexts(view, getArguments());
    bindChoice(view, R.id.sp_distance, StringResourceIds.pref_distance_key, R.array.units_distance);
    bindChoice(view, R.id.sp_fuel, StringResourceIds.pref_fuel_key, R.array.units_fuel);
    bindChoice(view, R.id.sp_fuel_economy, StringResourceIds.pref_fuel_economy_key, R.array.units_fuel_economy);
    bindChoice(view, R.id.sp_currency, StringResourceIds.pref_currency_key, R.array.units_currency);
    return view;
  }

  /**
   * The options are the stored values, the default first.
   */
  private void bindChoice(View view, int spinnerId, int keyId, int optionsId) {
    final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    final String key = getString(keyId);
    final String[] options = getResources().getStringArray(optionsId);
    Spinner spinner = (Spinner) view.findViewById(spinnerId);
    spinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, options));
    // A missing preference reads as "", and both that and a stored value not in the array give
    // indexOf -1, which Math.max turns into position 0, the default.
    spinner.setSelection(Math.max(0, Arrays.asList(options).indexOf(preferences.getString(key, ""))));
    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        // Android spinners also report their initial selection once laid out, so the preselected
        // value is written even if the user never touches the spinner.
        preferences.edit().putString(key, options[position]).apply();
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
  }
}

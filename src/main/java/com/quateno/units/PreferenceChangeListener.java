/*
 * Forwards preference changes to its UnitPreferences owner, but only for the one key that owner
 * watches, so several owners can share one SharedPreferences file.
 */
package com.quateno.units;

import android.content.SharedPreferences;

class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    final UnitPreferences owner;

    PreferenceChangeListener(UnitPreferences owner) {
        this.owner = owner;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals(owner.preferenceKey)) {
            owner.updatePreference(key);
        }
    }
}

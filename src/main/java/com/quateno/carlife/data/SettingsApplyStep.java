/*
 * Runs on SettingsSyncCallback's looper after a settings sync succeeds. It loads the unit
 * preferences from the synced dataset, then asks the owner to schedule the data sync in the
 * callback's mode, so the preferences are loaded first.
 */
package com.quateno.carlife.data;

import com.amazonaws.mobileconnectors.cognito.Dataset;
import com.quateno.carlife.CarLifeApplication;
import com.quateno.units.UnitPreferencesRegistry;

class SettingsApplyStep
        implements Runnable {
    final SettingsSyncCallback callback;
    final Dataset dataset;

    @Override
    public void run() {
        UnitPreferencesRegistry.getInstance(CarLifeApplication.getAppContext()).loadFromDataset(dataset);
        callback.owner.scheduleSync(callback.mode);
    }

    SettingsApplyStep(SettingsSyncCallback callback, Dataset dataset) {
        this.callback = callback;
        this.dataset = dataset;
    }
}

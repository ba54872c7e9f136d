/*
 * A Cognito Dataset.SyncCallback for a settings sync. Each outcome is posted as a Runnable to the
 * looper given at construction, so owner and listener calls run on that thread. Success posts
 * SettingsApplyStep, which continues in the stored mode, and failure posts SettingsFailedNotice. A
 * deleted or merged dataset posts a notice that reports completion.
 */
package com.quateno.carlife.data;

import android.os.Handler;
import android.os.Looper;

import com.amazonaws.mobileconnectors.cognito.Dataset;
import com.amazonaws.mobileconnectors.cognito.Record;
import com.amazonaws.mobileconnectors.cognito.SyncConflict;
import com.amazonaws.mobileconnectors.cognito.exceptions.DataStorageException;

import java.util.ArrayList;
import java.util.List;

class SettingsSyncCallback
        implements Dataset.SyncCallback {

     SettingsSyncCallback(CloudSyncManager owner, Looper looper, int mode) {
        this.owner = owner;
        this.looper = looper;
        this.mode = mode;
    }

    // Conflicts are always resolved in favour of the remote records
    @Override
    public boolean onConflict(Dataset dataset, List<SyncConflict> conflicts) {
        ArrayList<Record> resolved = new ArrayList<Record>();
        for (SyncConflict conflict : conflicts)
            resolved.add(conflict.resolveWithRemoteRecord());

        // The sync goes on after the conflicts are resolved and ends in onSuccess.
        dataset.resolve(resolved);
        return true;
    }

    @Override
    public boolean onDatasetDeleted(Dataset dataset, String datasetName) {
        new Handler(looper).post(new SettingsDeletedNotice(this));
        // Returning false here and in onDatasetsMerged stops this synchronization, so neither
        // onSuccess nor the data sync follows.
        return false;
    }

    @Override
    public boolean onDatasetsMerged(Dataset dataset, List<String> datasetNames) {
        new Handler(looper).post(new SettingsMergedNotice(this));
        return false;
    }

    @Override
    public void onFailure(DataStorageException e) {
        new Handler(looper).post(new SettingsFailedNotice(this));
    }

    @Override
    public void onSuccess(final Dataset dataset, List<Record> updatedRecords) {
        new Handler(looper).post(new SettingsApplyStep(this, dataset));
    }

    final CloudSyncManager owner;
    final Looper looper;
    /**
     * Carried to scheduleSync by SettingsApplyStep.
     */
    final int mode;
}

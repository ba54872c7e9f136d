// Stand-in for the AWS SDK's Cognito Sync Dataset: string records of one identity, synced with the local cloud.
package com.amazonaws.mobileconnectors.cognito;

import com.amazonaws.mobileconnectors.cognito.exceptions.DataStorageException;

import java.util.List;

public interface Dataset {
    void put(String key, String value);

    /** null when the key has no value. */
    String get(String key);

    /** Keeps the given records, as chosen for the conflicts of a running sync. */
    void resolve(List<Record> records);

    /** Runs on a new thread and ends in the callback. */
    void synchronize(SyncCallback callback);

    interface SyncCallback {
        void onSuccess(Dataset dataset, List<Record> updatedRecords);

        /** Returning false cancels the sync, which then fails. */
        boolean onConflict(Dataset dataset, List<SyncConflict> conflicts);

        boolean onDatasetDeleted(Dataset dataset, String datasetName);

        boolean onDatasetsMerged(Dataset dataset, List<String> datasetNames);

        void onFailure(DataStorageException exception);
    }
}

// Stand-in for the AWS SDK's Cognito Sync DefaultSyncCallback: last writer wins, deletions and merges refused.
package com.amazonaws.mobileconnectors.cognito;

import com.amazonaws.mobileconnectors.cognito.exceptions.DataStorageException;

import java.util.ArrayList;
import java.util.List;

public class DefaultSyncCallback implements Dataset.SyncCallback {
    @Override
    public void onSuccess(Dataset dataset, List<Record> updatedRecords) {
    }

    @Override
    public boolean onConflict(Dataset dataset, List<SyncConflict> conflicts) {
        List<Record> resolved = new ArrayList<>();
        for (SyncConflict conflict : conflicts) {
            resolved.add(conflict.resolveWithLastWriterWins());
        }
        dataset.resolve(resolved);
        return true;
    }

    @Override
    public boolean onDatasetDeleted(Dataset dataset, String datasetName) {
        return false;
    }

    @Override
    public boolean onDatasetsMerged(Dataset dataset, List<String> datasetNames) {
        return false;
    }

    @Override
    public void onFailure(DataStorageException exception) {
    }
}

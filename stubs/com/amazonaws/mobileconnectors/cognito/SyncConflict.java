// Stand-in for the AWS SDK's Cognito Sync SyncConflict: a key changed both here and in the cloud since the last sync.
package com.amazonaws.mobileconnectors.cognito;

public class SyncConflict {
    private final Record remote;

    SyncConflict(Record remote) {
        this.remote = remote;
    }

    public Record resolveWithRemoteRecord() {
        return new Record(remote.key, remote.value, remote.syncCount, remote.lastModified, false);
    }
}

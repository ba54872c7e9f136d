// Stand-in for the AWS SDK's Cognito Sync SyncConflict: a key changed both here and in the cloud since the last sync.
package com.amazonaws.mobileconnectors.cognito;

public class SyncConflict {
    private final Record remote;
    private final Record local;

    SyncConflict(Record remote, Record local) {
        this.remote = remote;
        this.local = local;
    }

    public Record resolveWithRemoteRecord() {
        return new Record(remote.key, remote.value, remote.syncCount, remote.lastModified, false);
    }

    /** The local value, to be pushed over the remote one. */
    public Record resolveWithLocalRecord() {
        return new Record(local.key, local.value, remote.syncCount, local.lastModified, true);
    }

    public Record resolveWithLastWriterWins() {
        return local.lastModified > remote.lastModified ? resolveWithLocalRecord() : resolveWithRemoteRecord();
    }
}

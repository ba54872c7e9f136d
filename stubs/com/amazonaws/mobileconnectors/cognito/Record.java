// Stand-in for the AWS SDK's Cognito Sync Record: one key of a dataset with its sync state.
package com.amazonaws.mobileconnectors.cognito;

public class Record {
    final String key;
    final String value;
    /** The dataset's sync count when the record was last pushed. */
    final long syncCount;
    final long lastModified;
    /** Changed locally since the last sync. */
    final boolean modified;

    Record(String key, String value, long syncCount, long lastModified, boolean modified) {
        this.key = key;
        this.value = value;
        this.syncCount = syncCount;
        this.lastModified = lastModified;
        this.modified = modified;
    }
}

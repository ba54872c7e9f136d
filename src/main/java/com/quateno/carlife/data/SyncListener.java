/*
 * Callback pair ending a sync run: failure, or completion after post-sync.
 */
package com.quateno.carlife.data;

public interface SyncListener
{
    void onSyncFailed();

    void onSyncComplete();
}

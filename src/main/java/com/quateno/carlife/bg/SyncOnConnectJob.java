/*
 * Runs on BootService's worker thread after ConnectivityReceiver sees a network. It creates the
 * CloudSyncManager singleton if none exists, then clears its listener.
 */
package com.quateno.carlife.bg;

import com.quateno.carlife.data.CloudSyncManager;

class SyncOnConnectJob
        implements Runnable {
    final ConnectivityReceiver receiver;

    @Override
    public void run() {
        if (CloudSyncManager.getInstance() == null) {
            CloudSyncManager.init();
        }
        CloudSyncManager.getInstance().setListener(null);
    }

    SyncOnConnectJob(ConnectivityReceiver receiver) {
        this.receiver = receiver;
    }
}

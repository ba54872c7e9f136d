package com.quateno.carlife.bg;

import com.quateno.carlife.data.CloudSyncManager;

/**
 * Runs on the service worker thread; it creates the sync manager when needed and removes its
 * listener.
 */
class BootService$1$1
        implements Runnable {
    final BootService$1 receiver;

    @Override
    public void run() {
        if (CloudSyncManager.getInstance() == null) {
            CloudSyncManager.init();
        }
        CloudSyncManager.getInstance().setListener(null);
    }

    BootService$1$1(BootService$1 receiver) {
        this.receiver = receiver;
    }
}

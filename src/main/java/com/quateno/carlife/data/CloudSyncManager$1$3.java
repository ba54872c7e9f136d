package com.quateno.carlife.data;

/**
 * Tells the listener, if one is set, that the sync failed; it runs on the looper.
 */
class CloudSyncManager$1$3
        implements Runnable {
    final CloudSyncManager$1 callback;

    @Override
    public void run() {
        if (callback.owner.listener != null)
            callback.owner.listener.onSyncFailed();
    }

    CloudSyncManager$1$3(CloudSyncManager$1 callback) {
        this.callback = callback;
    }
}

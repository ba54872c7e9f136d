package com.quateno.carlife.data;

/**
 * Tells the listener, if one is set, that the sync finished; it runs on the looper.
 */
class CloudSyncManager$1$1
        implements Runnable {
    final CloudSyncManager$1 callback;

    @Override
    public void run() {
        if (callback.owner.listener != null)
            callback.owner.listener.onSyncComplete();
    }

    CloudSyncManager$1$1(CloudSyncManager$1 callback) {
        this.callback = callback;
    }
}

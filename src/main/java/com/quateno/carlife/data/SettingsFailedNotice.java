package com.quateno.carlife.data;

/**
 * Tells the listener, if one is set, that the sync failed; it runs on the looper.
 */
class SettingsFailedNotice
        implements Runnable {
    final SettingsSyncCallback callback;

    @Override
    public void run() {
        // A failed settings sync stops here, and the data sync is never scheduled.
        if (callback.owner.listener != null)
            callback.owner.listener.onSyncFailed();
    }

    SettingsFailedNotice(SettingsSyncCallback callback) {
        this.callback = callback;
    }
}

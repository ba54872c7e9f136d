/*
 * Posted when datasets are reported merged; reports completion to the listener, if one is set,
 * without applying settings or starting the data sync.
 */
package com.quateno.carlife.data;

class SettingsMergedNotice
        implements Runnable {
    final SettingsSyncCallback callback;

    @Override
    public void run() {
        if (callback.owner.listener != null)
            callback.owner.listener.onSyncComplete();
    }

    SettingsMergedNotice(SettingsSyncCallback callback) {
        this.callback = callback;
    }
}

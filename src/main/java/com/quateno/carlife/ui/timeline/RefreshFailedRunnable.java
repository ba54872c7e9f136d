/*
 * Stops the pull-to-refresh spinner after a failed sync, reaching the activity through the
 * listener that posted it.
 */
package com.quateno.carlife.ui.timeline;

class RefreshFailedRunnable implements Runnable {
    final RefreshSyncListener outer;


    RefreshFailedRunnable(RefreshSyncListener syncListener) {
        this.outer = syncListener;
    }

    @Override
    public void run() {
        this.outer.activity.swipeRefresh.setRefreshing(false);
    }
}

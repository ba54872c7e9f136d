/*
 * Stops the pull-to-refresh spinner; handleLoadResult posts it after each timeline load that
 * succeeds.
 */
package com.quateno.carlife.ui.timeline;

class RefreshDoneRunnable implements Runnable {
    final TimelineActivity activity;

    RefreshDoneRunnable(TimelineActivity timelineActivity) {
        this.activity = timelineActivity;
    }

    @Override
    public void run() {
        this.activity.swipeRefresh.setRefreshing(false);
    }
}

package com.quateno.carlife.ui.timeline;

class TimelineActivity$7 implements Runnable {
    final TimelineActivity activity;

    TimelineActivity$7(TimelineActivity timelineActivity) {
        this.activity = timelineActivity;
    }

    @Override
    public void run() {
        // Posted so the refresh indicator is cleared after the current layout pass.
        this.activity.swipeRefresh.setRefreshing(false);
    }
}

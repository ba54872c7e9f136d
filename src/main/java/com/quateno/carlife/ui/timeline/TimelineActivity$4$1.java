package com.quateno.carlife.ui.timeline;

class TimelineActivity$4$1 implements Runnable {
    final TimelineActivity$4 outer;


    TimelineActivity$4$1(TimelineActivity$4 timelineActivity$4) {
        this.outer = timelineActivity$4;
    }

    @Override
    public void run() {
        // Only turns off the refresh indicator; the timeline is not reloaded after a failed sync.
        this.outer.activity.swipeRefresh.setRefreshing(false);
    }
}

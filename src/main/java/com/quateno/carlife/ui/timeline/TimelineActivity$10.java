package com.quateno.carlife.ui.timeline;

class TimelineActivity$10 implements Runnable {
    final TimelineActivity activity;


    TimelineActivity$10(TimelineActivity activity2) {
        this.activity = activity2;
    }


    @Override
    public void run() {
        // Runs after the 160 ms delay posted in openNewEntry.
        this.activity.showNewEntryFragment();
    }
}

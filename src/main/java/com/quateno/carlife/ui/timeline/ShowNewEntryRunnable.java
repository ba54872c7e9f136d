/*
 * Opens the new-entry dialog when run; openNewEntry posts it 160 ms after the reveal starts.
 */
package com.quateno.carlife.ui.timeline;

class ShowNewEntryRunnable implements Runnable {
    final TimelineActivity activity;


    ShowNewEntryRunnable(TimelineActivity activity) {
        this.activity = activity;
    }


    @Override
    public void run() {
        this.activity.showNewEntryFragment();
    }
}

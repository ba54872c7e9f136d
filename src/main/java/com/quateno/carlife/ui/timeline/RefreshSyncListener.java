/*
 * Receives the outcome of a pull-to-refresh sync. Success reloads the timeline, and that load then
 * stops the spinner; failure posts a runnable that stops it.
 */
package com.quateno.carlife.ui.timeline;

import android.os.Handler;
import android.os.Looper;

import com.quateno.carlife.data.SyncListener;

class RefreshSyncListener implements SyncListener {
    final TimelineActivity activity;


    RefreshSyncListener(TimelineActivity timelineActivity) {
        this.activity = timelineActivity;
    }

    @Override
    public void onSyncComplete() {
        activity.getSupportLoaderManager().restartLoader(TimelineActivity.LOADER_TIMELINE, null, activity);
    }

    @Override
    public void onSyncFailed() {
        // Posted to the looper of the thread that reports the failure.
        new Handler(Looper.myLooper()).post(new RefreshFailedRunnable(this));
    }
}

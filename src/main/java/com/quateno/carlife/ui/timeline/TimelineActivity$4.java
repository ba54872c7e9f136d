package com.quateno.carlife.ui.timeline;

import android.os.Handler;
import android.os.Looper;

import com.quateno.carlife.data.SyncListener;

class TimelineActivity$4 implements SyncListener {
    final TimelineActivity activity;


    TimelineActivity$4(TimelineActivity timelineActivity) {
        this.activity = timelineActivity;
    }

    @Override
    public void onSyncComplete() {
        // A successful sync reloads the timeline, whose result then turns off the spinner.
        activity.getSupportLoaderManager().restartLoader(TimelineActivity.LOADER_TIMELINE, null, activity);
    }

    @Override
    public void onSyncFailed() {
        // Posts to the calling thread's looper, so the callback must come on a thread that has
        // one.
        new Handler(Looper.myLooper()).post(new TimelineActivity$4$1(this));
    }
}

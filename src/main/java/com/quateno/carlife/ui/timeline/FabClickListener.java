/*
 * FAB click handler that loads the active cars; the result either opens the new-entry dialog or
 * offers to add a first car.
 */
package com.quateno.carlife.ui.timeline;

import android.view.View;

import com.quateno.carlife.AnalyticsTracker;

class FabClickListener implements View.OnClickListener {
    final TimelineActivity activity;


    FabClickListener(TimelineActivity timelineActivity) {
        this.activity = timelineActivity;
    }


    @Override
    public void onClick(View view) {
        // The first click creates the loader; later clicks restart it, so the cars are queried
        // again instead of the cached cursor being reused.
        if (activity.cars == null) {
            activity.getSupportLoaderManager().initLoader(TimelineActivity.LOADER_CARS, null, activity);
        } else {
            activity.getSupportLoaderManager().restartLoader(TimelineActivity.LOADER_CARS, null, activity);
        }
        AnalyticsTracker.getInstance().trackUiHit("FAB - Timeline");
    }

}

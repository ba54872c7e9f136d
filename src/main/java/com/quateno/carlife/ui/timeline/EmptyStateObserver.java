/*
 * Shows or hides the timeline's empty-state view from the adapter's item count each time the
 * adapter reports a full data change; range notifications do not reach it.
 */
package com.quateno.carlife.ui.timeline;

import android.support.v7.widget.RecyclerView;

class EmptyStateObserver extends RecyclerView.AdapterDataObserver {
    final TimelineActivity activity;

    EmptyStateObserver(TimelineActivity timelineActivity) {
        this.activity = timelineActivity;
    }

    @Override
    public void onChanged() {
        super.onChanged();

        this.activity.toggleEmptyState(this.activity.timelineAdapter.getItemCount() == 0);
    }
}

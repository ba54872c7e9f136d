/*
 * Animation callback used when the new-entry dialog opens: when the FAB's hide animation ends, it
 * shows the FAB again; the start hook does nothing.
 */
package com.quateno.carlife.ui.timeline;

import com.quateno.carlife.util.AnimationCallback;
import com.quateno.carlife.util.VisibilityAnimator;

class ShowFabOnRevealCallback implements AnimationCallback {
    final TimelineActivity activity;

    ShowFabOnRevealCallback(TimelineActivity timelineActivity) {
        this.activity = timelineActivity;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onEnd() {
        VisibilityAnimator.show(this.activity.fab);
    }
}

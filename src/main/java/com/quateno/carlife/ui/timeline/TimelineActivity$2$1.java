package com.quateno.carlife.ui.timeline;

import com.quateno.carlife.util.AnimationCallback;
import com.quateno.carlife.util.VisibilityAnimator;

class TimelineActivity$2$1 implements AnimationCallback {
    final TimelineActivity$2 outer;


    TimelineActivity$2$1(TimelineActivity$2 timelineActivity$2) {
        this.outer = timelineActivity$2;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onEnd() {
        // The FAB comes back only once the hide has finished, so it reappears after the dialog
        // closes.
        VisibilityAnimator.show(this.outer.activity.fab);
    }
}

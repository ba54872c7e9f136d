/*
 * Animation callback used when the reveal overlay is hidden: when the FAB's hide animation ends,
 * it shows the FAB again.
 */
package com.quateno.carlife.ui.timeline;

import com.quateno.carlife.util.AnimationCallback;
import com.quateno.carlife.util.VisibilityAnimator;

class ShowFabOnDismissCallback implements AnimationCallback {
    final HideRevealRunnable outer;


    ShowFabOnDismissCallback(HideRevealRunnable hideTask) {
        this.outer = hideTask;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onEnd() {
        VisibilityAnimator.show(this.outer.activity.fab);
    }
}

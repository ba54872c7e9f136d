/*
 * Runs after the new-entry dialog closes: it shrinks the reveal overlay over 330 ms toward the
 * stored point and hides the FAB, passing a callback that shows it again.
 */
package com.quateno.carlife.ui.timeline;

import android.graphics.Point;

import com.quateno.carlife.util.VisibilityAnimator;

class HideRevealRunnable implements Runnable {
    final TimelineActivity activity;
    final Point point;


    HideRevealRunnable(TimelineActivity timelineActivity, Point point) {
        this.activity = timelineActivity;
        this.point = point;
    }

    @Override
    public void run() {
        this.activity.revealView.hide(this.point.x, this.point.y, this.activity.revealColor, 0, 330L, null);
        VisibilityAnimator.hide(this.activity.fab, new ShowFabOnDismissCallback(this));
    }
}

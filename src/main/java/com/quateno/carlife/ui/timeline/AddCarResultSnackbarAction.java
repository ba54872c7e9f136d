/*
 * Snackbar action for the no-car result that comes back from a car or entry screen; a click opens
 * CarProfileActivity from the timeline.
 */
package com.quateno.carlife.ui.timeline;

import android.content.Intent;
import android.view.View;

import com.quateno.carlife.ui.car.CarProfileActivity;

class AddCarResultSnackbarAction implements View.OnClickListener {
    final TimelineActivity activity;


    AddCarResultSnackbarAction(TimelineActivity timelineActivity) {
        this.activity = timelineActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.startActivity(new Intent(this.activity, CarProfileActivity.class));
    }
}

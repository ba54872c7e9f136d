package com.quateno.carlife.ui.timeline;

import android.content.Intent;
import android.view.View;

import com.quateno.carlife.ui.car.CarProfileActivity;

/**
 * Opens CarProfileActivity, with the timeline as the start context and no result requested.
 */
class AddCarFabSnackbarAction implements View.OnClickListener {
    final TimelineActivity activity;

    AddCarFabSnackbarAction(TimelineActivity timelineActivity) {
        this.activity = timelineActivity;
    }

    @Override
    public void onClick(View view) {
        // Same target as AddCarResultSnackbarAction, but offered from the snackbar shown when the
        // FAB finds no cars.
        this.activity.startActivity(new Intent(this.activity, CarProfileActivity.class));
    }
}

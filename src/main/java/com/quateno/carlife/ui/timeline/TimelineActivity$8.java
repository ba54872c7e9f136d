package com.quateno.carlife.ui.timeline;

import android.content.Intent;
import android.view.View;

import com.quateno.carlife.ui.car.CarProfileActivity;

class TimelineActivity$8 implements View.OnClickListener {
    final TimelineActivity activity;

    TimelineActivity$8(TimelineActivity timelineActivity) {
        this.activity = timelineActivity;
    }

    @Override
    public void onClick(View view) {
        // Same target as TimelineActivity$3, but offered from the snackbar shown when the FAB
        // finds no cars.
        this.activity.startActivity(new Intent(this.activity, CarProfileActivity.class));
    }
}

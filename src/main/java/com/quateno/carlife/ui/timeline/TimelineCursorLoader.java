/*
 * Runs one of three queries on the loader thread, chosen by the loader id that TimelineActivity
 * passes in. It loads one entry by the id in the activity's intent, the filtered timeline entries,
 * or the active cars. Caching and closing of the cursor come from CursorLoader.
 */
package com.quateno.carlife.ui.timeline;

import android.content.Context;
import android.database.Cursor;

import com.quateno.carlife.data.DataManager;

class TimelineCursorLoader extends CursorLoader {
    final TimelineActivity activity;
    final int loaderId;


    TimelineCursorLoader(TimelineActivity timelineActivity, Context context, int loaderId) {
        super(context);
        this.activity = timelineActivity;
        this.loaderId = loaderId;
    }

    @Override
    public Object loadInBackground() {
        return loadCursor();
    }

    @Override
    public Cursor loadCursor() {
        Cursor cursor = null;
        if (this.loaderId == TimelineActivity.LOADER_ENTRY) {
            // The id is read from the intent when the query runs; a missing extra queries with -1.
            cursor = DataManager.getInstance().getDatabase().queryEntryById(this.activity.getIntent().getLongExtra("com.quateno.carlog.extra.ENTRY_ID", -1L));
        } else if (this.loaderId == TimelineActivity.LOADER_TIMELINE) {
            // The timeline query depends on the excluded car and category ids held by DataManager
            // at load time.
            cursor = DataManager.getInstance().getDatabase().queryEntriesExcluding(DataManager.getInstance().getExcludedCarIds(), DataManager.getInstance().getExcludedCategoryIds());
        } else if (this.loaderId == TimelineActivity.LOADER_CARS) {
            cursor = DataManager.getInstance().getDatabase().queryActiveCars();
        }
        // Any other loader id yields null.
        return cursor;
    }
}

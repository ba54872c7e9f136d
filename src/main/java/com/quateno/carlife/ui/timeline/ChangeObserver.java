/*
 * Forwards content changes of a cursor, including self-changes, to the adapter's onContentChanged.
 */
package com.quateno.carlife.ui.timeline;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Tells the adapter when its cursor's content changes.
 */
class ChangeObserver extends ContentObserver {
    final CursorRecyclerAdapter adapter;

    ChangeObserver(CursorRecyclerAdapter adapter) {
        // new Handler() binds to the creating thread's Looper, so onChange runs on that thread,
        // which must have a Looper.
        super(new Handler());
        this.adapter = adapter;
    }

    @Override
    public boolean deliverSelfNotifications() {
        return true;
    }

    @Override
    public void onChange(boolean selfChange) {
        adapter.onContentChanged();
    }
}

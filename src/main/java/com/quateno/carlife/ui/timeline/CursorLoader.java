/*
 * Loads a Cursor on the loader's background thread and manages how long it lives. It caches the
 * last delivered cursor, delivers it again on start, and reloads when content has changed. It
 * closes cursors that are replaced, canceled or that arrive after reset. Subclasses only supply
 * loadCursor.
 */
package com.quateno.carlife.ui.timeline;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

public abstract class CursorLoader extends AsyncTaskLoader {
    private Cursor mCursor;

    public CursorLoader(Context context) {
        super(context);
    }

    public void deliverCursor(Cursor data) {
        // A result that arrives after reset has nothing to receive it, so it is closed here
        // instead of being cached.
        if(isReset()) {
            if(data != null)
                data.close();
            return;
        }
        Cursor oldCursor = mCursor;
        mCursor = data;
        if(isStarted())
            super.deliverResult(data);
        // The old cursor is closed only after the new one has been delivered, so the receiver has
        // already moved off it; if the same cursor is delivered twice, it stays open.
        if(oldCursor != null && oldCursor != data && !oldCursor.isClosed())
            oldCursor.close();
    }

    public abstract Cursor loadCursor();

    @Override
    public Object loadInBackground() {
        return loadCursor();
    }

    @Override
    public void deliverResult(Object data) {
        deliverCursor((Cursor)data);
    }

    @Override
    public void onCanceled(Object data) {
        releaseCursor((Cursor)data);
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if(mCursor != null && !mCursor.isClosed())
            mCursor.close();
        mCursor = null;
    }

    @Override
    protected void onStartLoading() {
        // Cached data is shown at once; a new query runs only when content changed while stopped
        // or when nothing is cached yet.
        if(mCursor != null)
            deliverCursor(mCursor);
        if(takeContentChanged() || mCursor == null)
            forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    public void releaseCursor(Cursor cursor) {
        if(null != cursor && !cursor.isClosed())
            cursor.close();
    }
}

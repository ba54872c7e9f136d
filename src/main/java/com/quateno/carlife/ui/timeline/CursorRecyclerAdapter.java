/*
 * RecyclerView adapter backed by a database Cursor, which can show rows in reverse order. It
 * registers observers on the current cursor, so data-set changes flip mDataValid and refresh the
 * list. It maps adapter positions to cursor rows and hands each row to the subclass's bindView.
 * swapCursor replaces the cursor without closing the old one, while changeCursor closes it.
 */
package com.quateno.carlife.ui.timeline;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;
import android.widget.Filter;
import android.widget.FilterQueryProvider;
import android.widget.Filterable;

public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements Filterable, CursorAdapterContract {
    private Cursor mCursor;
    /**
     * Package-private so AdapterDataObserver can set it; while false, the adapter reports no items
     * and refuses to bind.
     */
    boolean mDataValid;
    private int mRowIdColumn;
    private ChangeObserver mChangeObserver;
    private DataSetObserver mDataSetObserver;
    private boolean mReversed;
    private CursorFilter mCursorFilter;
    private FilterQueryProvider mFilterQueryProvider;

    public CursorRecyclerAdapter(Cursor cursor, boolean reversed) {
        init(cursor, reversed);
    }

    private int adjustPosition(int position) {
        // In reversed order, with 5 rows, position 0 reads row 4 and position
        // 4 reads row 0.
        if(mReversed) {
            // With reversing on and no cursor, -1 is returned, so moveToPosition on it fails.
            if(mCursor != null)
                position = mCursor.getCount() - 1 - position;
            else
                position = -1;
        }

        return position;
    }

    @Override
    public Filter getFilter() {
        if(mCursorFilter == null)
            mCursorFilter = new CursorFilter(this);
        return mCursorFilter;
    }

    @Override
    public int getItemCount() {
        return mDataValid && mCursor != null ? mCursor.getCount() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 when data is invalid, when no cursor is set, or when the mapped row cannot be
        // reached; otherwise it returns the row's _id, which follows the reversed order too.
        return !mDataValid || mCursor == null ? 0 : mCursor.moveToPosition(adjustPosition(position)) ? mCursor.getLong(mRowIdColumn) : 0;
    }

    @Override
    public Cursor runQuery(CharSequence constraint) {
        // Without a FilterQueryProvider, the filter gets the current cursor back unfiltered.
        if(mFilterQueryProvider != null)
            return mFilterQueryProvider.runQuery(constraint);
        else
            return mCursor;
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        return cursor == null ? "" : cursor.toString();
    }

    /**
     * Called from the constructor. A cursor without an _id column makes getColumnIndexOrThrow
     * throw. The observers are created even when there is no cursor, so swapCursor can register
     * them later.
     */
    void init(Cursor cursor, boolean reversed) {
        boolean cursorPresent = cursor != null;
        mReversed = reversed;
        mCursor = cursor;
        mDataValid = cursorPresent;
        mRowIdColumn = cursorPresent ? cursor.getColumnIndexOrThrow("_id") : -1;
        mChangeObserver = new ChangeObserver(this);
        mDataSetObserver = new AdapterDataObserver(this);
        if(cursorPresent) {
            if(mChangeObserver != null)
                cursor.registerContentObserver(mChangeObserver);
            if(mDataSetObserver != null)
                cursor.registerDataSetObserver(mDataSetObserver);
        }
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // Binding needs a valid cursor that can be moved to the row; either failure throws instead
        // of binding a wrong row.
        if(!mDataValid)
            throw new IllegalStateException("this should only be called when the cursor is valid");
        if(!mCursor.moveToPosition(adjustPosition(position)))
            throw new IllegalStateException("couldn't move cursor to position " + position);
        // bindView gets the cursor row after reversal and the adapter position; in reversed order
        // with 5 rows, adapter position 1 arrives as cursorPosition 3.
        bindView(holder, mCursor, adjustPosition(position), position);
    }

    public abstract void bindView(VH holder, Cursor cursor, int cursorPosition, int position);

    @Override
    public void changeCursor(Cursor cursor) {
        // Unlike swapCursor, this closes the replaced cursor, so callers must not keep using it.
        Cursor old = swapCursor(cursor);
        if(old != null)
            old.close();
    }

    @Override
    public Cursor getCursor() {
        return mCursor;
    }

    public Cursor swapCursor(Cursor newCursor) {
        // Swapping in the current cursor changes nothing and returns null, so changeCursor then
        // closes nothing.
        if(newCursor == mCursor)
            return null;
        Cursor oldCursor = mCursor;
        // Taken before the swap: going from an old 5-row cursor to a null one calls
        // notifyItemRangeRemoved(0, 5), which removes exactly the rows that were shown.
        int oldCount = getItemCount();
        if(oldCursor != null) {
            if(mChangeObserver != null)
                oldCursor.unregisterContentObserver(mChangeObserver);
            if(mDataSetObserver != null)
                oldCursor.unregisterDataSetObserver(mDataSetObserver);
        }
        mCursor = newCursor;
        if(newCursor != null) {
            if(mChangeObserver != null)
                newCursor.registerContentObserver(mChangeObserver);
            if(mDataSetObserver != null)
                newCursor.registerDataSetObserver(mDataSetObserver);
            mRowIdColumn = newCursor.getColumnIndexOrThrow("_id");
            mDataValid = true;
            notifyDataSetChanged();
        } else {
            mRowIdColumn = -1;
            mDataValid = false;
            // The rows shown before the swap are removed.
            notifyItemRangeRemoved(0, oldCount);
        }
        // The old cursor is returned still open; closing it is up to the caller.
        return oldCursor;
    }

    protected void onContentChanged() {
    }}

/*
 * Keeps a CursorRecyclerAdapter's validity flag in step with its cursor's data-set callbacks, and
 * passes each change on to RecyclerView as a full refresh or as the removal of every row.
 */
package com.quateno.carlife.ui.timeline;

import android.database.DataSetObserver;

class AdapterDataObserver extends DataSetObserver {
    final CursorRecyclerAdapter adapter;

    AdapterDataObserver(CursorRecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onChanged() {
        adapter.mDataValid = true;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onInvalidated() {
        // The count is read before mDataValid is cleared, because getItemCount returns 0 once the
        // flag is false.
        int count = adapter.getItemCount();
        adapter.mDataValid = false;
        adapter.notifyItemRangeRemoved(0,count);
    }
}

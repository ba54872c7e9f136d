/*
 * Runs the client's query for the typed text on the filter's worker thread. It then swaps the new
 * cursor into the client on the thread that publishes results.
 */
package com.quateno.carlife.ui.timeline;

import android.database.Cursor;
import android.widget.Filter;

/**
 * Filters through the adapter's query and swaps in the cursor it returns.
 */
class CursorFilter extends Filter {
    final CursorAdapterContract client;

    CursorFilter(CursorAdapterContract client) {
        this.client = client;
    }

    @Override
    public CharSequence convertResultToString(Object resultValue) {
        return client.convertToString((Cursor) resultValue);
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        Cursor cursor = client.runQuery(constraint);
        FilterResults results = new FilterResults();
        results.values = cursor;
        // A null cursor from the query counts as zero results.
        results.count = cursor == null ? 0 : cursor.getCount();
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // Skipped when the query gave null or returned the cursor already in use.
        if (results.values != null && results.values != client.getCursor())
            client.changeCursor((Cursor) results.values);
    }
}

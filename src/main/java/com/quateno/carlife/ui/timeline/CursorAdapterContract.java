/*
 * Cursor operations that CursorRecyclerAdapter implements for filtering and for replacing its
 * cursor.
 */
package com.quateno.carlife.ui.timeline;

import android.database.Cursor;

interface CursorAdapterContract {

    Cursor runQuery(CharSequence charSequence);

    CharSequence convertToString(Cursor cursor);

    void changeCursor(Cursor cursor);

    Cursor getCursor();
}

// Stand-in for the Android Support Library's RecyclerView (not served here): the framework's internal copy, called members only.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

/** Adapter, ViewHolder, State, LayoutParams and AdapterDataObserver are inherited from the framework class. */
public class RecyclerView extends com.android.internal.widget.RecyclerView {

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Bridges the framework callbacks, which name the framework parent type, to ones that name this class. */
    public abstract static class ItemDecoration extends com.android.internal.widget.RecyclerView.ItemDecoration {

        public void onDraw(Canvas c, RecyclerView parent) {
        }

        public void onDrawOver(Canvas c, RecyclerView parent, State state) {
        }

        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            outRect.set(0, 0, 0, 0);
        }

        @Override
        public final void onDraw(Canvas c, com.android.internal.widget.RecyclerView parent) {
            onDraw(c, (RecyclerView) parent);
        }

        @Override
        public final void onDrawOver(Canvas c, com.android.internal.widget.RecyclerView parent, State state) {
            onDrawOver(c, (RecyclerView) parent, state);
        }

        @Override
        public final void getItemOffsets(Rect outRect, int itemPosition, com.android.internal.widget.RecyclerView parent) {
            getItemOffsets(outRect, itemPosition, (RecyclerView) parent);
        }
    }
}

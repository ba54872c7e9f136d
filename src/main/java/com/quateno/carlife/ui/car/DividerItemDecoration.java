/*
 * Draws a line drawable between RecyclerView items. getItemOffsets reserves a gap after each item
 * equal to the drawable's intrinsic height in vertical lists, or its width in horizontal ones.
 * onDraw paints the drawable into that gap. The single orientation field drives both methods, so
 * the reserved space and the drawn line stay in step.
 */
package com.quateno.carlife.ui.car;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quateno.carlife.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration
{
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    /**
     * Loaded from the app's own drawable; its intrinsic size sets the gap.
     */
    private Drawable divider; //to be used as a divider
    /**
     * Holds only LinearLayoutManager.VERTICAL or HORIZONTAL, since setOrientation rejects anything
     * else.
     */
    private int orientation;

    /**
     * Any other orientation value makes construction throw IllegalArgumentException.
     */
    public DividerItemDecoration(Context context, int orientation)
    {
        this.divider = context.getResources().getDrawable(R.drawable.line_divider);
        setOrientation(orientation);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent)
    {
        if (this.orientation == LinearLayoutManager.VERTICAL)
        {
            drawVertical(canvas, parent);
        }
        else
        {
            drawHorizontal(canvas, parent);
        }
    }

    //this method is used to set the drawable spaces.
    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent)
    {
        // The gap sits below every item, the last one included, or to its right in horizontal
        // lists.
        if (this.orientation == LinearLayoutManager.VERTICAL)
        {
            outRect.set(0, 0, 0, this.divider.getIntrinsicHeight());
        }
        else
        {
            outRect.set(0, 0, this.divider.getIntrinsicWidth(), 0);
        }
    }

    //this method is used to set the orientation
    public void setOrientation(int orientation)
    {
        if (orientation == LinearLayoutManager.VERTICAL || orientation == LinearLayoutManager.HORIZONTAL)
        {
            this.orientation = orientation;
        }
        else
        {
            throw new IllegalArgumentException("Invalid orientation !");
        }
    }

    //this method is used to draw vertical divider
    private void drawVertical(Canvas canvas, RecyclerView parent)
    {

        // The line spans the list's width inside its padding and starts under each attached
        // child's bottom margin. Example: a child with bottom 120, bottom margin 4 and a divider 2
        // pixels high gets a line from y 124 to 126.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + this.divider.getIntrinsicHeight();
            this.divider.setBounds(left, top, right, bottom);
            this.divider.draw(canvas);
        }
    }

    //this method is used to draw Horizontal divider
    private void drawHorizontal(Canvas canvas, RecyclerView parent)
    {

        // Mirrors drawVertical: the full height inside padding, placed just right of each child's
        // right margin.
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left = child.getRight() + params.rightMargin;
            int right = left + this.divider.getIntrinsicWidth();
            this.divider.setBounds(left, top, right, bottom);
            this.divider.draw(canvas);
        }
    }
}

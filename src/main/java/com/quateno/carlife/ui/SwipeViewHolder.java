/*
 * Holds the views a swipeable timeline row needs, found once when the holder is built.
 * SwipeableTimelineAdapter listens for touches on the bubble view and slides the surface view
 * sideways to uncover the bottom view. The remove button's width sets how far that slide goes.
 */
package com.quateno.carlife.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.quateno.carlife.R;

/**
 * View holder class to include swipe containers.
 */
public class SwipeViewHolder extends RecyclerView.ViewHolder {
    private final FrameLayout surfaceView;
    private final LinearLayout bottomView;
    private final ImageButton removeButton;
    private final View bubbleView;

    public SwipeViewHolder(View view) {
        super(view);
        surfaceView = (FrameLayout) view.findViewById(R.id.surface_view);
        bottomView = (LinearLayout) view.findViewById(R.id.bottom_view);
        removeButton = (ImageButton) view.findViewById(R.id.remove);
        bubbleView = view.findViewById(R.id.bubble_item);
    }

    public View getBubbleView() {
        return bubbleView;
    }

    public FrameLayout getSurfaceView() {
        return surfaceView;
    }

    public LinearLayout getBottomView() {
        return this.bottomView;
    }

    public ImageButton getRemoveButton() {
        return this.removeButton;
    }
}

/*
 * Base for cursor-backed timeline adapters whose rows can be swiped sideways to reveal a remove
 * button. Subclasses call bindSwipeListener and bindRemoveListener while binding a holder, and
 * supply removeRecord and queryCursor. Each row's touch listener keeps its own gesture state.
 * swipedSurface and swipedBottom are shared across rows and record the last row left open, so
 * touching another row closes it and a removal resets it. Swipe direction follows layout
 * direction: surfaces slide right in right-to-left layouts and left in left-to-right ones.
 */
package com.quateno.carlife.ui;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.quateno.carlife.data.CloudSyncManager;
import com.quateno.carlife.data.DataManager;
import com.quateno.carlife.data.carlog.CarLogDatabase;
import com.quateno.carlife.ui.timeline.CursorRecyclerAdapter;
import com.quateno.carlife.util.ColorUtil;

/**
 * Implements basic swipe listeners and views
 */
public abstract class SwipeableTimelineAdapter<VH extends SwipeViewHolder> extends CursorRecyclerAdapter<VH> {

    public int selectedPosition;
    /**
     * Surface and bottom view of the row most recently snapped open; null until a row opens.
     */
    protected FrameLayout swipedSurface = null;
    protected LinearLayout swipedBottom = null;
    protected CarLogDatabase dataSource;
    private Activity activity;
    /**
     * Told to stop or resume intercepting touches, so a horizontal drag is not taken over by the
     * list's scrolling.
     */
    RecyclerView recyclerView;

    public SwipeableTimelineAdapter(Cursor cursor, Activity activity, RecyclerView recyclerView) {
        super(cursor, true);
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.dataSource = DataManager.getInstance().getDatabase();
    }

    /**
     * Called on a background thread from the remove button's task.
     */
    public abstract int removeRecord(long id);

    /**
     * Attaches a touch listener to the row's bubble view. The first move decides between a
     * horizontal swipe and a vertical scroll. A swipe drags the surface by the finger's travel, up
     * to the remove button's width, and lifting the finger snaps it fully open or closed.
     */
    protected void bindSwipeListener(final VH holder) {
        holder.getBubbleView().setOnTouchListener(new View.OnTouchListener() {
            // previousPoint is the last event position, downPoint the drag origin, and
            // surfacePoint.x the surface's current translation; wasOpen records whether the row
            // was open when touched.
            PointF previousPoint = new PointF();
            PointF downPoint = new PointF();
            PointF surfacePoint = new PointF();
            SwipeState state = SwipeState.NONE;
            boolean wasOpen = false;

            // Width of the remove button; the open position and both snap thresholds are measured
            // from it.
            private int getRemoveWidth() {
                return holder.getRemoveButton().getWidth();
            }

            private boolean isRtl() {
                return ViewCompat.getLayoutDirection(holder.getBubbleView()) == View.LAYOUT_DIRECTION_RTL;
            }

            private boolean isLtr() {
                return ViewCompat.getLayoutDirection(holder.getBubbleView()) == View.LAYOUT_DIRECTION_LTR;
            }

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                boolean isHandled = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downPoint.x = event.getX();
                        downPoint.y = event.getY();

                        // Touching a different row closes the previously opened one, but only when
                        // its translation is on the opening side for the current layout direction.
                        if (isRtl() && swipedSurface != null && swipedSurface != holder.getSurfaceView() && ViewCompat.getTranslationX(swipedSurface) > 0) {
                            ViewCompat.setTranslationX(swipedSurface, 0);
                        } else if (isLtr() && swipedSurface != null && swipedSurface != holder.getSurfaceView() && ViewCompat.getTranslationX(swipedSurface) < 0) {
                            ViewCompat.setTranslationX(swipedSurface, 0);
                        }
                        if (swipedBottom != null && swipedBottom != holder.getBottomView() && swipedBottom.getVisibility() != View.GONE) {
                            swipedBottom.setVisibility(View.GONE);
                        }
                        // An open row is translated toward the opening side: positive in
                        // right-to-left layouts, negative in left-to-right ones.
                        if ((isRtl() && ViewCompat.getTranslationX(holder.getSurfaceView()) > 0) || (isLtr() && ViewCompat.getTranslationX(holder.getSurfaceView()) < 0)) {
                            wasOpen = true;
                        } else {
                            wasOpen = false;
                        }
                        // Starting from the current translation lets a drag continue from where
                        // the surface already is.
                        surfacePoint.x = ViewCompat.getTranslationX(holder.getSurfaceView());
                        state = SwipeState.START;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // With no translation the touch was not a swipe, so false is returned and
                        // the event can still act as a click.
                        if (surfacePoint.x != 0.0f) {
                            isHandled = true;
                            // An open row stays open unless dragged back by more than a tenth of
                            // the button width. Example, left-to-right with a 200 px button: it
                            // stays open while the translation is still below -180 and closes
                            // otherwise.
                            if (wasOpen) {
                                if ((isRtl() && surfacePoint.x > getRemoveWidth() - getRemoveWidth() / 10) ||
                                        (isLtr() && surfacePoint.x < -getRemoveWidth() + getRemoveWidth() / 10)) {
                                    if (isRtl()) {
                                        ViewCompat.setTranslationX(holder.getSurfaceView(), getRemoveWidth());
                                    } else {
                                        ViewCompat.setTranslationX(holder.getSurfaceView(), -getRemoveWidth());
                                    }
                                    surfacePoint.x = ViewCompat.getTranslationX(holder.getSurfaceView());
                                    // Fully opaque color, matching the drag color at fraction 1.
                                    holder.getRemoveButton().setBackgroundColor(Color.parseColor("#FFF44336"));
                                    swipedSurface = holder.getSurfaceView();
                                    swipedBottom = holder.getBottomView();
                                    holder.getRemoveButton().setScaleX(1);
                                    holder.getRemoveButton().setScaleY(1);
                                } else {
                                    ViewCompat.setTranslationX(holder.getSurfaceView(), 0);
                                    surfacePoint.x = ViewCompat.getTranslationX(holder.getSurfaceView());
                                    holder.getBottomView().setVisibility(View.GONE);
                                }
                            } else {
                                // A closed row opens once dragged past a tenth of the button
                                // width, e.g. beyond -20 px with a 200 px button in a
                                // left-to-right layout; smaller drags snap back.
                                if ((isRtl() && surfacePoint.x > getRemoveWidth() / 10) ||
                                        (isLtr() && surfacePoint.x < -getRemoveWidth() / 10)) {
                                    if (isRtl()) {
                                        ViewCompat.setTranslationX(holder.getSurfaceView(), getRemoveWidth());
                                    } else {
                                        ViewCompat.setTranslationX(holder.getSurfaceView(), -getRemoveWidth());
                                    }
                                    surfacePoint.x = ViewCompat.getTranslationX(holder.getSurfaceView());
                                    holder.getRemoveButton().setBackgroundColor(Color.parseColor("#FFF44336"));
                                    swipedSurface = holder.getSurfaceView();
                                    swipedBottom = holder.getBottomView();
                                    holder.getRemoveButton().setScaleX(1);
                                    holder.getRemoveButton().setScaleY(1);
                                } else {
                                    ViewCompat.setTranslationX(holder.getSurfaceView(), 0);
                                    surfacePoint.x = ViewCompat.getTranslationX(holder.getSurfaceView());
                                    holder.getBottomView().setVisibility(View.GONE);
                                }
                            }
                        } else {
                            isHandled = false;
                        }
                        // The gesture ends either way, so the list may intercept touches again.
                        state = SwipeState.NONE;
                        recyclerView.requestDisallowInterceptTouchEvent(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // previousPoint still holds the down position here, so the first move's
                        // direction decides: a mostly horizontal move claims the gesture from the
                        // list, otherwise the gesture is ignored until the next down.
                        if (state == SwipeState.START) {
                            if (Math.abs(event.getX() - previousPoint.x) > Math.abs(event.getY() - previousPoint.y)) {
                                recyclerView.requestDisallowInterceptTouchEvent(true);
                                state = SwipeState.OK;
                            } else {
                                state = SwipeState.IGNORE;
                                recyclerView.requestDisallowInterceptTouchEvent(false);
                            }
                        }
                        if (state == SwipeState.OK) {
                            // New offset is the translation at touch-down plus the finger's
                            // horizontal travel since downPoint.
                            int left = (int) (surfacePoint.x + (event.getX() - downPoint.x));
                            if ((left > 0 && isRtl()) || (left < 0 && isLtr())) {
                                holder.getBottomView().setVisibility(View.VISIBLE);
                                // Clamped to the button width. Example: from translation 0 with a
                                // 200 px button, a 250 px move left gives -200 and fraction 1; a
                                // 100 px move gives -100 and fraction 0.5, so the button is half
                                // scaled and half transparent.
                                if (left > getRemoveWidth() && isRtl()) {
                                    left = getRemoveWidth();
                                } else if (left < -getRemoveWidth() && isLtr()) {
                                    left = -getRemoveWidth();
                                }
                                float fraction = (float) Math.abs(left) / getRemoveWidth();
                                holder.getRemoveButton().setBackgroundColor(ColorUtil.adjustAlpha(Color.parseColor("#F44336"), fraction));
                                holder.getRemoveButton().setScaleX(fraction);
                                holder.getRemoveButton().setScaleY(fraction);

                                ViewCompat.setTranslationX(holder.getSurfaceView(), left);
                                surfacePoint.x = ViewCompat.getTranslationX(holder.getSurfaceView());
                            } else {
                                // Dragging toward the closed side moves nothing and re-anchors
                                // downPoint, so reversing direction starts from the current finger
                                // position.
                                downPoint.x = event.getX();
                                downPoint.y = event.getY();
                            }
                        }
                }
                // Stored for every event, including down, so the next move is compared against it.
                previousPoint.x = event.getX();
                previousPoint.y = event.getY();
                return isHandled;
            }
        });
    }

    /**
     * A click runs the removal and requery off the main thread, then applies the new cursor on the
     * main thread. position and id are the values captured when the row was bound.
     */
    protected void bindRemoveListener(VH holder, final int position, final long id) {
        holder.getRemoveButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AsyncTask<Void, Void, Cursor>() {
                    @Override
                    protected Cursor doInBackground(Void... params) {
                        return loadCursor(params);
                    }

                    @Override
                    protected void onPostExecute(Cursor cursor) {
                        applyCursor(cursor);
                    }

                    protected Cursor loadCursor(Void... params) {
                        // removeRecord removes the row's record and returns the rows it
                        // changed, so the cursor is requeried only when one was removed.
                        if (SwipeableTimelineAdapter.this.removeRecord(id) > 0) {
                            return queryCursor();
                        } else {
                            return null;
                        }
                    }

                    protected void applyCursor(Cursor cursor) {
                        if (cursor != null) {
                            CloudSyncManager.getInstance().setListener(null);
                            // The new cursor goes in first; the list is then told about the
                            // removal at the captured position and about the change to every later
                            // row.
                            SwipeableTimelineAdapter.this.swapCursor(cursor);
                            SwipeableTimelineAdapter.this.notifyItemRemoved(position);
                            SwipeableTimelineAdapter.this.notifyItemRangeChanged(position, getItemCount());
                            // Closes the row recorded as open and hides its bottom view before the
                            // full refresh.
                            ViewCompat.setTranslationX(swipedSurface, 0);
                            swipedBottom.setVisibility(View.GONE);
                            SwipeableTimelineAdapter.this.notifyDataSetChanged();
                        }
                    }
                }.execute();
            }
        });
    }

    /**
     * Returns a fresh cursor for the timeline; called on the background thread after a successful
     * removal.
     */
    public abstract Cursor queryCursor();
}

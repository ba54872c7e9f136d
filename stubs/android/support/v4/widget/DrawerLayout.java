// Stand-in for the Android Support Library's DrawerLayout (not served here): called members only.
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Children with a start/end (left/right) layout_gravity are drawers: hidden until opened, then shown
 * over the dimmed content. Touching the content closes them.
 */
public class DrawerLayout extends FrameLayout {

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Gravity.LEFT or Gravity.RIGHT for a drawer child, else 0. */
    private int side(View child) {
        int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
        int side = gravity == -1 ? 0 : Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        return side == Gravity.LEFT || side == Gravity.RIGHT ? side : 0;
    }

    private View findDrawer(int gravity) {
        int side = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++)
            if (side(getChildAt(i)) == side)
                return getChildAt(i);
        return null;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (side(child) != 0)
            child.setVisibility(GONE);
    }

    public void openDrawer(int gravity) {
        // A side with no drawer throws NullPointerException here, where the library's DrawerLayout
        // throws IllegalArgumentException. The drawer also appears at once, without the library's
        // slide.
        View drawer = findDrawer(gravity);
        drawer.setVisibility(VISIBLE);
        drawer.bringToFront();
    }

    public void closeDrawers() {
        for (int i = 0; i < getChildCount(); i++)
            if (side(getChildAt(i)) != 0)
                getChildAt(i).setVisibility(GONE);
    }

    public boolean isDrawerOpen(int gravity) {
        View drawer = findDrawer(gravity);
        return drawer != null && drawer.getVisibility() == VISIBLE;
    }

    private View openDrawer() {
        for (int i = 0; i < getChildCount(); i++)
            if (side(getChildAt(i)) != 0 && getChildAt(i).getVisibility() == VISIBLE)
                return getChildAt(i);
        return null;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (child == openDrawer())
            canvas.drawColor(0x99000000);
        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View drawer = openDrawer();
        if (drawer != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && (ev.getX() < drawer.getLeft() || ev.getX() >= drawer.getRight())) {
            closeDrawers();
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}

/*
 * Clips its children to a circle whose radius an Animation moves linearly, after the animation's
 * interpolator, between 0 and the layout's diagonal. show and hide both call animateRadius, which
 * turns the screen point into layout coordinates and updates radius on each animation step;
 * dispatchDraw then clips child drawing to that circle. Until the first show or hide, radius is -1
 * and children draw unclipped.
 */
package com.quateno.carlife.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

/**
 * Clips its children to a circle around a point whose radius animates from nothing to the whole
 * layout (show) or back (hide). The point is given in screen coordinates.
 */
public class RevealLayout extends FrameLayout {

    private final Path clip = new Path();
    private float centerX;
    private float centerY;
    /**
     * Negative while no reveal has run: nothing is clipped.
     */
    private float radius = -1;

    public RevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show(int x, int y, int duration, Animation.AnimationListener listener) {
        animateRadius(x, y, 0, (float) Math.hypot(getWidth(), getHeight()), duration, listener);
    }

    public void hide(int x, int y, int duration, Animation.AnimationListener listener) {
        animateRadius(x, y, (float) Math.hypot(getWidth(), getHeight()), 0, duration, listener);
    }

    private void animateRadius(int x, int y, final float from, final float to, int duration,
                               Animation.AnimationListener listener) {
        int[] location = new int[2];
        getLocationOnScreen(location);
        // Subtracting the layout's own screen position gives local coordinates: screen x 300 on a
        // layout starting at screen x 100 centres the circle at x 200.
        centerX = x - location[0];
        centerY = y - location[1];
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                radius = from + (to - from) * interpolatedTime;
                invalidate();
            }
        };
        animation.setDuration(duration);
        animation.setAnimationListener(listener);
        startAnimation(animation);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // After a hide the radius stays at 0, so the children stay clipped away until the next
        // show.
        if (radius < 0) {
            super.dispatchDraw(canvas);
            return;
        }
        // save and restore keep the clip from affecting whatever the parent draws after this
        // layout.
        canvas.save();
        clip.reset();
        clip.addCircle(centerX, centerY, radius, Path.Direction.CW);
        canvas.clipPath(clip);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}

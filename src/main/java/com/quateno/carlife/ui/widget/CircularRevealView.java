/*
 * Animates a filled circle centred on a given point: reveal grows it from a start radius to the
 * view's diagonal, and hide shrinks it from the diagonal to an end radius. Both go through
 * animateCircle, which stores the centre and paint colour, clears the background and drives the
 * shared radius field from a ValueAnimator. Each frame invalidates, so onDraw paints the circle at
 * the current radius. At the end the circle is dropped, the background becomes the colour after
 * reveal or transparent after hide, and an optional listener hears start and end.
 */
package com.quateno.carlife.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.util.AttributeSet;
import android.view.View;

/**
 * Full-screen view that floods itself with a colour in a circle growing from a point (reveal) and
 * shrinks it back to a point (hide). The circle is drawn here, so it runs on any renderer.
 */
public class CircularRevealView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float centerX;
    private float centerY;
    private float radius;

    public CircularRevealView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ends covered in the solid colour.
     */
    public void reveal(int x, int y, int color, int startRadius, long duration, ViewPropertyAnimatorListener listener) {
        // The diagonal is the farthest a corner can be from any point inside the view, so the
        // final circle covers it all; a 1080x1920 view gives about 2203.
        animateCircle(x, y, color, startRadius, (float) Math.hypot(getWidth(), getHeight()), duration, listener, false);
    }

    /**
     * Ends cleared.
     */
    public void hide(int x, int y, int color, int endRadius, long duration, ViewPropertyAnimatorListener listener) {
        animateCircle(x, y, color, (float) Math.hypot(getWidth(), getHeight()), endRadius, duration, listener, true);
    }

    private void animateCircle(int x, int y, final int color, float fromRadius, float toRadius, long duration,
                               final ViewPropertyAnimatorListener listener, final boolean clear) {
        centerX = x;
        centerY = y;
        paint.setColor(color);
        // Cleared first so a background colour left by an earlier reveal does not cover the circle
        // during this animation.
        setBackgroundColor(Color.TRANSPARENT);
        ValueAnimator animator = ValueAnimator.ofFloat(fromRadius, toRadius);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                radius = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null)
                    listener.onAnimationStart(CircularRevealView.this);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Radius 0 stops onDraw from drawing the circle; the background set next gives the
                // final look.
                radius = 0;
                setBackgroundColor(clear ? Color.TRANSPARENT : color);
                if (listener != null)
                    listener.onAnimationEnd(CircularRevealView.this);
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (radius > 0)
            canvas.drawCircle(centerX, centerY, radius, paint);
    }
}

package com.quateno.carlife.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewAnimationUtils;

/**
 * Full-screen view that floods itself with a colour in a circle growing from a point (reveal) and
 * shrinks it back to a point (hide).
 */
public class CircularRevealView extends View {

    public CircularRevealView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ends covered in the solid colour.
     */
    public void reveal(int x, int y, int color, int startRadius, long duration, ViewPropertyAnimatorListener listener) {
        animateCircle(x, y, color, startRadius, (float) Math.hypot(getWidth(), getHeight()), duration, listener, false);
    }

    /**
     * Ends cleared.
     */
    public void hide(int x, int y, int color, int endRadius, long duration, ViewPropertyAnimatorListener listener) {
        animateCircle(x, y, color, (float) Math.hypot(getWidth(), getHeight()), endRadius, duration, listener, true);
    }

    private void animateCircle(int x, int y, int color, float fromRadius, float toRadius, long duration,
                               final ViewPropertyAnimatorListener listener, final boolean clear) {
        setBackgroundColor(color);
        Animator animator = ViewAnimationUtils.createCircularReveal(this, x, y, fromRadius, toRadius);
        animator.setDuration(duration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null)
                    listener.onAnimationStart(CircularRevealView.this);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (clear)
                    setBackgroundColor(Color.TRANSPARENT);
                if (listener != null)
                    listener.onAnimationEnd(CircularRevealView.this);
            }
        });
        animator.start();
    }
}

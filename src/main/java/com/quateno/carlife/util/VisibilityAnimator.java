/*
 * Shows or hides a view with a scale-and-fade animation and reports its start and end to an
 * optional AnimationCallback. On API 14 and above it animates scaleX, scaleY and alpha through
 * ViewCompat on a hardware layer. Below that it plays the design_fab_in or design_fab_out
 * animation resource instead. Both paths use the same interpolator and the given duration, and
 * both set the final visibility in their end listener.
 */
package com.quateno.carlife.util;

import android.os.Build;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.quateno.carlife.R;

public class VisibilityAnimator {

    private static final Interpolator INTERPOLATOR = new android.support.v4.view.animation.FastOutLinearInInterpolator();

    /**
     * Plays the show animation over 300 ms with no callback.
     */
    public static void show(final View view) {
        // 300 ms is the animation duration.
        showAnimated(view, 300L, null);
    }

    public static void showAnimated(final View view, long duration, final AnimationCallback callback) {
        // The view is made visible before animating so the grow-in can be seen. Scale and alpha
        // animate from whatever values the view has now, so a view left at scale 0 by hide grows
        // back in.
        view.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ViewCompat.animate(view)
                    .scaleX(1f)
                    .scaleY(1f)
                    .alpha(1f)
                    .setDuration(duration)
                    .setInterpolator(INTERPOLATOR)
                    .withLayer()
                    .setListener(new ViewPropertyAnimatorListener() {
                        @Override
                        public void onAnimationStart(View view) {
                            if (callback != null)
                                callback.onStart();
                        }

                        @Override
                        public void onAnimationEnd(View view) {
                            // Visibility is set again at the end, so the view finishes visible
                            // even if it was changed while the animation ran.
                            view.setVisibility(View.VISIBLE);
                            if (callback != null)
                                callback.onEnd();
                        }

                        // A cancelled animation neither calls onEnd nor changes visibility, so the
                        // view keeps whatever scale and alpha it had reached.
                        @Override
                        public void onAnimationCancel(View view) {

                        }
                    }).start();
        }
        else {
            // Below API 14 the view-animation resource is used instead, and its duration and
            // interpolator are replaced by the arguments given here.
            Animation anim = AnimationUtils.loadAnimation(view.getContext(), R.anim.design_fab_in);
            anim.setDuration(duration);
            anim.setInterpolator(INTERPOLATOR);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (callback != null)
                        callback.onStart();
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.VISIBLE);
                    if (callback != null)
                        callback.onEnd();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            view.startAnimation(anim);
        }
    }

    public static void hide(final View view, AnimationCallback callback) {
        hideAnimated(view, 300L, callback);
    }

    /**
     * Unlike show, visibility stays unchanged while the view shrinks and fades. The view becomes
     * INVISIBLE, which still keeps its layout space, only when the animation ends.
     */
    public static void hideAnimated(final View view, long duration, final AnimationCallback callback) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ViewCompat.animate(view)
                    .scaleX(0f)
                    .scaleY(0f)
                    .alpha(0f)
                    .setInterpolator(INTERPOLATOR)
                    .setDuration(duration)
                    .withLayer()
                    .setListener(new ViewPropertyAnimatorListener() {
                        @Override
                        public void onAnimationStart(View view) {
                            if (callback != null)
                                callback.onStart();
                        }

                        @Override
                        public void onAnimationEnd(View view) {
                            view.setVisibility(View.INVISIBLE);
                            if (callback != null)
                                callback.onEnd();
                        }

                        // On cancel the view is not made INVISIBLE and onEnd is not called, so it
                        // stays on screen at its partial scale and alpha.
                        @Override
                        public void onAnimationCancel(View view) {

                        }
                    }).start();
        } else {
            Animation anim = AnimationUtils.loadAnimation(view.getContext(),
                    R.anim.design_fab_out);

            anim.setInterpolator(INTERPOLATOR);
            anim.setDuration(duration);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (callback != null)
                        callback.onStart();
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // View animations leave the view's real properties untouched, so setting
                    // INVISIBLE here is what keeps the view hidden once the out animation
                    // finishes.
                    view.setVisibility(View.INVISIBLE);
                    if (callback != null)
                        callback.onEnd();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            view.startAnimation(anim);
        }
    }
}

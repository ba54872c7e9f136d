package com.quateno.carlife.util;

import android.os.Build;
import android.support.v4.view.u95c0;
import android.support.v4.view.u9160;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.quateno.carlife.R;

/**
 * Fades and scales views in or out, using a view property animator on Ice Cream Sandwich and later
 * and a view animation from resources before it.
 */
public class VisibilityAnimator {

    private static final Interpolator INTERPOLATOR = new android.support.v4.view.u8d10.u8d00();

    public static void show(final View view) {
        // 300 ms is passed as the delay argument, which the legacy branch uses as the animation
        // duration.
        showAnimated(view, 300L, null);
    }

    public static void showAnimated(final View view, long delay, final AnimationCallback callback) {
        // The view is made visible before animating so the transition can be seen from its start
        // state.
        view.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            u9160.踐(view)
                    .贰(1f)
                    .赀(1f)
                    .贀(1f)
                    .贀(delay)
                    .贀(INTERPOLATOR)
                    .贰()
                    .贀(new u95c0() {
                        @Override
                        public void 贀(View view) {
                            if (callback != null)
                                callback.onStart();
                        }

                        @Override
                        public void 贐(View view) {
                            // Visibility is set again at the end in case another animation hid the
                            // view meanwhile.
                            view.setVisibility(View.VISIBLE);
                            if (callback != null)
                                callback.onEnd();
                        }

                        @Override
                        public void 贠(View view) {

                        }
                    }).贠();
        }
        else {
            // The legacy path loads the same design_fab_out resource for showing and hiding.
            Animation anim = android.view.animation.AnimationUtils.loadAnimation(view.getContext(), R.anim.design_fab_out);
            anim.setDuration(delay);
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
        // Hiding uses the same 300 ms default as show.
        hideAnimated(view, 300L, callback);
    }

    public static void hideAnimated(final View view, long delay, final AnimationCallback callback) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            u9160.踐(view)
                    .贰(0f)
                    .赀(0f)
                    .贀(0f)
                    .贀(INTERPOLATOR)
                    .贀(delay)
                    .贰()
                    .贀(new u95c0() {
                        @Override
                        public void 贀(View view) {
                            if (callback != null)
                                callback.onStart();
                        }

                        @Override
                        public void 贐(View view) {
                            // INVISIBLE rather than GONE keeps the view's layout space, so
                            // neighbouring views do not jump.
                            view.setVisibility(View.INVISIBLE);
                            if (callback != null)
                                callback.onEnd();
                        }

                        @Override
                        public void 贠(View view) {

                        }
                    }).贠();
        } else {
            Animation anim = AnimationUtils.loadAnimation(view.getContext(),
                    R.anim.design_fab_out);

            anim.setInterpolator(INTERPOLATOR);
            anim.setDuration(delay);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (callback != null)
                        callback.onStart();
                }

                @Override
                public void onAnimationEnd(Animation animation) {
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

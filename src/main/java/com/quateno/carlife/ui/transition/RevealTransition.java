/*
 * Shows an activity's content with a RevealLayout animation that starts from a point given in the
 * intent, and hides it back toward the same point on exit. init finds the layout with id
 * reveal_layout and reads the point under transition.x and transition.y when
 * transition.should_animate is set. On the first pre-draw pass it calls startEnter. startExit uses
 * the same point and duration and finishes the activity once the hide animation ends. exit
 * finishes at once when the layout is missing or no animation was requested.
 */
package com.quateno.carlife.ui.transition;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;

import com.quateno.carlife.R;
import com.quateno.carlife.ui.widget.RevealLayout;

public class RevealTransition extends TransitionBase {
  RevealLayout revealLayout;
  /**
   * Reveal origin read from the intent extras; it stays 0, 0 when animation is off.
   */
  private int startX, startY;

  private Boolean shouldAnimate = false;
  private int duration = 0;

  @Override
  public void startEnter() {
    // Runs the reveal from the stored point for the full duration from getDuration.
    revealLayout.show(startX, startY, duration, new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        revealLayout.post(new Runnable() {
          @Override
          public void run() {
          }
        });
      }
      @Override
      public void onAnimationEnd(Animation animation) {
        revealLayout.post(new Runnable() {
          @Override
          public void run() {
          }
        });
      }
      @Override
      public void onAnimationRepeat(Animation animation) {
      }
    });
  }

  public void startExit(final Activity activity) {
    if (revealLayout != null) {
      // Unlike the scale transition, the hide uses the full duration, not half of it.
      revealLayout.hide(startX, startY, duration, new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
          return;
        }
        @Override
        public void onAnimationEnd(Animation animation) {
          // finish is posted to the layout's message queue rather than called inside the animation
          // callback, so it runs after the callback has returned.
          revealLayout.post(new Runnable() {
            @Override
            public void run() {
              activity.finish();
            }
          });
        }
        @Override
        public void onAnimationRepeat(Animation animation) {
        }
      });
    }
  }

  @Override
  void init(Bundle savedInstanceState, Activity activity) {
    // Without this view nothing is set and exit just finishes the activity.
    revealLayout = (RevealLayout) activity.findViewById(R.id.reveal_layout);
    if (revealLayout != null) {
      duration = getDuration(activity);

      Bundle extras = activity.getIntent().getExtras();
      shouldAnimate = (extras == null) ? false : extras.getBoolean("transition.should_animate");
      if (extras != null && shouldAnimate) {
        startX = extras.getInt("transition.x");
        startY = extras.getInt("transition.y");

        // Skipped when restoring from saved state, so a recreated activity shows its content
        // without replaying the reveal.
        if (savedInstanceState == null && revealLayout != null) {
          revealLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                                                                    @Override
                                                                    public boolean onPreDraw() {
                                                                      // Removing the listener first keeps the reveal to a
                                                                      // single run; returning true lets the frame draw.
                                                                      revealLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                                                                      startEnter();
                                                                      return true;
                                                                    }
                                                                  }
          );
        }

      }
    }
  }

  @Override
  public void exit(Activity activity) {
    if (revealLayout != null && shouldAnimate) {
      startExit(activity);
    } else {
      activity.finish();
    }
  }

}

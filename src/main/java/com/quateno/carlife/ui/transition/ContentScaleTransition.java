/*
 * Plays a scale-and-fade animation that makes an activity's content appear to grow out of a view
 * in the launching activity and shrink back into it on exit. The launching side calls
 * putTransitionExtras to store the source view's screen position and size in the intent. init in
 * the new activity reads them and, on the first pre-draw pass, works out the offset and scale
 * between that rectangle and the content view before startEnter runs. The translate and scale
 * fields are shared by startEnter and startExit, so the exit shrinks back to the same rectangle;
 * exit simply finishes when there is no content view or no animation was requested.
 */
package com.quateno.carlife.ui.transition;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.quateno.carlife.R;

public class ContentScaleTransition extends TransitionBase {
  ViewGroup contentView;
  /**
   * Start rectangle from the intent extras, plus the offset in pixels from the content view's
   * on-screen corner to the start corner; all are set in init.
   */
  int startLeft, startTop, startWidth, startHeight, translateX, translateY;
  /**
   * Ratio of the start rectangle's size to the content view's size; for example, a 200 px wide
   * source over 1000 px wide content gives 0.2.
   */
  float scaleX, scaleY;

  private Boolean shouldAnimate = false;
  /**
   * Enter length in milliseconds from getDuration; the exit uses half of it.
   */
  private int duration = 0;

  /**
   * Runs in the launching activity before it starts the target. It writes the source view's
   * top-left screen corner and its size under the keys that init reads back, so the intent must be
   * the one later passed to startActivity.
   */
  public static void putTransitionExtras(View sharedView, Intent intent, Activity activity) {
    final int[] screenPosition = new int[2];
    sharedView.getLocationOnScreen(screenPosition);

    final int startLeft   = screenPosition[0];
    final int startTop    = screenPosition[1];

    intent.putExtra("transition.should_animate", true)
        .putExtra("transition.left", startLeft)
        .putExtra("transition.top", startTop)
        .putExtra("transition.width", sharedView.getWidth())
        .putExtra("transition.height", sharedView.getHeight());
    // Prevent the default activity transition
    activity.overridePendingTransition(0, 0);
  }

  @Override
  protected void startEnter() {
    // Places the content over the source rectangle, almost transparent, so the first frame matches
    // the source view; the animator then brings every property back to its normal value.
    contentView.setAlpha(0.05f);
    contentView.setPivotX(scaleX / 2);
    contentView.setPivotY(scaleY / 2);
    contentView.setScaleX(scaleX);
    contentView.setScaleY(scaleY);
    contentView.setTranslationX(translateX);
    contentView.setTranslationY(translateY);
    // Decelerate interpolation makes the growth slow down as it reaches full size.
    ViewCompat.animate(contentView)
        .setDuration(duration)
        .alpha(1.0f)
        .scaleX(1.0f)
        .scaleY(1.0f)
        .translationX(0.0f)
        .translationY(0.0f)
        .setInterpolator(new DecelerateInterpolator());
  }

  /**
   * Reverses the enter animation in half the time, accelerating, and finishes the activity only
   * from the end action, so the window stays until the content has shrunk to the source rectangle.
   * Does nothing when there is no content view.
   */
  public void startExit(final Activity activity) {
    if (contentView != null) {
      ViewCompat.animate(contentView)
          .setDuration(duration / 2)
          .alpha(0.0f)
          .scaleX(scaleX)
          .scaleY(scaleY)
          .translationX((float) translateX)
          .translationY((float) translateY)
          .setInterpolator(new AccelerateInterpolator())
          .withEndAction(new Runnable() {
            @Override
            public void run() {
              activity.finish();
            }
          });

    }
  }

  @Override
  void init(Bundle savedInstanceState, Activity activity) {
    // The layout needs a ViewGroup with id reveal_content; without it no fields are set and exit
    // just finishes the activity.
    contentView = (ViewGroup) activity.findViewById(R.id.reveal_content);
    if (contentView != null) {
      duration = getDuration(activity);

      Bundle extras = activity.getIntent().getExtras();
      // A missing bundle and a missing flag both mean no animation.
      shouldAnimate = (extras == null) ? false : extras.getBoolean("transition.should_animate");
      if (extras != null && shouldAnimate) {
        startLeft = extras.getInt("transition.left");
        startTop = extras.getInt("transition.top");
        startWidth = extras.getInt("transition.width");
        startHeight = extras.getInt("transition.height");

        // Only on a fresh creation: a recreated activity has saved state and shows its content
        // without replaying the entry.
        if (savedInstanceState == null && contentView != null) {
          // Waits for the first pre-draw pass, because the content view's screen location and size
          // are known only after layout.
          contentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                                                                   @Override
                                                                   public boolean onPreDraw() {
                                                                     // Removed first so the entry starts once, not on
                                                                     // every frame.
                                                                     contentView.getViewTreeObserver().removeOnPreDrawListener(this);
                                                                     final int[] screenLocation = new int[2];
                                                                     contentView.getLocationOnScreen(screenLocation);
                                                                     // Example: a source at (100, 400) and content at (0,
                                                                     // 200) give translateX 100 and translateY 200.
                                                                     translateX = startLeft - screenLocation[0];
                                                                     translateY = startTop - screenLocation[1];
                                                                     scaleX = (float) startWidth / contentView.getWidth();
                                                                     scaleY = (float) startHeight / contentView.getHeight();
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
    // Animates only when init found the view and the intent asked for animation; otherwise the
    // activity closes at once.
    if (contentView != null && shouldAnimate) {
      startExit(activity);
    } else {
      activity.finish();
    }
  }

}

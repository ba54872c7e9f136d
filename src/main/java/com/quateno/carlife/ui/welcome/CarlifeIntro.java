/*
 * Runs the first-launch intro as a pager of one or two slides, then opens the timeline. init
 * always adds a description slide. For the Persian locale it sets the done label and adds nothing
 * more; otherwise it adds a Google sign-in slide. While the user pages, the background blends
 * between per-page colours and the bar takes the selected page's colour. finishToTimeline records
 * that the intro was shown before leaving.
 */
package com.quateno.carlife.ui.welcome;

import android.animation.ArgbEvaluator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.quateno.appintro.BaseIntroActivity;
import com.quateno.appintro.ParallaxPageTransformer;
import com.quateno.carlife.CarLifeApplication;
import com.quateno.carlife.R;
import com.quateno.carlife.cloudsync.GoogleSignInFragment;
import com.quateno.carlife.data.DataManager;
import com.quateno.carlife.ui.timeline.TimelineActivity;
import com.quateno.carlife.util.ColorUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CarlifeIntro extends BaseIntroActivity {

  // page background colors
  private List<Integer> pageColors = new ArrayList<>(Arrays.asList(
      ColorUtil.getColor(R.color.intro0),
      ColorUtil.getColor(R.color.light_background)));

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    // Example: on page 0 scrolled halfway, an offset of 0.5 gives the colour midway between intro0
    // and light_background. The last page has no next colour, so it keeps its own.
    if (position < getPager().getAdapter().getCount() - 1) {
      getPager().setBackgroundColor( (Integer)
          new ArgbEvaluator().evaluate(positionOffset,
              pageColors.get(position), pageColors.get(position + 1)));
    } else {
      getPager().setBackgroundColor(pageColors.get(position));
    }
  }

  @Override
  public void onPageSelected(int position) {
    setBarColor(pageColors.get(position));
    // Page 1 is the last page, and it exists only outside the Persian locale.
    if (position == 1) {
      setDoneButtonEnabled(true);
      showDoneButton();
    } else {
      showNextButton();
    }
  }

  @Override
  public void onSkipPressed() {}

  @Override
  public void init(Bundle savedInstanceState) {
    // Runs before any string below is loaded and before the locale check.
    CarLifeApplication.refreshLocale(this);
    IntroSlideFragment rocketFragment = IntroSlideFragment.newInstance(
        "",
        getString(R.string.intro_rocket_desc),
        R.drawable.intro_rocket,
        0);
    addSlide(rocketFragment);
    if (CarLifeApplication.isPersianLocale()) {
      setDoneText(getString(R.string.intro_done));
    } else {
      Fragment signInFragment = GoogleSignInFragment.newInstance(
          getString(R.string.intro_sign_in_title),
          getString(R.string.intro_sign_in_desc),
          R.drawable.intro_sync,
          0
      );
      addSlide(signInFragment);
    }
    showSkipButton(false);
    setProgressButtonEnabled(true);
    setVibrate(true);
    setVibrateIntensity(30);
    setPageTransformer(new ParallaxPageTransformer(R.id.title, R.id.description, R.id.image));
  }

  @Override
  public boolean canProceed() { return true; }

  @Override
  public void onDonePressed() {
    // Only the Persian flow leaves here; otherwise the activity stays open until something else
    // reaches finishToTimeline.
    if (CarLifeApplication.isPersianLocale()) finishToTimeline();
  }

  public void onSkipClicked() {
    finishToTimeline();
  }

  public void onNextClicked() {
    finishToTimeline();
  }

  /**
   * Marks the intro as shown before starting the timeline, then finishes so that Back does not
   * return to the intro.
   */
  private void finishToTimeline() {
    DataManager.getInstance().markIntroShown();
    Intent intent = new Intent(this, TimelineActivity.class);
    startActivity(intent);
    finish();
  }
}

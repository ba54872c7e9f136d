/*
 * Shows a single terms slide and, when done is pressed, records acceptance and opens the timeline.
 * The one page colour serves as both the slide background and the bar colour.
 */
package com.quateno.carlife.ui.welcome;

import android.content.Intent;
import android.os.Bundle;

import com.quateno.appintro.BaseIntroActivity;
import com.quateno.carlife.CarLifeApplication;
import com.quateno.carlife.R;
import com.quateno.carlife.data.DataManager;
import com.quateno.carlife.ui.timeline.TimelineActivity;
import com.quateno.carlife.util.ColorUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CarlifeTerms extends BaseIntroActivity {
  /**
   * Indexed by pager position in onPageSelected, so it holds one entry per slide.
   */
  private List<Integer> pageColors = new ArrayList<>(Arrays.asList(
      ColorUtil.getColor(R.color.intro2)));

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

  @Override
  public void onPageSelected(int position) {
    setBarColor(pageColors.get(position));
  }

  @Override
  public void onSkipPressed() {}

  @Override
  public void init(Bundle savedInstanceState) {
    CarLifeApplication.refreshLocale(this);
    final TermsFragment termsSlide = TermsFragment.newInstance(
            getString(R.string.terms_title),
            getString(R.string.terms_desc),
            R.drawable.intro_carlog,
            pageColors.get(0));

    addSlide(termsSlide);

    showSkipButton(false);
    setProgressButtonEnabled(true);
    setVibrate(true);
    setVibrateIntensity(30);

    setDoneText(getString(R.string.terms_done));
  }

  @Override
  public boolean canProceed() { return true; }

  @Override
  public void onDonePressed() {
    finishTerms();
  }

  /**
   * Records acceptance before the timeline starts; finish removes this activity so that Back
   * cannot return to the terms.
   */
  private void finishTerms() {
    DataManager.getInstance().acceptTerms();
    Intent intent = new Intent(this, TimelineActivity.class);
    startActivity(intent);
    finish();
  }
}

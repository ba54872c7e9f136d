/*
 * Guides a new user through setting up the first car profile as a pager of slides, then opens the
 * timeline. Outside the Persian locale a units slide comes first, followed by a basic car card and
 * a detail slide. One CarProfileFormHolder holds the form. The card fragment binds its section
 * through getSetupController, canProceed checks the basic fields before the user leaves the car
 * page, and onDonePressed checks the details, calls validateAll and marks setup done.
 */
package com.quateno.carlife.ui.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.quateno.appintro.BaseIntroActivity;
import com.quateno.appintro.ParallaxPageTransformer;
import com.quateno.carlife.CarLifeApplication;
import com.quateno.carlife.R;
import com.quateno.carlife.data.DataManager;
import com.quateno.carlife.ui.car.CarFormMode;
import com.quateno.carlife.ui.car.CarProfileFormHolder;
import com.quateno.carlife.ui.timeline.TimelineActivity;
import com.quateno.carlife.util.ColorUtil;

public class CarlifeSetup extends BaseIntroActivity {

  private CarProfileFormHolder setupController;
  private int currentPage = 0;
  /**
   * Set once from the locale when the activity is constructed; it decides whether the units slide
   * is added and which index is the car page.
   */
  private boolean skipUnitsSlide = CarLifeApplication.isPersianLocale();

  private Fragment basicCarSlide;
  private Fragment detailCarSlide;

  /**
   * Example: with the units slide the car card is page 1; without it, page 0.
   */
  private boolean isOnCarPage() {
    return (skipUnitsSlide && currentPage == 0) || (!skipUnitsSlide && currentPage == 1);
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  @Override
  public void onPageSelected(int position) {
    currentPage = position;
    updateButtons();
  }

  @Override
  public void onSkipPressed() {}

  @Override
  public void init(Bundle savedInstanceState) {
    CarLifeApplication.refreshLocale(this);
    final int bg = ColorUtil.getColor(R.color.light_background);
    if (!skipUnitsSlide)
      addSlide(UnitsFragment.newInstance(
             getString(R.string.setup_units_title),
             getString(R.string.setup_units_desc),
             bg));

    basicCarSlide = SetupCardFragment.newInstance(
        getString(R.string.setup_car_first_frag_title),
        getString(R.string.setup_car_first_frag_desc), bg);

    detailCarSlide = SetupDetailFragment.newInstance(
        getString(R.string.setup_car_second_frag_title),
        getString(R.string.setup_car_second_frag_desc),
		    bg);

    addSlide(basicCarSlide);
    addSlide(detailCarSlide);

    showSkipButton(false);
    setProgressButtonEnabled(true);
    setVibrate(true);
    setVibrateIntensity(30);
    setBarColor(ColorUtil.getColor(R.color.setup_bottom));
    setPageTransformer(new ParallaxPageTransformer(R.id.title, R.id.description, R.id.image));
    final int appbarColor = ColorUtil.getColor(R.color.setup_appbar);
    // Fragments fetch this through getSetupController when their views are created, so it must
    // exist by then.
    setupController = new CarProfileFormHolder(this, appbarColor, CarFormMode.SETUP);
  }

  @Override
  public boolean canProceed() {
    // Only the basic car page can block the move forward; every other page passes.
    return !isOnCarPage() || setupController.checkBasicValid();
  }

  @Override
  public void onDonePressed() {
    // If the detail check fails, nothing happens and the user stays on the last slide.
    if (setupController.checkDetailValid()) {
      setupController.validateAll();
      DataManager.getInstance().markSetupDone();
      Intent intent = new Intent(this, TimelineActivity.class);
      startActivity(intent);
      finish();
    }
  }

  public CarProfileFormHolder getSetupController() { return setupController; }
}

package com.quateno.carlife.ui.welcome;

/**
 * The terms slide: an intro slide whose long description scrolls within the slide.
 */
public class TermsFragment extends IntroSlideFragment {

  /**
   * Built with the same arguments as an intro slide, so the inherited onCreateView reads them
   * unchanged.
   */
  public static TermsFragment newInstance(String title, String desc, int imageRes, int bgColor) {
    return withArguments(new TermsFragment(), title, desc, imageRes, bgColor);
  }
}

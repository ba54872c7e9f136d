package com.quateno.carlife.ui.welcome;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quateno.carlife.R;
import com.quateno.carlife.util.ViewUtils;

/**
 * Intro slide: title, description and image (the views ParallaxPageTransformer moves) on the given
 * background colour.
 */
public class IntroSlideFragment extends Fragment {

  /**
   * imageRes must be a drawable resource; it is shown in R.id.image.
   */
  public static IntroSlideFragment newInstance(String title, String desc, int imageRes, int bgColor) {
    return withArguments(new IntroSlideFragment(), title, desc, imageRes, bgColor);
  }

  /**
   * The slide arguments, under the keys SetupCardFragment uses.
   */
  static <T extends Fragment> T withArguments(T fragment, String title, String desc, int imageRes, int bgColor) {
    final Bundle args = new Bundle();
    args.putString("title", title);
    args.putString("desc", desc);
    args.putInt("image", imageRes);
    args.putInt("bg_color", bgColor);
    // Set before the fragment is added, so the values survive recreation and are read again in
    // every onCreateView.
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Sets the slide's title and description views (ids title and description) and background.
   */
  static void bindTexts(View view, Bundle args) {
    TextView title = (TextView) view.findViewById(R.id.title);
    ViewUtils.applyFont(title);
    title.setText(args.getString("title"));
    TextView desc = (TextView) view.findViewById(R.id.description);
    ViewUtils.applyFont(desc);
    desc.setText(args.getString("desc"));
    // The colour covers the whole slide, not only the text.
    view.setBackgroundColor(args.getInt("bg_color"));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.intro_slide, container, false);
    // The layout must contain both title and description ids; a missing view fails on the null
    // result.
    bindTexts(view, getArguments());
    ((ImageView) view.findViewById(R.id.image)).setImageResource(getArguments().getInt("image"));
    return view;
  }
}

/*
 * Builds the detail slide of car setup. It inflates the layout and hands the form section to the
 * setup controller of the hosting activity, which must be a CarlifeSetup. It then fills the
 * slide's title, subtitle, app bar colour and background from the arguments that
 * IntroSlideFragment.withArguments stores.
 */
package com.quateno.carlife.ui.welcome;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quateno.carlife.R;
import com.quateno.carlife.util.ColorUtil;
import com.quateno.carlife.util.ViewUtils;

/**
 * Second car slide of setup: the detail section of the form, wired to the hosting CarlifeSetup's
 * form holder (its done check needs it).
 */
public class SetupDetailFragment extends Fragment {

  public static SetupDetailFragment newInstance(String title, String desc, int bgColor) {
    // Image argument 0: this slide shows no image.
    return IntroSlideFragment.withArguments(new SetupDetailFragment(), title, desc, 0, bgColor);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.setup_car_fragment2, container, false);
    ((CarlifeSetup) getActivity()).getSetupController().initDetail(view.findViewById(R.id.component2));

    // The argument keys are the same as in IntroSlideFragment, but the view ids are entry_title
    // and entry_sub_title, not title and description.
    TextView vTitle = (TextView) view.findViewById(R.id.entry_title);
    ViewUtils.applyFont(vTitle);
    vTitle.setText(getArguments().getString("title"));
    TextView vDesc = (TextView) view.findViewById(R.id.entry_sub_title);
    ViewUtils.applyFont(vDesc);
    vDesc.setText(getArguments().getString("desc"));

    // The slide shows its own title in entry_title.
    ((Toolbar) view.findViewById(R.id.actionbar)).setTitle("");
    // The app bar takes the fixed setup colour, while the slide body takes bg_color from the
    // arguments.
    view.findViewById(R.id.appbar).setBackgroundDrawable(new ColorDrawable(ColorUtil.getColor(R.color.setup_appbar)));
    view.setBackgroundColor(getArguments().getInt("bg_color"));
    return view;
  }
}

/*
 * Builds the basic car-details slide of the setup flow. newInstance stores the texts and
 * background colour in the fragment arguments, which Android keeps across recreation. onCreate
 * reads them back. onCreateView inflates the form, hands its basic section to the host's form
 * holder, fills the header texts and colours the app bar and the page.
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

import com.quateno.carlife.CarLifeApplication;
import com.quateno.carlife.R;
import com.quateno.carlife.util.ColorUtil;

public class SetupCardFragment extends Fragment {

  private String title;
  private String desc;
  private int bgColor;
  private int titleColor;
  private int descColor;

  public static SetupCardFragment newInstance(String title, String desc, int bgColor) {
    final SetupCardFragment fragment = new SetupCardFragment();
    final Bundle args = new Bundle();
    args.putString("title", title);
    args.putString("desc", desc);
    args.putInt("bg_color", bgColor);
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // With no arguments, every field keeps its default: null texts and colour 0.
    if (getArguments() != null && getArguments().size() != 0) {
      title = getArguments().getString("title");
      desc = getArguments().getString("desc");
      bgColor = getArguments().getInt("bg_color");
      // newInstance never writes title_color or desc_color, so these read as 0 unless the
      // arguments are set some other way.
      titleColor = getArguments().containsKey("title_color") ? getArguments().getInt("title_color") : 0;
      descColor = getArguments().containsKey("desc_color") ? getArguments().getInt("desc_color") : 0;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.setup_car_fragment1, container, false);
    View basicSection = view.findViewById(R.id.component1);
    ((CarlifeSetup) getActivity()).getSetupController().initBasic(basicSection);
    Toolbar toolbar = (Toolbar) view.findViewById(R.id.actionbar);

    TextView vTitle = (TextView) view.findViewById(R.id.entry_title);
    // A missing view or a null title leaves the layout's own text in place.
    if (vTitle != null && title != null) {
      vTitle.setTypeface(CarLifeApplication.getTypeface());
      vTitle.setText(title);
    }

    TextView vDesc = (TextView) view.findViewById(R.id.entry_sub_title);
    if (vDesc != null && desc != null) {
      vDesc.setTypeface(CarLifeApplication.getTypeface());
      vDesc.setText(desc);
    }

    toolbar.setTitle("");
    view.findViewById(R.id.appbar).setBackgroundDrawable(new ColorDrawable(ColorUtil.getColor(R.color.setup_appbar)));

    // bgColor is 0, fully transparent, when no arguments were given.
    view.setBackgroundColor(bgColor);
    return view;
  }
}

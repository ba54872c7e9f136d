/*
 * Hosts the car form and hands its fields and its save and delete actions to a
 * CarProfileFormHolder in CARLIST mode. onCreate picks the enter transition from the
 * transition_type extra and pads the form by 80dp at the bottom. It then builds the form holder
 * over the two component views. The menu's save item calls validateAll and its delete item calls
 * deleteCar.
 */
package com.quateno.carlife.ui.car;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.quateno.carlife.CarLifeApplication;
import com.quateno.carlife.R;
import com.quateno.carlife.ui.transition.ContentScaleTransition;
import com.quateno.carlife.ui.transition.RevealMode;
import com.quateno.carlife.ui.transition.RevealTransition;
import com.quateno.carlife.ui.transition.TransitionActivity;
import com.quateno.carlife.util.ColorUtil;

public class CarProfileActivity extends TransitionActivity {

    private CarProfileFormHolder profilePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_profile_activity);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt returns 0 when the key is missing. A launch that sets no transition_type
            // therefore gets whichever branch matches the RevealMode with ordinal 0, and no
            // transition if neither does.
            if (extras.getInt("transition.transition_type") == RevealMode.CIRCULAR.ordinal()) {
                setTransition(new RevealTransition());
            } else if (extras.getInt("transition.transition_type") == RevealMode.GROW.ordinal()) {
                setTransition(new ContentScaleTransition());
            }
        }

        // Converts 80dp to pixels with rounding: density 2.0 gives 160.5, truncated to 160;
        // density 1.5 gives 120.5, truncated to 120.
        int fabSize = (int)(80.0f * getResources().getDisplayMetrics().density + 0.5f);
        LinearLayout profileLayout = (LinearLayout)findViewById(R.id.layout_profile);
        profileLayout.setPadding(0, 0, 0, fabSize);
        View basicInfo = findViewById(R.id.component1);
        View detailLayout = findViewById(R.id.component2);

        int categoryColor = ColorUtil.getColor(R.color.subtitle_text);
        profilePresenter = new CarProfileFormHolder(this, categoryColor, CarFormMode.CARLIST);
        // initBasic and initDetail each take their own component view, so both views must exist in
        // car_profile_activity.
        profilePresenter.initBasic(basicInfo);
        profilePresenter.initDetail(detailLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.entry_activity_appbar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;

        switch (item.getItemId()) {
            // Save reports the item as handled whatever validateAll finds.
            case R.id.save:
                profilePresenter.validateAll();
                retValue = true;
                break;
            case R.id.delete:
                profilePresenter.deleteCar();
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);

        }
        return retValue;
    }

    @Override
    public String[] getTitles() {
        return new String[]{CarLifeApplication.getStringById(R.string.car_activity_title), ""};
    }

    @Override
    public void finishWithTransition() {
        super.finishWithTransition();
    }
}

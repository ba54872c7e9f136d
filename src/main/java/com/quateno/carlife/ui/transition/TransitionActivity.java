/*
 * Base for activities that open and close through a TransitionBase. A subclass sets the
 * transition, onPostCreate initialises it once the layout exists, and every close path here goes
 * through finishWithTransition. Both Back and the toolbar's navigation button report
 * RESULT_CANCELED with the original intent before closing.
 */
package com.quateno.carlife.ui.transition;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;

import com.quateno.carlife.R;
import com.quateno.carlife.ui.BaseActivity;

public abstract class TransitionActivity extends BaseActivity {

  TransitionBase transition = null;

  @Override
  public void onBackPressed() {
    setResult(RESULT_CANCELED, getIntent());
    finishWithTransition();
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // Keeps the content fully opaque and dims whatever lies behind the window to 40 percent.
    WindowManager.LayoutParams params = getWindow().getAttributes();
    params.alpha = 1.0f;
    params.dimAmount = 0.4f;
    // Adds FLAG_DIM_BEHIND to the flags the theme and platform set.
    params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
    getWindow().setAttributes(params);

    setupToolbar();

    // setTransition must be called before onPostCreate, for example in onCreate; a later call
    // never reaches init.
    if (transition != null)
      transition.init(savedInstanceState, this);
  }

  public void setTransition(TransitionBase transitionBase) {
    transition = transitionBase;
  }

  @Override
  public void finishWithTransition() {
    // Without a transition the activity finishes with no custom animation.
    if (transition != null)
      transition.exit(this);
    else
      finish();
  }

  protected void setupToolbar() {
    Toolbar toolbar = (Toolbar) findViewById(R.id.actionbar);
    if (toolbar != null) {
      toolbar.setNavigationOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          setResult(RESULT_CANCELED, getIntent());
          finishWithTransition();
        }
      });
    }
  }

}

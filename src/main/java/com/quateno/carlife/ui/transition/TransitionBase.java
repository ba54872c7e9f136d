/*
 * Contract shared by the transitions: init reads its setup from the activity, startEnter plays the
 * entry and exit closes the activity. getDuration gives 350 ms unless a subclass overrides it.
 */
package com.quateno.carlife.ui.transition;

import android.app.Activity;
import android.os.Bundle;

public abstract class TransitionBase {
  abstract void init(Bundle savedInstanceState, Activity activity);
  public abstract void exit(Activity activity);
  abstract void startEnter();

  protected int getDuration(final Activity activity) { return 350; }
}

/*
 * Shows a dialog where the user picks a car and an entry category, then opens that entry from the
 * timeline activity. The car spinner fills selectedCar, and the category list's click handler
 * reads it. openEntry plays the activity's reveal animation, and only when it ends does it dismiss
 * the dialog and start the entry activity. notifyOnDismiss is shared between openEntry and
 * onDismiss: while set, the hosting activity gets the dismiss callback; once cleared, the reveal
 * is hidden after a delay instead. The host must be a TimelineActivity, since several methods cast
 * getActivity() to it.
 */
package com.quateno.carlife.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import com.quateno.carlife.CarLifeApplication;
import com.quateno.carlife.R;
import com.quateno.carlife.data.DataManager;
import com.quateno.carlife.model.Car;
import com.quateno.carlife.ui.timeline.TimelineActivity;
import com.quateno.carlife.util.ColorUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog fragment to show new entry view
 */
public class NewEntryDialogFragment extends DialogFragment {

    /**
     * Car the new entry is for; while it is null, a category click opens the car spinner instead
     * of an entry. It is set directly when there is exactly one car, otherwise by the spinner.
     */
    Car selectedCar = null;

    /**
     * Cleared just before dismissing to open a timeline entry, so onDismiss skips the activity's
     * dismiss callback and only hides the reveal.
     */
    boolean notifyOnDismiss = true;
    private int defaultWidth = 320;
    private int defaultHeight = 480;
    private View rootView;
    private ExpandableListView catList;

    /**
     * Fills the category list with a NewEntryListAdapter, wires child clicks, and expands every
     * group so all sub-categories show without a tap.
     */
    private void setupCatList() {
        NewEntryListAdapter adapter = new NewEntryListAdapter(this, this.getActivity());
        catList.setAdapter(adapter);
        catList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(final ExpandableListView parent, final View clickedView, int groupPosition, int childPosition, long id) {
                // No car chosen yet: clicking the spinner prompts for one, and no entry opens.
                if (selectedCar == null) {
                    getView().findViewById(R.id.sp_car).performClick();
                } else {
                    // Group positions map to category ids through the key order of the category
                    // name map, the same order the adapter uses for its groups; id is the child's
                    // sub-category id from the adapter's getChildId.
                    long categoryId = new ArrayList<>(DataManager.getInstance().getCategoryNameMap().keySet()).get(groupPosition);
                    Intent intent = DataManager.getInstance().createCategoryIntent(getActivity(), selectedCar, categoryId, id);
                    openEntry(intent, clickedView);
                }
                // Returning false reports the click as not consumed.
                return false;
            }
        });
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            catList.expandGroup(i);
        }
    }

    /**
     * Reads the category id back from the intent, defaulting to 0 when the extra is missing, to
     * pick the reveal color, then lets TimelineActivity animate from the clicked view.
     */
    final void openEntry(final Intent intent, final View view) {
        long categoryId = intent.getLongExtra(CarLifeApplication.getStringById(R.string.main_cat_id), 0);
        int color = DataManager.getInstance().getCategoryColor(categoryId);
        ((TimelineActivity) getActivity()).revealAtView(color, new ViewPropertyAnimatorListener() {
            @Override
            public void onAnimationStart(View animatedView) {

            }

            @Override
            public void onAnimationEnd(View animatedView) {
                notifyOnDismiss = false;
                NewEntryDialogFragment.this.dismiss();
                // Runs after dismiss; started from the activity, so the result reaches the
                // timeline under REQUEST_CODE_ENTRY and not this removed fragment.
                getActivity().startActivityForResult(intent, TimelineActivity.REQUEST_CODE_ENTRY);
            }

            @Override
            public void onAnimationCancel(View animatedView) {

            }
        }, view);
    }

    /**
     * Gives the toolbar its title and menu. The close item dismisses with notifyOnDismiss still
     * set, so the activity gets its dismiss callback; every menu click reports true, handled or
     * not.
     */
    private void setupToolbar(final View view) {
        final String title = CarLifeApplication.getStringById(R.string.new_entry_activity_title);

        Toolbar actionBar = (Toolbar) view.findViewById(R.id.actionbar);
        actionBar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.close:
                        NewEntryDialogFragment.this.dismiss();
                        break;
                }
                return true;
            }
        });
        actionBar.inflateMenu(R.menu.new_entry_fragment);
        actionBar.setTitle(title);
    }

    /**
     * With exactly one car it is selected outright and the selector row is hidden. Otherwise the
     * spinner lists a prompt at index 0 followed by one title per car, so spinner position p maps
     * to cars.get(p - 1); an empty list shows only the prompt and selectedCar stays null.
     */
    private void setupCarSpinner(final List<Car> cars) {
        final Spinner spCar = (Spinner) getView().findViewById(R.id.sp_car);
        if (cars.size() == 1) {
            selectedCar = cars.get(0);
            getView().findViewById(R.id.car_selector).setVisibility(View.GONE);
        } else {
            List<String> list = new ArrayList<>();
            list.add(CarLifeApplication.getStringById(R.string.new_entry_activity_car_selector_title));
            for (Car car : cars) {
                // Title and label joined by a space, with digits localized when the Persian locale
                // is active.
                String title = DataManager.getInstance().getCarTitle(car) + " " + DataManager.getInstance().getCarLabel(car);
                if (CarLifeApplication.isPersianLocale()) {
                    title = ColorUtil.localizeDigits(title);
                }
                list.add(title);
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, list);
            adapter.setDropDownViewResource(R.layout.spinner_item);

            // Apply the adapter to the spinner
            spCar.setAdapter(adapter);
            spCar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Example: with three cars, position 0 is the prompt and clears the choice,
                    // and position 2 selects cars.get(1).
                    if (position == 0) {
                        selectedCar = null;
                    } else {
                        selectedCar = cars.get(position - 1);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    /**
     * Runs after onCreateView and onViewCreated, so getView() already holds the inflated layout
     * when the category list is looked up.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        catList = (ExpandableListView) getView().findViewById(R.id.elv_cats);
        setupCatList();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window feature has to be requested before the layout is inflated and set as the
        // dialog's content.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Reset on each view creation so a reused fragment again notifies the activity on a plain
        // dismiss.
        notifyOnDismiss = true;
        rootView = inflater.inflate(R.layout.new_entry_fragment, container, false);
        setupToolbar(rootView);
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            // The activity is notified only when it listens for dismiss; when a timeline entry was
            // opened, the reveal is hidden after an 800 ms delay instead.
            if (activity instanceof DialogInterface.OnDismissListener) {
                if (notifyOnDismiss) {
                    ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
                } else {
                        // Uses the activity captured before posting rather than calling
                        // getActivity() again when the delay ends.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ((TimelineActivity) activity).hideReveal();
                            }
                        }, 800L);
                }
            }
        }
    }

    /**
     * Sizes the dialog every time it starts to 90% of the screen width and 80% of its height, e.g.
     * 972 x 1536 pixels on a 1080 x 1920 display, and turns off background dimming.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Size the dialog relative to the screen
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        Window window = getDialog().getWindow();
        window.getAttributes().width = (int) (width * 0.9);
        window.getAttributes().height = (int) (height * 0.8);
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.dimAmount = 0.000f;
        windowParams.alpha = 1;
        window.setAttributes(windowParams);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needs the view to exist because setupCarSpinner finds the spinner through getView(); the
        // car list is read from the hosting TimelineActivity.
        setupCarSpinner(((TimelineActivity)getActivity()).cars);
    }
}

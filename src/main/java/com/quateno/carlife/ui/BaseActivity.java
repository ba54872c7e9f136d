package com.quateno.carlife.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.quateno.carlife.R;

/**
 * Base of the app's screens: the layout's Toolbar (id actionbar) becomes the action bar and shows
 * the titles from getTitles().
 */
public abstract class BaseActivity extends AppCompatActivity {

    private boolean transitionEnabled = true;

    /**
     * The screen's {title, subtitle}.
     */
    public abstract String[] getTitles();

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Runs after onCreate() and onStart(), so the layout is already set.
        super.onPostCreate(savedInstanceState);
        Toolbar toolbar = (Toolbar) findViewById(R.id.actionbar);
        // Screens without this toolbar keep their default action bar untouched.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // getTitles() must return at least two entries, or this throws
            // ArrayIndexOutOfBoundsException.
            String[] titles = getTitles();
            ActionBar actionBar = getSupportActionBar();
            actionBar.setTitle(titles[0]);
            actionBar.setSubtitle(titles[1]);
        }
    }

    public void finishWithTransition() {
        finish();
    }

    /**
     * Screens that animate their own exit turn the window animation off.
     */
    protected void setTransitionEnabled(boolean enabled) {
        transitionEnabled = enabled;
    }

    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition() must follow finish() directly to replace its animation.
        if (!transitionEnabled)
            overridePendingTransition(0, 0);
    }
}

/*
 * Adds a side drawer to BaseActivity screens. After the base class installs the toolbar, the
 * toolbar's navigation icon opens the drawer, each of three rows starts its screen, and the header
 * shows the stored account or offers Google sign-in. The subclass names its own row through
 * getSelectedItemId; that row is marked activated, and clicking it only closes the drawer.
 * refreshDrawer can be called again to rebind the header.
 */
package com.quateno.carlife.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quateno.carlife.R;
import com.quateno.carlife.cloudsync.AccountPrefs;
import com.quateno.carlife.cloudsync.GoogleSignInFragment;
import com.quateno.carlife.ui.car.CarListActivity;
import com.quateno.carlife.ui.statistics.StatisticsActivity;
import com.quateno.carlife.ui.timeline.TimelineActivity;
import com.quateno.carlife.util.ColorUtil;
import com.quateno.carlife.util.ImageLoader;

/**
 * Screen with the navigation drawer (id drawer): Timeline, Cars and Statistics, and a header with
 * the signed-in account or a sign-in entry.
 */
public abstract class NavigationDrawerActivity extends BaseActivity {

    /**
     * ITEMS and SCREENS are parallel arrays matched by index, so a new row needs an entry at the
     * same position in both.
     */
    private static final int[] ITEMS = {R.id.nav_timeline, R.id.nav_car_list, R.id.nav_stats};
    private static final Class<?>[] SCREENS = {TimelineActivity.class, CarListActivity.class, StatisticsActivity.class};

    private DrawerLayout drawer;

    /**
     * Id of the drawer item of this screen.
     */
    public abstract int getSelectedItemId();

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // BaseActivity's onPostCreate runs first, making the actionbar toolbar the action bar and
        // setting its titles.
        super.onPostCreate(savedInstanceState);
        drawer = (DrawerLayout) findViewById(R.id.drawer);
        // Unlike in BaseActivity, the toolbar is required here: a layout without actionbar fails
        // on the next line.
        Toolbar toolbar = (Toolbar) findViewById(R.id.actionbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(Gravity.START);
            }
        });

        for (int i = 0; i < ITEMS.length; i++) {
            // Copied to a final local so each row's listener captures its own screen class.
            final Class<?> screen = SCREENS[i];
            View item = findViewById(ITEMS[i]);
            item.setActivated(ITEMS[i] == getSelectedItemId());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawer.closeDrawers();
                    // v.getId() is the clicked row's ITEMS id, so this compares it with this
                    // screen's own row.
                    if (v.getId() != getSelectedItemId()) {
                        // The timeline stays below the other screens: going back to it clears
                        // them, and the others replace each other.
                        startActivity(new Intent(NavigationDrawerActivity.this, screen)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                        // From Cars, choosing Statistics starts Statistics and finishes Cars; from
                        // Timeline, choosing Cars leaves Timeline running below.
                        if (getSelectedItemId() != R.id.nav_timeline)
                            finish();
                    }
                }
            });
        }
        // Binds the header at start-up with whatever AccountPrefs holds.
        refreshDrawer();
    }

    /**
     * Binds the header to the stored account; signed out, the header offers the sign-in.
     */
    public void refreshDrawer() {
        View header = findViewById(R.id.nav_header);
        TextView name = (TextView) findViewById(R.id.nav_name);
        TextView email = (TextView) findViewById(R.id.nav_email);
        if (AccountPrefs.isSignedIn(this)) {
            name.setText(AccountPrefs.getName(this));
            email.setText(AccountPrefs.getChosenAccount(this));
            String imageUrl = AccountPrefs.getImageUrl(this);
            // The avatar loads only when a URL is stored; otherwise the image view keeps what it
            // already shows.
            if (imageUrl != null)
                new ImageLoader(this).load(imageUrl, (ImageView) findViewById(R.id.nav_avatar));
            // Removes the sign-in listener from a signed-out binding, so a signed-in header no
            // longer opens sign-in.
            header.setOnClickListener(null);
        } else {
            name.setText(R.string.nav_sign_in);
            // Emptied so an earlier account's address does not stay after sign-out.
            email.setText("");
            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sign-in fragment is added over android.R.id.content, the window's
                    // content area, so it sits above this screen.
                    drawer.closeDrawers();
                    // The fragment removes itself again when sign-in ends or is put off.
                    getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                            GoogleSignInFragment.newInstance(getString(R.string.intro_sign_in_title),
                                    getString(R.string.intro_sign_in_desc), R.drawable.intro_sync,
                                    ColorUtil.getColor(R.color.light_background))).commit();
                }
            });
        }
    }
}

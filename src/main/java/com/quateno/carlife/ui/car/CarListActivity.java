/*
 * Shows the active cars in a RecyclerView fed by loader 0, which queries the database and passes
 * its cursor to displayCars. A pull-to-refresh sync that succeeds, a CarsChangedEvent on the Otto
 * bus and an OK result from the profile screen each restart that loader, so each ends in
 * displayCars. displayCars stores carCount, which the floating button checks against max_cars
 * before it opens a blank CarProfileActivity. The activity registers with the bus in initViews and
 * unregisters in onDestroy.
 */
package com.quateno.carlife.ui.car;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.quateno.carlife.AnalyticsTracker;
import com.quateno.carlife.CarLifeApplication;
import com.quateno.carlife.R;
import com.quateno.carlife.bg.CarsChangedEvent;
import com.quateno.carlife.data.CloudSyncManager;
import com.quateno.carlife.data.DataManager;
import com.quateno.carlife.data.SyncListener;
import com.quateno.carlife.ui.NavigationDrawerActivity;
import com.quateno.carlife.ui.timeline.CursorLoader;
import com.quateno.carlife.util.ColorUtil;
import com.squareup.otto.Subscribe;

public class CarListActivity extends NavigationDrawerActivity implements LoaderManager.LoaderCallbacks, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Stays null until the first load finishes; displayCars uses that null to choose between
     * creating the adapter and swapping its cursor.
     */
    private CarListAdapter adapter;

    SwipeRefreshLayout swipeRefreshLayout;

    private RecyclerView recyclerView;
    FloatingActionButton fab;

    /**
     * Set from the cursor's row count on each load and read by the floating button's click
     * handler; it is 0 before the first load, so taps are not blocked then.
     */
    int carCount = 0;
    /**
     * Never reset once it is set: the limit toast has been shown.
     */
    boolean maxCarsToastShown = false;

    /**
     * The bus registration here is paired with the unregister in onDestroy. Loader id 0 is the
     * only id this class uses, so every restart elsewhere replaces this same loader.
     */
    private void initViews(Bundle savedInstanceState) {
        CarLifeApplication.getBus().register(this);

        recyclerView = (RecyclerView) findViewById(R.id.rv_cars);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), LinearLayoutManager.VERTICAL));
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        // A fresh start uses initLoader; after recreation restartLoader discards any retained
        // result and runs the query again.
        if (savedInstanceState == null) {
            getSupportLoaderManager().initLoader(0, null, this);
        } else {
            getSupportLoaderManager().restartLoader(0, null, this);
        }

    }

    /**
     * If the layout has no fab view, no click listener is set and the limit check never runs.
     */
    private void setupFab() {
        fab = (FloatingActionButton) findViewById(R.id.fab);
        if (fab != null) {
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // For example, with max_cars at 5 and five cars loaded, carCount is 5, so a
                    // tap shows the toast instead of opening the form.
                    int maxCars = getResources().getInteger(R.integer.max_cars);
                    // The limit check blocks every tap while carCount is at or above max_cars.
                    if(carCount >= maxCars){
                        ColorUtil.showToast(CarListActivity.this, R.string.car_list_activity_max_car);
                        maxCarsToastShown = true;
                    } else {
                        AnalyticsTracker.getInstance().trackUiHit("FAB - Car List");
                        // The button stays hidden until onActivityResult shows it again.
                        fab.hide();
                        Intent intent = new Intent(CarListActivity.this, CarProfileActivity.class);
                        // The button's centre on screen is passed as the transition origin: a
                        // button at x = 900 with width 112 gives transition.x = (int)(900 + 56f) =
                        // 956.
                        int[] screenLocation = new int[2];
                        view.getLocationOnScreen(screenLocation);

                        intent.putExtra("transition.should_animate", true)
                                .putExtra("transition.x", (int) (screenLocation[0] + view.getWidth() / 2f))
                                .putExtra("transition.y", (int) (screenLocation[1] + view.getHeight() / 2f));

                        // Request code 1 is never checked on return; onActivityResult reacts only
                        // to resultCode.
                        startActivityForResult(intent, 1);

                        // Passing 0 for both animations turns off the default window animation for
                        // this launch.
                        overridePendingTransition(0, 0);
                    }
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        // Setting the listener starts a sync. On success the list is reloaded, and the spinner is
        // then cleared in displayCars.
        CloudSyncManager.getInstance().setListener(new SyncListener() {
            @Override
            public void onSyncComplete() {
                getSupportLoaderManager().restartLoader(0, null, CarListActivity.this);
            }
            @Override
            public void onSyncFailed() {
                // Posting to the view runs setRefreshing through the view's message queue on the
                // UI thread, whichever thread reports the failure.
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        });
    }

    @Subscribe
    public void answerAvailable(Object event) {
        // Every Otto event reaches this method. Only CarsChangedEvent triggers a reload.
        if(event instanceof CarsChangedEvent) {
            getSupportLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The button is shown again on every return, including cancel; the list reloads only on
        // RESULT_OK.
        fab.show();
        if (resultCode == Activity.RESULT_OK) {
            getSupportLoaderManager().restartLoader(0, null, this);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        CarLifeApplication.getBus().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nav_car_list_activity);
        setupFab();
        initViews(savedInstanceState);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // loadInBackground delegates to loadCursor, so both entry points run the same active-cars
        // query.
        return new CursorLoader(this) {

            @Override
            public Object loadInBackground() {
                return loadCursor();
            }

            @Override
            public Cursor loadCursor() {
                return DataManager.getInstance().getDatabase().queryActiveCars();
            }
        };
    }

    @Override
    public void onLoadFinished(Loader loader, Object cursor) {
        // The callbacks use raw types, so the result arrives as Object and is cast back to the
        // Cursor returned by loadCursor.
        displayCars(loader, (Cursor) cursor);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * On the first load this creates the adapter; later loads swap the cursor. Each load decides
     * whether the empty state is shown.
     */
    public void displayCars(Loader<Cursor> loader, Cursor data) {
        carCount = data.getCount();
        showEmptyState(data.getCount() == 0);
        if (adapter == null) {
            adapter = new CarListAdapter(data, this, recyclerView);
            recyclerView.setAdapter(adapter);
        } else {
            // notifyDataSetChanged after swapCursor makes the RecyclerView rebind every row
            // against the new cursor.
            adapter.swapCursor(data);
            adapter.notifyDataSetChanged();
        }

        // The spinner is cleared after every load, including the first one and reloads not started
        // by a pull.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });

    }

    /**
     * Both views are looked up on each call and null-checked, so a layout without them skips this
     * step. The icon is re-tinted with the fixed grey each time the empty state is shown.
     */
    public void showEmptyState(boolean shouldShow) {
        View emptyStateLayout = findViewById(R.id.empty_state);
        if (emptyStateLayout != null) {
            if (shouldShow) {
                emptyStateLayout.setVisibility(View.VISIBLE);
                ImageView imgEmpty = (ImageView) findViewById(R.id.img_empty);
                if (imgEmpty != null) {
                    Drawable icon = ColorUtil.getDrawable(R.drawable.ic_directions_car_black_48dp);
                    icon.setColorFilter(Color.parseColor("#BDBDBD"), PorterDuff.Mode.SRC_ATOP);
                    imgEmpty.setImageDrawable(icon);
                }
            } else {
                emptyStateLayout.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public String[] getTitles() {
        // The second title is always the empty string.
        return new String[]{CarLifeApplication.getStringById(R.string.activity_car_list_title), ""};
    }

    @Override
    public int getSelectedItemId() {
        // Returns the navigation drawer item that is marked as selected while this screen is
        // shown.
        return R.id.nav_car_list;
    }

}

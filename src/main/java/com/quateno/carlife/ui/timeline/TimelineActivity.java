/*
 * Main timeline screen. On creation it sets up banner ads, registers on the event bus, wires the
 * FAB and starts the timeline loader. It also starts an entry loader when an entry-view intent
 * carries an id. It then sends the user to the terms, intro or car setup screen if one of them is
 * still pending. All three loaders are TimelineCursorLoader instances whose results come back
 * through handleLoadResult. That method binds the timeline cursor to the adapter, opens a single
 * entry, or uses the active cars to open the new-entry dialog. Pull-to-refresh, bus events and
 * results from other screens all lead to a timeline reload.
 */
package com.quateno.carlife.ui.timeline;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quateno.carlife.CarLifeApplication;
import com.quateno.carlife.R;
import com.quateno.carlife.bg.EntriesChangedEvent;
import com.quateno.carlife.data.CloudSyncManager;
import com.quateno.carlife.data.DataManager;
import com.quateno.carlife.model.Car;
import com.quateno.carlife.model.CarlifeEntry;
import com.quateno.carlife.ui.NavigationDrawerActivity;
import com.quateno.carlife.ui.NewEntryDialogFragment;
import com.quateno.carlife.ui.welcome.CarlifeIntro;
import com.quateno.carlife.ui.welcome.CarlifeSetup;
import com.quateno.carlife.ui.welcome.CarlifeTerms;
import com.quateno.carlife.ui.widget.CircularRevealView;
import com.quateno.carlife.util.ColorUtil;
import com.quateno.carlife.util.VisibilityAnimator;

import ir.adad.client.Adad;

import java.util.ArrayList;
import java.util.List;

public class TimelineActivity extends NavigationDrawerActivity implements DialogInterface.OnDismissListener, LoaderManager.LoaderCallbacks, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Loader ids; handleLoadResult and TimelineCursorLoader both switch on them to choose the
     * query and what to do with the result.
     */
    static final int LOADER_TIMELINE = 434;
    static final int LOADER_ENTRY = 435;
    static final int LOADER_CARS = 436;


    public static int REQUEST_CODE_CAR = 11;
    public static int REQUEST_CODE_ENTRY = 21;
    public static int RESULT_NO_CAR = 99;
    /**
     * Created on the first timeline load and then reused; later loads swap its cursor.
     */
    TimelineAdapter timelineAdapter;
    int revealColor;
    FloatingActionButton fab;
    CircularRevealView revealView;
    SwipeRefreshLayout swipeRefresh;
    private NewEntryDialogFragment newEntryFragment;
    /**
     * Active cars from the latest LOADER_CARS result; it stays null until that loader first
     * delivers, and FabClickListener checks it to choose between initLoader and restartLoader.
     */
    public List<Car> cars;
    private RecyclerView timelineList;
    private View drawerView;

    private void initViews(Bundle savedInstanceState) {
        fab = (FloatingActionButton) findViewById(R.id.fab);

        // reveal
        revealView = (CircularRevealView) findViewById(R.id.reveal);
        revealColor = Color.parseColor("#11303030");

        // After recreation the dialog fragment may still exist under its tag; in that case the
        // reveal view gets the reveal color as its background again.
        if (null != savedInstanceState && null != revealView) {
            newEntryFragment = (NewEntryDialogFragment) getSupportFragmentManager().findFragmentByTag("fragment_new_entry");
            if (newEntryFragment != null) {
                revealView.setBackgroundDrawable(new ColorDrawable(getRevealColor()));
            }
        }

        // timeline list
        timelineList = (RecyclerView) findViewById(R.id.rv_timeline);
        timelineList.setLayoutManager(new LinearLayoutManager(this));
        timelineList.setItemAnimator(new DefaultItemAnimator());
        timelineList.addItemDecoration(new TimelineDecoration());

        // pull to refresh
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);

        drawerView = findViewById(R.id.drawer);

        final String intentAction = getIntent().getAction();
        // -1 marks a missing extra; only a real id together with the VIEW_ENTRY action starts the
        // entry loader.
        final long entryId = getIntent().getLongExtra("com.quateno.carlog.extra.ENTRY_ID", -1l);

        if ("com.quateno.carlog.action.VIEW_ENTRY".equals(intentAction) && entryId != -1l) {
            // we are opening an entry
            getSupportLoaderManager().initLoader(LOADER_ENTRY, null, TimelineActivity.this);
            // Clearing the action keeps a later initViews on this intent from opening the entry
            // again; the id extra stays because TimelineCursorLoader reads it when the query runs.
            getIntent().setAction("");
        }
        // The timeline loader starts on every creation, whether or not an entry is being opened.
        getSupportLoaderManager().initLoader(LOADER_TIMELINE, null, TimelineActivity.this);
    }

    @Override
    public void onRefresh() {
        // Only sets the sync listener; the spinner is cleared later by RefreshDoneRunnable after
        // the reload, or by RefreshFailedRunnable on failure.
        CloudSyncManager.getInstance().setListener(new RefreshSyncListener(this));
    }

    @com.squareup.otto.Subscribe
    public void answerAvailable(Object event) {

        if (event instanceof EntriesChangedEvent) {
            // Reloads the timeline whenever an EntriesChangedEvent arrives.
            getSupportLoaderManager().restartLoader(LOADER_TIMELINE, null, TimelineActivity.this);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the car screen and the entry screen can return RESULT_NO_CAR; the snackbar then
        // offers to create a first car.
        if (requestCode == REQUEST_CODE_CAR || requestCode == REQUEST_CODE_ENTRY) {
            if (resultCode == RESULT_NO_CAR) {
                Snackbar.make(findViewById(R.id.coordinator), getString(R.string.timeline_activity_snack_no_car_found), Snackbar.LENGTH_LONG)
                        .setAction(getString(R.string.timeline_activity_snack_action_add_first_car),
                                new AddCarResultSnackbarAction(this)).show();
            }
            fab.show();
        }
        // The timeline reloads after every result, whatever the request code.
        getSupportLoaderManager().restartLoader(LOADER_TIMELINE, null, TimelineActivity.this);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAds();
        setContentView(R.layout.nav_timeline_activity);
        CarLifeApplication.initialize();
        // Registered here and unregistered in onDestroy, so bus events reach answerAvailable for
        // the activity's whole lifetime.
        CarLifeApplication.getBus().register(this);

        setupFab();

        initViews(savedInstanceState);


        // Runs after the loaders have started; each failed check opens its screen and finishes
        // this activity.
        ensureTermsAccepted();
    }

    private void initAds() {
        // Banner ads are turned on only for a Persian locale with the ads flag set; in every other
        // case they are turned off.
        if (CarLifeApplication.isPersianLocale() && DataManager.getInstance().isIrAdsEnabled()) {
            Adad.initialize(getApplicationContext());
            Adad.enableBannerAds();
        } else {
            Adad.disableBannerAds();
        }
    }

    /**
     * First link of a chain: terms, then intro, then car setup, each checked only when the one
     * before it passed.
     */
    private void ensureTermsAccepted() {

        // make sure user accepted terms
        if (!DataManager.getInstance().isTermsAccepted()) {
            startActivity(new Intent(this, CarlifeTerms.class));
            finish();
        } else {
            ensureIntroShown();
        }
    }

    private void ensureIntroShown() {
        if (!DataManager.getInstance().isIntroShown()) {
            startActivity(new Intent(this, CarlifeIntro.class));
            finish();
        } else {
            ensureCarSetup();
        }
    }

    private void ensureCarSetup() {
        // If setup was never marked done but active cars already exist, it is marked done instead
        // of opening the setup screen; with no cars, the setup screen opens.
        if (!DataManager.getInstance().isSetupDone()) {

            Cursor activeCars = DataManager.getInstance().getDatabase().queryActiveCars();
            int carCount = activeCars.getCount();
            // The cursor is only needed for its count, so it is closed at once.
            activeCars.close();
            if (carCount > 0) {
                DataManager.getInstance().markSetupDone();
            } else {
                startActivity(new Intent(this, CarlifeSetup.class));
                finish();
            }
        }
    }

    private void setupFab() {
        fab = (FloatingActionButton) findViewById(R.id.fab);
        if (fab != null) {
            fab.setOnClickListener(new FabClickListener(this));
        }
    }

    private int getRevealColor() {
        return ColorUtil.getColor(R.color.reveal);
    }

    // reveals from the given view, hides the FAB and opens the new entry dialog shortly after
    private void openNewEntry(View view) {
        int color = getRevealColor();
        // The reveal starts from the center of the given view, measured relative to drawerView.
        Point revealPos = ColorUtil.getRelativeCenter(drawerView, view);
        // The circle starts at half the view's height and grows over 370 ms.
        revealView.reveal(revealPos.x, revealPos.y, color, view.getHeight() / 2, 370L, null);
        VisibilityAnimator.hide(fab, new ShowFabOnRevealCallback(this));
        // The dialog opens 160 ms in, before the 370 ms reveal has finished.
        new Handler().postDelayed(new ShowNewEntryRunnable(this), 160L);
    }

    final void showNewEntryFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A new fragment each time, kept so onPause can dismiss it; the tag lets initViews find it
        // again after recreation.
        newEntryFragment = new NewEntryDialogFragment();
        newEntryFragment.show(fragmentManager, "fragment_new_entry");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        // Worked out at dismissal; HideRevealRunnable shrinks the overlay toward this point 300 ms
        // later.
        final Point p = ColorUtil.getRelativeCenter(drawerView, fab);

        new Handler().postDelayed(new HideRevealRunnable(this, p), 300L);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // One loader class serves all three ids; the id decides which query it runs.
        return new TimelineCursorLoader(this, this, id);
    }


    @Override
    public void onLoadFinished(Loader loader, Object data) {
        handleLoadResult(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    protected void onPause() {
        // The new-entry dialog is closed whenever the activity pauses.
        if (newEntryFragment != null) {
            newEntryFragment.dismiss();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        CarLifeApplication.getBus().unregister(this);
        super.onDestroy();
    }

    public void revealAtView(int color, final ViewPropertyAnimatorListener bgCallback, View view) {
        final Point revealPos = ColorUtil.getRelativeCenter(drawerView, view);
        // Unlike openNewEntry, the starting radius comes from the FAB's height whatever view is
        // passed, and the animation lasts 440 ms.
        revealView.reveal(revealPos.x, revealPos.y, color, fab.getHeight() / 2, 440L, bgCallback);
    }

    public void handleLoadResult(Loader<Cursor> loader, Cursor cursor) {

        // Results that arrive while the database is closed are ignored.
        if (DataManager.getInstance().getDatabase().isDatabaseOpen()) {
            if (loader.getId() == LOADER_ENTRY) {
                //we should be here when user clicks on notification
                if (cursor.moveToFirst()) {
                    CarlifeEntry entry = new CarlifeEntry();
                    entry.init(cursor);

                    //cancel notification
                    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // The notification id is the entry id cast to int.
                    manager.cancel((int) entry.getEntryID());

                    Intent intent = DataManager.getInstance().createEntryIntent(this, entry);
                    // Opened for a result, so coming back lands in onActivityResult, which reloads
                    // the timeline.
                    startActivityForResult(intent, REQUEST_CODE_ENTRY);
                }
            } else if (loader.getId() == LOADER_TIMELINE) {
                try {
                    if (timelineAdapter == null) {
                        // Update timeline adapter with cursor

                        toggleEmptyState((cursor.getCount() == 0));
                        timelineAdapter = new TimelineAdapter(cursor, this, timelineList);

                        timelineAdapter.registerAdapterDataObserver(new EmptyStateObserver(this));

                        timelineList.setAdapter(timelineAdapter);
                    } else {
                        // swapCursor leaves the old cursor open; CursorLoader closes it after
                        // delivering this one.
                        timelineAdapter.swapCursor(cursor);
                        timelineAdapter.notifyDataSetChanged();
                    }
                    // Posted to the refresh layout so the spinner stops only after the list has
                    // its new data.
                    swipeRefresh.post(new RefreshDoneRunnable(this));
                } catch (Exception e) {
                    // Any exception while binding the result leads to another timeline load.
                    getSupportLoaderManager().restartLoader(LOADER_TIMELINE, null, TimelineActivity.this);
                }
            } else if (loader.getId() == LOADER_CARS) {
                // Replaced on every load, so cars holds only the latest result.
                cars = new ArrayList<>();
                if (cursor.moveToFirst()) {
                    do {
                        Car car = new Car();
                        car.init(cursor);
                        cars.add(car);
                    } while (cursor.moveToNext());
                    // With at least one car, the new-entry dialog opens from the FAB.
                    openNewEntry(fab);
                } else {
                    // With no active cars, a snackbar offers to add the first car instead.
                    Snackbar.make(findViewById(R.id.coordinator), getString(R.string.timeline_activity_snack_no_car_found), Snackbar.LENGTH_LONG)
                            .setAction(getString(R.string.timeline_activity_snack_action_add_first_car),
                                    new AddCarFabSnackbarAction(this)).show();
                }
            }
        }
    }

    void toggleEmptyState(boolean isEmpty) {
        View frame = findViewById(R.id.empty_state);

        if (isEmpty) {
            frame.setVisibility(View.VISIBLE);
        } else {
            frame.setVisibility(View.GONE);
        }
    }

    @Override
    public String[] getTitles() {
        return new String[]{CarLifeApplication.getStringById(R.string.activity_timeline_title), ""};
    }

    @Override
    public int getSelectedItemId() {
        return R.id.nav_timeline;
    }

    public void hideReveal() {
        // Unlike the dismiss path, this point is relative to revealView itself, and the hide takes
        // only 30 ms.
        Point p = ColorUtil.getRelativeCenter(revealView, fab);
        revealView.hide(p.x, p.y, revealColor, 0, 30L, null);
    }
}

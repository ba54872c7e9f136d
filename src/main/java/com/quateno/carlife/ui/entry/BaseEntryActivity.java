/*
 * Drives the form for adding or editing one car log entry, with subclasses supplying their own
 * layout and extra fields. After the subclass's onCreate, onPostCreate reads the launch intent,
 * which must carry a car plus either two category ids (new entry) or an existing entry (edit). It
 * then applies the category's colour to the form fields, spinners, app bar and photo button, and
 * fills the fields from the entry when editing. A location client connects in onStart, records one
 * position fix into latitude/longitude and disconnects in onStop. Menu items save, through
 * EntrySaveTask with the date cut to a whole day, or delete; photo results arrive via
 * onActivityResult.
 */
package com.quateno.carlife.ui.entry;

import android.content.Intent;
import android.content.IntentSender;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.quateno.carlife.AnalyticsTracker;
import com.quateno.carlife.CarLifeApplication;
import com.quateno.carlife.R;
import com.quateno.carlife.data.DataManager;
import com.quateno.carlife.data.RecordCategories;
import com.quateno.carlife.model.Car;
import com.quateno.carlife.model.CarlifeEntry;
import com.quateno.carlife.model.RowStatus;
import com.quateno.carlife.ui.PictureActivity;
import com.quateno.carlife.ui.SpinnerTitleAdapter;
import com.quateno.carlife.ui.transition.ContentScaleTransition;
import com.quateno.carlife.ui.transition.TransitionActivity;
import com.quateno.carlife.util.ColorUtil;
import com.quateno.carlife.util.PhotoUtils;
import com.quateno.carlife.util.ViewUtils;
import com.quateno.carlife.util.persindatepicker.date.PersianDate;
import com.quateno.units.UnitPreferences;
import com.quateno.units.UnitPreferencesRegistry;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Implements the date picker callbacks, the Play services connection callbacks and a location
 * listener, so one instance receives all of those events.
 */
public abstract class BaseEntryActivity extends TransitionActivity implements DateSelectionListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Set only by readIntentExtras: true when launched with category ids, false when launched with
     * an existing entry; it decides whether delete touches the database and whether a new image is
     * stored at once.
     */
    boolean isNew;
    protected int color;
    /**
     * Assigned here only in edit mode, so for a new entry it is null in this class; the photo
     * button checks for null before reading it.
     */
    CarlifeEntry entry;
    Car car;
    /**
     * Filled only for new entries; in edit mode the category comes from the entry itself.
     */
    long mainCatId;
    long subCatId;

    EditText etOdometer;
    EditText etNotes;
    EditText etCost;
    Spinner purposeSpinner;
    Spinner timeReminderSpinner;
    Spinner odoReminderSpinner;
    /**
     * Starts empty and is replaced by the picture viewer's result or the edited entry's stored
     * path.
     */
    String imagePath = "";
    /**
     * Zero means no date chosen yet; initDateField swaps it for the current time before showing
     * it.
     */
    long dateMillis = 0L;

    /**
     * Touch events fire several times per tap, so this flag keeps a second picker dialog from
     * opening; onDateSelected and onDismissed clear it.
     */
    boolean datePickerShown = false;
    protected GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    protected Location lastLocation;

    /**
     * Used as the entry's position until a location fix arrives through updateLocation.
     */
    protected double latitude = RecordCategories.DEFAULT_LATITUDE;
    protected double longitude = RecordCategories.DEFAULT_LONGITUDE;

    /**
     * The colour is read first because the app bar, the photo button and showHints all use it;
     * each field is looked up here, so this must run before any setter that fills a field.
     */
    private void applyCategory(long categoryId) {
        color = DataManager.getInstance().getCategoryColor(categoryId);
        initOdometerField();
        initDateField();
        initNotesField();
        initPurposeSpinner();
        initCostField();
        initReminderSpinners();
        setupFab(categoryId);
        applyAppBarColor();
    }

    /**
     * Matches an id to a spinner position by its index in the map's key order, which is the same
     * order the adapters were built from in initReminderSpinners. An id of zero means no reminder
     * and leaves the spinner as it is.
     */
    private void selectReminders(long timeReminderId, long odoReminderId) {
        if (timeReminderSpinner != null && odoReminderSpinner != null) {
            if (timeReminderId != 0) {
                ArrayList<Long> temp = new ArrayList<>(DataManager.getInstance().getReminderTimeMap().keySet());
                timeReminderSpinner.setSelection(temp.indexOf(timeReminderId));
            }
            if (odoReminderId != 0) {
                ArrayList<Long> temp = new ArrayList<>(DataManager.getInstance().getReminderOdometerMap().keySet());
                odoReminderSpinner.setSelection(temp.indexOf(odoReminderId));
            }
        }
    }

    private void updateLocation(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }

    /**
     * A null or empty note leaves the field untouched rather than clearing it.
     */
    private void setNotes(String notes) {
        if (notes != null && !notes.equals("")) {
            etNotes.setText(notes);
        }
    }

    /**
     * The flag tells the viewer whether the path is a photo just taken; its answer returns to
     * onActivityResult under code 1.
     */
    private void launchPicture(String path, boolean isnew) {
        Intent picture = new Intent(this, PictureActivity.class);
        picture.putExtra(CarLifeApplication.getStringById(R.string.receipt_image_path), path);
        picture.putExtra(CarLifeApplication.getStringById(R.string.receipt_image_new), isnew);
        // request code 1: picture viewer
        startActivityForResult(picture, 1);
    }


    /**
     * The stored value is converted to the user's distance unit and shown as a whole number; zero
     * or negative values leave the field empty.
     */
    private void setOdometer(double odo) {
        if (odo > 0) {
            UnitPreferences preferences = UnitPreferencesRegistry.getInstance(CarLifeApplication.getAppContext()).getDistanceSettings();
            etOdometer.setText(String.valueOf(preferences.toTargetUnitLong(odo)));
        }
    }

    /**
     * With an image already on the entry the button opens the viewer; otherwise it starts the
     * camera, whose result comes back under code 2.
     */
    private void setupFab(long categoryId) {
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entry != null && entry.getImagePath() != null && !entry.getImagePath().isEmpty())
                    launchPicture(entry.getImagePath(), false);
                else
                    PhotoUtils.takePhoto(BaseEntryActivity.this);
            }
        });
        fab.setBackgroundTintList(ColorStateList.valueOf(DataManager.getInstance().getCategoryTint(categoryId)));
    }

    /**
     * A zero timestamp keeps the current dateMillis, but the field is always redrawn so it shows a
     * value.
     */
    private void setDate(long dateMillis) {
        if (dateMillis != 0)
            this.dateMillis = dateMillis;
        initDateField();
    }

    /**
     * Like the reminders, the position is the id's index in the category title key order that
     * initPurposeSpinner used for the adapter.
     */
    private void setPurpose(long purpose) {
        if (purpose != 0) {
            ArrayList<Long> temp = new ArrayList<>(DataManager.getInstance().getCategoryTitles().keySet());
            purposeSpinner.setSelection(temp.indexOf(purpose));
        }
    }


    /**
     * getTitles reads the intent again on each call; either text view may be missing from a
     * subclass layout and is then skipped. The toolbar's own title is blanked so only these views
     * show text.
     */
    private void bindTitles() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.actionbar);
        String mainTitle = getTitles()[0];
        String subTitle = getTitles()[1];

        TextView textView = (TextView) findViewById(R.id.entry_title);
        if (textView != null && mainTitle != null) {
            textView.setTypeface(CarLifeApplication.getTypeface());
            textView.setText(mainTitle);
        }

        textView = (TextView) findViewById(R.id.entry_sub_title);
        if (textView != null && subTitle != null) {
            textView.setTypeface(CarLifeApplication.getTypeface());
            textView.setText(subTitle);
        }
        toolbar.setTitle("");
    }

    /**
     * A missing car throws. Exactly two launch forms are accepted, and any other mix throws as
     * well, e.g. a main id with a zero sub id, or ids together with an entry.
     */
    private void readIntentExtras() {
        car = (Car) getIntent().getSerializableExtra(CarLifeApplication.getStringById(R.string.selected_car));
        if (car == null) {
            throw new IllegalArgumentException();
        }
        long mainCategory = getIntent().getLongExtra(CarLifeApplication.getStringById(R.string.main_cat_id), 0);
        long subCategory = getIntent().getLongExtra(CarLifeApplication.getStringById(R.string.sub_cat_id), 0);
        CarlifeEntry editedEntry = (CarlifeEntry) getIntent().getSerializableExtra(CarLifeApplication.getStringById(R.string.selected_entry));

        if (mainCategory != 0 && subCategory != 0 && editedEntry == null) {
            isNew = true;
            mainCatId = mainCategory;
            subCatId = subCategory;
            applyCategory(mainCatId);

        } else if (mainCategory == 0 && subCategory == 0 && editedEntry != null) {
            isNew = false;
            entry = editedEntry;
            imagePath = entry.getImagePath();

            // In edit mode the entry's own category sets the colour, and the fields must exist
            // before populateFields writes them.
            applyCategory(editedEntry.getCategoryID());
            populateFields();

            AnalyticsTracker.getInstance().trackEntry("VIEW", entry, car, this);

        } else {
            throw new IllegalArgumentException();
        }
    }

    private void applyAppBarColor() {
        findViewById(R.id.appbar).setBackgroundDrawable(new ColorDrawable(color));
    }

    /**
     * Each setter skips empty values, so unset parts of the entry keep the defaults from
     * applyCategory; the entry's extra map goes to the subclass.
     */
    private void populateFields() {
        setOdometer(entry.getOdometer());
        setDate(entry.getTimestampHappened());
        setNotes(entry.getNotes());
        setCost(entry.getPrice());
        setPurpose(entry.getPurposeId());
        selectReminders(entry.getReminderTimestampID(), entry.getReminderOdometerID());
        loadExtras(entry.getExtra());
    }

    /**
     * Cuts the epoch millis to a day boundary (UTC): e.g. 129600000 ms (1.5 days) leaves diff
     * 43200000, so 86400000 is passed to the task.
     */
    private void saveEntry() {
        long diff = dateMillis % TimeUnit.DAYS.toMillis(1);
        new EntrySaveTask(this).execute(dateMillis - diff);
    }

    /**
     * Marks the row normal, stamps it with the next sync id and the connected identity, writes it,
     * and returns OK with the launching intent. Needs a non-null entry.
     */
    final void persistEntry() {
        entry.setStatus(RowStatus.NORMAL);
        entry.setLastModified(DataManager.getInstance().nextSyncId());
        entry.setLastModifiedBy(DataManager.getInstance().getConnectedIdentityId());
        DataManager.getInstance().getDatabase().updateEntry(entry);
        setResult(RESULT_OK, getIntent());
    }

    /**
     * A new entry was never stored, so it just finishes with OK; an existing one is removed by id
     * first.
     */
    private void deleteEntry() {
        if (!isNew) {
            DataManager.getInstance().getDatabase().removeEntryById(entry.getEntryID());
        }
        setResult(RESULT_OK, getIntent());
        finishWithTransition();
    }

    /**
     * Subclasses fill their own fields from the entry's extra key/value map.
     */
    abstract void loadExtras(Map<String, String> extras);

    private void initOdometerField() {
        etOdometer = (EditText) findViewById(R.id.et_odo);
        ViewUtils.setupInput(etOdometer);
    }

    private void initNotesField() {
        etNotes = (EditText) findViewById(R.id.et_notess);
        ViewUtils.setupInput(etNotes);
    }

    private void initCostField() {
        etCost = (EditText) findViewById(R.id.et_cost);
        ViewUtils.setupInput(etCost);
    }

    /**
     * Called both from applyCategory and from setDate. Persian locale shows the Persian calendar
     * form; otherwise the millis go into a Date for ViewUtils. The touch handler returns false so
     * the EditText still gets the event.
     */
    private void initDateField() {
        EditText etDate = (EditText) findViewById(R.id.et_date);
        ViewUtils.setupInput(etDate);
        if (dateMillis == 0)
            dateMillis = System.currentTimeMillis();
        if (CarLifeApplication.isPersianLocale()) {
            etDate.setText(new PersianDate(dateMillis).format());
        } else {
            Date date = Calendar.getInstance().getTime();
            date.setTime(dateMillis);
            etDate.setText(ViewUtils.formatDate(date));
        }

        etDate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (!datePickerShown) {
                    datePickerShown = true;
                    DialogFragment dialogFragment = new DatePickerFragment();
                    dialogFragment.show(getSupportFragmentManager(), "");
                }
                return false;
            }
        });
    }

    /**
     * The adapter gets the category title entries in map order, which setPurpose relies on to find
     * positions.
     */
    private void initPurposeSpinner() {
        purposeSpinner = (Spinner) findViewById(R.id.sp_purpose);
        ArrayList<Map.Entry<Long, String>> arrayList = new ArrayList<>(DataManager.getInstance().getCategoryTitles().entrySet());
        SpinnerTitleAdapter adapter = new SpinnerTitleAdapter(this, arrayList);
        purposeSpinner.setAdapter(adapter);
    }

    /**
     * Reminder spinners are optional in a subclass layout; both must be present or neither is set
     * up.
     */
    private void initReminderSpinners() {
        timeReminderSpinner = (Spinner) findViewById(R.id.sp_time_reminder);
        odoReminderSpinner = (Spinner) findViewById(R.id.sp_odo_reminder);
        if (timeReminderSpinner != null && odoReminderSpinner != null) {
            ArrayList<Map.Entry<Long, String>> timeArrayList = new ArrayList<>(DataManager.getInstance().getReminderTimeMap().entrySet());
            SpinnerTitleAdapter timeAdapter = new SpinnerTitleAdapter(this, timeArrayList);
            timeReminderSpinner.setAdapter(timeAdapter);
            ArrayList<Map.Entry<Long, String>> odoArrayList = new ArrayList<>(DataManager.getInstance().getReminderOdometerMap().entrySet());
            SpinnerTitleAdapter odoAdapter = new SpinnerTitleAdapter(this, odoArrayList);
            odoReminderSpinner.setAdapter(odoAdapter);
        }
    }


    @Override
    public String[] getTitles() {

        String mainTitle = getIntent().getStringExtra(CarLifeApplication.getStringById(R.string.title_text));
        String subTitle = getIntent().getStringExtra(CarLifeApplication.getStringById(R.string.subtitle_text));

        if (subTitle == null)
            subTitle = "";

        return new String[]{mainTitle, subTitle};
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // request code 1: picture viewer, 2: camera
        if (requestCode == 1 && resultCode == RESULT_OK) {
            imagePath = PictureActivity.resultPath;
            if (!isNew) {
                entry.setImagePath(imagePath);
                persistEntry();
            }
        }

        if (requestCode == 2 && resultCode == RESULT_OK) {
            launchPicture(PhotoUtils.lastPhotoName, true);
        }

        if (requestCode == 2 && resultCode == RESULT_CANCELED) {
            PhotoUtils.deleteLastPhoto(this);
        }

    }

    /**
     * Zero cost leaves the field blank, and the null check covers layouts without a cost field.
     */
    protected void setCost(double cost) {
        if (cost != 0 && etCost != null)
            etCost.setText(ColorUtil.formatNumber(cost));
    }

    /**
     * Codes 10 to 14 map to positions 0, 3, 4, 5 and 6, e.g. 12 selects position 4; any other
     * code, or a layout lacking either spinner, changes nothing.
     */
    protected void selectTimeReminder(int reminderTime) {
        if (timeReminderSpinner != null && odoReminderSpinner != null) {
            // maps a reminder code to its position in the time reminder list
            switch (reminderTime) {
                case 10:
                    timeReminderSpinner.setSelection(0);
                    break;
                case 11:
                    timeReminderSpinner.setSelection(3);
                    break;
                case 12:
                    timeReminderSpinner.setSelection(4);
                    break;
                case 13:
                    timeReminderSpinner.setSelection(5);
                    break;
                case 14:
                    timeReminderSpinner.setSelection(6);
                    break;
            }
        }
    }

    /**
     * Subclasses return their extra fields as key/value pairs.
     */
    public abstract Map<String, String> getExtras();


    @Override
    public void onDateSelected(Calendar date) {

        String dateText = (date instanceof PersianDate) ? ViewUtils.formatDate((PersianDate) date) :
                ViewUtils.formatDate(date.getTime());

        datePickerShown = false;
        EditText etDate = (EditText) findViewById(R.id.et_date);
        etDate.setText(dateText);
        dateMillis = date.getTimeInMillis();
    }

    /**
     * Each hint button is optional and is shown in the category colour only when found.
     */
    public void showHints() {
        ImageButton bt = (ImageButton) findViewById(R.id.bt_hint_odo);
        if (bt != null)
            ViewUtils.showHint(this, color, bt, R.string.entry_activity_odo_clue);

        bt = (ImageButton) findViewById(R.id.bt_hint_cost);
        if (bt != null)
            ViewUtils.showHint(this, color, bt, R.string.entry_activity_cost_clue);

        bt = (ImageButton) findViewById(R.id.bt_hint_date);
        if (bt != null)
            ViewUtils.showHint(this, color, bt, R.string.entry_activity_date_clue);

        bt = (ImageButton) findViewById(R.id.bt_hint_notes);
        if (bt != null)
            ViewUtils.showHint(this, color, bt, R.string.entry_activity_remarks_clue);
    }

    @Override
    public void onDismissed() {
        datePickerShown = false;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.save:
                saveEntry();
                result = true;
                break;
            case R.id.delete:
                deleteEntry();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.entry_activity_appbar, menu);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransition(new ContentScaleTransition());
        buildGoogleApiClient();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        super.setTransitionEnabled(false);
        readIntentExtras();
        bindTitles();
    }

    /**
     * Requests a balanced-power fix with a single update, asked every 5 s and at most every 1 s.
     */
    protected synchronized void buildGoogleApiClient() {
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .setInterval(5000)
                .setFastestInterval(1000)
                .setNumUpdates(1);
    }

    @Override
    protected void onStart() {
        if (apiClient != null)
            apiClient.connect();
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (apiClient != null) {
            if (apiClient.isConnected())
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            apiClient.disconnect();
        }
        super.onStop();
    }

    @Override
    public void onLocationChanged(Location location) {
        LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        updateLocation(location);
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (connectionResult.hasResolution()) {
            try {
                // Start an Activity that tries to resolve the error
                connectionResult.startResolutionForResult(this, 9000);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            Log.i("", "Location services connection failed with code " + connectionResult.getErrorCode());
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (apiClient != null) {
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
            if (lastLocation == null)
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
             else
                updateLocation(lastLocation);
        }
    }
}

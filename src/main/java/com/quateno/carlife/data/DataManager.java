/*
 * Acts as the app-wide access point for lookup data, settings, cloud sync objects and the local
 * log database, kept in one lazily created instance. The constructor starts a background task that
 * replaces the manufacturer, model and insurer maps with tables read from raw JSON resources.
 * Until that task finishes, readers see the initial empty maps, or null if a resource was empty.
 * Category ids 11 to 16, and sub-category codes grouped by hundreds, drive the icon, color,
 * activity and name methods. Settings go through PrefsStore, and the Cognito objects and database
 * are built on first use and then cached.
 */
package com.quateno.carlife.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.cognito.CognitoSyncManager;
import com.amazonaws.mobileconnectors.cognito.Dataset;
import com.amazonaws.regions.Regions;
import com.quateno.carlife.CarLifeApplication;
import com.quateno.carlife.R;
import com.quateno.carlife.data.bootstrap.CarModel;
import com.quateno.carlife.data.bootstrap.CarModelHandler;
import com.quateno.carlife.data.bootstrap.Insurer;
import com.quateno.carlife.data.bootstrap.InsurerHandler;
import com.quateno.carlife.data.bootstrap.JSONHandler;
import com.quateno.carlife.data.bootstrap.Manufacturer;
import com.quateno.carlife.data.bootstrap.ManufacturerHandler;
import com.quateno.carlife.data.carlog.CarLogDatabase;
import com.quateno.carlife.model.Car;
import com.quateno.carlife.model.CarlifeEntry;
import com.quateno.carlife.ui.entry.AccessoryActivity;
import com.quateno.carlife.ui.entry.DutyActivity;
import com.quateno.carlife.ui.entry.FuelActivity;
import com.quateno.carlife.ui.entry.InsuranceActivity;
import com.quateno.carlife.ui.entry.RepairActivity;
import com.quateno.carlife.ui.entry.ServiceActivity;
import com.quateno.carlife.util.ColorUtil;
import com.quateno.carlife.util.TaskCallback;
import com.quateno.carlife.util.TimeoutExecutor;
import com.quateno.units.UnitPreferencesRegistry;
import com.quateno.units.UnitPreferences;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class DataManager {

    /**
     * Null until the first getInstance or ensureInstance call, and again after release();
     * whichever of those calls next finds it null builds a fresh manager.
     */
    private static DataManager instance = null;

    /**
     * Creates the manager on first use. Creating it also restarts the background table load, so a
     * call right after release() begins with empty maps again.
     */
    public static DataManager getInstance() {
        if (instance == null)
            instance = new DataManager();
        return instance;
    }

    /**
     * Same lazy creation as getInstance, for callers that only need the manager to exist.
     */
    public static void ensureInstance() {
        if (instance == null)
            instance = new DataManager();
    }

    /**
     * False before any creation and after release(), so callers can check without triggering a new
     * background load.
     */
    public static boolean isInitialized() {
        return instance != null;
    }

    /**
     * Private preferences store
     */
    private PrefsStore preferences;

    /**
     * Keyed by the ids the JSON handlers produce. Each field is replaced as a whole by the
     * background task rather than filled in place, so a reference taken earlier keeps pointing at
     * the old map.
     */
    Map<Long, Manufacturer> manufacturers;
    Map<Long, CarModel> carModels;
    Map<Long, Insurer> insurers;

    /**
     * Stays null until getDatabase opens it; isDatabaseOpen only tests this field.
     */
    private CarLogDatabase database;

    /**
     * Built on demand in dependency order: credentials first, then the sync manager that needs
     * them, then the dataset opened through the manager.
     */
    private CognitoCachingCredentialsProvider credentialsProvider;
    private CognitoSyncManager syncManager;
    private Dataset settingsDataset;

    /**
     * The maps start as empty LinkedHashMaps so lookups made before the background load finishes
     * return null entries instead of failing on a null map.
     */
    private DataManager() {
        manufacturers = new LinkedHashMap<>();
        carModels = new LinkedHashMap<>();
        insurers = new LinkedHashMap<>();
        preferences = new PrefsStore(CarLifeApplication.getAppContext());
        registerBootstrapListener();
    }

    /**
     * The onBackground step assigns the three maps one after another. The interruption, failure,
     * timeout and success callbacks are empty, so a load that stops part way keeps whatever maps
     * were already assigned and leaves the rest at their previous values.
     */
    private void registerBootstrapListener() {
        TimeoutExecutor.createAutoShutdown().execute(new TaskCallback() {
            @Override
            public void onBackground(Bundle input) {
                Context context = CarLifeApplication.getAppContext();
                // Each call returns null when its resource text is null or empty, and that null
                // replaces the empty map.
                manufacturers = loadMap(R.raw.manufacturer, new ManufacturerHandler(context), "manufacturer",
                        Manufacturer.class);
                carModels = loadMap(R.raw.model, new CarModelHandler(context), "model", CarModel.class);
                insurers = loadMap(R.raw.insurer, new InsurerHandler(context), "insurer", Insurer.class);
            }

            @Override
            public void onInterrupted(InterruptedException e) {
            }

            @Override
            public void onExecutionFailed(ExecutionException e) {
            }

            @Override
            public void onTimeout(TimeoutException e) {
            }

            @Override
            public void onSuccess(Bundle outBundle) {
            }
        });
    }

    /**
     * Reads the raw resource into a string and expects a top-level object. If its first member's
     * name equals tag, that member's value is handed to the handler. Otherwise the value is
     * skipped. The handler's map is returned afterwards, including after an IOException, so a
     * partly processed file yields whatever the handler collected. Example: tag "manufacturer" and
     * text {"manufacturer": [...]} sends the array to the handler.
     */
    @SuppressWarnings("unchecked")
    private <T> Map<Long, T> loadMap(int resId, JSONHandler handler, String tag, Class<T> tClass) {
        JsonReader reader = null;
        Map<Long, T> result = null;
        try {
            String manuJsonData = JSONHandler.parseResource(CarLifeApplication.getAppContext(), resId);
            // Returning here skips the handler's map entirely, which is how an empty resource
            // turns into a null result.
            if (manuJsonData == null || manuJsonData.length() == 0) {
                return result;
            }
            reader = new JsonReader(new StringReader(manuJsonData));
            // Lenient mode lets JsonReader accept input that strict JSON would reject, such as
            // unquoted names.
            reader.setLenient(true);
            reader.beginObject();
            JsonParser jsonParser = new JsonParser();
            // Only the first member is examined, and endObject below expects it to be the only
            // one.
            String nextName = reader.nextName();
            if (nextName.equals(tag)) {
                // JsonParser.parse consumes exactly the next value from the reader as a
                // JsonElement, leaving the reader positioned before the object's closing brace.
                handler.process(jsonParser.parse(reader));
            } else {
                reader.skipValue();
            }
            reader.endObject();
        } catch (IOException e) {
            //Ignore the JSON resource
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (IOException e) {
            }
        }
        // The handler's map type is not tied to T, hence the unchecked cast; the caller must pair
        // each handler with the matching class.
        if (handler != null) result = (Map<Long, T>) handler.getMap();
        return result;
    }

    /**
     * Maps a period code to a fraction of the amount: 0 and 1 give 0, 2 a quarter, 3 a half, 4
     * three quarters, and any other code throws. Example: amount 1200 with period 4 gives 1200 * 3
     * / 4 = 900.
     */
    public double scaleByPeriod(double amount, long period) {
        double calculatedAmount;
        if (period == 0 || period == 1) {
            calculatedAmount = 0;
        } else if (period == 2) {
            calculatedAmount = amount / 4;
        } else if (period == 3) {
            calculatedAmount = amount / 2;
        } else if (period == 4) {
            calculatedAmount = amount * 3 / 4;
        } else {
            throw new IllegalArgumentException();
        }
        return calculatedAmount;
    }

    /**
     * Per-car value kept in PrefsStore; getReminderIcon subtracts it from an entry's reminder
     * target.
     */
    public double getLastOdometer(long carId) {
        return preferences.getLastOdometer(carId);
    }

    /**
     * The modulo wraps an index past the end back to the start of the list. A negative index gives
     * a negative remainder, so callers must pass zero or more.
     */
    public int getAccentColor(int categoryIndex) {
        return RecordCategories.materialColors.get(categoryIndex % RecordCategories.materialColors.size());
    }

    public int getCarColor(Car car) {
        return preferences.getCarColor(car.getCarID());
    }

    /**
     * Looks up both display names and the entry activity for the category, then packs names, ids
     * and the car into extras keyed by string resources. The receiving activity must read the same
     * resource keys. getActivityClass already throws for unknown ids.
     */
    public Intent createCategoryIntent(Activity activity, Car selectedCar, long mainCategoryId, long subCategoryId) {
        //Retrieve category names
        String[] categoryNames = DataManager.getInstance().getCategoryNames(mainCategoryId, subCategoryId);
        //Retrieve activity class of the selected category
        Class<?> cClass = DataManager.getInstance().getActivityClass(mainCategoryId);
        //Create an intent to launch the required entry activity
        if (cClass == null) {
            throw new IllegalArgumentException();
        } else {
            Intent intent = new Intent(activity, cClass);
            //Include extra information required by the activity
            intent.putExtra(CarLifeApplication.getStringById(R.string.title_text), categoryNames[0]);
            intent.putExtra(CarLifeApplication.getStringById(R.string.subtitle_text), categoryNames[1]);
            intent.putExtra(CarLifeApplication.getStringById(R.string.main_cat_id), mainCategoryId);
            intent.putExtra(CarLifeApplication.getStringById(R.string.sub_cat_id), subCategoryId);
            intent.putExtra(CarLifeApplication.getStringById(R.string.selected_car), selectedCar);
            return intent;
        }
    }

    /**
     * Re-reads the entry from the database by its id, so the intent carries the stored row rather
     * than the caller's copy. The car is looked up by the entry's car id.
     */
    public Intent createEntryIntent(Activity activity, CarlifeEntry entry) {
        Car car = CarLogDatabase.getInstance(CarLifeApplication.getAppContext())
                .findCarById(entry.getCarID());
        CarlifeEntry carlifeEntry = null;
        Cursor mainEntryCursor = CarLogDatabase.getInstance(CarLifeApplication.getAppContext())
                .queryEntryById(entry.getEntryID());
        if (mainEntryCursor.moveToFirst()) {

            carlifeEntry = new CarlifeEntry(mainEntryCursor);
        }
        // The cursor is closed as soon as the entry object has been built from its first row.
        mainEntryCursor.close();
        Class<?> cClass = DataManager.getInstance().getActivityClass(carlifeEntry.getCategoryID());
        String[] entryNames = DataManager.getInstance().getEntryNames(carlifeEntry);
        Intent entryIntent = new Intent(activity, cClass);
        entryIntent.putExtra(CarLifeApplication.getStringById(R.string.selected_entry), carlifeEntry);
        entryIntent.putExtra(CarLifeApplication.getStringById(R.string.title_text), entryNames[0]);
        entryIntent.putExtra(CarLifeApplication.getStringById(R.string.subtitle_text), entryNames[1]);
        entryIntent.putExtra(CarLifeApplication.getStringById(R.string.selected_car), car);
        return entryIntent;
    }

    /**
     * Gray marks an entry with no image, where a null or blank path both count as none. Entries
     * with an image get the material6 tint.
     */
    public Drawable getEntryThumbnail(CarlifeEntry entry) {
        Drawable drawable = ColorUtil.getDrawable(R.drawable.ic_receipt_white_24dp);
        int tint = ColorUtil.getColor(R.color.material6);
        if (entry.getImagePath() == null || entry.getImagePath().trim().isEmpty()) {
            drawable.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
        } else {
            drawable.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
        }
        return drawable;
    }

    public void setFuelUnit(float fuelUnit) {
        preferences.setFloat(R.string.TAG_FUEL_UNIT, fuelUnit);
    }

    public void setLastOdometer(long carId, double lastOdometer) {
        preferences.setLastOdometer(carId, lastOdometer);
    }

    /**
     * Expects text shaped like {"params":{"time":<long>,"showIrAd":<boolean>}}. Both values are
     * read before either is written, so a missing or mistyped field stores nothing and only prints
     * the stack trace.
     */
    public void saveServerParams(String serverParameters) {
        try {
            JSONObject jsonParams = new JSONObject(serverParameters)
                    .getJSONObject("params");
            long lastServerTimestamp = jsonParams.getLong("time");
            boolean showIrAd = jsonParams.getBoolean("showIrAd");
            preferences.setLong(R.string.LAST_SERVER_TIMESTAMP, lastServerTimestamp);
            preferences.setBoolean(R.string.TAG_IR_ADS, showIrAd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stored as PrefsStore's favorite-cars list; getExcludedCarIds reads the same list back.
     */
    public void setExcludedCarIds(List<Long> carIdList) {
        preferences.setFavoriteCars(carIdList);
    }

    /**
     * Both lookups go through the static RecordCategories maps, so any id absent from them yields
     * null in that slot of the returned pair.
     */
    public String[] getCategoryNames(long mainCategoryId, long subCategoryId) {
        String mainCategoryName = DataManager.getInstance().getCategoryNameMap().get(mainCategoryId);
        String subCategoryName = DataManager.getInstance().getSubCategoryNameMap().get(subCategoryId);
        return new String[]{mainCategoryName, subCategoryName};
    }

    /**
     * Same wrap-around indexing as getAccentColor, over the accent list.
     */
    public int getSecondaryColor(int categoryIndex) {
        return RecordCategories.accentColors.get(categoryIndex % RecordCategories.accentColors.size());
    }

    /**
     * Converts a reminder time id into a due timestamp: 0 keeps the start, 1 adds 7 days, 2 adds
     * 30, 3 adds 91, 6 adds 182, 12 adds 365 and 24 adds 730. Other ids throw. Example: start 0
     * with id 2 gives 30 * 86,400,000 = 2,592,000,000 ms.
     */
    public long addReminderInterval(long startTimestamp, long timeId) {
        Long timeValue;
        Long dayMillis = TimeUnit.DAYS.toMillis(1);
        if (timeId == 0) {
            timeValue = startTimestamp;
        } else if (timeId == 1) {
            timeValue = startTimestamp + 7 * dayMillis;
        } else if (timeId == 2) {
            timeValue = startTimestamp + 30 * dayMillis;
        } else if (timeId == 3) {
            timeValue = startTimestamp + 91 * dayMillis;
        } else if (timeId == 6) {
            timeValue = startTimestamp + 182 * dayMillis;
        } else if (timeId == 12) {
            timeValue = startTimestamp + 365 * dayMillis;
        } else if (timeId == 24) {
            timeValue = startTimestamp + 730 * dayMillis;
        } else {
            throw new IllegalArgumentException();
        }
        return timeValue;
    }

    /**
     * Rates time and distance urgency separately from 0 (no reminder) to 3 (most urgent) and picks
     * the higher. Example: 4 days left gives time level 2, and 150 distance units left gives level
     * 3, so the active icon in the dark primary color is shown.
     */
    public Drawable getReminderIcon(CarlifeEntry entry) {
        int timeLevel = 0, odometerLevel = 0, effectiveIndex = 0;
        int drawableResourceId, tint;
        long reminderTimeValue = entry.getReminderTimestampID();
        long reminderOdometerValue = entry.getReminderOdometerID();
        if (reminderTimeValue != 0) {
            long timestamp = entry.getTimestampHappened();
            long remainingTime = addReminderInterval(timestamp, reminderTimeValue) - System.currentTimeMillis();
            // Integer division truncates, so 2.9 days left counts as 2 and reaches level 3. An
            // overdue reminder is negative and also lands in level 3.
            long remainingDays = remainingTime / TimeUnit.DAYS.toMillis(1);
            if (remainingDays <= 2) {
                timeLevel = 3;
            } else if (remainingDays <= 5) {
                timeLevel = 2;
            } else if (remainingDays > 5) {
                timeLevel = 1;
            }
        }
        if (reminderOdometerValue != 0) {
            // Distance left is the entry's target odometer minus the car's last stored odometer. A
            // reading past the target gives a negative value and level 3.
            double remainingOdometer = getEffectiveOdometer(entry) - getLastOdometer(entry.getCarID());
            if (remainingOdometer <= 200) {
                odometerLevel = 3;
            } else if (remainingOdometer <= 500) {
                odometerLevel = 2;
            } else if (remainingOdometer > 500) {
                odometerLevel = 1;
            }
        }
        //Find the maximum urgency level
        if (timeLevel >= odometerLevel) {
            effectiveIndex = timeLevel;
        } else {
            effectiveIndex = odometerLevel;
        }
        // effectiveIndex can only be 0 to 3 here, so the default branch is not reached.
        switch (effectiveIndex) {
            case 0:
                drawableResourceId = R.drawable.ic_notifications_none_white_24dp;
                tint = R.color.light_text_color_disabled;
                break;
            case 1:
                drawableResourceId = R.drawable.ic_notifications_white_24dp;
                tint = R.color.material6;
                break;
            case 2:
                drawableResourceId = R.drawable.ic_notifications_white_24dp;
                tint = R.color.material2;
                break;
            case 3:
                drawableResourceId = R.drawable.ic_notifications_active_white_24dp;
                tint = R.color.light_color_primary_dark;
                break;
            default:
                drawableResourceId = 0;
                tint = 0;
        }
        Drawable drawable = ColorUtil.getDrawable(drawableResourceId);
        drawable.setColorFilter(ColorUtil.getColor(tint), PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }

    /**
     * In the Persian locale the title is the model name from the static map, with its digits
     * localized. In other locales it is the manufacturer title from the background-loaded map,
     * looked up by make id.
     */
    public String getCarTitle(Car car) {
        String carTitle;
        if (CarLifeApplication.isPersianLocale()) {
            carTitle = ColorUtil.localizeDigits(getModelNameMap().get(car.getModelID()));
        } else {
            // Until the background load has filled the map (or when it found no resource), the
            // title is null, as in the Persian branch for an unknown model.
            Manufacturer manufacturer = getManufacturers() == null ? null : getManufacturers().get(car.getMakeID());
            carTitle = manufacturer == null ? null : manufacturer.title;
        }
        return carTitle;
    }

    /**
     * Writes pending preferences and drops the shared instance. Holders of this object can still
     * call it, but the next getInstance builds a new manager and reloads the tables.
     */
    public void release() {
        preferences.saveAll();
        instance = null;
    }

    public void setLocalAccumulator(long localAccumulator) {
        preferences.setLong(R.string.LOCAL_ACCUMULATOR, localAccumulator);
    }

    public void setExcludedCategoryIds(List<Long> categoryIdList) {
        preferences.setFavoriteCats(categoryIdList);
    }

    /**
     * Wraps the index over colorPalette the same way getAccentColor does.
     */
    public int getTintColor(int categoryIndex) {
        return RecordCategories.colorPalette.get(categoryIndex % RecordCategories.colorPalette.size());
    }

    /**
     * The color is computed before the icon is chosen, so an unknown category id throws from
     * getCategoryColor first. The else branch here throws the same exception for the same ids.
     */
    public Drawable getCategoryIcon(long categoryID) {
        int drawableID;
        int tint = getCategoryColor(categoryID);
        if (categoryID == 11) {
            drawableID = R.drawable.ic_insurance_48;
        } else if (categoryID == 12) {
            drawableID = R.drawable.ic_fuel_48;
        } else if (categoryID == 13) {
            drawableID = R.drawable.ic_service_48;
        } else if (categoryID == 14) {
            drawableID = R.drawable.ic_repair_48;
        } else if (categoryID == 15) {
            drawableID = R.drawable.ic_accessory_48;
        } else if (categoryID == 16) {
            drawableID = R.drawable.ic_duty_48;
        } else {
            throw new IllegalArgumentException();
        }
        Drawable drawable = ColorUtil.getDrawable(drawableID);
        drawable.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }

    /**
     * Falls back to the model year when the plate is null or blank. Example: plate "  " and year
     * 2015 gives "2015".
     */
    public String getCarLabel(Car car) {
        String carLabel = car.getPlateNumber();
        if (carLabel == null || carLabel.trim().isEmpty()) {
            carLabel = String.valueOf(car.getYear());
        }
        return carLabel;
    }

    /**
     * Same lookup as getCategoryNames, using the entry's own category and sub-category ids.
     */
    public String[] getEntryNames(CarlifeEntry carlifeEntry) {
        long mainCatID = carlifeEntry.getCategoryID();
        long subCatID = carlifeEntry.getSubCategoryID();
        String mainCategoryName = DataManager.getInstance().getCategoryNameMap().get(mainCatID);
        String subCategoryName = DataManager.getInstance().getSubCategoryNameMap().get(subCatID);
        return new String[]{mainCategoryName, subCategoryName};
    }

    /**
     * The reminder id counts thousands of distance units in the user's chosen unit, converted to
     * the base unit before it is added. 0 returns the entry's own odometer, and any id not listed
     * throws. Example: odometer 12000 with id 5 adds toBaseUnit(5000), giving 17000 if that
     * conversion leaves the value unchanged.
     */
    public double getEffectiveOdometer(CarlifeEntry entry) {
        UnitPreferences distanceSettings = UnitPreferencesRegistry.getInstance(CarLifeApplication.getAppContext()).getDistanceSettings();
        long reminderOdometerValue = entry.getReminderOdometerID();
        double effectiveOdometer = entry.getOdometer();
        if (reminderOdometerValue == 0) {
            // No odometer reminder
        } else if (reminderOdometerValue == 1) {
            effectiveOdometer += distanceSettings.toBaseUnit(1e3);
        } else if (reminderOdometerValue == 2) {
            effectiveOdometer += distanceSettings.toBaseUnit(2e3);
        } else if (reminderOdometerValue == 5) {
            effectiveOdometer += distanceSettings.toBaseUnit(5e3);
        } else if (reminderOdometerValue == 10) {
            effectiveOdometer += distanceSettings.toBaseUnit(1e4);
        } else if (reminderOdometerValue == 15) {
            effectiveOdometer += distanceSettings.toBaseUnit(1.5e4);
        } else if (reminderOdometerValue == 20) {
            effectiveOdometer += distanceSettings.toBaseUnit(2e4);
        } else if (reminderOdometerValue == 30) {
            effectiveOdometer += distanceSettings.toBaseUnit(3e4);
        } else if (reminderOdometerValue == 40) {
            effectiveOdometer += distanceSettings.toBaseUnit(4e4);
        } else {
            throw new IllegalArgumentException();
        }
        return effectiveOdometer;
    }

    /**
     * Categories 11 to 16 map in order to accent indexes 0 to 5, which amounts to
     * getAccentColor(mainCatID - 11) for known ids.
     */
    public int getCategoryColor(long mainCatID) {
        int tint;
        if (mainCatID == 11) {
            tint = getAccentColor(0);
        } else if (mainCatID == 12) {
            tint = getAccentColor(1);
        } else if (mainCatID == 13) {
            tint = getAccentColor(2);
        } else if (mainCatID == 14) {
            tint = getAccentColor(3);
        } else if (mainCatID == 15) {
            tint = getAccentColor(4);
        } else if (mainCatID == 16) {
            tint = getAccentColor(5);
        } else {
            throw new IllegalArgumentException();
        }
        return tint;
    }

    /**
     * Same 11 to 16 to index 0 to 5 mapping as getCategoryColor, but over the secondary colors.
     */
    public int getCategoryTint(long mainCatID) {
        int tint;
        if (mainCatID == 11) {
            tint = getSecondaryColor(0);
        } else if (mainCatID == 12) {
            tint = getSecondaryColor(1);
        } else if (mainCatID == 13) {
            tint = getSecondaryColor(2);
        } else if (mainCatID == 14) {
            tint = getSecondaryColor(3);
        } else if (mainCatID == 15) {
            tint = getSecondaryColor(4);
        } else if (mainCatID == 16) {
            tint = getSecondaryColor(5);
        } else {
            throw new IllegalArgumentException();
        }
        return tint;
    }

    /**
     * May be the initial empty map, a loaded map, or null, depending on how far the background
     * load has got.
     */
    public Map<Long, Insurer> getInsurers() {
        return insurers;
    }

    /**
     * The car's color comes from PrefsStore by car id.
     */
    public Drawable getCarIcon(long mainCarID) {
        Drawable drawable = ColorUtil.getDrawable(R.drawable.ic_car);
        int tint = preferences.getCarColor(mainCarID);
        drawable.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }

    public Map<Long, Manufacturer> getManufacturers() {
        return manufacturers;
    }

    /**
     * Integer division maps a sub-category code to its category. Example: 250 / 100 + 10 = 12, and
     * 600 gives 16. Codes below 100 give 10, which no category uses.
     */
    public long toCategoryId(long code) {
        long categoryCode = code / 100 + 10;
        return categoryCode;
    }

    public Map<Long, CarModel> getCarModels() {
        return carModels;
    }

    /**
     * Accepts only the six main categories, 11 to 16, and throws for anything else.
     */
    public Class<?> getActivityClass(long mainCategoryId) {
        Class<?> cClass = null;
        if (mainCategoryId == 11) {
            cClass = InsuranceActivity.class;
        } else if (mainCategoryId == 12) {
            cClass = FuelActivity.class;
        } else if (mainCategoryId == 13) {
            cClass = ServiceActivity.class;
        } else if (mainCategoryId == 14) {
            cClass = RepairActivity.class;
        } else if (mainCategoryId == 15) {
            cClass = AccessoryActivity.class;
        } else if (mainCategoryId == 16) {
            cClass = DutyActivity.class;
        }
        //Unknown category
        if (cClass == null) {
            throw new IllegalArgumentException();
        }
        return cClass;
    }

    /**
     * Returns the shared RecordCategories map itself, so changes made by a caller are seen by
     * every other caller.
     */
    public Map<Long, String> getCategoryTitles() {
        return RecordCategories.purposes;
    }

    public Map<Long, List<Long>> getSubCategoryIds() {
        return RecordCategories.subCategoryIds;
    }

    /**
     * Same hundreds-to-category rule as toCategoryId, but it throws outside 100 to 699. Example:
     * 310 falls in 300 to 399, so it returns the names for category 13 and sub-category 310.
     */
    public String[] getNamesForCode(long rangeBaseCode) {
        long categoryID = 0;
        if (rangeBaseCode >= 100 && rangeBaseCode < 200) {
            categoryID = 11;
        } else if (rangeBaseCode >= 200 && rangeBaseCode < 300) {
            categoryID = 12;
        } else if (rangeBaseCode >= 300 && rangeBaseCode < 400) {
            categoryID = 13;
        } else if (rangeBaseCode >= 400 && rangeBaseCode < 500) {
            categoryID = 14;
        } else if (rangeBaseCode >= 500 && rangeBaseCode < 600) {
            categoryID = 15;
        } else if (rangeBaseCode >= 600 && rangeBaseCode < 700) {
            categoryID = 16;
        }
        if (categoryID == 0) {
            throw new IllegalArgumentException();
        }
        return getCategoryNames(categoryID, rangeBaseCode);
    }

    public Map<Long, String> getCategoryNameMap() {
        return RecordCategories.categoryNames;
    }

    public Map<Long, String> getSubCategoryNameMap() {
        return RecordCategories.subCategoryNames;
    }

    public Map<Long, List<Long>> getModelIdMap() {
        return RecordCategories.carSubCategoryIds;
    }

    public Map<Long, String> getCarCategoryNameMap() {
        return RecordCategories.carCategoryNames;
    }

    public Map<Long, String> getModelNameMap() {
        return RecordCategories.carSubCategoryNames;
    }

    public Map<Long, String> getReminderTimeMap() {
        return RecordCategories.reminderTimes;
    }

    public Map<Long, String> getReminderOdometerMap() {
        // The shared reminderOdometers patterns stay as they are; each call formats them into a
        // new map, so the labels follow the current distance unit.
        Map<Long, String> formattedMap = new LinkedHashMap<>();
        for (Map.Entry<Long, String> entry : RecordCategories.reminderOdometers.entrySet()) {
            // Each stored pattern is filled with the current distance unit value. The registry is
            // asked again on each pass, so a unit change shows up on the next call.
            String formattedValue = String.format(entry.getValue(), UnitPreferencesRegistry.getInstance(CarLifeApplication.getAppContext())
                    .getDistanceSettings().getCurrentValue());
            formattedMap.put(entry.getKey(), formattedValue);
        }
        return formattedMap;
    }

    public Map<Long, String> getInsuranceCompanyMap() {
        return RecordCategories.insuranceCompanies;
    }

    public Map<Long, String> getInsuranceValueMap() {
        return RecordCategories.insuranceValues;
    }

    public Map<Long, String> getFuelRemainLevelMap() {
        return RecordCategories.fuelRemainLevels;
    }

    /**
     * Reads back the favorite-cars list written by setExcludedCarIds.
     */
    public List<Long> getExcludedCarIds() {
        return preferences.getFavoriteCars();
    }

    public boolean isTermsAccepted() {
        return preferences.getBoolean(R.string.TAG_TERMS);
    }

    public void acceptTerms() {
        preferences.setBoolean(R.string.TAG_TERMS, true);
    }

    public boolean isIntroShown() {
        return preferences.getBoolean(R.string.TAG_INTRO);
    }

    public void markIntroShown() {
        preferences.setBoolean(R.string.TAG_INTRO, true);
    }

    public boolean isSetupDone() {
        return preferences.getBoolean(R.string.TAG_SETUP);
    }

    public void markSetupDone() {
        preferences.setBoolean(R.string.TAG_SETUP, true);
    }

    public boolean isCloudConnected() {
        return preferences.getBoolean(R.string.TAG_CONNECTED);
    }

    public void markConnected() {
        preferences.setBoolean(R.string.TAG_CONNECTED, true);
    }

    /**
     * A stored 0 means no value was set. Only the Persian locale replaces it with 1000, so other
     * locales can get 0 back.
     */
    public float getFuelUnit() {
        float storedFuelUnit = preferences.getFloat(R.string.TAG_FUEL_UNIT);
        if (CarLifeApplication.isPersianLocale() && storedFuelUnit == 0) {
            storedFuelUnit = 1000;
        }
        return storedFuelUnit;
    }

    /**
     * 0 after clearFineTime or before any recordFineTime; otherwise the epoch milliseconds of the
     * last record.
     */
    public long getFineTimestamp() {
        return preferences.getLong(R.string.TAG_FINE);
    }

    public void recordFineTime() {
        preferences.setLong(R.string.TAG_FINE, System.currentTimeMillis());
    }

    public void clearFineTime() {
        preferences.setLong(R.string.TAG_FINE, 0);
    }

    /**
     * An unset counter reads as 0 and is reported as 1, so sync ids built in nextSyncId start from
     * an offset of at least 1.
     */
    public long getLocalAccumulator() {
        long localCounter = preferences.getLong(R.string.LOCAL_ACCUMULATOR);
        if (localCounter == 0) {
            localCounter = 1;
        }
        return localCounter;
    }

    /**
     * Setting 0 makes the stored pull and push marks read as never having happened.
     */
    public void resetPullTimestamp() {
        preferences.setLong(R.string.LAST_PULL_TIMESTAMP, 0);
    }

    public void resetPushTimestamp() {
        preferences.setLong(R.string.LAST_PUSH_TIMESTAMP, 0);
    }

    /**
     * An unset value is reported as 1, matching the default that nextSyncId uses when reading the
     * same key.
     */
    public long getLastServerTimestamp() {
        long lastServerTimestamp = preferences.getLong(R.string.LAST_SERVER_TIMESTAMP);
        if (lastServerTimestamp == 0) {
            lastServerTimestamp = 1;
        }
        return lastServerTimestamp;
    }

    public boolean isIrAdsEnabled() {
        return preferences.getBoolean(R.string.TAG_IR_ADS);
    }

    public List<Long> getExcludedCategoryIds() {
        return preferences.getFavoriteCats();
    }

    /**
     * These ids follow the category scheme: fuel is 12, duty is 16, and the fine code 600 falls in
     * duty's 600 to 699 range.
     */
    public long getFuelCategoryId() {
        return 12L;
    }

    public long getDutyCategoryId() {
        return 16L;
    }

    public long getFineSubCategoryId() {
        return 600L;
    }

    public Regions getRegion() {
        return Regions.EU_WEST_1;
    }

    /**
     * The identity pool is chosen by locale, so the two locales authenticate against different
     * pools; the cached credentials provider keeps the one chosen at creation.
     */
    public String getIdentityPoolId() {
        if (CarLifeApplication.isPersianLocale()) {
            return "eu-west-1:00000000-0000-0000-0000-000000000001";
        } else {
            return "eu-west-1:00000000-0000-0000-0000-000000000002";
        }
    }

    /**
     * Built once with the credentials provider, which is itself created here on first use.
     */
    public CognitoSyncManager getSyncManager() {
        if (syncManager == null) {
            syncManager = new CognitoSyncManager(CarLifeApplication.getAppContext(),
                    getRegion(), getCredentialsProvider());
        }
        return syncManager;
    }

    /**
     * The "Settings" dataset is opened or created once and then reused for the life of this
     * manager.
     */
    public Dataset getSettingsDataset() {
        if (settingsDataset == null) {
            settingsDataset = getSyncManager().openOrCreateDataset("Settings");
        }
        return settingsDataset;
    }

    /**
     * Only tests whether getDatabase has run on this instance.
     */
    public boolean isDatabaseOpen() {
        if (database != null) {
            return true;
        }
        return false;
    }

    /**
     * Gets the shared CarLogDatabase instance and opens it once per manager; later calls reuse the
     * stored reference.
     */
    public CarLogDatabase getDatabase() {
        if (isDatabaseOpen() == false) {
            database = CarLogDatabase.getInstance(CarLifeApplication.getAppContext());
            database.openDatabase();
        }
        return database;
    }

    public CognitoCachingCredentialsProvider getCredentialsProvider() {
        if (credentialsProvider == null) {

            credentialsProvider = new CognitoCachingCredentialsProvider(
                    CarLifeApplication.getAppContext(),getIdentityPoolId(), getRegion());

        }
        return credentialsProvider;
    }

    /**
     * Returns an empty string unless the connected flag is set, so callers can test for emptiness
     * instead of null.
     */
    synchronized
    public String getConnectedIdentityId() {
        //Identity id is only available once connected
        String userId = "";
        if (isCloudConnected())
            userId = getCredentialsProvider().getIdentityId();
        return userId;
    }

    /**
     * Builds an id as the last server timestamp plus the local counter, then stores the counter
     * plus one. Example: server value 1000 and counter 5 returns 1005 and stores 6. The server
     * value is read straight from default SharedPreferences with a default of 1, and the local
     * variable hides the preferences field. commit writes synchronously, and synchronized keeps
     * one read-increment-write from interleaving with another on this instance.
     */
    synchronized
    public long nextSyncId() {
        Context context = CarLifeApplication.getInstance().getApplicationContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        long lastServerID = preferences.getLong(context.getString(R.string.LAST_SERVER_TIMESTAMP), 1);
        long localAccumulator = getLocalAccumulator();
        preferences.edit()
                .putLong(context.getString(R.string.LOCAL_ACCUMULATOR), localAccumulator + 1)
                .commit();
        return lastServerID + localAccumulator;
    }
}

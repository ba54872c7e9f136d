/*
 * Stores a vehicle log in a local SQLite file with two tables: car profiles and the dated entries
 * recorded against each car. A single shared instance owns one writable handle, which openDatabase
 * and closeDatabase open and close by reference count; every other method runs on that handle, so
 * openDatabase must come first. Writes stamp rows with a sync id and identity from DataManager,
 * and changes that affect mileage call refreshOdometerStats to push each car's highest odometer
 * back to DataManager. Deletion works in two phases: rows are first marked DELETED, then the
 * deleteRemoved methods purge them along with their image files.
 */
package com.quateno.carlife.data.carlog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quateno.carlife.AnalyticsTracker;
import com.quateno.carlife.CarLifeApplication;
import com.quateno.carlife.bg.NotificationHelper;
import com.quateno.carlife.cloudsync.DriveHelper;
import com.quateno.carlife.data.DataManager;
import com.quateno.carlife.data.RecordCategories;
import com.quateno.carlife.data.lambda.PoliceFinePojo;
import com.quateno.carlife.model.Car;
import com.quateno.carlife.model.CarlifeEntry;
import com.quateno.carlife.model.RowStatus;
import com.quateno.carlife.util.DateUtil;
import com.quateno.carlife.util.DbValues;
import com.quateno.carlife.util.PhotoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CarLogDatabase extends SQLiteOpenHelper {
    /**
     * The one shared helper, created lazily by getInstance and also read by openDatabase.
     */
    private static CarLogDatabase instance;
    /**
     * Null until the first openDatabase call, so any query or write before then fails on a null
     * handle.
     */
    private SQLiteDatabase database;
    /**
     * How many openDatabase calls have no matching closeDatabase yet; the handle is opened at 1
     * and closed at 0.
     */
    private int openCount = 0;

    private CarLogDatabase(Context context) {
        super(context, "CARLOG.db", null, 2);
    }

    public static synchronized CarLogDatabase getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the singleton holds no reference to
            // whichever component called it first.
            instance = new CarLogDatabase(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns true when there is no image path, or when the path stays inside the app's external
     * files directory (the file is copied only if Drive returns a stream). Returns false when the
     * path points outside that directory or the copy throws IOException.
     */
    private synchronized boolean saveEntryImage(CarlifeEntry entry) {
        try {
            if (entry.getImagePath() != null && !entry.getImagePath().trim().isEmpty()) {
                Context context = CarLifeApplication.getAppContext();
                File baseDir = context.getExternalFilesDir(null);
                File targetFile = new File(baseDir, entry.getImagePath());
                // Checked before any download, so a relative path such as "../x.jpg" cannot cause
                // a write outside the app's external files directory.
                if (!isInsideDirectory(baseDir, targetFile)) {
                    return false;
                }
                // A null stream is not an error here: nothing is copied, and the method still
                // returns true.
                InputStream inputStream = DriveHelper.openFileByTitle(CarLifeApplication.getAppContext(), entry.getImagePath());
                if (inputStream != null) {
                    DateUtil.copyStream(inputStream, targetFile);
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Both paths are made canonical, so "..", "." and symlinks are resolved before the prefix
     * test. If baseDir is null, the canonical form of the current directory is used as the base.
     */
    private static boolean isInsideDirectory(File baseDir, File file) throws IOException {
        String basePath = (baseDir == null ? new File("") : baseDir).getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            // The trailing separator is needed because a plain prefix test would accept a base
            // "/data/files" for "/data/files2/a.jpg". With it, only "/data/files/..." matches.
            basePath = basePath + File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creates the current (version 2) schema. It already contains latitude and longitude, so
        // onUpgrade only has to add them for databases created at version 1.
        db.execSQL("CREATE TABLE entries_table( _id INTEGER PRIMARY KEY AUTOINCREMENT" +
                ", odometer INTEGER, price INTEGER, extra" +
                " BOLB, car_universal_id TEXT, category_id INTEGER NOT NULL" +
                ", sub_category_id INTEGER NOT NULL, " +
                "status INTEGER, " +
                "reminder_odometer_id INTEGER, reminder_timestamp_id INTEGER, " +
                "last_modified INTEGER, last_modified_by TEXT, " +
                "description TEXT, timestamp_happened INTEGER, " +
                "universal_id TEXT, purpose_id INTEGER, " +
                "image_path TEXT, car_id INTEGER NOT NULL, " +
                "latitude INTEGER, " +
                "longitude INTEGER" +
                ");");
        db.execSQL("CREATE TABLE car_profile_table( _id INTEGER PRIMARY KEY AUTOINCREMENT" +
                ", model_id INTEGER, year INTEGER, vin" +
                " TEXT, card_serial TEXT, status INTEGER, " +
                "last_modified INTEGER, last_modified_by TEXT, " +
                "timestamp_created INTEGER, universal_id TEXT, " +
                "plate_number TEXT, tank_capacity INTEGER, " +
                "extra BOLB, image_path TEXT, make_id" +
                " INTEGER" +
                ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the step from 1 to 2 is handled. Existing rows receive the default coordinates
        // through the column DEFAULT.
        if (oldVersion == 1 && newVersion == 2) {
            db.execSQL("ALTER TABLE entries_table ADD COLUMN latitude INTEGER DEFAULT " + RecordCategories.DEFAULT_LATITUDE);
            db.execSQL("ALTER TABLE entries_table ADD COLUMN longitude INTEGER DEFAULT " + RecordCategories.DEFAULT_LONGITUDE);
        }
    }

    /**
     * Writes the car exactly as given, with no status or sync stamping, unlike insertNewCar. It
     * writes back the new row id only when the insert succeeds, since insert returns -1 on
     * failure.
     */
    public synchronized long insertCar(Car car) {
        final String TableName = "car_profile_table";
        long result = database.insert(TableName, null, DbValues.carToValues(car));
        if (result > 0) {
            car.setCarID(result);
        }
        return result;
    }

    //Should never insert Entry without update car stats !
    public synchronized long insertEntry(CarlifeEntry entry) {
        // Every inserted entry is forced live and stamped with a fresh sync id and the connected
        // identity, whatever the caller set.
        entry.setStatus(RowStatus.NORMAL);
        entry.setLastModified(DataManager.getInstance().nextSyncId());
        entry.setLastModifiedBy(DataManager.getInstance().getConnectedIdentityId());
        long result = database.insert("entries_table", null, DbValues.entryToValues(entry));
        // Runs before the result is checked, so the stats are refreshed even when the insert
        // returned -1.
        refreshOdometerStats();
        if (result > 0) {
            entry.setEntryID(result);
        }
        return result;
    }

    /**
     * Returns only live entries for one car, oldest first; the caller must close the cursor.
     */
    public synchronized Cursor queryEntriesByCarId(long carId) {
        String whereClause = "status = ? AND car_id = ? ";
        String[] selectionArgs = {String.valueOf(RowStatus.NORMAL), String.valueOf(carId)};
        final String TableName = "entries_table";
        return database.query(TableName, null, whereClause, selectionArgs, null, null, "timestamp_happened ASC", null);
    }

    public synchronized Cursor queryCarsModifiedAfter(long timestamp, String excludedIdentity) {
        final String TableName = "car_profile_table";
        // Selects every car with last_modified above the given sync id, whatever its status, so
        // soft-deleted cars are included too.
        String whereClause = "last_modified > ? ";
        String[] selectionArgs = {String.valueOf(timestamp)};
        return database.query(TableName, null, whereClause, selectionArgs, null, null, "timestamp_created ASC", null);
    }

    public synchronized Cursor queryEntriesExcluding(List<Long> excludedCars, List<Long> excludedCategories) {
        String whereClause = "status = ? ";

        // One placeholder for the status plus one per excluded id. For example, cars [3,5] and
        // categories [7] give 4 arguments and the clause "status = ? AND car_id <> ? AND car_id <>
        // ? AND category_id <> ?".
        int selectionArgsLength = (excludedCategories == null ? 0 : excludedCategories.size());
        selectionArgsLength += (excludedCars == null ? 0 : excludedCars.size()) + 1;
        String[] selectionArgs = new String[selectionArgsLength];
        int i = 0;
        selectionArgs[i++] = String.valueOf(RowStatus.NORMAL);
        if (excludedCars != null) {
            for (long id : excludedCars) {
                whereClause += " AND car_id <> ? ";
                selectionArgs[i++] = String.valueOf(id);
            }
        }
        if (excludedCategories != null) {
            for (long id : excludedCategories) {
                whereClause += " AND category_id <> ? ";
                selectionArgs[i++] = String.valueOf(id);
            }
        }
        final String TableName = "entries_table";
        // Entries with the same happened-time are ordered by last_modified as a tie-breaker.
        return database.query(TableName, null, whereClause, selectionArgs, null, null, "timestamp_happened ASC, last_modified ASC", null);
    }

    public synchronized SQLiteDatabase openDatabase() {
        // Only the first of several nested opens calls getWritableDatabase; later callers share
        // the same handle.
        openCount++;
        if (openCount == 1) {
            database = instance.getWritableDatabase();
        }
        return database;
    }

    public synchronized CarlifeEntry findEntryByUniversalId(String universalId) {
        final String TableName = "entries_table";
        String whereClause = "universal_id = ? ";
        String[] selectionArgs = {universalId};
        Cursor cursor = database.query(TableName, null, whereClause, selectionArgs, null, null, null, null);
        CarlifeEntry entry = null;
        // Only the first match is used if universal_id is duplicated.
        if (cursor.moveToFirst()) {
            entry = new CarlifeEntry(cursor);
        }
        cursor.close();
        return entry;
    }

    /**
     * Moves every entry stamped by oldIdentity to newIdentity. All of them get one shared new sync
     * id, so they show up again in a later queryEntriesModifiedAfter with an earlier timestamp.
     */
    public synchronized void markEntriesModifiedBy(String oldIdentity, String newIdentity) {
        final String TableName = "entries_table";
        long timestamp = DataManager.getInstance().nextSyncId();
        String whereClause = "last_modified_by = ? ";
        String[] whereArgs = {oldIdentity};

        ContentValues values = new ContentValues();
        values.put("last_modified", timestamp);
        values.put("last_modified_by", newIdentity);

        database.update(TableName, values, whereClause, whereArgs);
    }

    /**
     * Merges fetched fines into the entry table. A fine counts as already stored when a row has
     * the same price, fine sub-category, timestamp and car id; such rows only get their
     * description refreshed. Returns true if at least one fine had no match and an insert was
     * tried.
     */
    public synchronized boolean addPoliceFines(Map<Car, List<PoliceFinePojo>> allFines) {
        boolean modified = false;
        for (Map.Entry<Car, List<PoliceFinePojo>> carListEntry : allFines.entrySet()) {
            Car car = carListEntry.getKey();
            ArrayList<PoliceFinePojo> carFines = (ArrayList<PoliceFinePojo>) carListEntry.getValue();
            for (PoliceFinePojo fine : carFines) {
                String whereClause = "price = ?  " +
                        "AND sub_category_id = ?  " +
                        "AND timestamp_happened = ? " +
                        "AND car_id = ?";
                String[] whereArgs = new String[]{String.valueOf(fine.getPrice()), String.valueOf(DataManager.getInstance().getFineSubCategoryId()), String.valueOf(fine.getTimestamp()), String.valueOf(car.getCarID())};
                ContentValues values = new ContentValues();
                values.put("description", fine.getDescription());
                // update returns the number of rows changed, so 0 means no stored entry matched
                // this fine, and a new entry is built instead.
                if (database.update("entries_table",
                        values,
                        whereClause,
                        whereArgs) == 0) {
                    CarlifeEntry newEntry = new CarlifeEntry();
                    newEntry.setPrice(fine.getPrice());
                    newEntry.setTimestampHappened(fine.getTimestamp());
                    newEntry.setNotes(fine.getDescription());
                    newEntry.setCarUniversalID(car.getUniversalID());
                    newEntry.setCarID(car.getCarID());
                    newEntry.setStatus(RowStatus.NORMAL);
                    newEntry.setLastModified(DataManager.getInstance().nextSyncId());
                    newEntry.setLastModifiedBy(DataManager.getInstance().getConnectedIdentityId());
                    newEntry.setCategoryID(DataManager.getInstance().getDutyCategoryId());
                    newEntry.setSubCategoryID(DataManager.getInstance().getFineSubCategoryId());
                    newEntry.setLatitude(RecordCategories.DEFAULT_LATITUDE);
                    newEntry.setLongitude(RecordCategories.DEFAULT_LONGITUDE);
                    // insertEntry stamps the status, sync id and identity again, and refreshes the
                    // odometer stats.
                    long rowId = insertEntry(newEntry);
                    newEntry.setEntryID(rowId);

                    // The notification is shown for every fine that had no match, while analytics
                    // are recorded only when the insert produced a row id.
                    NotificationHelper.showFineNotification(CarLifeApplication.getAppContext(), newEntry);
                    if (rowId > 0) {
                        AnalyticsTracker.getInstance().trackFine("ADD", newEntry);
                    }
                    modified = true;
                }
            }
        }
        return modified;
    }

    /**
     * Finds the entries around a moment in time among live rows with a non-zero odometer. Index 0
     * holds the lowest odometer strictly after the timestamp, and index 1 the highest odometer
     * strictly before it. Either slot stays null when nothing qualifies, and a row at exactly the
     * timestamp is in neither.
     */
    public synchronized CarlifeEntry[] findAdjacentEntries(long carId, long timestamp) {
        CarlifeEntry[] entries = new CarlifeEntry[2];
        String whereClause = "status = ? AND odometer <> 0 AND timestamp_happened > ? AND car_id = ? ";
        String[] selectionArgs = {String.valueOf(RowStatus.NORMAL), String.valueOf(timestamp), String.valueOf(carId)};
        final String TableName = "entries_table";
        // The limit "1" combined with ascending odometer order picks the smallest reading after
        // the moment. For example, later readings of 12000 and 15000 give 12000.
        Cursor cursor = database.query(TableName, null, whereClause, selectionArgs, null, null, "odometer ASC", "1");
        if (cursor.moveToFirst()) {
            entries[0] = new CarlifeEntry(cursor);
        }
        cursor.close();

        whereClause = "status = ? AND odometer <> 0 AND timestamp_happened < ? AND car_id = ? ";
        selectionArgs = new String[]{String.valueOf(RowStatus.NORMAL), String.valueOf(timestamp), String.valueOf(carId)};
        cursor = database.query(TableName, null, whereClause, selectionArgs, null, null, "odometer DESC", "1");
        if (cursor.moveToFirst()) {
            entries[1] = new CarlifeEntry(cursor);
        }
        cursor.close();
        return entries;
    }

    /**
     * One sync id serves as both creation time and modification time, so a new car sorts by
     * creation in queryActiveCars and also appears in the modified-after sync query.
     */
    public synchronized long insertNewCar(Car car) {
        final String TableName = "car_profile_table";
        long timestamp = DataManager.getInstance().nextSyncId();
        car.setStatus(RowStatus.NORMAL);
        car.setTimestampCreated(timestamp);
        car.setLastModified(timestamp);
        car.setLastModifiedBy(DataManager.getInstance().getConnectedIdentityId());
        long result = database.insert(TableName, null, DbValues.carToValues(car));
        if (result > 0) {
            car.setCarID(result);
        }
        return result;
    }

    /**
     * Unlike insertEntry, the entry's own status and sync fields are stored unchanged. The row is
     * inserted whatever saveEntryImage returns.
     */
    public synchronized long insertEntryWithImage(CarlifeEntry entry) {
        //Saves image file locally if exists
        saveEntryImage(entry);

        long result = database.insert("entries_table", null, DbValues.entryToValues(entry));
        refreshOdometerStats();
        if (result > 0) {
            entry.setEntryID(result);
        }
        return result;
    }

    public synchronized Cursor queryEntryById(long entryId) {
        String whereClause = "_id = ?";
        final String TableName = "entries_table";
        String[] whereArgs = new String[]{String.valueOf(entryId)};
        // Matches by _id whatever the status, so soft-deleted entries are returned too.
        return database.query(TableName, null, whereClause, whereArgs, null, null, null, null);
    }

    public synchronized Cursor queryEntriesModifiedAfter(long timestamp, String excludedIdentity) {
        final String TableName = "entries_table";
        String whereClause = "last_modified > ? ";
        String[] selectionArgs = new String[]{String.valueOf(timestamp)};
        return database.query(TableName, null, whereClause, selectionArgs, null, null, "timestamp_happened ASC", null);
    }

    /**
     * Returns null when no car has this universal id; with duplicates, only the first row is used.
     */
    public synchronized Car findCarByUniversalId(String universalId) {
        final String TableName = "car_profile_table";
        String whereClause = "universal_id = ? ";
        String[] selectionArgs = {universalId};
        Cursor cursor = database.query(TableName, null, whereClause, selectionArgs, null, null, null, null);
        Car car = null;
        if (cursor.moveToFirst()) {
            car = new Car();
            car.init(cursor);
        }
        cursor.close();
        return car;
    }

    public synchronized void closeDatabase() {
        // Each call must pair with an earlier openDatabase. The handle is closed only when the
        // last holder releases it.
        openCount--;
        if (openCount == 0) {
            database.close();
        }
    }

    /**
     * Car counterpart of markEntriesModifiedBy: all rewritten car rows share one new sync id.
     */
    public synchronized void markCarsModifiedBy(String oldIdentity, String newIdentity) {
        final String TableName = "car_profile_table";
        long timestamp = DataManager.getInstance().nextSyncId();
        String whereClause = "last_modified_by = ? ";
        String[] whereArgs = {oldIdentity};

        ContentValues values = new ContentValues();
        values.put("last_modified", timestamp);
        values.put("last_modified_by", newIdentity);

        database.update(TableName, values, whereClause, whereArgs);
    }


    /**
     * Hard-deletes the car row and every entry with its car_id in one transaction. The count
     * covers both tables, so a car with 4 entries returns 5.
     */
    public synchronized int deleteCar(Car car) {
        int result = 0;
        try {
            database.beginTransaction();
            final String TableName = "car_profile_table";
            String whereClause = "_id= ?";
            String[] whereArgs = {String.valueOf(car.getCarID())};
            result += database.delete(TableName, whereClause, whereArgs);
            result += database.delete("entries_table", "car_id= ?", whereArgs);
            database.setTransactionSuccessful();

        } finally {
            // Ending the transaction without setTransactionSuccessful, for example after an
            // exception, rolls back both deletes.
            if (database.inTransaction())
                database.endTransaction();
        }
        return result;
    }

    /**
     * Rewrites every mapped column of the row with this entry's _id. The odometer stats are
     * refreshed only when a row actually changed.
     */
    public synchronized int updateEntry(CarlifeEntry entry) {
        String whereClause = "_id = ? ";
        String[] selectionArgs = {String.valueOf(entry.getEntryID())};
        ContentValues values = DbValues.entryToValues(entry);
        int result = database.update("entries_table", values, whereClause, selectionArgs);
        if (result > 0) {
            refreshOdometerStats();
        }
        return result;
    }

    /**
     * Returns the number of rows deleted, which is 0 when the entry is missing. When the entry has
     * an image, the row is removed only after the image file is deleted, so a failed file deletion
     * keeps the row. The delete removes every row with this universal id, even though only the
     * first was checked.
     */
    public synchronized int deleteEntryByUniversalId(String universalId) {
        int result = 0;
        CarlifeEntry entry = findEntryByUniversalId(universalId);
        if (entry != null) {
            if (entry.getImagePath() == null || entry.getImagePath().trim().isEmpty()) {
                result = database.delete("entries_table", "universal_id= ?", new String[]{universalId});
            } else {
                String imagePath = entry.getImagePath();
                Context context = CarLifeApplication.getAppContext();
                String imageFile = PhotoUtils.resolvePath(context, imagePath);
                boolean deleted = PhotoUtils.deleteFile(imageFile);
                if (deleted) {
                    result = database.delete("entries_table", "universal_id= ?", new String[]{universalId});
                }
            }
        }
        return result;
    }

    /**
     * Returns null when the id matches no row; soft-deleted cars are still returned.
     */
    public synchronized Car findCarById(long carId) {
        final String TableName = "car_profile_table";
        final String id = "_id";
        String whereClause = id + " = ? ";
        String[] selectionArgs = {String.valueOf(carId)};
        Cursor cursor = database.query(TableName, null, whereClause, selectionArgs, null, null, null, null);
        Car car = null;
        if (cursor.moveToFirst()) {
            car = new Car();
            car.init(cursor);
        }
        cursor.close();
        return car;
    }

    public synchronized boolean isDatabaseOpen() {
        // Reports false before the first openDatabase, when the handle is still null.
        return database == null ? false : database.isOpen();
    }

    /**
     * Soft-deletes a car and all of its entries in one transaction, marking them DELETED with
     * fresh sync ids so the removal can sync. The rows are purged later by deleteRemovedCars. The
     * result counts updated car rows plus updated entry rows.
     */
    public synchronized int deleteCarCascade(long carId) {
        int result = 0;
        try {
            database.beginTransaction();
            String[] whereArgs = new String[]{String.valueOf(carId)};
            String whereClause = "_id= ?";
            //TODO test and Optimize entry deletion
            Cursor allCarsResult = database.query("car_profile_table", null, whereClause, whereArgs, null, null, null, null);
            if (allCarsResult.moveToFirst()) {
                Car car = new Car();
                // The same Car object is reloaded for each row; because _id is unique, this loop
                // runs at most once.
                do {
                    car.init(allCarsResult);
                    car.setStatus(RowStatus.DELETED);
                    car.setLastModified(DataManager.getInstance().nextSyncId());
                    car.setLastModifiedBy(DataManager.getInstance().getConnectedIdentityId());
                    result += updateCarById(car);
                    String entryWhereClause = "car_id = ? ";
                    String entryWhereArgs[] = {String.valueOf(car.getCarID())};
                    // The filter uses only car_id, so entries already marked DELETED are stamped
                    // again with new sync ids.
                    Cursor allEntries = database.query("entries_table", null, entryWhereClause, entryWhereArgs, null, null, null, null);
                    if (allEntries.moveToFirst()) {
                        CarlifeEntry entry = new CarlifeEntry();
                        do {
                            entry.init(allEntries);
                            entry.setLastModified(DataManager.getInstance().nextSyncId());
                            entry.setLastModifiedBy(DataManager.getInstance().getConnectedIdentityId());
                            entry.setStatus(RowStatus.DELETED);
                            // Each updateEntry call also reruns refreshOdometerStats, once per
                            // entry that changes.
                            result += updateEntry(entry);
                        } while (allEntries.moveToNext());
                    }
                    allEntries.close();
                }
                while (allCarsResult.moveToNext());
                //insert car analytics
                AnalyticsTracker.getInstance().trackCar("REMOVE", car);
            }
            allCarsResult.close();
            database.setTransactionSuccessful();
        } finally {
            if (database.inTransaction())
                database.endTransaction();
        }
        return result;
    }

    /**
     * Matches on universal_id, not _id as updateCarById does, so it serves callers that only know
     * the synced id.
     */
    public synchronized int updateCar(Car car) {
        String whereClause = "universal_id = ? ";
        String[] selectionArgs = {car.getUniversalID()};
        final String TableName = "car_profile_table";
        ContentValues values = DbValues.carToValues(car);
        return database.update(TableName, values, whereClause, selectionArgs);
    }

    /**
     * Deletes any old row with this universal id, then inserts the given entry with its image.
     * Returns 1 when the insert produced a row id and 0 otherwise, whether or not the delete
     * removed anything.
     */
    public synchronized int replaceEntry(CarlifeEntry entry) {
        deleteEntryByUniversalId(entry.getUniversalID());
        long result = insertEntryWithImage(entry);
        return result > 0 ? 1 : 0;
    }

    public synchronized Cursor queryRemindersDue() {
        // Live entries with either an odometer reminder or a date reminder set; an id of 0 or
        // below counts as no reminder.
        String whereClause = "status = ? AND (reminder_odometer_id > 0 OR reminder_timestamp_id > 0)";
        String[] selectionArgs = {String.valueOf(RowStatus.NORMAL)};
        final String TableName = "entries_table";
        return database.query(TableName, null, whereClause, selectionArgs, null, null, "timestamp_happened ASC", null);
    }

    /**
     * Soft-deletes one entry by marking it DELETED with a new sync id, inside a transaction.
     * Returns the update count, which is 0 when no row has this id.
     */
    public synchronized int removeEntryById(long entryID) {
        int result = 0;
        try {
            database.beginTransaction();
            String whereClause = "_id = ? ";
            String[] selectionArgs = {String.valueOf(entryID)};
            Cursor entryResult = database.query("entries_table", null, whereClause, selectionArgs, null, null, null, null);
            if (entryResult.moveToFirst()) {
                CarlifeEntry entry = new CarlifeEntry(entryResult);
                entry.setStatus(RowStatus.DELETED);
                entry.setLastModified(DataManager.getInstance().nextSyncId());
                entry.setLastModifiedBy(DataManager.getInstance().getConnectedIdentityId());
                result = updateEntry(entry);
                refreshOdometerStats();
                AnalyticsTracker.getInstance().trackEntry("REMOVE", entry, null, null);
            }
            entryResult.close();
            database.setTransactionSuccessful();

        } finally {
            if (database.inTransaction())
                database.endTransaction();
        }
        return result;
    }

    /**
     * Writes every mapped car column onto the row with this _id and returns the number of rows
     * changed.
     */
    public synchronized int updateCarById(Car car) {
        String whereClause = "_id = ? ";
        String[] selectionArgs = {String.valueOf(car.getCarID())};
        final String TableName = "car_profile_table";
        return database.update(TableName, DbValues.carToValues(car), whereClause, selectionArgs);
    }

    public synchronized Cursor queryActiveCars() {
        final String TableName = "car_profile_table";
        String whereClause = "status = ?";
        String[] whereArgs = {String.valueOf(RowStatus.NORMAL)};
        return database.query(TableName, null, whereClause, whereArgs, null, null, "timestamp_created ASC", null);

    }

    /**
     * Hard-deletes the row only if PhotoUtils.deleteFile reports success for the resolved image
     * path; otherwise it returns 0 and the row stays.
     */
    public synchronized int deleteEntryWithImage(long entryId) {
        int result = 0;
        Cursor cursor = queryEntryById(entryId);
        if (cursor.moveToFirst()) {
            CarlifeEntry entry = new CarlifeEntry(cursor);

            Context context = CarLifeApplication.getAppContext();
            boolean deleted = PhotoUtils.deleteFile(PhotoUtils.resolvePath(context, entry.getImagePath()));
            if (deleted) {
                result = database.delete("entries_table", "_id= ?", new String[]{String.valueOf(entryId)});
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Copies the car's universal id onto every entry with its local car_id, so the two foreign
     * keys agree. Returns how many entries were rewritten.
     */
    public synchronized int reassignEntriesToCar(Car car) {
        String whereClause = "car_id = ? ";
        String[] selectionArgs = {String.valueOf(car.getCarID())};
        final String TableName = "entries_table";
        ContentValues values = new ContentValues();
        values.put("car_universal_id", car.getUniversalID());
        return database.update(TableName, values, whereClause, selectionArgs);
    }


    public synchronized Cursor queryCarsWithVinAndSerial() {
        final String TableName = "car_profile_table";
        // IS NOT NULL accepts empty strings, so only missing values are excluded.
        String whereClause = "vin IS NOT NULL AND card_serial IS NOT NULL AND status = ? ";
        String[] selectionArgs = {String.valueOf(RowStatus.NORMAL)};
        return database.query(TableName, null, whereClause, selectionArgs, null, null, "timestamp_created ASC", null);
    }

    /**
     * Sends DataManager the highest odometer among each car's live entries. For example, live
     * readings of 1000 and 1500 for car 1 give setLastOdometer(1, 1500.0). A car with no live
     * entries gets no call, so whatever value DataManager already holds for it is left as it was.
     */
    public synchronized void refreshOdometerStats() {
        // The status value is concatenated into the SQL rather than bound. Column 0 is car_id and
        // column 1 is the maximum.
        String rawQuery = "SELECT car_id, MAX(odometer) " + " FROM entries_table WHERE status = " + String.valueOf(RowStatus.NORMAL) + " GROUP BY car_id";
        Cursor cursor = database.rawQuery(rawQuery, null);
        if (cursor.moveToFirst()) {
            do {
                DataManager.getInstance().setLastOdometer(cursor.getLong(0), cursor.getDouble(1));
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    public synchronized Cursor queryCategoryTotals() {
        // Cursor columns: 0 is category_id and 1 is the summed price of live entries; the caller
        // must close the cursor.
        String categoryTotalSql = "SELECT category_id, SUM(price) " + " FROM entries_table WHERE status = " + String.valueOf(RowStatus.NORMAL) + " GROUP BY category_id";
        return database.rawQuery(categoryTotalSql, null);
    }

    public synchronized Cursor queryCarTotals() {
        // Cursor columns: 0 is car_id and 1 is the summed price of live entries per car.
        String sql = "SELECT car_id , SUM(price) " + " FROM entries_table WHERE status = " + String.valueOf(RowStatus.NORMAL) + " GROUP BY car_id";
        return database.rawQuery(sql, null);
    }

    public synchronized Cursor queryCarSummaries() {
        // Cursor columns in order: car_id, total price, first and last happened-times, then lowest
        // and highest odometer. There is one row per car that has live entries, ordered by car id.
        String sql = "SELECT car_id , SUM(price) " +
        " , MIN(timestamp_happened) " +
        " , MAX(timestamp_happened) " +
        " , MIN(odometer) " +
        " , MAX(odometer) " +
        " FROM entries_table WHERE status = " + String.valueOf(RowStatus.NORMAL) + " GROUP BY car_id ORDER BY car_id ASC ";
        return database.rawQuery(sql, null);
    }

    public synchronized Cursor queryFuelEntries() {// Consider selecting only required fields
        final String TableName = "entries_table";
        String whereClause = "status = ? AND category_id = ?";
        // Selects only live entries in the fuel category, ordered by car and then by time.
        String[] whereArgs = new String[]{String.valueOf(RowStatus.NORMAL), String.valueOf(DataManager.getInstance().getFuelCategoryId())};
        // Rows for each car come out together and in time order, so they can be read as one
        // sequence per car.
        return database.query(TableName, null, whereClause, whereArgs, null, null, "car_id ASC, timestamp_happened ASC", null);
    }

    /**
     * Purges every car marked DELETED, together with all of its entries, through deleteCar.
     * deleteCar opens its own transaction, which nests inside this one, and the result sums
     * deleteCar's row counts.
     */
    public synchronized int deleteRemovedCars() {
        int result = 0;
        try {
            database.beginTransaction();
            final String TableName = "car_profile_table";
            String whereClause = "status= ?";
            String[] whereArgs = {String.valueOf(RowStatus.DELETED)};
            Cursor cursor = database.query(TableName, null, whereClause, whereArgs, null, null, null, null);
            if (cursor.moveToFirst()) {
                Car car = new Car();
                do {
                    car.init(cursor);
                    result += deleteCar(car);

                } while (cursor.moveToNext());
            }
            cursor.close();
            database.setTransactionSuccessful();
        } finally {
            if (database.inTransaction())
                database.endTransaction();
        }
        return result;
    }

    /**
     * Purges every entry marked DELETED. Each row is removed through deleteEntryWithImage, so a
     * row is deleted only when its image file deletion succeeds, and the result counts only those
     * rows.
     */
    public synchronized int deleteRemovedEntries() {
        int result = 0;
        try {
            database.beginTransaction();
            final String TableName = "entries_table";
            String whereClause = "status= ?";
            String[] whereArgs = {String.valueOf(RowStatus.DELETED)};
            Cursor cursor = database.query(TableName, null, whereClause, whereArgs, null, null, null, null);
            if (cursor.moveToFirst()) {
                CarlifeEntry entry = new CarlifeEntry();
                do {
                    entry.init(cursor);
                    result += deleteEntryWithImage(entry.getEntryID());
                    // Also passes the stored path, as saved and without resolving it, straight to
                    // PhotoUtils.deleteFile. Its return value is ignored.
                    PhotoUtils.deleteFile(entry.getImagePath());
                } while (cursor.moveToNext());
            }
            cursor.close();
            database.setTransactionSuccessful();
        } finally {
            if (database.inTransaction())
                database.endTransaction();
        }
        return result;
    }

}

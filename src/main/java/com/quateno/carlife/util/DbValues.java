/*
 * Turns Car and CarlifeEntry objects into ContentValues keyed by database column names, ready to
 * pass to an insert or update call, and re-stamps stored rows to a new identity before resetting
 * the sync timestamps. Each mapper copies each getter into one column, with two exceptions: the
 * extra value goes through DateUtil.encodeExtra, and the entry's notes go into the description
 * column.
 */
package com.quateno.carlife.util;

import android.content.ContentValues;

import com.quateno.carlife.data.DataManager;
import com.quateno.carlife.model.Car;
import com.quateno.carlife.model.CarlifeEntry;

public class DbValues {

    /**
     * The string keys are the car table's column names, so a column renamed in the schema must be
     * renamed here as well.
     */
    public static ContentValues carToValues(Car c) {
        ContentValues cv = new ContentValues();
        cv.put("card_serial", c.getCardSerial());
        cv.put("model_id", c.getModelID());
        cv.put("status", c.getStatus());
        cv.put("vin", c.getVin());
        cv.put("year", c.getYear());
        cv.put("last_modified", c.getLastModified());
        cv.put("last_modified_by", c.getLastModifiedBy());
        cv.put("timestamp_created", c.getTimestampCreated());
        cv.put("universal_id", c.getUniversalID());
        cv.put("plate_number", c.getPlateNumber());
        cv.put("tank_capacity", c.getTankCapacity());
        // The extra value is stored as the text that DateUtil.encodeExtra produces, not as the
        // object itself, so code that reads it back must decode it to match.
        cv.put("extra", DateUtil.encodeExtra(c.getExtra()) );
        cv.put("image_path", c.getImagePath());
        cv.put("make_id", c.getMakeID());
        return cv;
    }

    public static ContentValues entryToValues(CarlifeEntry ce) {
        ContentValues cv = new ContentValues();
        cv.put("car_universal_id", ce.getCarUniversalID());
        cv.put("timestamp_happened", ce.getTimestampHappened());
        cv.put("odometer", ce.getOdometer());
        cv.put("reminder_timestamp_id", ce.getReminderTimestampID());
        cv.put("reminder_odometer_id", ce.getReminderOdometerID());
        cv.put("category_id", ce.getCategoryID());
        cv.put("sub_category_id", ce.getSubCategoryID());
        cv.put("price", ce.getPrice());
        cv.put("last_modified", ce.getLastModified());
        cv.put("last_modified_by", ce.getLastModifiedBy());
        cv.put("status", ce.getStatus());
        cv.put("extra", DateUtil.encodeExtra(ce.getExtra()));
        // The entry's notes are stored under the description column, not under a column named
        // after notes.
        cv.put("description", ce.getNotes());
        cv.put("universal_id", ce.getUniversalID());
        cv.put("purpose_id", ce.getPurposeId());
        cv.put("image_path", ce.getImagePath());
        cv.put("car_id", ce.getCarID());
        cv.put("latitude", ce.getLatitude());
        cv.put("longitude", ce.getLongitude());
        return cv;
    }

    /**
     * Cars are re-stamped before entries, and both database updates finish before the pull and
     * push timestamps are reset; rows still marked with oldIdentity take newIdentity as their last
     * modifier.
     */
    public static void invalidateCache(String oldIdentity, String newIdentity) {
        // invalidate local and remote state, then reset the pull and push timestamps
        DataManager.getInstance().getDatabase().markCarsModifiedBy(oldIdentity, newIdentity);
        DataManager.getInstance().getDatabase().markEntriesModifiedBy(oldIdentity, newIdentity);

        DataManager.getInstance().resetPullTimestamp();
        DataManager.getInstance().resetPushTimestamp();
    }

}

/*
 * Keeps app settings in the default SharedPreferences in two ways. Single float, long and boolean
 * values are written straight through with commit(). Two id lists and two id-keyed maps are held
 * in memory instead: the constructor reads each one from a Base64 string of a Java-serialized
 * object, and they are written back only when saveAll() runs. Changes made through the collection
 * setters, getCarColor() or setLastOdometer() are therefore lost unless saveAll() follows. Every
 * key is a string resource id resolved by keyFor().
 */
package com.quateno.carlife.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;

import com.quateno.carlife.CarLifeApplication;
import com.quateno.carlife.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrefsStore {

    private final SharedPreferences prefs;

    // Lists
    private List<Long> favoriteCars;
    private List<Long> favoriteCats;

    // Maps
    private Map<Long, Integer> carColors;
    private Map<Long, Double> lastOdometer;

    public PrefsStore(Context context) {
        // prefs must be assigned before loadAll(), since every read goes through it.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        loadAll();
    }

    /**
     * Decodes one stored collection by Base64-decoding the string's bytes on the fly and
     * deserializing the object. A missing key gives "", so the buffer is empty, decoding is
     * skipped and null is returned. A read or class-resolution failure is swallowed and also
     * returns null. The class argument only fixes T for the caller; the object is cast unchecked.
     */
    private <T> T readPref(int keyId, Class<T> type) {
        final byte[] buf = prefs.getString(keyFor(keyId), "").getBytes();
        T result = null;

        if (buf != null && buf.length != 0) {
            try {
                ByteArrayInputStream bais = new ByteArrayInputStream(buf);
                Base64InputStream b64is = new Base64InputStream(bais, Base64.DEFAULT);
                ObjectInputStream ois = new ObjectInputStream(b64is);
                result = (T) ois.readObject();

                bais.close();
                ois.close();
            } catch (IOException | ClassNotFoundException ignored) {}
        }
        return result;
    }

    /**
     * Serializes o, Base64-encodes the bytes and commits them as a string. b64os must be closed
     * before bo.toByteArray() is read, because Base64OutputStream keeps the last partial group
     * until it is closed. On an IOException nothing is written and the old value stays.
     */
    private void writePref(int keyId, Object o) {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            final ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(o);
            final byte[] buf = baos.toByteArray();

            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            Base64OutputStream b64os = new Base64OutputStream(bo, Base64.DEFAULT);
            b64os.write(buf);

            oos.close();
            baos.close();
            b64os.close();
            bo.close();
            prefs.edit().putString(keyFor(keyId), new String(bo.toByteArray())).commit();

        } catch (IOException ignored) {}
    }

    private String keyFor(int keyId) {
        return CarLifeApplication.getStringById(keyId);
    }

    /**
     * Each collection falls back to an empty one when readPref() returns null, so the getters
     * never hand out null after construction.
     */
    private void loadAll() {
        favoriteCars = readPref(R.string.TAG_FCARS, ArrayList.class);
        if (favoriteCars == null) favoriteCars = new ArrayList<>();

        favoriteCats = readPref(R.string.TAG_FCATS, ArrayList.class);
        if (favoriteCats == null) favoriteCats = new ArrayList<>();

        carColors = readPref(R.string.TAG_CAR_CLR, Map.class);
        if (carColors == null) carColors = new HashMap<>();

        lastOdometer = readPref(R.string.TAG_LAST_ODO, Map.class);
        if (lastOdometer == null) lastOdometer = new HashMap<>();
    }

    public void saveAll() {
        writePref(R.string.TAG_FCARS, favoriteCars);
        writePref(R.string.TAG_FCATS, favoriteCats);
        writePref(R.string.TAG_CAR_CLR, carColors);
        writePref(R.string.TAG_LAST_ODO, lastOdometer);
    }

    /**
     * A car seen for the first time gets the tint whose index equals the number of cars already
     * coloured, and then keeps it. For example, with two cars stored a third car gets
     * getTintColor(2).
     */
    public int getCarColor(long carId) {
        if (!carColors.containsKey(carId)) {
            int color = DataManager.getInstance().getTintColor(carColors.size());
            carColors.put(carId, color);
        }
        return carColors.get(carId);
    }

    /**
     * Returns the live list, so edits by callers become part of what saveAll() writes.
     */
    public List<Long> getFavoriteCars() {
        return favoriteCars;
    }

    public void setFloat(int keyId, float value) {
        prefs.edit().putFloat(keyFor(keyId), value).commit();
    }

    public void setLong(int keyId, long value) {
        prefs.edit().putLong(keyFor(keyId), value).commit();
    }

    public void setBoolean(int keyId, boolean value) {
        prefs.edit().putBoolean(keyFor(keyId), value).commit();
    }

    public void setLastOdometer(long carId, double value) {
        lastOdometer.put(carId, value);
    }

    public void setFavoriteCars(List<Long> value) {
        favoriteCars = value;
    }

    public boolean getBoolean(int keyId) {
        return prefs.getBoolean(keyFor(keyId), false);
    }

    /**
     * Returns 0 for a car that has no recorded odometer yet.
     */
    public double getLastOdometer(long carId) {
        Double value = lastOdometer.get(carId);
        return value == null ? 0 : value;
    }

    public long getLong(int keyId) {
        return prefs.getLong(keyFor(keyId), 0);
    }

    public List<Long> getFavoriteCats() {
        return favoriteCats;
    }

    public float getFloat(int keyId) {
        return prefs.getFloat(keyFor(keyId), 0);
    }


    public void setFavoriteCats(List<Long> favoriteCats) {
        this.favoriteCats = favoriteCats;
    }


}

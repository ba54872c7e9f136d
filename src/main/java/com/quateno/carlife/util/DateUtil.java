/*
 * Static helpers kept together: a connectivity check, a JSON round trip that stores a string map
 * as UTF-8 bytes, a stream-to-file copy, date fields read in the device's default time zone, month
 * differences on the Gregorian and Jalali calendars, and the cut of a timestamp to its UTC day
 * start. encodeExtra and blobToMap are the two halves of the map encoding, and monthsBetween
 * builds on getYear and getMonth.
 */
package com.quateno.carlife.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quateno.carlife.CarLifeApplication;
import com.quateno.carlife.util.persindatepicker.date.PersianDate;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Date fields, network state, streams and the encoded form of the extra maps.
 */
public class DateUtil {

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) CarLifeApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return info != null && info.isConnected();
    }

    /**
     * The extra map as the bytes of its JSON text; blobToMap reads it back.
     */
    public static byte[] encodeExtra(Map<String, String> extra) {
        // A null map stays null rather than becoming an empty JSON object.
        return extra == null ? null : new JSONObject(extra).toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * An empty or unreadable column gives an empty map.
     */
    public static Map<String, String> blobToMap(byte[] blob) {
        Map<String, String> map = new HashMap<>();
        if (blob == null)
            return map;
        // If reading fails part way through the keys, the entries put before the failure stay in
        // the returned map.
        try {
            JSONObject json = new JSONObject(new String(blob, StandardCharsets.UTF_8));
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, json.getString(key));
            }
        } catch (JSONException ignored) {}
        return map;
    }

    public static void copyStream(InputStream in, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            // read returns -1 at the end of the stream, ending the loop; the finally closes the
            // input even when the copy fails, while try-with-resources closes the file.
            while ((count = in.read(buffer)) > 0)
                out.write(buffer, 0, count);
        } finally {
            in.close();
        }
    }

    /**
     * Uses the default time zone, so the day, month and year read here can differ from the UTC day
     * that normalizeTimestamp gives.
     */
    private static Calendar calendar(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    public static int getDay(long millis) {
        return calendar(millis).get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 1 is January.
     */
    public static int getMonth(long millis) {
        return calendar(millis).get(Calendar.MONTH) + 1;
    }

    public static int getYear(long millis) {
        return calendar(millis).get(Calendar.YEAR);
    }

    /**
     * Calendar months from earlier to later: 31 January to 1 February is 1.
     */
    public static long monthsBetween(long later, long earlier) {
        // Days are ignored: December 2023 to January 2024 is 1 * 12 + 1 - 12 = 1, and 1 January to
        // 31 January is 0.
        return (getYear(later) - getYear(earlier)) * 12L + getMonth(later) - getMonth(earlier);
    }

    public static long monthsBetweenPersian(long later, long earlier) {
        PersianDate last = new PersianDate(later);
        PersianDate first = new PersianDate(earlier);
        // The same formula on Jalali year and month, so a month boundary falls where the Persian
        // calendar puts it.
        return (last.getYear() - first.getYear()) * 12L + last.getMonth() - first.getMonth();
    }

    /**
     * The start of the UTC day, as entries are saved.
     */
    public static long normalizeTimestamp(long millis) {
        // Drops the part past the last whole UTC day: 90,000,000 ms gives 86,400,000.
        return millis - millis % TimeUnit.DAYS.toMillis(1);
    }
}

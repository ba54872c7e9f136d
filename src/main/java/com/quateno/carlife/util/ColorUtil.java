package com.quateno.carlife.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quateno.carlife.CarLifeApplication;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

/**
 * Colours, drawables, screen geometry, digit localization and number formats.
 */
public class ColorUtil {

    public static int getColor(int colorRes) {
        return CarLifeApplication.getAppContext().getColor(colorRes);
    }

    /**
     * Mutated, so tinting the result leaves the shared drawable untouched.
     */
    public static Drawable getDrawable(int res) {
        return CarLifeApplication.getAppContext().getDrawable(res).mutate();
    }

    /**
     * ASCII digits become Persian digits in the Persian locale; other locales get the text back.
     */
    public static String localizeDigits(String text) {
        // Null comes back as null in every locale.
        if (!CarLifeApplication.isPersianLocale() || text == null)
            return text;
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] >= '0' && chars[i] <= '9')
                chars[i] = (char) (chars[i] - '0' + '\u06F0');
        }
        return new String(chars);
    }

    public static String localizeDigits(double value) {
        return localizeDigits(formatNumber(value));
    }

    /**
     * Persian and Arabic-Indic digits become ASCII digits.
     */
    public static String toEnglishDigits(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Both the Persian and the Arabic-Indic ranges are mapped, so digits from either set
            // parse the same.
            if (chars[i] >= '\u06F0' && chars[i] <= '\u06F9')
                chars[i] = (char) (chars[i] - '\u06F0' + '0');
            else if (chars[i] >= '\u0660' && chars[i] <= '\u0669')
                chars[i] = (char) (chars[i] - '\u0660' + '0');
        }
        return new String(chars);
    }

    /**
     * Ready for Double.parseDouble: ASCII digits and "." as the decimal separator.
     */
    public static String normalizeDecimal(String text) {
        // U+066B, the Arabic decimal separator, and every comma become ".", so "۱٫۵" gives "1.5".
        return toEnglishDigits(text).replace('\u066B', '.').replace(',', '.');
    }

    /**
     * No grouping, at most two decimals and no trailing zeros: 60.0 gives "60".
     */
    public static String formatNumber(double value) {
        // Locale.US symbols keep ASCII digits and "." whatever the device locale, and 3.14159
        // gives "3.14".
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    public static Point getScreenSize() {
        DisplayMetrics metrics = CarLifeApplication.getAppContext().getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * The centre of target in container's coordinates.
     */
    public static Point getRelativeCenter(View container, View target) {
        int[] origin = new int[2];
        int[] location = new int[2];
        container.getLocationOnScreen(origin);
        target.getLocationOnScreen(location);
        // Integer halves: a target 25 pixels wide adds 12.
        return new Point(location[0] - origin[0] + target.getWidth() / 2,
                location[1] - origin[1] + target.getHeight() / 2);
    }

    public static Rect getTextBounds(TextView view) {
        Rect bounds = new Rect();
        String text = view.getText().toString();
        view.getPaint().getTextBounds(text, 0, text.length(), bounds);
        return bounds;
    }

    public static int adjustAlpha(int color, float factor) {
        // Only the alpha is scaled. Factor 0.5 turns alpha 255 into 128 after rounding.
        return Color.argb(Math.round(Color.alpha(color) * factor), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * The error dialog: one message per line.
     */
    public static void showErrors(Activity activity, List<String> errors) {
        new AlertDialog.Builder(activity)
                .setMessage(TextUtils.join("\n", errors))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void showToast(Context context, int strRes) {
        Toast.makeText(context, strRes, Toast.LENGTH_SHORT).show();
    }

    /**
     * A file-name-safe form: ASCII letters, digits and "_" only.
     */
    public static String sanitize(String name) {
        // Without the Unicode flag, \W matches everything but [A-Za-z0-9_], so each Persian letter
        // becomes "_". Digits are made ASCII first so they survive.
        return toEnglishDigits(name).replaceAll("\\W", "_");
    }

    /**
     * The plate text as shown in the app.
     */
    public static String formatPlate(String plate) {
        return localizeDigits(plate.trim());
    }

    /**
     * The card serial as the fines service takes it: ASCII digits.
     */
    public static String encodeSerial(String serial) {
        // Trimmed first so spaces around the typed serial are not sent.
        return toEnglishDigits(serial.trim());
    }
}

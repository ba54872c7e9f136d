/*
 * Small view helpers: the app font, date text for Gregorian and Jalali dates, regex checks on
 * input text, and hint buttons that open a dialog; the short showHint passes 0 as the picture.
 */
package com.quateno.carlife.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quateno.carlife.CarLifeApplication;
import com.quateno.carlife.util.persindatepicker.date.PersianDate;

import java.text.DateFormat;
import java.util.Date;

/**
 * Input fields, their checks and hint buttons, fonts and date texts.
 */
public class ViewUtils {

    /**
     * Sets only the app font.
     */
    public static void setupInput(EditText field) {
        applyFont(field);
    }

    public static void applyFont(TextView view) {
        view.setTypeface(CarLifeApplication.getTypeface());
    }

    public static String formatDate(Date date) {
        // Medium style in the default locale.
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }

    public static String formatDate(PersianDate date) {
        return date.format();
    }

    public static boolean isDigits(String text) {
        // (?U) makes \d match any Unicode decimal digit, so Persian and Arabic-Indic digits pass;
        // an empty string fails.
        return text.matches("(?U)\\d+");
    }

    /**
     * Digits with an optional decimal part.
     */
    public static boolean isNumeric(String text) {
        // The separator may be ".", "," or the Arabic decimal separator, with digits on both
        // sides: "12,5" passes, while "12." and ".5" fail.
        return text.matches("(?U)\\d+([.,\u066B]\\d+)?");
    }

    public static boolean isLengthBetween(String text, int min, int max) {
        // Both bounds are inclusive.
        return text.length() >= min && text.length() <= max;
    }

    public static void showHint(Activity activity, int color, ImageButton button, int strRes) {
        showHint(activity, color, button, 0, strRes);
    }

    /**
     * Tints the hint button; a click shows the clue picture and text (0: none).
     */
    public static void showHint(final Activity activity, int color, ImageButton button, final int drawableRes, final int strRes) {
        button.setColorFilter(color);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setPositiveButton(android.R.string.ok, null);
                // With both resources 0 the dialog shows only the OK button.
                if (strRes != 0)
                    builder.setMessage(strRes);
                if (drawableRes != 0) {
                    ImageView image = new ImageView(activity);
                    image.setImageResource(drawableRes);
                    builder.setView(image);
                }
                builder.show();
            }
        });
    }
}

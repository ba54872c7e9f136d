package com.quateno.carlife.util.persindatepicker.date;

import com.quateno.carlife.CarLifeApplication;
import com.quateno.carlife.R;
import com.quateno.carlife.util.ColorUtil;

import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * A Gregorian calendar read and set as a Jalali (Solar Hijri) date. Year, month (1 = Farvardin)
 * and day follow the 33-year arithmetic cycle; the Calendar fields stay Gregorian.
 */
public class PersianDate extends GregorianCalendar {

    /**
     * Days before each Gregorian month in a common year, indexed by Calendar.MONTH with 0 as
     * January.
     */
    private static final int[] DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    public PersianDate() {
    }

    public PersianDate(long millis) {
        setTimeInMillis(millis);
    }

    /**
     * Days counted on the Jalali cycle, from the Gregorian date fields.
     */
    private long dayNumber() {
        int year = get(YEAR);
        int month = get(MONTH);
        // From March on, the current year's leap day has passed, so it is counted. Earlier months
        // count only the years before.
        int leapYear = month > FEBRUARY ? year + 1 : year;
        return 355666 + 365L * year + (leapYear + 3) / 4 - (leapYear + 99) / 100 + (leapYear + 399) / 400
                + get(DAY_OF_MONTH) + DAYS_BEFORE_MONTH[month];
    }

    /**
     * Year, month and day in the Jalali calendar.
     */
    private int[] toJalali() {
        long days = dayNumber();
        int year = -1595 + 33 * (int) (days / 12053);
        days %= 12053;
        year += 4 * (int) (days / 1461);
        days %= 1461;
        // The first year of each four-year block has 366 days. Later years are counted after
        // removing that extra day.
        if (days > 365) {
            year += (int) ((days - 1) / 365);
            days = (days - 1) % 365;
        }
        int d = (int) days;
        // The first six months have 31 days, 186 in all, and the rest have 30. Offset 186 is month
        // 7, day 1.
        return d < 186 ? new int[]{year, 1 + d / 31, 1 + d % 31} : new int[]{year, 7 + (d - 186) / 30, 1 + (d - 186) % 30};
    }

    public int getYear() {
        return toJalali()[0];
    }

    public int getMonth() {
        return toJalali()[1];
    }

    public int getDay() {
        return toJalali()[2];
    }

    /**
     * Moves to the given Jalali date, e.g. 1403/1/1 = 20 March 2024; the time of day is kept.
     */
    public void setDate(int year, int month, int day) {
        int cycleYear = year + 1595;
        long target = 365L * cycleYear + cycleYear / 33 * 8 + (cycleYear % 33 + 3) / 4 + day - 1
                + (month < 7 ? (month - 1) * 31 : (month - 7) * 30 + 186);
        // Moving by the day difference through add keeps the time of day and lets Calendar carry
        // months and years.
        add(DAY_OF_MONTH, (int) (target - dayNumber()));
    }

    public String getMonthName() {
        return CarLifeApplication.getAppContext().getResources().getStringArray(R.array.months)[getMonth() - 1];
    }

    /**
     * "yyyy/mm/dd" with localized digits.
     */
    public String format() {
        int[] date = toJalali();
        return ColorUtil.localizeDigits(String.format(Locale.US, "%04d/%02d/%02d", date[0], date[1], date[2]));
    }
}

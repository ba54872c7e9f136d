package com.quateno.carlife.ui.statistics;

import android.view.View;

import com.github.mikephil.charting.charts.BarChart;
import com.quateno.carlife.R;
import com.quateno.carlife.model.Car;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static com.quateno.carlife.ui.statistics.StatisticsTest.*;
import static org.junit.Assert.*;

/**
 * The statistics screen in Persian. RecordCategories reads the locale once, when its class loads,
 * so this class asks for a sandbox of its own (instrumentedPackages) where it loads in "fa".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "fa", instrumentedPackages = "fa")
public class StatisticsFaTest {

    @Before
    public void setUp() throws Exception {
        // Runs the shared setup inside this class's own Persian sandbox: a fresh install, all
        // start gates passed, and the manufacturer list loaded.
        new StatisticsTest().setUp();
    }

    @Test
    public void monthsFollowThePersianCalendarWithPersianDigits() throws Exception {
        Car car = car(0, 101, "12");
        // 5 Jan 2024 = 15 Dey 1402; 25 Jan and 15 Feb 2024 = 5 and 26 Bahman 1402.
        fuel(car, day(2024, 1, 5), 1000, 40, 1.5);          // 60
        entry(car, day(2024, 1, 25), 1200, 300, 11, null);
        fuel(car, day(2024, 2, 15), 1500, 30, 1.5);         // 45
        StatisticsActivity stats = open();
        View root = stats.getWindow().getDecorView();

        await(() -> card(root, "Monthly costs ۱۴۰۲", R.id.bar_chart) != null);
        BarChart bars = (BarChart) card(root, "Monthly costs ۱۴۰۲", R.id.bar_chart);
        // The model's name is read back from the chart so the assertions work with whatever name
        // the Persian data gives it.
        String model = bars.getData().getDataSets().get(0).getStackLabels()[0];
        // The keys sort as strings, so month 10 comes before 9. Bahman gets 300 + 45 = 345 and Dey
        // gets 60.
        assertEquals("{10 " + model + "=345.0, 9 " + model + "=60.0}", segments(bars).toString());
        assertEquals("Dey", bars.getData().getXVals().get(9));
        assertEquals("Bahman", bars.getData().getXVals().get(10));
        shot(stats, "stats-fa-monthly");

        showTab(stats, 2, model + " - ۱۲");
        // 1000..1500 km over 41 days and 1 Persian month (Dey to Bahman).
        assertEquals("۵۰۰.۰ km", cell(root, model + " - ۱۲", R.id.totalDistance));
        // 60 + 300 + 45 = 405. The stretch covers one Persian month, so the monthly average equals
        // the total.
        assertEquals("۴۰۵ $", cell(root, model + " - ۱۲", R.id.totalCost));
        assertEquals("۴۰۵ $", cell(root, model + " - ۱۲", R.id.averageCostPerMonth));
        // The first fill closes no stretch, so its 40 L cover the 500 km: 40 / 500 × 100 = 8.
        assertEquals("۸ L/۱۰۰km", cell(root, model + " - ۱۲", R.id.fuelEconomy));
        shot(stats, "stats-fa-cars");
    }
}

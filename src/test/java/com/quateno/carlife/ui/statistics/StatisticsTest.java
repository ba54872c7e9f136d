/*
 * Robolectric tests for the statistics activity that read hand-worked totals back from the
 * rendered charts and cards. Static helpers build the data and find views, so the Persian test
 * class can reuse them. day, car, entry and fuel write cars and entries straight into the
 * database. open or a navigation click starts the screen, and await and showTab pump the paused
 * main looper until the pages that are built later have appeared. card, cell and find locate a
 * value through a title text that shares its parent with it. setUp has to run before any helper,
 * because it resets the install and waits for manufacturer data.
 */
package com.quateno.carlife.ui.statistics;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.quateno.carlife.CarLifeApplication;
import com.quateno.carlife.R;
import com.quateno.carlife.TestSupport;
import com.quateno.carlife.data.DataManager;
import com.quateno.carlife.model.Car;
import com.quateno.carlife.model.CarlifeEntry;
import com.quateno.carlife.ui.entry.FuelActivity;
import com.quateno.carlife.ui.timeline.TimelineActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The statistics screen: tab totals, pie shares and per-car cards worked out by hand. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatisticsTest {

    /**
     * Resets to a fresh install and passes the terms, intro and setup gates, so the activity opens
     * straight onto its content. It then idles until more than one manufacturer is loaded, and
     * only then does a test start seeding.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.freshInstall();
        DataManager dm = DataManager.getInstance();
        dm.acceptTerms();
        dm.markIntroShown();
        dm.markSetupDone();
        TestSupport.idleUntil(() -> dm.getManufacturers().size() > 1);
    }

    /**
     * Gives local-time millis at noon of a 1-based month. clear() drops the current time fields,
     * and m - 1 converts to Calendar's 0-based months, so day(2024, 3, 10) sets month index 2.
     */
    static long day(int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m - 1, d, 12, 0);
        return c.getTimeInMillis();
    }

    /**
     * Inserts a car with model year 2015 and the given make, model and plate. The plate comes back
     * as the card title suffix, as in " - P1".
     */
    static Car car(long make, long model, String plate) {
        Car car = new Car(make, model, 2015, 50, null, null, plate, new HashMap<>(), null);
        DataManager.getInstance().getDatabase().insertNewCar(car);
        return car;
    }

    /**
     * Stores one entry under the given category id, and a null extra becomes an empty map. In the
     * expected values, category 11 sums as Insurance, 13 as Service and 14 as Repair, while fuel()
     * uses 12.
     */
    static void entry(Car car, long when, double odo, double price, long category, Map<String, String> extra) {
        DataManager.getInstance().getDatabase().insertEntry(new CarlifeEntry(car, when, odo, price, 0, 0, category, 0, "",
                extra == null ? new HashMap<>() : extra, 0, null, 0, 0));
    }

    /** A full fill-up with the extras FuelActivity stores: litres (base unit), unit price, level 0. */
    static void fuel(Car car, long when, double odo, double litres, double unitPrice) {
        // The entry price is litres times unit price, so 40 L at 1.5 gives 60. The volume and unit
        // price are stored as decimal strings.
        Map<String, String> x = new HashMap<>();
        x.put(FuelActivity.KEY_VOLUME, String.valueOf(litres));
        x.put(FuelActivity.KEY_PRICE, String.valueOf(unitPrice));
        x.put(FuelActivity.KEY_PERIOD, "0");
        x.put(FuelActivity.KEY_IS_PARTIAL, "false");
        entry(car, when, odo, litres * unitPrice, 12, x);
    }

    /** Two cars, January to March 2024, insurance, fuel, service and repair. */
    static void seed() {
        // Totals worked from this data: the first car has 60 + 300 + 45 + 120 = 525 and the second
        // has 70 + 80 + 50 = 200, which makes 725. By month, January is 360 for the first car;
        // February is 45 and 70; March is 120 for the first car and 80 + 50 = 130 for the second.
        Car toyota = car(1, 1, "P1");
        Car ford = car(2, 4, "P2");
        fuel(toyota, day(2024, 1, 5), 1000, 40, 1.5);          // 60
        entry(toyota, day(2024, 1, 20), 1200, 300, 11, null);
        fuel(toyota, day(2024, 2, 5), 1500, 30, 1.5);          // 45
        entry(toyota, day(2024, 3, 10), 1800, 120, 13, null);
        fuel(ford, day(2024, 2, 10), 5000, 35, 2);             // 70
        entry(ford, day(2024, 3, 15), 5400, 80, 14, null);
        fuel(ford, day(2024, 3, 20), 5600, 25, 2);             // 50
    }

    /**
     * setup() runs create, start and resume, and visible() attaches the window so the views get
     * laid out and measured.
     */
    static StatisticsActivity open() {
        return Robolectric.buildActivity(StatisticsActivity.class).setup().visible().get();
    }

    /** Runs the looper with the clock moving (page scrolls) until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // The 20-second deadline is wall-clock time. Each pass moves the paused main looper 50 ms
        // ahead so that posted work and scroll animations run, and it also sleeps 10 ms of real
        // time so work on other threads can finish.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Clicks a tab; waits until the page in view holds the text (computeScroll: what each frame does). */
    static void showTab(Activity a, int tab, String text) throws InterruptedException {
        ((ViewGroup) a.findViewById(R.id.tl_stats)).getChildAt(tab).performClick();
        // A tab click starts a smooth scroll that only moves when computeScroll is called. A page
        // counts as shown once its left edge equals the pager's scroll offset and it holds the
        // text.
        ViewPager pager = a.findViewById(R.id.view_pager);
        await(() -> {
            pager.computeScroll();
            for (int i = 0; i < pager.getChildCount(); i++)
                if (pager.getChildAt(i).getLeft() == pager.getScrollX() && find(pager.getChildAt(i), text) != null)
                    return true;
            return false;
        });
    }

    /** The view with the given id in the card whose title starts with text, or null. */
    static View card(View root, String text, int id) {
        // Returns null while no title with the prefix exists, which lets await poll on it. The id
        // is then looked up among the title's siblings under its parent.
        View title = find(root, text);
        return title == null ? null : ((View) title.getParent()).findViewById(id);
    }

    /**
     * Expects the card and the cell to exist already; it is called only after the page has been
     * awaited.
     */
    static String cell(View root, String text, int id) {
        return ((TextView) card(root, text, id)).getText().toString();
    }

    /**
     * Depth-first search in child order. It returns the first TextView whose text starts with the
     * prefix, so a prefix such as "Costs by" matches any title that begins that way.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Pie slices by their labels. */
    static Map<String, Float> slices(PieChart pie) {
        // A TreeMap sorts the slices by label, which makes toString stable. Each entry's x index
        // selects its label from the chart's x values.
        Map<String, Float> m = new TreeMap<>();
        for (Entry e : pie.getData().getDataSet().getYVals())
            m.put(pie.getData().getXVals().get(e.getXIndex()), e.getVal());
        return m;
    }

    /** Bar segments by month index and stack label. */
    static Map<String, Float> segments(BarChart bars) {
        // Each key is the month index, a space and the stack label. Zero parts are skipped, so a
        // car with no cost in a month adds no key. Keys sort as strings, which puts "10 …" before
        // "9 …".
        Map<String, Float> m = new TreeMap<>();
        String[] labels = bars.getData().getDataSets().get(0).getStackLabels();
        for (BarEntry e : bars.getData().getDataSets().get(0).getYVals())
            for (int k = 0; k < labels.length; k++)
                if (e.getVals()[k] != 0)
                    m.put(e.getXIndex() + " " + labels[k], e.getVals()[k]);
        return m;
    }

    /**
     * Saves a PNG of the activity under target/ with the given name.
     */
    static void shot(Activity a, String name) throws Exception {
        TestSupport.screenshot(a, new File("target/" + name + ".png"));
    }

    /**
     * Walks up through parents until a view is an instance of the type, and expects such an
     * ancestor to exist.
     */
    static View up(View v, Class<?> type) {
        return type.isInstance(v) ? v : up((View) v.getParent(), type);
    }

    /**
     * Scrolls the enclosing ScrollView until the card, which is the parent of the given view, sits
     * at the top.
     */
    static void scrollTo(View inPage) {
        up(inPage, ScrollView.class).scrollTo(0, ((View) inPage.getParent()).getTop());
    }

    @Test
    public void tabsShowHandWorkedTotalsInKilometresAndLitres() throws Exception {
        seed();
        // Starts from the timeline so that the statistics screen is reached through the navigation
        // item.
        Activity timeline = TestSupport.follow(Robolectric.buildActivity(TimelineActivity.class).setup().get());
        timeline.findViewById(R.id.nav_stats).performClick();
        // The statistics activity is built from the intent the navigation click started, so the
        // test also covers that hand-off.
        StatisticsActivity stats = Robolectric.buildActivity(StatisticsActivity.class,
                shadowOf(timeline).getNextStartedActivity()).setup().visible().get();
        View root = stats.getWindow().getDecorView();

        // Monthly: one stacked bar per month, one segment per car under that car's label.
        await(() -> card(root, "Monthly costs 2024", R.id.bar_chart) != null);
        BarChart bars = (BarChart) card(root, "Monthly costs 2024", R.id.bar_chart);
        // The segments are the monthly sums traced in seed(), split by car.
        assertEquals("{0 Toyota=360.0, 1 Ford=70.0, 1 Toyota=45.0, 2 Ford=130.0, 2 Toyota=120.0}", segments(bars).toString());
        assertEquals("Mar", bars.getData().getXVals().get(2));
        assertEquals("360.0", bars.getAxisLeft().getFormattedLabel(360f));
        shot(stats, "stats-monthly");

        // Categories: slices are the category sums, shown as shares of 725.
        showTab(stats, 1, "Costs by category");
        PieChart pie = (PieChart) card(root, "Costs by category", R.id.pie_chart);
        assertEquals("{Fuel=225.0, Insurance=300.0, Repair=80.0, Service=120.0}", slices(pie).toString());
        // 300 / 725 × 100 = 41.379…, which the value formatter shows to one decimal as 41.4 %.
        assertEquals("41.4 %", pie.getData().getValueFormatter().getFormattedValue(300f / 725 * 100, null, 0, null));
        assertEquals("Total\n725\n$", pie.getCenterText());
        int insurance = pie.getData().getXVals().indexOf("Insurance");
        // Highlighting the insurance slice puts its sum in the centre text. Index 99 matches no
        // slice and brings the total back.
        pie.highlightValue(insurance, 0);
        assertEquals("Insurance\n300\n$", pie.getCenterText());
        pie.highlightValue(99, 0);
        assertEquals("Total\n725\n$", pie.getCenterText());
        shot(stats, "stats-categories");
        // the monthly page, beside it, keeps its chart without the empty state over it
        assertEquals(View.GONE, ((View) up(bars, ScrollView.class).getParent()).findViewById(R.id.empty_state).getVisibility());
        // The fuel cards on this page are awaited separately because they can appear after the
        // pie.
        await(() -> card(root, "Fuel economy: Ford", R.id.bar_chart) != null);
        // Ford's stretch: 600 km on the 35 L filled before it.
        assertEquals(600f, ((BarChart) card(root, "Distance between fill-ups: Ford", R.id.bar_chart))
                .getData().getDataSets().get(0).getYVals().get(0).getVal(), 0);

        // Cars: a slice per car and a card per car.
        showTab(stats, 2, "Ford - P2");
        // Each car's slice is its total from seed(): 525 and 200.
        assertEquals("{Ford=200.0, Toyota=525.0}", slices((PieChart) card(root, "Costs by car", R.id.pie_chart)).toString());
        shot(stats, "stats-cars");
        // Toyota: 1000..1800 km over 65 days and 2 months; fuel 40 + 30 L at 1.5; economy: the
        // first fill closes no stretch, so 40 L for the 500 km stretch.
        assertCard(root, "Toyota - P1", "800.0 km", "525 $", "2", "70 L", "105 $", "0.66 $", "8.08 $", "262.5 $",
                "12.31 km", "400 km", "8 L/100km");
        // Ford: 5000..5600 km over 39 days and 1 month; fuel 35 + 25 L at 2; 35 L / 600 km.
        assertCard(root, "Ford - P2", "600.0 km", "200 $", "2", "60 L", "120 $", "0.33 $", "5.13 $", "200 $",
                "15.38 km", "600 km", "5.83 L/100km");
        scrollTo(find(root, "Toyota - P1"));
        shot(stats, "stats-cards");
    }

    /**
     * The order of CELLS is the order of assertCard's expected values. For the first car the
     * averages work out as 525 / 800 km = 0.66, 525 / 65 days = 8.08, 525 / 2 months = 262.5, 800
     * / 65 = 12.31 km a day and 800 / 2 = 400 km a month.
     */
    static final int[] CELLS = {R.id.totalDistance, R.id.totalCost, R.id.totalFillUps, R.id.totalFuel, R.id.totalFuelCost,
            R.id.averageCostPerDistanceUnit, R.id.averageCostPerDay, R.id.averageCostPerMonth,
            R.id.averageMileagePerDay, R.id.averageMileagePerMonth, R.id.fuelEconomy};

    /**
     * The card title is used as the assertion message, so a failure names the card.
     */
    static void assertCard(View root, String title, String... values) {
        String[] shown = new String[CELLS.length];
        for (int i = 0; i < CELLS.length; i++)
            shown[i] = cell(root, title, CELLS[i]);
        assertEquals(title, Arrays.asList(values), Arrays.asList(shown));
    }

    @Test
    public void cardsFollowMilesAndUsGallons() throws Exception {
        // The unit preferences are written with commit() before the screen opens, so the cards are
        // built in miles and US gallons.
        PreferenceManager.getDefaultSharedPreferences(CarLifeApplication.getAppContext()).edit()
                .putString("pref_distance_unit", "mi").putString("pref_fuel_unit", "gal (US)")
                .putString("pref_fuel_economy_unit", "mpg (US)").commit();
        seed();
        StatisticsActivity stats = open();
        View root = stats.getWindow().getDecorView();
        showTab(stats, 2, "Ford - P2");
        // 800 km = 497.1 mi; 40 L = 10.57 gal, 30 L = 7.93 gal, at 1.5 a gallon = 27.75;
        // economy 500 km = 310.69 mi on 40 L = 10.57 gal.
        assertCard(root, "Toyota - P1", "497.1 mi", "525 $", "2", "18.5 gal (US)", "27.75 $", "1.06 $", "8.08 $",
                "262.5 $", "7.65 mi", "248.55 mi", "29.4 mpg (US)");
        // 600 km = 372.82 mi; 35 L = 9.25 gal, 25 L = 6.6 gal, at 2 = 31.7; 372.82 mi on 35 L = 9.25 gal.
        assertCard(root, "Ford - P2", "372.82 mi", "200 $", "2", "15.85 gal (US)", "31.7 $", "0.54 $", "5.13 $",
                "200 $", "9.56 mi", "372.82 mi", "40.32 mpg (US)");
        scrollTo(find(root, "Toyota - P1"));
        shot(stats, "stats-cards-miles");
    }

    @Test
    public void emptyStateWithoutEntries() throws Exception {
        // A car with no entries, so every chart has nothing to show.
        car(1, 1, "P1");
        StatisticsActivity stats = open();
        View root = stats.getWindow().getDecorView();
        // The cars page shows the empty-state text instead of a card.
        showTab(stats, 2, "Not enough data yet.");
        ViewPager pager = stats.findViewById(R.id.view_pager);
        // the categories and cars pages show it (the monthly page goes by cars, so it stays blank)
        await(() -> {
            int shown = 0;
            for (int i = 0; i < pager.getChildCount(); i++)
                shown += pager.getChildAt(i).findViewById(R.id.empty_state).getVisibility() == View.VISIBLE ? 1 : 0;
            return shown == 2;
        });
        // No chart title starting with "Costs by" is present anywhere in the window.
        assertNull(find(root, "Costs by"));
        shot(stats, "stats-empty");
    }
}

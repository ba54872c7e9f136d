/*
 * Shows cost and fuel statistics on three pager tabs: monthly stacked bar charts per year, a
 * category cost pie chart followed by per-car fill-up bar charts, and a car cost pie chart
 * followed by per-car summary cards. Each tab fragment, once its view is created, is stored in a
 * field and starts its own cursor loader. onLoadFinished routes each cursor to a load method, and
 * the category and car results in turn start the fill-up and car-summary loaders. Most aggregation
 * runs in AsyncTasks, and every drawing step is posted to mainHandler on the main looper. Pie and
 * monthly steps clear their tab container, while fill-up and summary cards are appended, so their
 * loaders start only after the pie chart has been posted.
 */
package com.quateno.carlife.ui.statistics;

import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quateno.carlife.CarLifeApplication;
import com.quateno.carlife.R;
import com.quateno.carlife.data.DataManager;
import com.quateno.carlife.data.carlog.CarLogDatabase;
import com.quateno.carlife.model.Car;
import com.quateno.carlife.model.CarlifeEntry;
import com.quateno.carlife.ui.NavigationDrawerActivity;
import com.quateno.carlife.ui.entry.FuelActivity;
import com.quateno.carlife.ui.timeline.CursorLoader;
import com.quateno.carlife.util.ColorUtil;
import com.quateno.carlife.util.DateUtil;
import com.quateno.carlife.util.persindatepicker.date.PersianDate;
import com.quateno.units.UnitPreferencesRegistry;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.formatter.PercentFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Implements the loader callbacks for five cursor queries, and ChartTabListener, whose
 * onTabViewCreated starts each tab's loader.
 */
public class StatisticsActivity extends NavigationDrawerActivity implements LoaderManager.LoaderCallbacks<Cursor>, ChartTabListener {

    /**
     * Loader ids. onCreateLoader maps each one to a query, and onLoadFinished maps it to the
     * method that consumes the cursor. The first three are started by tab views, the last two by
     * the category and car results.
     */
    private final int LOADER_MONTHLY = 0;
    private final int LOADER_CATEGORY = 1;
    private final int LOADER_CAR = 2;
    private final int LOADER_FILL_UPS = 3;
    private final int LOADER_CAR_COSTS = 4;

    /**
     * Key of the fragment argument that holds the tab position. onTabViewCreated reads it with 0,
     * the monthly tab, as the default.
     */
    private final String ARG_POSITION = "position";

    /**
     * Tab positions, compared with that argument and in getTabTitle.
     */
    private final int TAB_MONTHLY = 0;
    private final int TAB_CATEGORY = 1;
    private final int TAB_CAR = 2;

    /**
     * Set in onTabViewCreated, and null until that tab's view has been created. The drawing
     * methods use them without a null check, so a tab's charts need its fragment to be set.
     */
    private ChartTabFragment monthlyFragment, categoryFragment, carFragment;

    private ViewPager viewPager = null;
    private TabLayout tabLayout = null;
    private StatisticsPagerAdapter pagerAdapter = null;
    /**
     * Maps a tab position to its localized title. Any other position gives an empty string.
     */
    String getTabTitle(int position) {
        String title = "";

        if (position == TAB_MONTHLY)
            title = CarLifeApplication.getStringById(R.string.stats_activity_tab_monthly);
        else if (position == TAB_CATEGORY)
            title = CarLifeApplication.getStringById(R.string.stats_activity_tab_category);
        else if (position == TAB_CAR)
            title = CarLifeApplication.getStringById(R.string.stats_activity_tab_car);

        return title;
    }

	/**
	 * Handler on the main looper. Every chart and card is drawn through a Runnable posted here,
	 * since views may only be touched on the main thread.
	 */
	Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Builds one summary card per car row of c. It uses the per-car strings in summaries for title,
     * fill-up count, fuel volume, fuel cost and fuel economy, in indexes 0 to 4.
     */
    private void populateSummaryCards(Cursor c, ArrayList<String[]> summaries) {
        // Position in summaries that matches the current cursor row. It advances once per row.
        int labelIndex = 0;
        // Cards are appended to the car tab container without clearing it. They therefore follow
        // the car pie chart, which clears the container before drawing.
        ViewGroup rootLayout = (ViewGroup)((ViewGroup) carFragment.getRootView()).findViewById(R.id.tab_container);

        if (c.moveToFirst()) {
            do {
                // Column 1 is used as the car's total cost, both for display and for every average
                // below.
                double totalCost = c.getDouble(1);
                String formattedTotalCost = ColorUtil.localizeDigits(totalCost);
                // The span between columns 5 and 4 is taken as the distance, then converted to the
                // user's distance unit and rounded.
                double totalDistance = c.getDouble(5) - c.getDouble(4);
                double distance = UnitPreferencesRegistry.getInstance(CarLifeApplication.getAppContext()).getDistanceSettings().toTargetUnitRounded(totalDistance);
                long dateLast = c.getLong(3);
                long dateFirst = c.getLong(2);
                // Whole days between the two timestamps, truncated by integer division. A span of
                // 129,600,000 ms gives 129,600 s, then 2,160 min, then 36 h, and so 1 day.
                long days = (dateLast - dateFirst) / 1000 / 60 / 60 / 24;
                long months = 0;
                // Months are counted on the Persian calendar when the app runs in a Persian
                // locale.
                if (CarLifeApplication.isPersianLocale())
                    months = DateUtil.monthsBetweenPersian(dateLast, dateFirst);
                else
                    months = DateUtil.monthsBetween(dateLast, dateFirst);

                // Inflated with the container for its layout params but not attached; addView at
                // the end of the row adds it.
                View statView = getLayoutInflater().inflate(R.layout.stat_card_onelines, rootLayout, false);
                TextView txtView = (TextView) statView.findViewById(R.id.stat_card_title);
                // Rows of the cursor and entries of summaries are matched by position. A cursor row
                // with no matching entry in summaries shows "-" instead of throwing.
                txtView.setText(ColorUtil.localizeDigits(labelIndex >= summaries.size() ? "-" : summaries.get(labelIndex)[0]));
                txtView = (TextView) statView.findViewById(R.id.totalDistance);
                txtView.setText(ColorUtil.localizeDigits(distance + " " + UnitPreferencesRegistry.getInstance(CarLifeApplication.getAppContext()).getDistanceSettings().getCurrentValue()));
                txtView = (TextView) statView.findViewById(R.id.totalCost);
                txtView.setText(ColorUtil.localizeDigits(formattedTotalCost + " " + UnitPreferencesRegistry.getInstance(CarLifeApplication.getAppContext()).getCurrencySettings().getCurrentValue()));
                txtView = (TextView) statView.findViewById(R.id.totalFillUps);
                txtView.setText(ColorUtil.localizeDigits(labelIndex >= summaries.size() ? "-" : summaries.get(labelIndex)[1]));
                txtView = (TextView) statView.findViewById(R.id.totalFuel);
                // The ternary covers the whole concatenation, so a missing summary shows a bare
                // "-" without unit. The same holds for fuel cost and fuel economy below.
                txtView.setText(ColorUtil.localizeDigits(labelIndex >= summaries.size() ? "-" : summaries.get(labelIndex)[2] + " " + UnitPreferencesRegistry.getInstance(CarLifeApplication.getAppContext()).getFuelSettings().getCurrentValue()));
                txtView = (TextView) statView.findViewById(R.id.totalFuelCost);
                txtView.setText(ColorUtil.localizeDigits(labelIndex >= summaries.size() ? "-" : summaries.get(labelIndex)[3] + " " + UnitPreferencesRegistry.getInstance(CarLifeApplication.getAppContext()).getCurrencySettings().getCurrentValue()));
                // Each average is 0 when its divisor is 0, instead of an infinite or NaN double.
                // For example, a cost of 300 over 1500 distance units gives 0.2 per unit.
                double costPerDistance = distance == 0 ? 0 : (totalCost / distance);
                txtView = (TextView) statView.findViewById(R.id.averageCostPerDistanceUnit);
                txtView.setText(ColorUtil.localizeDigits("" + ColorUtil.localizeDigits((costPerDistance)) + " " + UnitPreferencesRegistry.getInstance(CarLifeApplication.getAppContext()).getCurrencySettings().getCurrentValue()));
                // days is 0 for a span under 24 hours, so such a car shows a daily average of 0.
                double costPerDay = days == 0 ? 0 : (totalCost / days);
                txtView = (TextView) statView.findViewById(R.id.averageCostPerDay);
                txtView.setText(ColorUtil.localizeDigits("" + ColorUtil.localizeDigits((costPerDay)) + " " + UnitPreferencesRegistry.getInstance(CarLifeApplication.getAppContext()).getCurrencySettings().getCurrentValue()));
                // months comes from DateUtil and may be 0 for a short span, which also yields 0
                // here and in distancePerMonth.
                double costPerMonth = months == 0 ? 0 : (totalCost / months);
                txtView = (TextView) statView.findViewById(R.id.averageCostPerMonth);
                txtView.setText(ColorUtil.localizeDigits("" + ColorUtil.localizeDigits((costPerMonth)) + " " + UnitPreferencesRegistry.getInstance(CarLifeApplication.getAppContext()).getCurrencySettings().getCurrentValue()));
                double distancePerDay = days == 0 ? 0 : (distance / days);
                txtView = (TextView) statView.findViewById(R.id.averageMileagePerDay);
                txtView.setText(ColorUtil.localizeDigits("" + ColorUtil.localizeDigits((distancePerDay)) + " " + UnitPreferencesRegistry.getInstance(CarLifeApplication.getAppContext()).getDistanceSettings().getCurrentValue()));
                double distancePerMonth = months == 0 ? 0 : (distance / months);
                txtView = (TextView) statView.findViewById(R.id.averageMileagePerMonth);
                txtView.setText(ColorUtil.localizeDigits("" + ColorUtil.localizeDigits((distancePerMonth)) + " " + UnitPreferencesRegistry.getInstance(CarLifeApplication.getAppContext()).getDistanceSettings().getCurrentValue()));
                txtView = (TextView) statView.findViewById(R.id.fuelEconomy);
                txtView.setText(ColorUtil.localizeDigits(labelIndex >= summaries.size() ? "-" : summaries.get(labelIndex)[4] + " " + UnitPreferencesRegistry.getInstance(CarLifeApplication.getAppContext()).getFuelEconomySettings().getCurrentValue()));
                // Cards are added in cursor order, one per car row.
                rootLayout.addView(statView);
                labelIndex++;
            } while (c.moveToNext());
        }
    }

    /**
     * Fills one stacked bar chart for a single year. It draws one bar per month that has car
     * totals, split into one segment per car, with one legend entry per car.
     */
    private void fillBarChart(BarChart chart, HashMap<Integer, HashMap<Car, Double>> monthlyTotals) {
        // The x labels are every month name in the resource array. Bars appear only for months
        // present in monthlyTotals.
        String[] monthNames = getResources().getStringArray(R.array.months);
        ArrayList<String> xVals = new ArrayList<String>();

        for (int i = 0; i < monthNames.length; i++) {
            String month = monthNames[i % monthNames.length];
            xVals.add(month);
        }

        // Keyed by car id, so a car that appears in several months gets a single title and color
        // entry.
        HashMap<Long, Pair<String, Integer>> labels = new HashMap<>();
        ArrayList<BarEntry> barEntries = new ArrayList<>();

        for (HashMap<Car, Double> carTotal : monthlyTotals.values()) {
            for (Car car : carTotal.keySet()) {
                labels.put(car.getCarID(), new Pair<>(ColorUtil.localizeDigits(DataManager.getInstance().getCarTitle(car)), DataManager.getInstance().getCarColor(car)));
            }
        }

        // stack labels and colors are filled from the last slot backwards
        String labelValues[] = new String[labels.size()];
        // With three cars, the first car met in the map's iteration order gets slot 2, the next
        // slot 1 and the last slot 0. A slot indexes both the label and the color.
        int colorValues[] = new int[labels.size()];
        // Car id to slot, used below to put each car's cost into its own bar segment.
        HashMap<Long, Integer> slots = new HashMap<>();
        int index = labels.size() - 1;
        for (Map.Entry<Long, Pair<String, Integer>> entry : labels.entrySet()) {
            Pair<String, Integer> label = entry.getValue();
            labelValues[index] = label.first;
            colorValues[index] = label.second;
            slots.put(entry.getKey(), index);
            index--;
        }

        for (Map.Entry<Integer, HashMap<Car, Double>> monthEntry: monthlyTotals.entrySet()) {
            HashMap<Car, Double> carTotal = monthEntry.getValue();
            // A month whose car map is empty gets no bar.
            if (carTotal.size() > 0) {
                // Each month becomes one stacked bar with one segment per car, in the car's
                // label slot, so a segment takes its car's color.
                float[] yVals = new float[labels.size()];
                for (Map.Entry<Car, Double> cost : carTotal.entrySet()) {
                    // Cars without a total in this month keep 0 in their slot. The Double is
                    // unboxed before it is narrowed to float.
                    yVals[slots.get(cost.getKey().getCarID())] = (float) (double) cost.getValue();
                }
                // The x index is the month key minus one, so month 1 lands on the first month
                // name.
                barEntries.add(new BarEntry(yVals, monthEntry.getKey() - 1));
            }
        }

        // A single car would give a one-entry legend, so the legend is hidden.
        if (labelValues.length == 1) {
            chart.getLegend().setEnabled(false);
        }

        BarDataSet dataSet = new BarDataSet(barEntries, "");
        dataSet.setColors(colorValues);
        // Stack labels and colors share slot indexes, so each legend entry matches its segment
        // color.
        dataSet.setStackLabels(labelValues);
        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(dataSet);
        BarData data = new BarData(xVals, dataSets);
        data.setDrawValues(true);
        chart.setData(data);
        // Redraws the chart with the new data.
        chart.invalidate();
    }

    /**
     * Appends one bar chart card for a single car's fill-up rows to the category tab. Each row
     * holds timestamp, car title, car color, fuel economy and distance at indexes 0 to 4, and
     * valueIndex picks the value shown. Title, color and stack label come from the first row, so
     * values must be non-empty and belong to one car.
     */
    final void addBarChartCard(ArrayList<Object[]> values, int valueIndex, int title) {
        ViewGroup rootLayout = (ViewGroup) categoryFragment.getRootView();
        ViewGroup container = (ViewGroup) rootLayout.findViewById(R.id.tab_container);
        View cardView = getLayoutInflater().inflate(R.layout.chart_bar_card, container, false);
        TextView title_view = (TextView) cardView.findViewById(R.id.txt_title);
        // The card title is the localized chart title followed by the car title from the first
        // row.
        title_view.setText(getString(title) + " " + values.get(0)[1]);
        BarChart chart = (BarChart) cardView.findViewById(R.id.bar_chart);
        categoryFragment.styleBarChart(chart);
        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<BarEntry> yVals = new ArrayList<>();
        for (int i = 0; i < values.size(); i++) {
            // Each x label is month/day of the row's timestamp, on the Persian calendar in a
            // Persian locale.
            if (CarLifeApplication.isPersianLocale()) {
                PersianDate persianDate = new PersianDate((long) values.get(i)[0]);
                xVals.add(persianDate.getMonth() + "/" + persianDate.getDay());
            } else {
                long date = (long) values.get(i)[0];
                xVals.add(DateUtil.getMonth(date) + "/" + DateUtil.getDay(date));
            }
        }
        for (int i = 0; i < values.size(); i++) {
            // One single-segment bar per row, at x index i, so it matches label i.
            yVals.add(new BarEntry(new float[]{(float) (double) values.get(i)[valueIndex]}, i));
        }
        BarDataSet dataSet = new BarDataSet(yVals, "");
        dataSet.setColors(new int[]{(int) values.get(0)[2]});
        dataSet.setStackLabels(new String[]{(String) values.get(0)[1]});
        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(dataSet);
        BarData data = new BarData(xVals, dataSets);
        data.setDrawValues(true);
        chart.setData(data);
        chart.invalidate();
        View parentLayout = (View) rootLayout.getParent();
        // The card takes the full height of the pager's parent. The chart takes that height less
        // five times the title's text height.
        cardView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parentLayout.getHeight()));
        title_view = (TextView) cardView.findViewById(R.id.txt_title);
        chart.getLayoutParams().height = parentLayout.getHeight() - ColorUtil.getTextBounds(title_view).height() * 5;
        // The legend is hidden because the single car is already named in the title.
        chart.getLegend().setEnabled(false);
        chart.setDrawValueAboveBar(true);
        // Added without clearing the container, so fill-up cards stack below the category pie
        // chart.
        container.addView(cardView);
        // Bars grow upward over 2000 ms.
        chart.animateY(2000);
    }

    /**
     * Replaces the monthly tab's content with one stacked bar chart card per year key, in the
     * map's iteration order.
     */
    private synchronized void showMonthlyCharts(HashMap<Integer, HashMap<Integer, HashMap<Car, Double>>> yearMonthlyTotals) {
        ViewGroup rootLayout = (ViewGroup) monthlyFragment.getRootView();
        ViewGroup container = (ViewGroup) rootLayout.findViewById(R.id.tab_container);
        // Clearing first keeps a repeated load from duplicating the year cards.
        container.removeAllViews();
        Set<Map.Entry<Integer, HashMap<Integer, HashMap<Car, Double>>>> entries = yearMonthlyTotals.entrySet();
        for (Map.Entry<Integer, HashMap<Integer, HashMap<Car, Double>>> yearEntry : entries) {
            HashMap<Integer, HashMap<Car, Double>> totals = yearEntry.getValue();
            View cardView = getLayoutInflater().inflate(R.layout.chart_bar_card, container, false);
            TextView title = (TextView) cardView.findViewById(R.id.txt_title);
            // Title is the localized monthly title followed by the year number.
            title.setText(ColorUtil.localizeDigits(getString(R.string.title_monthly_chart) + yearEntry.getKey()));
            BarChart chart = (BarChart) cardView.findViewById(R.id.bar_chart);
            monthlyFragment.styleBarChart(chart);
            fillBarChart(chart, totals);
            View parentLayout = (View) rootLayout.getParent();
            cardView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parentLayout.getHeight()));
            title = (TextView) cardView.findViewById(R.id.txt_title);
            // Same sizing as the fill-up cards: full parent height for the card, less five title
            // heights for the chart.
            chart.getLayoutParams().height = parentLayout.getHeight() - ColorUtil.getTextBounds(title).height() * 5;
            container.addView(cardView);
            chart.animateY(2000);
        }
    }

    /**
     * Turns the fill-up cursor into per-car series on a background thread, where each point covers
     * the stretch between two consecutive fill-ups of one car. Rows must be grouped by car,
     * because every change of car id closes a series. Each series, whether published as progress
     * or returned at the end, becomes two cards: fuel economy and distance.
     */
    private synchronized void loadFillUpCharts(Cursor c) {
        new AsyncTask<Void, ArrayList<Object[]>, ArrayList<Object[]>>() {

            // Ignores a null or empty series. Otherwise it posts both cards for the series,
            // economy first.
            private void showCharts(final ArrayList<Object[]> values) {
                if (values != null && values.size() > 0) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            addBarChartCard(values, 3, R.string.title_fill_ups_economy_bar_chart_title);
                            addBarChartCard(values, 4, R.string.title_fill_ups_distance_traveled_bar_chart_title);
                        }
                    });

                }
            }

            @Override
            protected ArrayList<Object[]> doInBackground(Void... params) {
                // Stays null for an empty cursor, so onPostExecute draws nothing.
                ArrayList<Object[]> values = null;
                if (c.getCount() != 0) {
                    if (c.moveToFirst()) {
                        values = new ArrayList<>();
                        // A value of -1 means no row has been read yet for the car id. For the
                        // odometer and fuel, it means the current car has no earlier fill-up.
                        long currentCarId = -1;
                        double lastTotalSteadyFuel = -1;
                        double lastOdometer = -1;
                        Car currentCar = null;
                        double tankCapacity = 0;
                        boolean isPartial = false;
                        long date = 0;
                        Car car;
                        do {
                            CarlifeEntry entry = new CarlifeEntry(c);
                            // The car is looked up for every row. Its tank capacity is used here,
                            // and its title and color are used for the next point.
                            car = CarLogDatabase.getInstance(CarLifeApplication.getAppContext()).findCarById(entry.getCarID());
                            // every car gets its own chart, so the values collected so far are published
                            if (currentCarId != -1 && currentCarId != entry.getCarID()) {
                                // Sends the finished car's series before the state is reset for
                                // the new car.
                                publishProgress(values);
                                values = new ArrayList<>();
                                lastOdometer = -1;
                                date = 0;
                                lastTotalSteadyFuel = -1;
                            }

                            currentCarId = entry.getCarID();
                            // The volume may be stored with localized digits, so it is converted
                            // to ASCII digits before parsing.
                            double volume = Double.parseDouble(ColorUtil.toEnglishDigits(entry.getExtra().get(FuelActivity.KEY_VOLUME)));
                            long period = Long.valueOf(entry.getExtra().get(FuelActivity.KEY_PERIOD));
                            isPartial = Boolean.valueOf(entry.getExtra().get(FuelActivity.KEY_IS_PARTIAL));
                            tankCapacity = car.getTankCapacity();

                            // A point is made only when the car has an earlier fill-up and this
                            // one is not partial. Partial fill-ups still update the odometer and
                            // volume below, so the next full fill-up measures from them.
                            if (lastOdometer != -1 && !isPartial) {
                                // Distance since the previous fill-up. It is 0 when the previous
                                // odometer is zero or below.
                                double lastDistanceTraveled = lastOdometer <= 0 ? 0 : (entry.getOdometer() - lastOdometer);
                                double lastFuelFill;
                                // The stretch's fuel is the previous fill-up's volume less the
                                // tank capacity scaled by this entry's period. It is 0 when that
                                // previous volume is zero or below.
                                if (lastTotalSteadyFuel <= 0)
                                    lastFuelFill = 0;
                                else
                                    lastFuelFill = lastTotalSteadyFuel - DataManager.getInstance().scaleByPeriod(tankCapacity, period);

                                // The point carries the previous fill-up's timestamp, the car
                                // title and color, the fuel economy computed from distance and
                                // fuel, and the distance in the user's unit, rounded. Its index
                                // order is the one addBarChartCard reads.
                                Object[] barChartEntry = new Object[]{date, ColorUtil.localizeDigits(DataManager.getInstance().getCarTitle(currentCar)), DataManager.getInstance().getCarColor(currentCar), UnitPreferencesRegistry.getInstance(CarLifeApplication.getAppContext()).computeFuelEconomy(lastDistanceTraveled, lastFuelFill), UnitPreferencesRegistry.getInstance(CarLifeApplication.getAppContext()).getDistanceSettings().toTargetUnitRounded(lastDistanceTraveled)};
                                values.add(barChartEntry);
                            }
                            // These run after the point is built, so while the next row is
                            // processed they describe this one.
                            lastTotalSteadyFuel = volume;
                            date = entry.getTimestampHappened();

                            lastOdometer = entry.getOdometer();
                            currentCar = car;

                        }
                        while (c.moveToNext());
                    }
                }
                // Only the last car's series is returned; earlier cars were already sent through
                // publishProgress.
                return values;
            }

            @Override
            protected void onPostExecute(ArrayList<Object[]> values) {
                // The final series goes through the same path as the progress updates.
                showCharts(values);
            }

            @Override
            protected void onProgressUpdate(ArrayList<Object[]>... progress) {
                // Each published series is drawn as soon as it arrives, ahead of the final result.
                showCharts(progress[0]);
            }
        }.execute();
    }

    /**
     * On a background thread, builds a map of year, then month, then car, then total price for
     * every car row of c, then posts showMonthlyCharts.
     */
    private synchronized void loadMonthlyCharts(Cursor c) {
        new AsyncTask<Void, Void, HashMap<Integer, HashMap<Integer, HashMap<Car, Double>>>>() {

            // Sums one car's entry prices by calendar year and month. Rows must come in time
            // order: a month total is closed when the month changes, and a year's map is saved
            // when the year changes. For prices 100 and 50 in month 1 and 30 in month 3 of one
            // year, the result is {1: 150, 2: 0, 3: 30}.
            public synchronized HashMap<Integer, HashMap<Integer, Double>> computeMonthlyTotals(long carId) {
                HashMap<Integer, HashMap<Integer, Double>> yearMonthlyTotals = new HashMap<>();

                CarLogDatabase db = CarLogDatabase.getInstance(CarLifeApplication.getAppContext());
                // This cursor is opened here and closed at the end of the method.
                Cursor c = db.queryEntriesByCarId(carId);


                // A car without entries gives an empty map.
                if (c.moveToFirst() ) {

                    int lastMonth = -1;
                    int lastYear = -1;
                    HashMap<Integer, Double> totals = new HashMap<Integer, Double>();
                    // A value of -1 means no month is open. total becomes 0 when a month opens, so
                    // a month whose prices sum to zero is still stored when it closes.
                    double total = -1;
                    int month = -1;
                    int year = -1;
                    do {
                        CarlifeEntry entry = new CarlifeEntry();
                        entry.init(c);

                        if (CarLifeApplication.isPersianLocale()) {
                            PersianDate date = new PersianDate(entry.getTimestampHappened());
                            year = date.getYear();
                            month = date.getMonth();
                        } else {
                            year = DateUtil.getYear(entry.getTimestampHappened());
                            month = DateUtil.getMonth(entry.getTimestampHappened());
                        }

                        // On a new year, the open month is stored and the finished year's map is
                        // saved. Resetting lastMonth and lastYear to -1 makes the next block start
                        // a fresh map and skip gap filling, so months before a year's first entry
                        // get no zero.
                        if (lastYear != year && lastYear != -1) {
                            if (total != -1) {
                                totals.put(lastMonth, total);
                            }
                            yearMonthlyTotals.put(lastYear, totals);
                            total = -1;
                            lastMonth = -1;
                            lastYear = -1;
                        }

                        if (lastMonth != month) {
                            // lastYear is -1 only for the first row or right after a year change,
                            // which are the points where a new month map is needed.
                            if (lastYear == -1) {
                                totals = new HashMap<>();
                            }
                            if (total != -1) {
                                totals.put(lastMonth, total);
                            }

                            // months without entries are shown with a zero total
                            if (lastMonth > -1 && lastMonth < 12) {
                                // Fills the months strictly between the closed month and the new
                                // one: going from month 1 to month 4 fills months 2 and 3.
                                for (int i = lastMonth + 1; i < month; i++) {
                                    totals.put(i, 0.0);
                                }
                            }
                            total = 0;
                        }

                        // The price is added after any switch, so it always lands in the current
                        // month.
                        total += entry.getPrice();
                        lastMonth = month;
                        lastYear = year;
                    } while (c.moveToNext());
                    // The last open month, and the map of its year, are stored only when that
                    // month's total is above zero.
                    if (total > 0) {
                        totals.put(month, total);
                        yearMonthlyTotals.put(year, totals);
                    }
                }
                c.close();

                return yearMonthlyTotals;
            }

            @Override
            protected HashMap<Integer, HashMap<Integer, HashMap<Car, Double>>> doInBackground(Void... params) {
                HashMap<Integer, HashMap<Integer, HashMap<Car, Double>>> yearMonthlyCarTotals = new HashMap<>();

                if (c.moveToFirst()) {
                    do {
                        // Each car is built from the current row of the active cars cursor.
                        Car car = new Car();
                        car.init(c);
                        HashMap<Integer, HashMap<Integer, Double>> yearMonthlyTotals = computeMonthlyTotals(car.getCarID());
                        Set<Map.Entry<Integer, HashMap<Integer, Double>>> yearEntries = yearMonthlyTotals.entrySet();

                        for (Map.Entry<Integer, HashMap<Integer, Double>> yearEntry : yearEntries) {
                            HashMap<Integer, Double> totals = yearEntry.getValue();
                            Set<Map.Entry<Integer, Double>> entrySet = totals.entrySet();
                            HashMap<Integer, HashMap<Car, Double>> monthlyTotals;
                            // A year already filled by an earlier car is extended rather than
                            // replaced.
                            if (yearMonthlyCarTotals.containsKey(yearEntry.getKey())) {
                                monthlyTotals = yearMonthlyCarTotals.get(yearEntry.getKey());
                            } else {
                                monthlyTotals = new HashMap<>();
                            }

                            for (Map.Entry<Integer, Double> monthEntry : entrySet) {
                                // A new Car built from the current row serves as the key in every
                                // month.
                                Car key = new Car();
                                key.init(c);
                                if (monthlyTotals.containsKey(monthEntry.getKey())) {
                                    HashMap<Car, Double> carMonthTotals = monthlyTotals.get(monthEntry.getKey());
                                    carMonthTotals.put(key, monthEntry.getValue());
                                } else {
                                    HashMap<Car, Double> carMonthTotals = new HashMap<>();
                                    carMonthTotals.put(key, monthEntry.getValue());
                                    monthlyTotals.put(monthEntry.getKey(), carMonthTotals);
                                }
                            }
                            // Stores the year map; for an existing year this puts the same object
                            // back.
                            yearMonthlyCarTotals.put(yearEntry.getKey(), monthlyTotals);
                        }
                    } while (c.moveToNext());
                }
                return yearMonthlyCarTotals;
            }

            @Override
            protected void onPostExecute(final HashMap<Integer, HashMap<Integer, HashMap<Car, Double>>> monthlyTotals) {
                // Drawing is posted to the main looper.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showMonthlyCharts(monthlyTotals);
                    }
                });

            }
        }.execute();
    }

    /**
     * Replaces the category tab's content with one pie chart card. It has one slice per category
     * id, colored and named through DataManager, and the sum of all totals in the center.
     */
    private void showCategoryPieChart(HashMap<Long, Long> categoryTotals) {
        ViewGroup rootLayout = (ViewGroup) categoryFragment.getRootView();
        ViewGroup container = (ViewGroup) rootLayout.findViewById(R.id.tab_container);
        container.removeAllViews();

        View cardView = getLayoutInflater().inflate(R.layout.chart_pie_card, container, false);
        TextView title = (TextView) cardView.findViewById(R.id.txt_title);
        title.setText(ColorUtil.localizeDigits(getString(R.string.title_category_cost_pie_chart)));
        PieChart chart = (PieChart) cardView.findViewById(R.id.pie_chart);
        categoryFragment.stylePieChart(chart);
        // Sized to the map. position indexes both this array and the entries.
        int[] colors = new int[categoryTotals.size()];

        Long totalCostValue = 0L;

        ArrayList<Entry> entries = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();

        int position = 0;
        for (Map.Entry<Long, Long> categoryTotal : categoryTotals.entrySet()) {
            // The x index is the slice's position, which the selection listener uses to find its
            // label.
            Entry newEntry = new Entry (categoryTotal.getValue(), position);
            entries.add(newEntry);
            labels.add(ColorUtil.localizeDigits(DataManager.getInstance().getCategoryNameMap().get(categoryTotal.getKey())));
            colors[position] = DataManager.getInstance().getCategoryColor(categoryTotal.getKey());
            // Accumulates the total shown in the center, both initially and after a selection is
            // cleared.
            totalCostValue += categoryTotal.getValue();
            position++;
        }

        chart.setCenterText(ColorUtil.localizeDigits(getString(R.string.total_cost_chart) + totalCostValue + "\n" + UnitPreferencesRegistry.getInstance(CarLifeApplication.getAppContext()).getCurrencySettings().getCurrentValue()));

        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);
        dataSet.setColors(colors);
        PieData data = new PieData(labels, dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);

        // Replaces the PercentFormatter set above, so this formatter is the one applied to slice
        // values.
        data.setValueFormatter(new PercentValueFormatter(this));
        // A final copy, so the anonymous listener can read the total.
        final long finalTotalCostValue = totalCostValue;
        chart.setData(data);

        // Selecting a slice shows its label, its value truncated to int and the currency in the
        // center. Clearing the selection restores the total.
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                chart.setCenterText(ColorUtil.localizeDigits(labels.get(e.getXIndex()) + "\n" + (int)e.getVal() + "\n" + UnitPreferencesRegistry.getInstance(CarLifeApplication.getAppContext()).getCurrencySettings().getCurrentValue()));

            }

            @Override
            public void onNothingSelected() {
                chart.setCenterText(ColorUtil.localizeDigits(getString(R.string.total_cost_chart) + finalTotalCostValue + "\n" + UnitPreferencesRegistry.getInstance(CarLifeApplication.getAppContext()).getCurrencySettings().getCurrentValue()));
            }
        });

        // Clears any highlight, so the chart opens with the total text.
        chart.highlightValues((Highlight[]) null);
        chart.invalidate();
        View parentLayout = (View) rootLayout.getParent();
        cardView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parentLayout.getHeight()));
        title = (TextView) cardView.findViewById(R.id.txt_title);
        // The chart is the card height less three title heights, a smaller margin than the bar
        // cards use.
        chart.getLayoutParams().height = parentLayout.getHeight() - ColorUtil.getTextBounds(title).height() * 3;
        container.addView(cardView);
        // Both axes animate over 1800 ms.
        chart.animateXY(1800, 1800);
    }

    /**
     * Same layout as the category pie chart, for costs per car, with slices named by car title and
     * colored by car color. Car titles go into the labels without digit localization.
     */
    private void showCarPieChart(HashMap<Car, Long> carTotals) {
        ViewGroup rootLayout = (ViewGroup) carFragment.getRootView();
        ViewGroup container = (ViewGroup) rootLayout.findViewById(R.id.tab_container);
        container.removeAllViews();
        View cardView = getLayoutInflater().inflate(R.layout.chart_pie_card, container, false);
        TextView title = (TextView) cardView.findViewById(R.id.txt_title);
        title.setText(ColorUtil.localizeDigits(getString(R.string.title_car_cost_pie_chart)));
        PieChart chart = (PieChart) cardView.findViewById(R.id.pie_chart);
        carFragment.stylePieChart(chart);
        int[] colors = new int[carTotals.size()];

        Long totalCostValue = 0L;

        ArrayList<Entry> entries = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();

        int position = 0;
        for (Map.Entry<Car, Long> carTotal : carTotals.entrySet()) {
            Entry newEntry = new Entry (carTotal.getValue(), position);
            entries.add(newEntry);
            Car car = carTotal.getKey();
            labels.add(DataManager.getInstance().getCarTitle(car));
            colors[position] = DataManager.getInstance().getCarColor(car);
            // The total is summed from the same values the slices show.
            totalCostValue += carTotal.getValue();
            position++;
        }

        chart.setCenterText(ColorUtil.localizeDigits(getString(R.string.total_cost_chart) + totalCostValue + "\n" + UnitPreferencesRegistry.getInstance(CarLifeApplication.getAppContext()).getCurrencySettings().getCurrentValue()));

        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);
        dataSet.setColors(colors);
        PieData data = new PieData(labels, dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        data.setValueFormatter(new PercentValueFormatter(this));
        final long finalTotalCostValue = totalCostValue;
        chart.setData(data);
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                chart.setCenterText(ColorUtil.localizeDigits(labels.get(e.getXIndex()) + "\n" + (int)e.getVal() + "\n" + UnitPreferencesRegistry.getInstance(CarLifeApplication.getAppContext()).getCurrencySettings().getCurrentValue()));

            }

            @Override
            public void onNothingSelected() {
                chart.setCenterText(ColorUtil.localizeDigits(getString(R.string.total_cost_chart) + finalTotalCostValue + "\n" + UnitPreferencesRegistry.getInstance(CarLifeApplication.getAppContext()).getCurrencySettings().getCurrentValue()));
            }
        });

        // Clears any highlight, so the center starts with the total.
        chart.highlightValues((Highlight[]) null);
        chart.invalidate();
        View parentLayout = (View) rootLayout.getParent();
        cardView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parentLayout.getHeight()));
        title = (TextView) cardView.findViewById(R.id.txt_title);
        chart.getLayoutParams().height = parentLayout.getHeight() - ColorUtil.getTextBounds(title).height() * 3;
        container.addView(cardView);
        chart.animateXY(1800, 1800);
    }

    /**
     * Reads the category totals cursor on the calling thread, with column 0 as the category id and
     * column 1 as the total. A repeated id keeps the last total. An empty cursor posts nothing, so
     * the container stays as it was.
     */
    private synchronized void loadCategoryCosts(Cursor c) {
        final HashMap<Long, Long> costmap = new HashMap<>();

        if (c.moveToFirst()) {
            do {
                costmap.put(c.getLong(0), c.getLong(1));
            } while (c.moveToNext());
            // Posted before onLoadFinished starts the fill-up loader, so the pie chart clears the
            // container before any fill-up card is appended.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showCategoryPieChart(costmap);
                }
            });
        }
    }

    /**
     * On a background thread, resolves each car id in column 0 to a Car and keys that car's total
     * from column 1 by the Car.
     */
    private synchronized void loadCarCosts(Cursor c) {
        new AsyncTask<Void, Void, HashMap<Car, Long>>() {
            @Override
            protected HashMap<Car, Long> doInBackground(Void... params) {
                HashMap<Car, Long> carmap = new HashMap<>();
                if (c.moveToFirst()) {
                    do {
                        // One database lookup per row.
                        Car car = CarLogDatabase.getInstance(CarLifeApplication.getAppContext()).findCarById(c.getLong(0));
                        carmap.put(car, c.getLong(1));
                    } while (c.moveToNext());
                }

                return carmap;
            }

            @Override
            protected void onPostExecute(final HashMap<Car, Long> carmap) {

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showCarPieChart(carmap);
                    }
                });

                // The summary loader starts only after the pie chart is posted. The summary cards,
                // which are appended, therefore come after the pie chart, which clears the
                // container.
                getSupportLoaderManager().initLoader(LOADER_CAR_COSTS, null, StatisticsActivity.this);
            }
        }.execute();
    }

    /**
     * Computes one summary per car from all fuel entries on a background thread, then posts the
     * cards. The car summaries cursor c is only checked for rows here. The cards pair its rows
     * with the summaries by position, so both queries must list cars in the same order.
     */
    private synchronized void loadFuelSummaries(final Cursor c) {
        new AsyncTask<Void, Void, ArrayList<String[]>>() {
            @Override
            protected ArrayList<String[]> doInBackground(Void... params) {
                // one row per car: title, fill-up count, volume, fuel cost and fuel economy
                ArrayList<String []> summaries = null;
                if (c.getCount() != 0) {
                    // Shadows the outer c with the fuel entries cursor for the rest of this block.
                    // The outer cursor is still the one passed to populateSummaryCards.
                    Cursor c = CarLogDatabase.getInstance(CarLifeApplication.getAppContext()).queryFuelEntries();

                    if (c.moveToFirst()) {
                        // The entry built from the first row serves only to look up the first car;
                        // init refills it on every row.
                        CarlifeEntry entry = new CarlifeEntry(c);
                        summaries = new ArrayList<>();
                        long currentId = -1;
                        Car currentCar = CarLogDatabase.getInstance(CarLifeApplication.getAppContext()).findCarById(entry.getCarID());
                        double totalCost = 0;
                        double totalVolume = 0;
                        double tankCapacity = currentCar.getTankCapacity();
                        long carEntryCount = 0;
                        double distanceTraveled = 0;
                        double lastOdometer = 0;
                        double totalFuel = 0;
                        boolean isPartial = false;
                        // Counts full fill-ups up and partial ones down over the whole cursor, and
                        // is never reset per car. It gates only the last summary.
                        int entryCount = 0;
                        double lastTotalSteadyFuel = 0;
                        do {
                            entry.init(c);
                            // A change of car id closes the previous car's summary, in the order
                            // populateSummaryCards reads: title with label, count, volume, cost,
                            // economy.
                            if (currentId != -1 && currentId != entry.getCarID()) {
                                summaries.add(new String[]{ColorUtil.localizeDigits(DataManager.getInstance().getCarTitle(currentCar) + " - " + DataManager.getInstance().getCarLabel(currentCar)),String.valueOf(carEntryCount),ColorUtil.localizeDigits(totalVolume), ColorUtil.localizeDigits(totalCost), ColorUtil.localizeDigits(UnitPreferencesRegistry.getInstance(CarLifeApplication.getAppContext()).computeFuelEconomy(distanceTraveled, totalFuel))});
                                currentCar = CarLogDatabase.getInstance(CarLifeApplication.getAppContext()).findCarById(entry.getCarID());
                                tankCapacity = currentCar.getTankCapacity();
                                carEntryCount = 0;
                                totalVolume = 0;
                                totalCost = 0;
                                distanceTraveled = 0;
                                totalFuel = 0;
                                // With lastOdometer at 0, the next car's first fill-up adds no
                                // distance and no fuel, so the lastTotalSteadyFuel carried over is
                                // not used.
                                lastOdometer = 0;
                            }
                            currentId = entry.getCarID();


                            carEntryCount++;
                            double volume = Double.parseDouble(ColorUtil.toEnglishDigits(entry.getExtra().get(FuelActivity.KEY_VOLUME)));
                            double price = Double.parseDouble(ColorUtil.toEnglishDigits(entry.getExtra().get(FuelActivity.KEY_PRICE)));
                            long period = Long.parseLong(entry.getExtra().get(FuelActivity.KEY_PERIOD));
                            isPartial = Boolean.parseBoolean(entry.getExtra().get(FuelActivity.KEY_IS_PARTIAL));
                            // The volume is converted to the user's fuel unit and rounded. Cost is
                            // price times that converted volume, so 40 units at 2.5 add 100.
                            double convertedVolume = UnitPreferencesRegistry.getInstance(CarLifeApplication.getAppContext()).getFuelSettings().toTargetUnitRounded(volume);
                            totalVolume += convertedVolume;
                            totalCost += price * convertedVolume;

                            // Only full fill-ups add distance and fuel. Partial ones still count
                            // toward carEntryCount, volume and cost.
                            if (!isPartial) {
                                entryCount++;
                                // Distance since the previous fill-up of this car. It is 0 for the
                                // car's first fill-up, whose lastOdometer is 0.
                                double lastDistanceTraveled = lastOdometer <= 0 ? 0 : (entry.getOdometer() - lastOdometer);
                                distanceTraveled += lastDistanceTraveled;

                                double periodFuel = DataManager.getInstance().scaleByPeriod(tankCapacity, period);
                                double lastFuelFill;
                                // The first fill-up of a car closes no stretch and counts no fuel.
                                // Later ones count the previous volume minus the tank capacity
                                // scaled by period.
                                if (lastOdometer <= 0)
                                    lastFuelFill = 0;
                                else
                                    lastFuelFill = lastTotalSteadyFuel - periodFuel;

                                totalFuel += lastFuelFill;
                            } else
                                entryCount--;
                            // Updated for partial fill-ups too, so the next full fill-up measures
                            // its distance from the partial one's odometer.
                            lastOdometer = entry.getOdometer();
                            // The raw, unconverted volume is kept for the next stretch's fuel.
                            lastTotalSteadyFuel = volume;

                        }
                        while (c.moveToNext());
                        // The final car is added only when entryCount is above zero, that is, when
                        // full fill-ups outnumber partial ones across the whole cursor.
                        if (c.getCount() > 0 &&entryCount>0)
                            summaries.add(new String[]{ColorUtil.localizeDigits(DataManager.getInstance().getCarTitle(currentCar) + " - " + DataManager.getInstance().getCarLabel(currentCar)),String.valueOf(carEntryCount),ColorUtil.localizeDigits(totalVolume), ColorUtil.localizeDigits(totalCost), ColorUtil.localizeDigits(UnitPreferencesRegistry.getInstance(CarLifeApplication.getAppContext()).computeFuelEconomy(distanceTraveled, totalFuel))});

                    }
                    // Closes the fuel entries cursor opened in this block.
                    c.close();
                }
                // Returns null when there are no car rows or no fuel entries.
                return summaries;

            }

            @Override
            protected void onPostExecute(final ArrayList<String[]> summaries) {
                if (summaries != null && summaries.size() > 0) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Passes the car summaries cursor, whose rows supply cost, dates and
                            // distance for each card.
                            populateSummaryCards(c, summaries);
                        }
                    });

                }
            }
        }.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nav_statistics_activity);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        pagerAdapter = new StatisticsPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout = (TabLayout) findViewById(R.id.tl_stats);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, Bundle args) {
        return new CursorLoader(this) {
            @Override
            public Object loadInBackground() {
                return loadCursor();
            }

            @Override
            public Cursor loadCursor() {
                if (id == LOADER_MONTHLY)
                    return CarLogDatabase.getInstance(CarLifeApplication.getAppContext()).queryActiveCars();
                else if (id == LOADER_CATEGORY)
                    return CarLogDatabase.getInstance(CarLifeApplication.getAppContext()).queryCategoryTotals();
                else if (id == LOADER_CAR)
                    return CarLogDatabase.getInstance(CarLifeApplication.getAppContext()).queryCarTotals();
                else if (id == LOADER_FILL_UPS)
                    return CarLogDatabase.getInstance(CarLifeApplication.getAppContext()).queryFuelEntries();
                else if(id == LOADER_CAR_COSTS)
                    return CarLogDatabase.getInstance(CarLifeApplication.getAppContext()).queryCarSummaries();
                return null;
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (data != null) {
            if (loader.getId() == LOADER_MONTHLY) {
                // With no active cars, the monthly tab shows its empty state instead of charts.
                if (data.getCount() <= 0) {
                    monthlyFragment.setEmptyStateVisible(true);
                } else {
                    monthlyFragment.setEmptyStateVisible(false);

                    loadMonthlyCharts(data);
                }
            } else if (loader.getId() == LOADER_CATEGORY) {
                if (data.getCount() <= 0) {
                    categoryFragment.setEmptyStateVisible(true);
                } else {
                    // Category data also hides the monthly tab's empty state, when that tab
                    // exists.
                    if (monthlyFragment != null)
                        monthlyFragment.setEmptyStateVisible(false);
                    categoryFragment.setEmptyStateVisible(false);
                    loadCategoryCosts(data);
                    // The fill-up loader starts only when category totals exist, and after the pie
                    // chart has been posted.
                    getSupportLoaderManager().initLoader(LOADER_FILL_UPS, null, this);
                }

            } else if (loader.getId() == LOADER_CAR) {
                if (data.getCount() <= 0) {
                    carFragment.setEmptyStateVisible(true);
                } else {
                    // Car data also hides the monthly tab's empty state, when that tab exists.
                    if (monthlyFragment != null)
                        monthlyFragment.setEmptyStateVisible(false);
                    carFragment.setEmptyStateVisible(false);
                    loadCarCosts(data);
                }
            }
            else if(loader.getId() == LOADER_CAR_COSTS)
            {
                // Car summary rows feed the per-car summary cards.
                loadFuelSummaries(data);
            }
            else if(loader.getId() == LOADER_FILL_UPS)
            {
                // Fuel entries feed the per-car fill-up bar charts.
                loadFillUpCharts(data);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onTabAttached(ChartTabFragment fragment) {
    }

    @Override
    public void onTabDetached(ChartTabFragment fragment) {
    }

    @Override
    public void onTabViewCreated(ChartTabFragment fragment) {
        mainHandler.removeCallbacks(null);
        // A missing position argument falls back to 0, the monthly tab.
        int id = fragment.getArguments().getInt(ARG_POSITION, 0);

        if (id == TAB_MONTHLY) {
            monthlyFragment = fragment;
            getSupportLoaderManager().initLoader(LOADER_MONTHLY, null, this);
        } else if (id == TAB_CATEGORY) {
            categoryFragment = fragment;
            getSupportLoaderManager().initLoader(LOADER_CATEGORY, null, this);
        } else if (id == TAB_CAR) {
            carFragment = fragment;
            getSupportLoaderManager().initLoader(LOADER_CAR, null, this);
        }
    }

    @Override
    public String[] getTitles() {
        return new String[] {
                CarLifeApplication.getStringById(R.string.activity_stats_title),
                ""
        };
    }

    @Override
    public int getSelectedItemId() {
        return R.id.nav_stats;
    }

}

/*
 * Shows a landscape, full-screen activity with one line chart. Four tab methods redraw it: feeding
 * and diaper summary, bottle and expressed amounts, and length and weight plotted against
 * percentile curves. Each display method resets all tab buttons through styleTabButtons,
 * highlights its own, builds LineDataSets from AnalyticsManager queries or measurement logs, and
 * replaces the chart data. The growth tabs also read percentile tables from bundled plist assets
 * via readPlist, keyed by the child's gender. Unit preferences in the default SharedPreferences
 * drive both value conversion and the suffixes that the inner formatter classes add to point
 * labels.
 */
package com.raltarix.babyfeedtimer.viewcontrollers;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import app.analytics.AnalyticsManager;
import app.base.BaseActivity;
import sysavex.db.ChildRecord;
import sysavex.db.FeedDatabase;
import sysavex.db.LogEntry;
import xmlwise.Plist;
import app.util.CrashLogger;

import com.raltarix.babyfeedtimer.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import xmlwise.XmlParseException;

public class ChartsScreen extends BaseActivity {
    /**
     * Multiplier applied to stored weights when the weight unit preference is "lbs"; for example
     * 3.5 becomes about 7.72 before formatting.
     */
    private final double kgToLbs = 2.20462;
    /**
     * Multiplier applied to stored lengths when the length unit preference is "inches"; for
     * example 50 becomes about 19.69.
     */
    private final double cmToInches = 0.393700787;

    /**
     * Loads a plist from the app's assets and parses it into a map. Lines are read with readLine,
     * which drops line terminators, and are joined with no separator before parsing. An
     * IOException while reading is logged to CrashLogger and Crashlytics, and other exceptions are
     * printed. On failure the method returns null instead of throwing.
     */
    private Map readPlist(String filename) throws XmlParseException, IOException {
        Map rootDict = null;
        try {
            AssetManager assetManager = getResources().getAssets();

            BufferedReader streamReader = null;

            try {
                InputStream input = assetManager.open(filename);
                streamReader = new BufferedReader(new InputStreamReader(input));
                StringBuilder responseStrBuilder = new StringBuilder();

                String inputStr;
                while ((inputStr = streamReader.readLine()) != null) {
                    responseStrBuilder.append(inputStr);
                }

                rootDict = Plist.fromXml(responseStrBuilder.toString());
            }
            catch (IOException ex) {
                CrashLogger.log(ex.getMessage());
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
            finally {
                streamReader.close();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return rootDict;
    }

    /**
     * Puts all four tab buttons back into the unselected look: action-colour text on a fully
     * transparent background (alpha 00 in #00FFFFFF). Every display method calls this first and
     * then restyles only its own button, so one tab looks selected afterwards.
     */
    private void styleTabButtons() {
        Button summaryButton = findViewById(R.id.summaryButton);
        summaryButton.setTextColor(getResources().getColor(R.color.ft_action_colour, getTheme()));
        summaryButton.setBackgroundColor(Color.parseColor("#00FFFFFF"));

        Button bottleButton = findViewById(R.id.bottleButton);
        bottleButton.setTextColor(getResources().getColor(R.color.ft_action_colour, getTheme()));
        bottleButton.setBackgroundColor(Color.parseColor("#00FFFFFF"));

        Button lengthButton = findViewById(R.id.lengthButton);
        lengthButton.setTextColor(getResources().getColor(R.color.ft_action_colour, getTheme()));
        lengthButton.setBackgroundColor(Color.parseColor("#00FFFFFF"));

        Button weightButton = findViewById(R.id.weightButton);
        weightButton.setTextColor(getResources().getColor(R.color.ft_action_colour, getTheme()));
        weightButton.setBackgroundColor(Color.parseColor("#00FFFFFF"));
    }

    /**
     * Draws three 30-point series for the bottle tab: average milk per feed, total milk and total
     * expressed amount. Point i comes from analytics index i and is drawn under x label i, so the
     * value for index 0 sits under "Today". The view argument is not read.
     */
    public void displayBottleChart(View view) {
        styleTabButtons();
        Button button = findViewById(R.id.bottleButton);
        button.setTextColor(Color.WHITE);
        button.setBackgroundResource(R.drawable.segment_control_filled_mid);

        AnalyticsManager analyticsManager = new AnalyticsManager(this);

        ArrayList<Entry> bottleEntries = new ArrayList<Entry>();

        for (int i = 0; i < 30; i++) {
            float bottleValue = analyticsManager.averageMilkAmount(i, 3);
            bottleEntries.add(new Entry(bottleValue, i));
        }

        LineDataSet set1 = new LineDataSet(bottleEntries, "Avg. amount per feed");
        set1.setValueTextSize(9f);
        set1.setColor(getResources().getColor(R.color.ft_log_bottle, getTheme()));
        set1.setCircleColor(set1.getColor());
        // FluidFormatter only hides zeros and appends a unit suffix; values are plotted as
        // AnalyticsManager returns them, with no conversion in this method.
        set1.setValueFormatter(new FluidFormatter());

        ArrayList<Entry> bottleTotalEntries = new ArrayList<Entry>();

        for (int i = 0; i < 30; i++) {
            float bottleValue = (float)analyticsManager.totalMilkAmount(i, 3);
            bottleTotalEntries.add(new Entry(bottleValue, i));
        }

        LineDataSet set2 = new LineDataSet(bottleTotalEntries, "Total feed amount");
        set2.setValueTextSize(9f);
        set2.setColor(getResources().getColor(R.color.ft_log_breast_right, getTheme()));
        set2.setCircleColor(set2.getColor());
        set2.setValueFormatter(new FluidFormatter());

        ArrayList<Entry> expressedEntries = new ArrayList<Entry>();

        for (int i = 0; i < 30; i++) {
            float expressedValue = analyticsManager.totalExpressedAmount(i);
            expressedEntries.add(new Entry(expressedValue, i));
        }

        LineDataSet set3 = new LineDataSet(expressedEntries, "Total expressed");
        set3.setValueTextSize(9f);
        set3.setColor(getResources().getColor(R.color.ft_log_express, getTheme()));
        set3.setCircleColor(set3.getColor());
        set3.setValueFormatter(new FluidFormatter());

        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        dataSets.add(set1);
        dataSets.add(set2);
        dataSets.add(set3);

        // Builds 30 x labels, one per data index. The first two are fixed words, and indexes 2 to
        // 29 take the full weekday name of that many days back, e.g. index 2 on a Friday gives
        // "Wednesday".
        ArrayList<String> weekdays = new ArrayList<String>();
        weekdays.add("Today");
        weekdays.add("Yesterday");

        DateFormat dfe = new SimpleDateFormat("EEEE");
        Calendar c;
        for (int i = 2; i < 30; i++) {
            // A fresh Calendar on each pass keeps every subtraction relative to the current day,
            // not to the previous label's date.
            c = Calendar.getInstance();
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.add(Calendar.DAY_OF_YEAR, -i);
            weekdays.add(dfe.format(c.getTime()));
        }

        // LineData pairs the labels with the sets by position: each Entry carries its x index, so
        // entry i shows under weekdays[i].
        LineData data = new LineData(weekdays, dataSets);
        data.setValueTextColor(getResources().getColor(R.color.ft_text_colour, getTheme()));

        LineChart chart = findViewById(R.id.chart);
        // The left axis minimum is recomputed from the data, and the right axis is hidden so every
        // set reads against the left one.
        chart.getAxis(YAxis.AxisDependency.LEFT).resetAxisMinValue();
        chart.getAxis(YAxis.AxisDependency.RIGHT).setEnabled(false);
        chart.setData(data);
        // Shows 7 of the 30 x positions at a time; the rest is reached by scrolling.
        chart.setVisibleXRange(7f);
        chart.setDescription("");
        chart.setGridBackgroundColor(Color.argb(100, 255, 255, 255));

        chart.getLegend().setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);

        chart.invalidate();
    }

    /**
     * Plots the child's recorded lengths by age in days alongside percentile reference curves from
     * height.plist. The chart has one x label per day from 0 to 365, so both measurements and
     * curve points are placed by day index.
     */
    public void displayLengthChart(View view) {
        styleTabButtons();

        Button button = findViewById(R.id.lengthButton);
        button.setTextColor(Color.WHITE);
        button.setBackgroundResource(R.drawable.segment_control_filled_mid);

        FeedDatabase db = FeedDatabase.getInstance(this);
        ChildRecord child = db.getOrSelectChild();

        String key = "BOY";

        // Gender 0 selects the "BOY" table; any other value selects "GIRL".
        if (child.gender != 0) {
            key = "GIRL";
        }

        Map heightsDict = null;
        try {
            // The plist root maps each gender key to a dictionary from percentile label to a list
            // of numbers. These catches handle the checked exceptions that readPlist's signature
            // declares.
            heightsDict = (Map)(readPlist("height.plist").get(key));
        }
        catch (XmlParseException ex) {
            CrashLogger.log(ex.getMessage());
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        catch (IOException ex) {
            CrashLogger.log(ex.getMessage());
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

        AnalyticsManager analyticsManager = new AnalyticsManager(this);

        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();

        ArrayList<LogEntry> allLogs = analyticsManager.allMeasurementEntries();

        ArrayList<Entry> lengthEntries = new ArrayList<Entry>();

        // Only logs with a positive height become points, so entries that carry only a weight are
        // skipped.
        for (LogEntry log : allLogs) {
            if (log.height > 0) {
                long diff = log.entryDate.getTime() - child.dob.getTime();
                // Age is the millisecond gap from the date of birth reduced to whole days by
                // integer division, so 36 hours after birth becomes day 1.
                int diffDays = (int)(diff / 1000 / 60 / 60 / 24);
                float value = log.height;

                // The unit preference is read for each point. With "inches" the value is scaled by
                // cmToInches, otherwise it is plotted as stored, and LengthFormatter later appends
                // the same preference string as the unit.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ChartsScreen.this);
                String measurementUnits = prefs.getString("pref_units_length", "cm");

                if (measurementUnits.equals("inches")) {
                    value *= cmToInches;
                }

                lengthEntries.add(new Entry(value, diffDays));
            }
        }

        LineDataSet set = new LineDataSet(lengthEntries, "Length");
        set.setValueTextSize(9f);
        set.setValueTextColor(getResources().getColor(R.color.ft_text_colour, getTheme()));
        set.setColor(getResources().getColor(R.color.ft_log_growth, getTheme()));
        set.setCircleColor(set.getColor());
        set.setValueFormatter(new LengthFormatter());
        dataSets.add(set);

        // Each percentile label names one list in the gender's table. The colour array has five
        // entries paired symmetrically: the outer two share a colour, the next two inward share
        // another, and the middle one differs. The label array must therefore have no more than
        // five entries for the colour lookup to stay in bounds.
        String[] percentileLabels = analyticsManager.shortPercentileLabels();
        int[] percentileColours = {
                Color.rgb(101, 50, 240),
                Color.rgb(191, 15, 72),
                Color.rgb(245, 56, 195),
                Color.rgb(191, 15, 72),
                Color.rgb(101, 50, 240)
        };

        for (int i = 0; i < percentileLabels.length; i++) {
            String percentileLabel = percentileLabels[i];
            ArrayList<Double> percentileValues = (ArrayList<Double>)heightsDict.get(percentileLabel);
            ArrayList<Entry> percentileEntries = new ArrayList<Entry>();

            for (int ii = 0; ii < percentileValues.size(); ii++) {
                float value = percentileValues.get(ii).floatValue();

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ChartsScreen.this);
                String measurementUnits = prefs.getString("pref_units_length", "cm");

                if (measurementUnits.equals("inches")) {
                    value *= cmToInches;
                }

                // List position ii is placed at day (int)(ii * 30.42): index 1 lands on day 30,
                // index 6 on day 182 and index 12 on day 365, the last x label.
                int diffDays = (int)(ii * 30.42);

                percentileEntries.add(new Entry(value, diffDays));
            }

            LineDataSet percentileSet = new LineDataSet(percentileEntries, percentileLabel);
            percentileSet.setColor(percentileColours[i]);
            // Reference curves are dashed, 8 on and 16 off, with no circles or value labels, so
            // only the measured series shows numbers.
            percentileSet.setDrawCircles(false);
            percentileSet.setDrawValues(false);
            percentileSet.enableDashedLine(8f, 16f, 0f);
            dataSets.add(percentileSet);
        }

        ArrayList<String> daysLabels = new ArrayList<String>();

        // Labels 0 through 365 inclusive give 366 x positions. A measurement whose day index falls
        // outside this range has no label to sit under.
        for (int i = 0; i <= 365; i++) {
            daysLabels.add(String.valueOf(i));
        }

        LineData data = new LineData(daysLabels, dataSets);

        LineChart chart = findViewById(R.id.chart);
        // The left axis is not forced to start at zero, so its range follows the data.
        chart.getAxis(YAxis.AxisDependency.LEFT).setStartAtZero(false);
        chart.getAxis(YAxis.AxisDependency.RIGHT).setEnabled(false);
        chart.setData(data);
        // After the full 365-day range is set, fitScreen resets zoom and offsets carried over from
        // an earlier tab.
        chart.setVisibleXRange(365f);
        chart.fitScreen();
        chart.setGridBackgroundColor(Color.argb(100, 255, 255, 255));

        chart.getLegend().setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);

        chart.invalidate();
    }

    /**
     * Draws four 30-point series: total breast feeding time, average gap between feeds, number of
     * feeds and number of diapers. onCreate calls this with a null view, so it is the first chart
     * shown; the argument is never read.
     */
    public void displaySummaryChart(View view) {
        styleTabButtons();
        Button button = findViewById(R.id.summaryButton);
        button.setTextColor(Color.WHITE);
        button.setBackgroundResource(R.drawable.segment_control_filled_left);

        AnalyticsManager analyticsManager = new AnalyticsManager(this);

        ArrayList<Entry> breastEntries = new ArrayList<Entry>();

        for (int i = 0; i < 30; i++) {

            // The cast binds to the analytics result before both divisions, so dividing by 60
            // twice runs in float arithmetic. A total of 5400 becomes 1.5 and shows as "1.50 hrs".
            float breastValue = (float)analyticsManager.summarizeBreastTotals(i).combined / 60 / 60;
            breastEntries.add(new Entry(breastValue, i));
        }

        LineDataSet set1 = new LineDataSet(breastEntries, "Total breast feed time");
        set1.setValueTextSize(9f);
        set1.setColor(getResources().getColor(R.color.ft_log_breast, getTheme()));
        set1.setCircleColor(set1.getColor());
        set1.setValueFormatter(new DurationFormatter());

        ArrayList<Entry> betweenEntries = new ArrayList<Entry>();

        for (int i = 0; i < 30; i++) {
            // Same division by 3600 as the breast totals, so both time series share the hours
            // scale that DurationFormatter labels.
            float timeValue = (float)analyticsManager.averageGapFiltered(i) / 60 / 60;
            betweenEntries.add(new Entry(timeValue, i));
        }

        LineDataSet set2 = new LineDataSet(betweenEntries, "Avg. time between feeds");
        set2.setValueTextSize(9f);
        set2.setColor(getResources().getColor(R.color.ft_log_breast_right, getTheme()));
        set2.setCircleColor(set2.getColor());
        set2.setValueFormatter(new DurationFormatter());

        ArrayList<Entry> feedsEntries = new ArrayList<Entry>();

        for (int i = 0; i < 30; i++) {
            // Counts are stored as float entries, and IntegerFormatter truncates them back to
            // whole numbers for their labels.
            int feedsValue = analyticsManager.countFeedsFiltered(i);
            feedsEntries.add(new Entry(feedsValue, i));
        }

        LineDataSet set3 = new LineDataSet(feedsEntries, "Number of feeds");
        set3.setValueTextSize(9f);
        set3.setColor(getResources().getColor(R.color.ft_log_bottle, getTheme()));
        set3.setCircleColor(set3.getColor());
        set3.setValueFormatter(new IntegerFormatter());

        ArrayList<Entry> diaperEntries = new ArrayList<Entry>();

        for (int i = 0; i < 30; i++) {
            int diaperValue = analyticsManager.countAllDiapers(i);
            diaperEntries.add(new Entry(diaperValue, i));
        }

        // The series title takes its noun from the diapers string resource, not from a literal.
        String diaperName = getResources().getString(R.string.diapers);
        LineDataSet set4 = new LineDataSet(diaperEntries, "Number of " + diaperName);
        set4.setValueTextSize(9f);
        set4.setColor(getResources().getColor(R.color.ft_log_diaper, getTheme()));
        set4.setCircleColor(set4.getColor());
        set4.setValueFormatter(new IntegerFormatter());

        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        dataSets.add(set1);
        dataSets.add(set2);
        dataSets.add(set3);
        dataSets.add(set4);

        ArrayList<String> weekdays = new ArrayList<String>();
        weekdays.add("Today");
        weekdays.add("Yesterday");

        DateFormat dfe = new SimpleDateFormat("EEEE");
        Calendar c;
        for (int i = 2; i < 30; i++) {
            c = Calendar.getInstance();
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.add(Calendar.DAY_OF_YEAR, -i);
            weekdays.add(dfe.format(c.getTime()));
        }

        LineData data = new LineData(weekdays, dataSets);
        data.setValueTextColor(getResources().getColor(R.color.ft_text_colour, getTheme()));

        LineChart chart = findViewById(R.id.chart);
        // Unlike the bottle tab, this one also sets the x-axis, left-axis and legend text to the
        // app text colour.
        chart.getXAxis().setTextColor(getResources().getColor(R.color.ft_text_colour, getTheme()));
        chart.getAxis(YAxis.AxisDependency.LEFT).setTextColor(getResources().getColor(R.color.ft_text_colour, getTheme()));
        chart.getAxis(YAxis.AxisDependency.LEFT).resetAxisMinValue();
        chart.getAxis(YAxis.AxisDependency.RIGHT).setEnabled(false);
        chart.setData(data);
        chart.setVisibleXRange(7f);
        chart.setDescription("");
        chart.setGridBackgroundColor(Color.argb(100, 255, 255, 255));

        chart.getLegend().setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        chart.getLegend().setTextColor(getResources().getColor(R.color.ft_text_colour, getTheme()));

        chart.invalidate();
    }

    /**
     * Follows the same flow as displayLengthChart but over weight. It reads weight.plist, keeps
     * logs with a positive weight, converts with kgToLbs when the weight preference is "lbs", and
     * labels points with WeightFormatter.
     */
    public void displayWeightChart(View view) {
        styleTabButtons();

        Button button = findViewById(R.id.weightButton);
        button.setTextColor(Color.WHITE);
        button.setBackgroundResource(R.drawable.segment_control_filled_right);

        FeedDatabase db = FeedDatabase.getInstance(this);
        ChildRecord child = db.getOrSelectChild();

        String key = "BOY";

        // Gender 0 maps to "BOY" and any other value to "GIRL", as in the length chart.
        if (child.gender != 0) {
            key = "GIRL";
        }

        Map weightsDict = null;
        try {
            weightsDict = (Map)(readPlist("weight.plist").get(key));
        }
        catch (XmlParseException ex) {
            CrashLogger.log(ex.getMessage());
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        catch (IOException ex) {
            CrashLogger.log(ex.getMessage());
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

        AnalyticsManager analyticsManager = new AnalyticsManager(this);

        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();

        ArrayList<LogEntry> allLogs = analyticsManager.allMeasurementEntries();

        ArrayList<Entry> weightEntries = new ArrayList<Entry>();

        for (LogEntry log : allLogs) {
            if (log.weight > 0) {
                long diff = log.entryDate.getTime() - child.dob.getTime();
                // Whole days since birth by integer division of milliseconds, e.g. 10.9 days after
                // birth becomes day 10.
                int diffDays = (int)(diff / 1000 / 60 / 60 / 24);
                float value = log.weight;

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ChartsScreen.this);
                String measurementUnits = prefs.getString("pref_units_weight", "kg");

                // With "lbs", a stored 3.5 becomes about 7.72, which WeightFormatter prints as
                // "7.7 lbs".
                if (measurementUnits.equals("lbs")) {
                    value *= kgToLbs;
                }

                weightEntries.add(new Entry(value, diffDays));
            }
        }

        LineDataSet set = new LineDataSet(weightEntries, "Weight");
        set.setValueTextSize(9f);
        set.setValueTextColor(getResources().getColor(R.color.ft_text_colour, getTheme()));
        set.setColor(getResources().getColor(R.color.ft_log_growth, getTheme()));
        set.setCircleColor(set.getColor());
        set.setValueFormatter(new WeightFormatter());
        dataSets.add(set);

        String[] percentileLabels = analyticsManager.shortPercentileLabels();
        int[] percentileColours = {
                Color.rgb(101, 50, 240),
                Color.rgb(191, 15, 72),
                Color.rgb(245, 56, 195),
                Color.rgb(191, 15, 72),
                Color.rgb(101, 50, 240)
        };

        for (int i = 0; i < percentileLabels.length; i++) {
            String percentileLabel = percentileLabels[i];
            ArrayList<Double> percentileValues = (ArrayList<Double>)weightsDict.get(percentileLabel);
            ArrayList<Entry> percentileEntries = new ArrayList<Entry>();

            for (int ii = 0; ii < percentileValues.size(); ii++) {
                float value = percentileValues.get(ii).floatValue();

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ChartsScreen.this);
                String measurementUnits = prefs.getString("pref_units_weight", "kg");

                if (measurementUnits.equals("lbs")) {
                    value *= kgToLbs;
                }

                // Same placement as the length curves: day (int)(ii * 30.42), so position 3 is day
                // 91.
                int diffDays = (int)(ii * 30.42);

                percentileEntries.add(new Entry(value, diffDays));
            }

            LineDataSet percentileSet = new LineDataSet(percentileEntries, percentileLabel);
            percentileSet.setColor(percentileColours[i]);
            percentileSet.setDrawCircles(false);
            percentileSet.setDrawValues(false);
            percentileSet.enableDashedLine(8f, 16f, 0f);
            dataSets.add(percentileSet);
        }

        ArrayList<String> daysLabels = new ArrayList<String>();

        for (int i = 0; i <= 365; i++) {
            daysLabels.add(String.valueOf(i));
        }

        LineData data = new LineData(daysLabels, dataSets);

        LineChart chart = findViewById(R.id.chart);
        chart.getAxis(YAxis.AxisDependency.LEFT).setStartAtZero(false);
        chart.getAxis(YAxis.AxisDependency.RIGHT).setEnabled(false);
        chart.setData(data);
        chart.setVisibleXRange(365f);
        chart.fitScreen();
        chart.setGridBackgroundColor(Color.argb(100, 255, 255, 255));

        chart.getLegend().setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);

        chart.invalidate();
    }

    /**
     * Inflates the chart layout, locks the screen to landscape, hides the status bar with the
     * fullscreen UI flag and hides the support action bar before drawing the summary tab. Passing
     * null is fine because the display methods never read their view argument.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charts_screen);

        setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        final View decorView = getWindow().getDecorView();
        final int flags = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(flags);

        getSupportActionBar().hide();

        displaySummaryChart(null);
    }

    /**
     * Formats bottle-chart labels. Zero or negative values become an empty string, so days without
     * data show no number. Positive values get up to two decimals plus " oz" when the fluid
     * preference is "ounces" and " ml" otherwise, e.g. 120.5 gives "120.5 ml". The preference is
     * read on every call.
     */
    private class FluidFormatter implements ValueFormatter {
        private DecimalFormat decimalFormat = new DecimalFormat("###,###,##0.##");

        public FluidFormatter() {
        }

        @Override
        public String getFormattedValue(float value) {
            if (value <= 0) {
                return "";
            }

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ChartsScreen.this);
            String measurementUnits = prefs.getString("pref_units_fluids", "ml");

            String units;

            if (measurementUnits.equals("ounces")) {
                units = " oz";
            }
            else {
                units = " ml";
            }

            return decimalFormat.format(value) + units;
        }
    }

    /**
     * Labels count series: values at or below zero are hidden, and others are truncated to int, so
     * 3.0 prints as "3".
     */
    private class IntegerFormatter implements ValueFormatter {
        public IntegerFormatter() {
        }

        @Override
        public String getFormattedValue(float value) {
            if (value <= 0) {
                return "";
            }

            return String.valueOf((int)value);
        }
    }

    /**
     * Labels hour values with exactly two decimals and an " hrs" suffix, e.g. 1.5 gives "1.50
     * hrs"; non-positive values are hidden.
     */
    private class DurationFormatter implements ValueFormatter {
        private DecimalFormat decimalFormat = new DecimalFormat("###,###,##0.00");

        public DurationFormatter() {
        }

        @Override
        public String getFormattedValue(float value) {
            if (value <= 0) {
                return "";
            }

            return decimalFormat.format(value) + " hrs";
        }
    }

    /**
     * Labels length points with at most one decimal followed by the raw length preference string,
     * e.g. 19.685 with "inches" gives "19.7 inches". With no stored preference the suffix is "cm",
     * and non-positive values are hidden.
     */
    private class LengthFormatter implements ValueFormatter {
        private DecimalFormat decimalFormat = new DecimalFormat("###,###,##0.#");

        public LengthFormatter() {
        }

        @Override
        public String getFormattedValue(float value) {
            if (value <= 0) {
                return "";
            }

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ChartsScreen.this);
            String measurementUnits = prefs.getString("pref_units_length", "cm");

            return decimalFormat.format(value) + " " +  measurementUnits;
        }
    }

    /**
     * Labels weight points the same way, using the weight preference as the suffix with "kg" as
     * its default, e.g. 3.4 gives "3.4 kg"; non-positive values are hidden.
     */
    private class WeightFormatter implements ValueFormatter {
        private DecimalFormat decimalFormat = new DecimalFormat("###,###,##0.#");

        public WeightFormatter() {
        }

        @Override
        public String getFormattedValue(float value) {
            if (value <= 0) {
                return "";
            }

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ChartsScreen.this);
            String measurementUnits = prefs.getString("pref_units_weight", "kg");

            return decimalFormat.format(value) + " " +  measurementUnits;
        }
    }
}

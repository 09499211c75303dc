/*
 * Shows the child's most recent weight with its date, the child's age at that time and a
 * percentile. refreshData runs on every resume and reads the latest weight entry from the
 * AnalyticsManager and the selected child from FeedDatabase. The weight is written as HTML with
 * the unit in nested small tags, in pounds and ounces or in kilograms according to the weight
 * preference. When there is no entry, every field reads "n/a".
 */
package app.analysis;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.raltarix.babyfeedtimer.R;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import app.analytics.AnalyticsManager;
import app.base.FeedPrefs;
import sysavex.db.ChildRecord;
import sysavex.db.FeedDatabase;
import sysavex.db.LogEntry;
import app.util.CrashLogger;

public class GrowthFragment extends Fragment {

    protected AnalyticsManager dataHelper;
    protected FeedPrefs growthHelper;

    /**
     * Pounds per kilogram, applied to the stored weight only when the preference is "lbs".
     */
    private final double kgToLbs = 2.20462;

    private TextView titleView;
    private TextView measureDate;
    private TextView measureAge;
    private TextView measureTitle;
    private TextView measureValue;
    private TextView measurePercentile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.analyse_screen_growth_chart_fragment, container, false);

        dataHelper = new AnalyticsManager(getActivity());
        growthHelper = new FeedPrefs(getActivity());

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleView = view.findViewById(R.id.title);
        measureDate = view.findViewById(R.id.measureDate);
        measureAge = view.findViewById(R.id.measureAge);
        measureTitle = view.findViewById(R.id.measureTitle);
        measureValue = view.findViewById(R.id.measureValue);
        measurePercentile = view.findViewById(R.id.measurePercentile);
    }

    @Override
    public void onResume() {
        CrashLogger.log("onResume");
        super.onResume();

        refreshData();
    }

    private void refreshData() {
        CrashLogger.log("fillWithData");

        FeedDatabase feedDatabase = FeedDatabase.getInstance(getActivity());
        // The child's dob is the start point for the age computed below.
        ChildRecord selectedChild = feedDatabase.getOrSelectChild();
        LogEntry growthMeasure = dataHelper.latestWeightEntry();

        titleView.setText("Weight");

        measureTitle.setText("Weight");

        String textMeasureDate = "", textMeasureAge = "", textMeasureValue = "", textMeasurePercentile = "";

        // Format the date
        DateFormat fmt = new SimpleDateFormat("d MMM yyyy");

        if (growthMeasure != null) {
            // The date shows the day without padding, an abbreviated month name and a four-digit
            // year, in the default locale.
            textMeasureDate = fmt.format(growthMeasure.entryDate);

            // Format weight
            // First, weight
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // Any value other than "lbs" falls to the kilogram branch.
            String units = prefs.getString("pref_units_weight", "kg");

            // Right. What units do we show this in?
            String unitSpannable = "";
            if (units.equals("lbs")) {
                double lbs = growthMeasure.weight * kgToLbs;

                int wLbs = (int) lbs;
                // The fraction of a pound times 16 is truncated. For example, 3.5 kg is 7.716 lb,
                // which gives 7 lb and (int)11.46 = 11 oz. A zero part is left out, so a weight
                // under one ounce yields an empty string.
                int wOz = (int)((lbs % 1) * 16);

                if (wLbs > 0) {
                    // Four nested small tags shrink the unit step by step once Html.fromHtml
                    // renders it.
                    unitSpannable += String.format("%d<small><small><small><small>lb</small></small></small></small> ", wLbs);
                }
                if (wOz > 0) {
                    unitSpannable += String.format("%d<small><small><small><small>oz</small></small></small></small>", wOz);
                }
            } else {
                // This allows up to two decimals and drops trailing zeros, so 3.5 shows as 3.5 and
                // 4.0 as 4.
                DecimalFormat twoDecimal = new DecimalFormat("#.##");
                unitSpannable = String.format("%s<small><small><small><small>kg</small></small></small></small>", twoDecimal.format(growthMeasure.weight));
            }
            textMeasureValue = unitSpannable;

            // Age in weeks and months
            long millisecondsSinceBirth = growthMeasure.entryDate.getTime() - selectedChild.dob.getTime();
            // Each division truncates, so only whole days since birth count toward the age.
            long secondsSinceBirth = millisecondsSinceBirth / 1000;
            long minutesSinceBirth = secondsSinceBirth / 60;
            long hoursSinceBirth = minutesSinceBirth / 60;
            long daysSinceBirth = hoursSinceBirth / 24;

            // For example, 45 days gives 45 / 7 = 6.43 and 45 / 30.42 = 1.48, shown as "6.4 weeks
            // (1.5 months)".
            textMeasureAge = String.format("%.1f weeks (%.1f months)", daysSinceBirth / 7.0, daysSinceBirth / 30.42);

            // Percentile
            textMeasurePercentile = dataHelper.weightPercentile(growthMeasure);
        } else {
            textMeasureDate = "n/a";
            textMeasureAge = "n/a";
            textMeasureValue = "n/a";
            textMeasurePercentile = "n/a";
        }

        measureDate.setText(textMeasureDate);
        measureAge.setText(textMeasureAge);
        // The value and percentile go through Html.fromHtml so any tags render rather than show as
        // text, while the date and age stay plain.
        measureValue.setText(Html.fromHtml(textMeasureValue));
        measurePercentile.setText(Html.fromHtml(textMeasurePercentile));
    }
}

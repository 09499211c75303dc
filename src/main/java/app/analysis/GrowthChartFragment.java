/*
 * Shows the most recent length measurement of the selected child: its date, the child's age at
 * that date, the value in cm or inches, and a percentile text. onCreateView builds the helpers and
 * onViewCreated binds the text views. Every onResume reruns fillWithData, which reads the latest
 * height entry and the child record and writes all four values.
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

import app.analytics.AnalyticsManager;
import app.base.FeedPrefs;
import app.util.CrashLogger;
import sysavex.db.ChildRecord;
import sysavex.db.FeedDatabase;
import sysavex.db.LogEntry;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class GrowthChartFragment extends Fragment {

    private TextView titleView;
    private TextView measureDateView;
    private TextView measureAgeView;
    private TextView measureTitleView;
    private TextView measureValueView;
    private TextView measurePercentileView;

    /**
     * Created in onCreateView and used in fillWithData to find the latest height entry and its
     * percentile.
     */
    protected AnalyticsManager dataHelper;
    protected FeedPrefs unitsHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.analyse_screen_growth_chart_fragment, container, false);
        dataHelper = new AnalyticsManager(getActivity());
        unitsHelper = new FeedPrefs(getActivity());

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleView = (TextView) view.findViewById(R.id.title);
        measureDateView = (TextView) view.findViewById(R.id.measureDate);
        measureAgeView = (TextView) view.findViewById(R.id.measureAge);
        measureTitleView = (TextView) view.findViewById(R.id.measureTitle);
        measureValueView = (TextView) view.findViewById(R.id.measureValue);
        measurePercentileView = (TextView) view.findViewById(R.id.measurePercentile);

    }

    @Override
    public void onResume() {
        CrashLogger.log("onResume");

        super.onResume();
        // Refilling on every resume makes a measurement logged elsewhere appear when the screen
        // comes back.
        fillWithData();
    }

    private void fillWithData() {
        CrashLogger.log("fillWithData");

        FeedDatabase db = FeedDatabase.getInstance(getActivity());
        // The child record is used only for its date of birth in the age calculation.
        ChildRecord child = db.getOrSelectChild();

        LogEntry latest = dataHelper.latestHeightEntry();


        titleView.setText("Length");

        measureTitleView.setText("length");

        String dateString;
        String ageString;
        String valueString;
        String percentileString;

        // Uses the pattern "d MMM yyyy", which gives the day without padding, an abbreviated month
        // name and a four-digit year in the default locale.
        DateFormat formatter = new SimpleDateFormat("d MMM yyyy");

        // With no height entry logged, all four fields show "n/a", and neither the child's birth
        // date nor the preferences are read.
        if (latest==null) {
            ageString="n/a";
            valueString="n/a";
            percentileString="n/a";
            dateString="n/a";
        } else {

            dateString = formatter.format(latest.entryDate);

            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

            // Any stored value other than exactly "inches", including the default "cm", falls
            // through to the centimetre branch.
            String measurement = defaultSharedPreferences.getString("pref_units_length", "cm");

            if (measurement.equals("inches")) {
                // The nested small tags shrink the unit label when Html.fromHtml renders it. For
                // example, 60 cm × 0.393700787 gives 23.6 inches.
                valueString = String.format("%.1f<small><small><small><small>inches</small></small></small></small>", latest.height * inchesPerCm);
            }
            else {
                valueString = String.format("%.1f<small><small><small><small>cm</small></small></small></small>", latest.height);
            }

            // The long division truncates to whole days before the value becomes a double, so 10
            // days and 23 hours counts as 10. For 70 days the text reads 10.0 weeks and 2.3
            // months, since 70 / 30.42 ≈ 2.30.
            double deltaDays = (latest.entryDate.getTime() - child.dob.getTime()) / 1000 / 60 / 60 / 24;
            ageString = String.format("%.1f weeks (%.1f months)", deltaDays/7.0,deltaDays/30.42);

            // The percentile string is later passed through Html.fromHtml, so any markup it
            // contains is rendered.
            percentileString = dataHelper.heightPercentile(latest);

        }

        measureDateView.setText(dateString);
        measureAgeView.setText(ageString);
        measureValueView.setText(Html.fromHtml(valueString));
        measurePercentileView.setText(Html.fromHtml(percentileString));

    }

    /**
     * Centimetre-to-inch factor, equal to 1 / 2.54.
     */
    private final double inchesPerCm = 0.393700787;

}

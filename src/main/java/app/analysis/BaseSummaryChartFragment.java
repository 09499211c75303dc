/*
 * Provides the shared layout, widget binding and formatting for summary cards that compare today,
 * yesterday and weekly and monthly figures. onCreateView inflates the card and builds the
 * AnalyticsManager, and onViewCreated binds the widgets. onResume then calls refreshData, which
 * each subclass overrides to query the manager and fill the fields. The helpers format volumes and
 * durations with the unit drawn at 40% size, and they read the fluid unit preference on each call.
 */
package app.analysis;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.raltarix.babyfeedtimer.R;

import app.analytics.AnalyticsManager;
import app.util.CrashLogger;

public class BaseSummaryChartFragment extends Fragment {
    protected AnalyticsManager dataHelper;

    /**
     * These are null until onViewCreated binds them, so a subclass that sets text in its own
     * onViewCreated must call super first.
     */
    protected TextView titleView;
    protected TextView todayValue;
    protected TextView todayDetail1;
    protected TextView todayDetail2;
    protected TextView yesterdayValue;
    protected TextView yesterdayDetail1;
    protected TextView yesterdayDetail2;
    protected ImageView weeklyTrendIcon;
    protected TextView weeklyTrendValue;
    protected ImageView monthlyTrendIcon;
    protected TextView monthlyTrendValue;
    protected FrameLayout weeklyMonthlyDivider;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(
                R.layout.analyse_screen_weekly_monthly_chart, container, false);

        dataHelper = new AnalyticsManager(getActivity());

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = (TextView)view.findViewById(R.id.title);
        todayValue = (TextView)view.findViewById(R.id.todayValue);
        todayDetail1 = (TextView)view.findViewById(R.id.todayDetail1);
        todayDetail2 = (TextView)view.findViewById(R.id.todayDetail2);
        yesterdayValue = (TextView)view.findViewById(R.id.yesterdayValue);
        yesterdayDetail1 = (TextView)view.findViewById(R.id.yesterdayDetail1);
        yesterdayDetail2 = (TextView)view.findViewById(R.id.yesterdayDetail2);
        weeklyTrendIcon = (ImageView)view.findViewById(R.id.weeklyTrendIcon);
        weeklyTrendValue = (TextView)view.findViewById(R.id.weeklyTrendValue);
        monthlyTrendIcon = (ImageView)view.findViewById(R.id.monthlyTrendIcon);
        monthlyTrendValue = (TextView)view.findViewById(R.id.monthlyTrendValue);
        weeklyMonthlyDivider = (FrameLayout)view.findViewById(R.id.weeklyMonthlyDivider);
    }

    @Override
    public void onResume() {
        CrashLogger.log("onResume");
        super.onResume();

        // This runs on every resume, so the figures are recomputed whenever the card comes back
        // into view, not only when it is first shown.
        refreshData();
    }

    public CharSequence formatVolume(double volume) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        String units = prefs.getString("pref_units_fluids", "ml");

        String text;
        // Anything but "ounces" takes the whole-number branch and uses the stored unit string as
        // the suffix. So 120.4 in ml shows as 120 plus a small ml, while 4.26 in ounces shows as
        // 4.3 plus a small oz. String.format follows the default locale for the decimal separator.
        if (units.equals("ounces")) {
            text = String.format("%.1f", volume);
            units = "oz";

        } else {
            text = String.format("%.0f", volume);
        }
        SpannableString unitSpannable = new SpannableString(units);
        unitSpannable.setSpan(new RelativeSizeSpan(0.4f), 0, units.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return TextUtils.concat(text, unitSpannable);
    }

    public String formatVolumeText(double volume) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        String units = prefs.getString("pref_units_fluids", "ml");

        // This returns plain text with no span, and the non-ounce branch always writes "ml",
        // whatever unit string is stored.
        String text;
        if (units.equals("ounces")) {
            text = String.format("%.1foz ", volume);

        } else {
            text = String.format("%.0fml", volume);
        }
        return text;
    }

    public CharSequence formatDuration(int seconds) {
        int hours, minutes;

        // Leftover seconds are dropped, so 3725 seconds gives 1 hour and 2 minutes.
        hours = seconds / 3600;
        minutes = (seconds % 3600) / 60;

        String hours_units = "hr";
        // The plural is used only above one, so 1 hour reads "hr" and 0 minutes reads "0min".
        if (hours > 1) {
            hours_units = "hrs";
        }

        String minutes_units = "min";
        if (minutes > 1) {
            minutes_units = "mins";
        }

        String textHours = String.valueOf(hours);
        String textMinutes = String.valueOf(minutes);

        // Leave out the hours when there are none
        if (hours > 0) {
            // The spans are placed from the digit lengths so they cover just the unit words, so
            // 3720 seconds becomes "1hr2mins" with both units shrunk.
            SpannableString spanText = new SpannableString(textHours + hours_units + textMinutes + minutes_units);
            spanText.setSpan(new RelativeSizeSpan(0.4f), textHours.length(), textHours.length() + hours_units.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spanText.setSpan(new RelativeSizeSpan(0.4f), spanText.length() - minutes_units.length(), spanText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            return spanText;

        } else {
            // Under an hour only minutes appear, so 125 seconds gives "2mins".
            SpannableString spanText = new SpannableString(textMinutes + minutes_units);
            spanText.setSpan(new RelativeSizeSpan(0.4f), textMinutes.length(), textMinutes.length() + minutes_units.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            return spanText;
        }
    }

    /**
     * Template method for child classes to override
     */
    protected void refreshData() {
        // Subclasses must override this, because onResume calls it on every resume and this base
        // version throws on the first call.
        throw new RuntimeException("Super class must implement this");
    }
}

/*
 * Provides the shared screen and formatting helpers for the analysis summary tabs. onCreateView
 * inflates the summary layout, adds eight day cards to dayContainer, then appends a week card and
 * a month card built from the same day layout, and keeps all ten views in fields. Subclasses fill
 * those cards later, from onResume, by wrapping each view in a DayViewHolder and writing labels
 * and values produced by the formatting helpers here. The views and the stats calculator exist
 * only once onCreateView has run, so any population must come after it.
 */
package app.analyse;

import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.raltarix.babyfeedtimer.R;

import java.util.Formatter;

import app.analytics.AnalyticsManager;
import app.base.FeedPrefs;
import app.util.DimensionUtils;
import sysavex.db.FeedDatabase;

public class BaseSummaryFragment extends Fragment {
    protected FeedPrefs feedPrefs;
    /**
     * Computes every statistic the subclasses display; it is created anew in each onCreateView
     * from the hosting activity.
     */
    protected AnalyticsManager statsCalculator;
    /**
     * The week and month cards share the day card layout, so DayViewHolder works on them as well.
     */
    protected View weekSummaryView;
    protected View monthSummaryView;
    protected LinearLayout dayContainer;
    // one view per day, today at index 0
    protected View[] dayViews = new View[8];

    /**
     * Looks up the title, the premium panel and the four group, label and value views of one card
     * by id each time it is built. Nothing is cached, so a holder always matches the view it was
     * given.
     */
    protected class DayViewHolder {
        View group1;
        View group2;
        View group3;
        View group4;
        TextView title;
        TextView label1;
        TextView label2;
        TextView label3;
        TextView label4;
        View premiumPanel;
        TextView value1;
        TextView value2;
        TextView value3;
        TextView value4;

        DayViewHolder(View v){
            group1 = v.findViewById(R.id.analyse_day_group1);
            group2 = v.findViewById(R.id.analyse_day_group2);
            group3 = v.findViewById(R.id.analyse_day_group3);
            group4 = v.findViewById(R.id.analyse_day_group4);
            title = (TextView)v.findViewById(R.id.analyse_day_title);
            premiumPanel = v.findViewById(R.id.PremiumOnlyPanel);
            label1 = (TextView)v.findViewById(R.id.analyse_day_label1);
            label2 = (TextView)v.findViewById(R.id.analyse_day_label2);
            label3 = (TextView)v.findViewById(R.id.analyse_day_label3);
            label4 = (TextView)v.findViewById(R.id.analyse_day_label4);
            value1 = (TextView)v.findViewById(R.id.analyse_day_value1);
            value2 = (TextView)v.findViewById(R.id.analyse_day_value2);
            value3 = (TextView)v.findViewById(R.id.analyse_day_value3);
            value4 = (TextView)v.findViewById(R.id.analyse_day_value4);
        }
    }

    /**
     * Shows whole minutes only and drops seconds. For example, 3725 gives 1 hour with 125 left, so
     * 2 minutes, shown as "1 hrs 2 mins". A value of 125 gives "2 mins" because hours is 0.
     */
    protected String formatDuration(int durationSeconds){
        int hours = durationSeconds / 3600;
        int minutesLeft = durationSeconds % 3600;
        int minutes = minutesLeft / 60;
        Formatter f = new Formatter();
        if(hours==0){
            return f.format("%d mins", minutes).toString();
        }
        return f.format("%d hrs %d mins", hours, minutes).toString();
    }

    /**
     * Uses the same split as formatDuration but pads hours and minutes with zeros, so 3725 becomes
     * "01:02". Hours are not wrapped at 24.
     */
    protected String formatClock(int durationSeconds){
        int hours = durationSeconds / 3600;
        int minutesLeft = durationSeconds % 3600;
        int minutes = minutesLeft / 60;
        Formatter f = new Formatter();
        return f.format("%02d:%02d", hours, minutes).toString();
    }

    /**
     * Reads the fluid unit preference on every call, defaulting to "ml". Millilitres are rounded
     * to whole numbers (12.6 gives "13"); any other unit keeps one decimal (12.34 gives "12.3").
     */
    protected String formatAmount(double amount){
        String unit =PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("pref_units_fluids", "ml");
        if(unit.equals("ml")){
            return String.format("%.0f", amount);
        }
        return String.format("%.1f", amount);
    }

    /**
     * Masks off the alpha byte so the result fits an HTML font color attribute, e.g. 0xFF336699
     * becomes "#336699".
     */
    protected String colorHex(int eventTypeInt){
        return String.format("#%06X", (0xFFFFFF & FeedDatabase.getLogColor(getContext(), eventTypeInt)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.analyse_screen_summary_fragment, container, false);
        dayContainer = root.findViewById(R.id.analyse_day_scrollview);
        // Both helpers are rebuilt on every view creation and bound to the current activity.
        statsCalculator = new AnalyticsManager(getActivity());
        feedPrefs = new FeedPrefs(getActivity());

        // Each day card's width is the visible window frame width less 40dp, so a card spans
        // nearly the whole visible width.
        Rect r = new Rect();
        container.getWindowVisibleDisplayFrame(r);
        // Eight cards fill dayViews, and subclasses index them 0 to 7 as days back from today.
        for(int i=0;i<8;i++){
            View day = inflater.inflate(R.layout.analyse_day_view, dayContainer, false);
            ViewGroup.MarginLayoutParams layout = new LinearLayout.LayoutParams(r.width()- DimensionUtils.dpToPx(40, getContext()), ViewGroup.LayoutParams.WRAP_CONTENT);
            layout.setMargins(0,0,0,0);
            day.setLayoutParams(layout);
            dayViews[i] = day;
            dayContainer.addView(day);
        }

        LinearLayout summaryContainer = (LinearLayout)root.findViewById(R.id.analyse_screen_container);
        // One params object is shared by both summary cards, and both stretch to the container
        // width.
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View week = inflater.inflate(R.layout.analyse_day_view, summaryContainer, false);
        week.setLayoutParams(layout);
        // The summary cards drop the background view's drawable that the day cards keep, while
        // reusing the same layout.
        week.findViewById(R.id.analyse_day_view_background).setBackgroundDrawable(null);
        summaryContainer.addView(week);
        weekSummaryView = week;

        View month = inflater.inflate(R.layout.analyse_day_view, summaryContainer, false);
        month.setLayoutParams(layout);
        month.findViewById(R.id.analyse_day_view_background).setBackgroundDrawable(null);
        summaryContainer.addView(month);
        monthSummaryView = month;

        return root;
    }
}

/*
 * Fills the summary card with bottle-fed volumes split into two milk types. refreshData fetches
 * today's and yesterday's totals and the 7- and 28-day daily averages for each type from the
 * AnalyticsManager. It shows the combined figures in the large fields and the per-type amounts in
 * the detail lines. It then compares today's combined total with each average to pick an up or
 * down chevron. onViewCreated sets the title and colours after the base class has bound the
 * widgets.
 */
package app.analysis;

import android.os.Bundle;
import android.view.View;

import com.raltarix.babyfeedtimer.R;

import java.text.NumberFormat;

import app.util.CrashLogger;

public class BottleFeedTotalFragment extends BaseSummaryChartFragment {
    @Override
    protected void refreshData() {
        CrashLogger.log("fillWithData");

        // Get the formatting preferences
        NumberFormat volumeFormat = NumberFormat.getInstance();
        volumeFormat.setMaximumFractionDigits(1);

        // The second argument picks the milk type, labelled breast milk for 1 and formula for 2
        // below. Today and yesterday use the day's totals, while week and month use daily averages.
        double todayValueBreast = dataHelper.totalMilkAmount(0, 1);
        double todayValueFormula = dataHelper.totalMilkAmount(0, 2);
        double yesterdayValueBreast = dataHelper.totalMilkAmount(1, 1);
        double yesterdayValueFormula = dataHelper.totalMilkAmount(1, 2);
        double avgWeeklyValueBreast = dataHelper.averageMilkValue(7, 1);
        double avgWeeklyValueFormula = dataHelper.averageMilkValue(7, 2);
        double avgMonthlyValueBreast = dataHelper.averageMilkValue(28, 1);
        double avgMonthlyValueFormula = dataHelper.averageMilkValue(28, 2);

        todayValue.setText(formatVolume(todayValueBreast + todayValueFormula));
        // The detail lines use the plain formatVolumeText so a label can be appended as a string,
        // while the large values use formatVolume for the shrunk unit.
        todayDetail1.setText(formatVolumeText(todayValueBreast) + " Breast Milk");
        todayDetail2.setText(formatVolumeText(todayValueFormula) + " Formula");
        yesterdayValue.setText(formatVolume(yesterdayValueBreast + yesterdayValueFormula));
        yesterdayDetail1.setText(formatVolumeText(yesterdayValueBreast) + " Breast Milk");
        yesterdayDetail2.setText(formatVolumeText(yesterdayValueFormula) + " Formula");
        weeklyTrendValue.setText(formatVolume(avgWeeklyValueBreast + avgWeeklyValueFormula));
        monthlyTrendValue.setText(formatVolume(avgMonthlyValueBreast + avgMonthlyValueFormula));

        // Set up icons for trends
        double diffFromWeek = (todayValueBreast + todayValueFormula) - (avgWeeklyValueBreast + avgWeeklyValueFormula);
        double diffFromMonth = (todayValueBreast + todayValueFormula) - (avgMonthlyValueBreast + avgMonthlyValueFormula);

        // For example, today's 300 plus 200 against a weekly average of 450 gives a difference of
        // 50 and an up chevron. A difference of exactly zero runs neither branch, so the icon
        // keeps whatever it showed before.
        if (diffFromWeek > 0) {
            this.weeklyTrendIcon.setImageResource(R.drawable.bft_chevronup_icon);
        } else if (diffFromWeek < 0) {
            this.weeklyTrendIcon.setImageResource(R.drawable.bft_chevrondown_icon);
        }

        if (diffFromMonth > 0) {
            this.monthlyTrendIcon.setImageResource(R.drawable.bft_chevronup_icon);
        } else if (diffFromMonth < 0) {
            this.monthlyTrendIcon.setImageResource(R.drawable.bft_chevrondown_icon);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // super must run first because it binds titleView and the other fields used here.
        titleView.setText("Total Bottle Feed " + "Amount");

        todayValue.setTextColor(getResources().getColor(R.color.ft_log_bottle, null));
        yesterdayValue.setTextColor(getResources().getColor(R.color.ft_log_bottle, null));
        // The detail lines take other log colours, so each milk type is coloured apart from the
        // combined figure.
        todayDetail1.setTextColor(getResources().getColor(R.color.ft_log_express, null));
        todayDetail2.setTextColor(getResources().getColor(R.color.ft_log_breast_right, null));
        yesterdayDetail1.setTextColor(getResources().getColor(R.color.ft_log_express, null));
        yesterdayDetail2.setTextColor(getResources().getColor(R.color.ft_log_breast_right, null));
        weeklyMonthlyDivider.setBackgroundColor(getResources().getColor(R.color.ft_log_bottle, null));
    }
}

/*
 * Fills the summary card with the time between expressions, shown as durations. refreshData reads
 * the per-day gap for today and yesterday and the all-entries figure for 7 and 28 days. It formats
 * each one with formatDuration and sets up or down chevrons by how today's gap compares.
 * onViewCreated hides the four detail lines and colours the values.
 */
package app.analysis;

import android.os.Bundle;
import android.view.View;

import com.raltarix.babyfeedtimer.R;

import java.text.NumberFormat;

import app.util.CrashLogger;

public class ExpressFragment extends BaseSummaryChartFragment {
    @Override
    protected void refreshData() {
        CrashLogger.log("fillWithData");

        // Get the formatting preferences
        NumberFormat volumeFormat = NumberFormat.getInstance();
        volumeFormat.setMaximumFractionDigits(1);

        // formatDuration treats these values as seconds, so a gap of 5400 shows as "1hr30mins".
        int todayValue = dataHelper.averageExpressionGap(0);
        int yesterdayValue = dataHelper.averageExpressionGap(1);
        int avgWeeklyValue = dataHelper.averageExpressionGapAll(7);
        int avgMonthlyValue = dataHelper.averageExpressionGapAll(28);

        this.todayValue.setText(formatDuration(todayValue));
        this.yesterdayValue.setText(formatDuration(yesterdayValue));
        this.weeklyTrendValue.setText(formatDuration(avgWeeklyValue));
        monthlyTrendValue.setText(formatDuration(avgMonthlyValue));

        // Set up icons for trends
        float diffFromWeek = todayValue - avgWeeklyValue;
        float diffFromMonth = todayValue - avgMonthlyValue;

        // The int difference is stored as a float. A longer gap today than the average gives an up
        // chevron, and an equal one leaves the icon unchanged.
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
        titleView.setText("Time Between " + "Expressions");
        todayDetail1.setVisibility(View.GONE);
        yesterdayDetail1.setVisibility(View.GONE);
        todayDetail2.setVisibility(View.GONE);
        yesterdayDetail2.setVisibility(View.GONE);

        todayValue.setTextColor(getResources().getColor(R.color.ft_log_express, null));
        // The first detail lines get the express colour even though they were just hidden, so the
        // colour only shows if they are made visible again.
        todayDetail1.setTextColor(getResources().getColor(R.color.ft_log_express, null));
        yesterdayValue.setTextColor(getResources().getColor(R.color.ft_log_express, null));
        yesterdayDetail1.setTextColor(getResources().getColor(R.color.ft_log_express, null));
        weeklyMonthlyDivider.setBackgroundColor(getResources().getColor(R.color.ft_log_express, null));
    }
}

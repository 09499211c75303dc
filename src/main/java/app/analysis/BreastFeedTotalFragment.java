/*
 * Fills the summary card with total breast-feed time shown as durations. refreshData reads today's
 * and yesterday's combined totals from summarizeBreastTotals and the 7- and 28-day combined
 * figures from totalsForBreastFeeds. It formats each one with formatDuration and picks up or down
 * chevrons by comparing today with each longer figure. onViewCreated hides all four detail lines,
 * so each day shows a single figure.
 */
package app.analysis;

import android.os.Bundle;
import android.view.View;

import com.raltarix.babyfeedtimer.R;

import java.text.NumberFormat;

import app.util.CrashLogger;

public class BreastFeedTotalFragment extends BaseSummaryChartFragment {
    @Override
    protected void refreshData() {
        CrashLogger.log("fillWithData");

        // Get the formatting preferences
        NumberFormat volumeFormat = NumberFormat.getInstance();
        volumeFormat.setMaximumFractionDigits(1);

        float todayValue = dataHelper.summarizeBreastTotals(0).combined;
        float avgWeeklyValue = dataHelper.totalsForBreastFeeds(7).combined;
        float avgMonthlyValue = dataHelper.totalsForBreastFeeds(28).combined;

        // The float values are cast back to int for formatDuration, which drops any fraction and
        // then any leftover seconds.
        this.todayValue.setText(formatDuration((int) todayValue));
        this.yesterdayValue.setText(formatDuration(dataHelper.summarizeBreastTotals(1).combined));
        this.weeklyTrendValue.setText(formatDuration((int)avgWeeklyValue));
        monthlyTrendValue.setText(formatDuration((int)avgMonthlyValue));

        // Set up icons for trends
        float diffFromWeek = todayValue - avgWeeklyValue;
        float diffFromMonth = todayValue - avgMonthlyValue;

        // Today's time above the longer figure gives an up chevron, and a difference of exactly
        // zero leaves the icon as it was before.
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
        titleView.setText("Total Breast Feed " + "Time");
        // This runs after super, so the detail fields are already bound.
        todayDetail1.setVisibility(View.GONE);
        yesterdayDetail1.setVisibility(View.GONE);
        todayDetail2.setVisibility(View.GONE);
        yesterdayDetail2.setVisibility(View.GONE);

        todayValue.setTextColor(getResources().getColor(R.color.ft_log_breast, null));
        yesterdayValue.setTextColor(getResources().getColor(R.color.ft_log_breast, null));
        weeklyMonthlyDivider.setBackgroundColor(getResources().getColor(R.color.ft_log_breast, null));
    }
}

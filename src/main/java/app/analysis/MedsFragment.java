/*
 * Fills the summary card with medicine dose counts and the highest recorded temperatures.
 * refreshData shows today's and yesterday's dose counts, with that day's highest temperature in
 * the first detail line, plus the 7- and 28-day daily dose rates. It sets chevrons by comparing
 * today's count with each rate. onViewCreated hides the second detail lines and applies the
 * medicine colour.
 */
package app.analysis;

import android.os.Bundle;
import android.view.View;

import com.raltarix.babyfeedtimer.R;

import java.text.NumberFormat;

import app.util.CrashLogger;

public class MedsFragment extends BaseSummaryChartFragment {
    @Override
    protected void refreshData() {
        CrashLogger.log("fillWithData");

        // Get the formatting preferences
        NumberFormat volumeFormat = NumberFormat.getInstance();
        // This allows at most one decimal digit with locale grouping, so a rate of 2.37 shows as
        // 2.4 and 3.0 shows as 3.
        volumeFormat.setMaximumFractionDigits(1);

        float todayValue = dataHelper.countDoses(0);
        float avgWeeklyValue = dataHelper.dailyDoseRate(7);
        float avgMonthlyValue = dataHelper.dailyDoseRate(28);

        this.todayValue.setText(volumeFormat.format(todayValue));
        // The temperature goes through the same one-decimal format with no unit appended.
        todayDetail1.setText("Highest Recorded " + volumeFormat.format(dataHelper.highestTemperature(0)));
        yesterdayValue.setText(volumeFormat.format(dataHelper.countDoses(1)));
        yesterdayDetail1.setText("Highest Recorded " + volumeFormat.format(dataHelper.highestTemperature(1)));
        weeklyTrendValue.setText(volumeFormat.format(avgWeeklyValue));
        monthlyTrendValue.setText(volumeFormat.format(avgMonthlyValue));

        // Set up icons for trends
        float diffFromWeek = todayValue - avgWeeklyValue;
        float diffFromMonth = todayValue - avgMonthlyValue;

        // Today's count above the rate gives an up chevron, and an equal value leaves the icon as
        // it was.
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
        // super runs first so these fields are bound, and no title is set here.
        todayDetail2.setVisibility(View.GONE);
        yesterdayDetail2.setVisibility(View.GONE);

        todayValue.setTextColor(getResources().getColor(R.color.ft_log_meds, null));
        todayDetail1.setTextColor(getResources().getColor(R.color.ft_log_meds, null));
        yesterdayValue.setTextColor(getResources().getColor(R.color.ft_log_meds, null));
        yesterdayDetail1.setTextColor(getResources().getColor(R.color.ft_log_meds, null));
        weeklyMonthlyDivider.setBackgroundColor(getResources().getColor(R.color.ft_log_meds, null));
    }
}

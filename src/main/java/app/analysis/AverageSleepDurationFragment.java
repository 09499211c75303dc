/*
 * Shows the average sleep duration for today and yesterday plus 7- and 28-day averages, tinted in
 * the sleep colour on the shared summary card. refreshData pulls the averages from the inherited
 * dataHelper, renders them with the inherited formatDuration, and picks an up or down chevron for
 * each trend row by comparing today with the longer average.
 */
package app.analysis;

import android.os.Bundle;
import android.view.View;

import com.raltarix.babyfeedtimer.R;

import app.util.CrashLogger;

import java.text.NumberFormat;

public class AverageSleepDurationFragment extends BaseSummaryChartFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView.setText("Average Sleep Duration");

        todayDetail1.setVisibility(View.GONE);
        yesterdayDetail1.setVisibility(View.GONE);
        todayDetail2.setVisibility(View.GONE);
        yesterdayDetail2.setVisibility(View.GONE);

        todayValue.setTextColor(getResources().getColor(R.color.ft_log_sleep, null));
        yesterdayValue.setTextColor(getResources().getColor(R.color.ft_log_sleep, null));
        weeklyMonthlyDivider.setBackgroundColor(getResources().getColor(R.color.ft_log_sleep, null));
    }

    @Override
    protected void refreshData() {

        CrashLogger.log("fillWithData");

        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setMaximumFractionDigits(1);


        float from_today = 0;
        float from_lastweek = 0;
        float from_lastmonth = 0;

        from_today = dataHelper.averageSleepDuration(0);
        from_lastweek = dataHelper.averageSleepDurationAll(7);
        from_lastmonth = dataHelper.averageSleepDurationAll(28);

        // The float averages are cast to int before formatting, which drops any fraction: 95.7
        // becomes 95.
        todayValue.setText(formatDuration((int)from_today));
        // Yesterday is fetched inline and passed straight to formatDuration; it takes no part in
        // the trend comparison.
        yesterdayValue.setText(formatDuration(dataHelper.averageSleepDuration(1)));

        weeklyTrendValue.setText(formatDuration((int)from_lastweek) );
        monthlyTrendValue.setText(formatDuration((int)from_lastmonth) );

        // A positive difference means today's average sleep is longer than the period average.
        // When the difference is exactly zero, neither branch runs and the icon stays unchanged.
        float dailyChange = from_today - from_lastweek;
        float monthlyChange = from_today - from_lastmonth;

        if (dailyChange>0) {
            weeklyTrendIcon.setImageResource(R.drawable.bft_chevronup_icon);
        } else if (dailyChange<0) {
            weeklyTrendIcon.setImageResource(R.drawable.bft_chevrondown_icon);
        }

        if (monthlyChange>0) {
            monthlyTrendIcon.setImageResource(R.drawable.bft_chevronup_icon);
        } else if (monthlyChange<0) {
            monthlyTrendIcon.setImageResource(R.drawable.bft_chevrondown_icon);
        }
    }
}

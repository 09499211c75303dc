/*
 * Shows the average expressed amount per session for today and yesterday, alongside averages over
 * 7 and 28 days, on the shared summary card from BaseSummaryChartFragment. onViewCreated hides the
 * detail rows and tints the values and divider in the expression colour. refreshData reads the
 * four averages from the inherited dataHelper, formats them with the inherited formatVolume, and
 * sets a chevron on each trend row by comparing today with the longer average.
 */
package app.analysis;

import android.os.Bundle;
import android.view.View;

import com.raltarix.babyfeedtimer.R;

import app.util.CrashLogger;

import java.text.NumberFormat;

public class AmountPerSessionFragment extends BaseSummaryChartFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView.setText("Amount Per Session");

        todayDetail1.setVisibility(View.GONE);
        yesterdayDetail1.setVisibility(View.GONE);
        todayDetail2.setVisibility(View.GONE);
        yesterdayDetail2.setVisibility(View.GONE);

        todayValue.setTextColor(getResources().getColor(R.color.ft_log_express, null));
        yesterdayValue.setTextColor(getResources().getColor(R.color.ft_log_express, null));
        weeklyMonthlyDivider.setBackgroundColor(getResources().getColor(R.color.ft_log_express, null));
    }

    @Override
    protected void refreshData() {

        CrashLogger.log("fillWithData");

        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setMaximumFractionDigits(1);


        float from_today = 0;
        float from_yesterday = 0;
        float from_lastweek = 0;
        float from_lastmonth = 0;

        // Today and yesterday use offsets 0 and 1. The trend rows use averageExpressedAmountAll with
        // 7 and 28.
        from_today = dataHelper.averageExpressedAmount(0);
        from_yesterday = dataHelper.averageExpressedAmount(1);
        from_lastweek = dataHelper.averageExpressedAmountAll(7);
        from_lastmonth = dataHelper.averageExpressedAmountAll(28);

        // Today and yesterday are shown but only today's value feeds the trend chevrons below;
        // yesterday's average is display-only.
        todayValue.setText(formatVolume(from_today));
        yesterdayValue.setText(formatVolume(from_yesterday) );

        weeklyTrendValue.setText(formatVolume(from_lastweek) );
        monthlyTrendValue.setText(formatVolume(from_lastmonth) );

        // Both trend rows compare today against a multi-day average, so today 90 against a 7-day
        // average of 80 gives +10 and an up chevron, while 70 against 80 gives -10 and a down
        // chevron.
        float dailyChange = from_today - from_lastweek;
        float monthlyChange = from_today - from_lastmonth;

        // An exact tie matches neither branch, so the icon keeps whatever image it already had
        // rather than being reset.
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

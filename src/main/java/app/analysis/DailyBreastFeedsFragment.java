/*
 * Fills the shared totals card with breast-feed counts. It tints today's count and records how
 * today compares with yesterday and with the 7- and 28-day daily rates.
 */
package app.analysis;

import android.os.Bundle;
import android.view.View;

import com.raltarix.babyfeedtimer.R;

import app.util.CrashLogger;

public class DailyBreastFeedsFragment extends TotalsTrendFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        todayValueView.setTextColor(getResources().getColor(R.color.ft_log_breast, null));
        titleView.setText("Number of Daily Feeds");

    }

    @Override
    protected void fillWithData() {

        CrashLogger.log("fillWithData");

        int fromToday = dataHelper.countBreastFeeds(0);
        int fromYesterday = dataHelper.countBreastFeeds(1);
        int fromLastWeek = dataHelper.dailyBreastRate(7);
        int fromLastMonth = dataHelper.dailyBreastRate(28);

        todayValueView.setText(String.valueOf(fromToday));

        // Subtraction order is today minus the reference, so a positive result means more breast
        // feeds today. The resulting change fields drive the chevrons, signed text and captions in
        // the base class.
        dailyChange = fromToday- fromYesterday;
        weeklyChange = fromToday - fromLastWeek;
        monthlyChange = fromToday - fromLastMonth;

    }
}

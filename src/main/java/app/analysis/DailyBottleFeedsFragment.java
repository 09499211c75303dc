/*
 * Fills the shared totals card with bottle-feed counts. Today's count is shown in the bottle
 * colour, and fillWithData stores today's difference from yesterday's count and from the 7- and
 * 28-day daily rates in the inherited change fields.
 */
package app.analysis;

import android.os.Bundle;
import android.view.View;

import com.raltarix.babyfeedtimer.R;

import app.util.CrashLogger;

public class DailyBottleFeedsFragment extends TotalsTrendFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        todayValueView.setTextColor(getResources().getColor(R.color.ft_log_bottle, null));
        titleView.setText("Number of Daily Bottle Feeds");

    }

    @Override protected void fillWithData() {

        CrashLogger.log("fillWithData");

        int fromToday = dataHelper.countBottleFeeds(0);
        int fromYesterday = dataHelper.countBottleFeeds(1);
        int fromLastWeek = dataHelper.dailyBottleRate(7);
        int fromLastMonth = dataHelper.dailyBottleRate(28);

        todayValueView.setText(String.valueOf(fromToday));

        // The base class's onResume calls updateTrendIcons right after this method. For example, 6
        // feeds today against 8 yesterday leaves dailyChange at -2, which shows a down chevron and
        // "-2".
        dailyChange = fromToday- fromYesterday;
        weeklyChange = fromToday - fromLastWeek;
        monthlyChange = fromToday - fromLastMonth;

    }
}

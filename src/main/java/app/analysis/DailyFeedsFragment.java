/*
 * Fills the shared totals card with the filtered feed counts from countFeedsFiltered and
 * dailyFeedRateFiltered. Today's count is shown, and its differences from yesterday and from the
 * weekly and monthly rates are left for the base class to render.
 */
package app.analysis;

import android.os.Bundle;
import android.view.View;

import com.raltarix.babyfeedtimer.R;

import app.util.CrashLogger;

public class DailyFeedsFragment extends TotalsTrendFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        todayValueView.setTextColor(getResources().getColor(R.color.ft_log_breast, null));
        titleView.setText("Number of Daily Feeds");
    }

    @Override protected void fillWithData() {

        CrashLogger.log("fillWithData");

        int fromToday = dataHelper.countFeedsFiltered(0);
        int fromYesterday = dataHelper.countFeedsFiltered(1);
        int fromLastWeek = dataHelper.dailyFeedRateFiltered(7);
        int fromLastMonth = dataHelper.dailyFeedRateFiltered(28);

        todayValueView.setText(String.valueOf(fromToday));

        // For example, 7 feeds today against a 28-day rate of 7 gives monthlyChange 0, which the
        // base class shows as a circle icon, "=", and the "equal to your monthly average" caption.
        dailyChange = fromToday- fromYesterday;
        weeklyChange = fromToday - fromLastWeek;
        monthlyChange = fromToday - fromLastMonth;

    }
}

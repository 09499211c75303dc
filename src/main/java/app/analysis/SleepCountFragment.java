/*
 * Shows today's number of sleeps on a trend card and records how today compares with yesterday and
 * with the 7- and 28-day daily sleep rates. fillWithData sets the large value and stores the three
 * differences in inherited fields. onViewCreated sets the colour and title once the parent has
 * bound the views.
 */
package app.analysis;

import android.os.Bundle;
import android.view.View;

import com.raltarix.babyfeedtimer.R;

import app.util.CrashLogger;

public class SleepCountFragment extends TotalsTrendFragment {
    @Override
    protected void fillWithData() {
        CrashLogger.log("fillWithData");

        int todayCount = dataHelper.countSleeps(0);
        int yesterdayCount = dataHelper.countSleeps(1);
        int weeklyCount = dataHelper.dailySleepRate(7);
        int monthlyCount = dataHelper.dailySleepRate(28);

        todayValueView.setText(String.valueOf(todayCount));

        dailyChange = todayCount - yesterdayCount;
        weeklyChange = todayCount - weeklyCount;
        monthlyChange = todayCount - monthlyCount;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        todayValueView.setTextColor(getResources().getColor(R.color.ft_log_sleep, null));

        titleView.setText("Number of Sleeps");
    }
}

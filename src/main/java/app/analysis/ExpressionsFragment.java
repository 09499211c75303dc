/*
 * Fills the shared totals card with expression counts. fillWithData tints and sets today's count,
 * and subtracts yesterday's count and the 7- and 28-day daily rates from it.
 */
package app.analysis;

import android.os.Bundle;
import android.view.View;

import com.raltarix.babyfeedtimer.R;

import app.util.CrashLogger;

public class ExpressionsFragment extends TotalsTrendFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        todayValueView.setTextColor(getResources().getColor(R.color.ft_log_express, null));
        titleView.setText("Number of Expressions");

    }

    @Override protected void fillWithData() {

        CrashLogger.log("fillWithData");

        int fromToday = dataHelper.countExpressions(0);
        int fromYesterday = dataHelper.countExpressions(1);
        int fromLastWeek = dataHelper.dailyExpressionRate(7);
        int fromLastMonth = dataHelper.dailyExpressionRate(28);

        todayValueView.setText(String.valueOf(fromToday));

        // The fields feed the base class's icons in onResume.
        dailyChange = fromToday- fromYesterday;
        // All three differences share the same sign convention, today minus reference, so 3 today
        // against a weekly rate of 5 gives -2.
        weeklyChange = fromToday - fromLastWeek;
        monthlyChange = fromToday - fromLastMonth;

    }
}

/*
 * Configures the shared timer card for sleep. It sets the title and caption, tints the timer in
 * the sleep colour, and loadData stores the last sleep date in the inherited startTime.
 */
package app.analysis;

import android.os.Bundle;
import android.view.View;

import com.raltarix.babyfeedtimer.R;

import app.util.CrashLogger;

public class LastSleepFragment extends BaseTimerFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView.setText("Last Sleep");
        captionView.setText("Since last sleep");

        timerView.setTextColor(getResources().getColor(R.color.ft_log_sleep, null));

    }

    @Override
    protected void loadData() {

        CrashLogger.log("fillWithData");

        startTime = dataHelper.lastSleepDate();
    }
}

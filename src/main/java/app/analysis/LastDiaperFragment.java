/*
 * Configures the shared timer card for diaper changes. It sets the title and caption from the
 * Diaper string resource and tints the timer in the diaper colour. loadData stores the date of the
 * last diaper entry in the inherited startTime.
 */
package app.analysis;

import android.os.Bundle;
import android.view.View;

import com.raltarix.babyfeedtimer.R;

import app.util.CrashLogger;

public class LastDiaperFragment extends BaseTimerFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView.setText("Last " + getResources().getString(R.string.Diaper));
        captionView.setText("Since last "+ getResources().getString(R.string.Diaper));

        timerView.setTextColor(getResources().getColor(R.color.ft_log_diaper, null));
    }

    @Override
    protected void loadData() {
        CrashLogger.log("fillWithData");

        // The value is taken as returned by lastDiaperDate, with no handling here for the case
        // where no diaper has been logged.
        startTime = dataHelper.lastDiaperDate();
    }
}

/*
 * Configures the shared timer card for expressions. It sets the title and caption, tints the timer
 * in the expression colour, and loadData stores the last expression date in the inherited
 * startTime.
 */
package app.analysis;

import android.os.Bundle;
import android.view.View;

import com.raltarix.babyfeedtimer.R;

import app.util.CrashLogger;

public class LastExpressedFragment extends BaseTimerFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView.setText("Last Expressed");
        captionView.setText("Since last expression");


        timerView.setTextColor(getResources().getColor(R.color.ft_log_express, null));

    }

    @Override
    protected void loadData() {
        CrashLogger.log("fillWithData");

        startTime = dataHelper.lastExpressionDate();
    }
}

/*
 * Shows a running hh:mm:ss count of the time since a start moment that a subclass sets. Each
 * resume calls loadData to set startTime, turns the gap from now into elapsedSeconds and posts
 * tickRunnable. The runnable then reposts itself every second until onPause removes it. Between
 * resumes the count advances only through these ticks.
 */
package app.analysis;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.raltarix.babyfeedtimer.R;

import java.util.Date;
import java.util.Formatter;

import app.analytics.AnalyticsManager;
import app.util.CrashLogger;

/**
 * Show a timer-like display of the time since that thing happened.
 *
 */
public class BaseTimerFragment extends Fragment {
    protected AnalyticsManager dataHelper;

    protected Date startTime;
    private int elapsedSeconds = 0;

    protected TextView titleView;
    protected TextView timerView;
    protected TextView captionView;

    Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(
                R.layout.analyse_screen_time_since_last_chart, container, false);

        dataHelper = new AnalyticsManager(getActivity());

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = (TextView)view.findViewById(R.id.title);
        timerView = (TextView)view.findViewById(R.id.timerText);
        captionView = (TextView)view.findViewById(R.id.captionText);
    }

    @Override
    public void onResume() {
        CrashLogger.log("onResume");
        super.onResume();

        loadData();

        // Do the timer
        if (startTime != null) {
            Date now = new Date();

            // The gap is truncated to whole seconds, and the tick adds one before drawing, so a
            // start 90 seconds ago first shows 00:01:31.
            elapsedSeconds = (int)((now.getTime() - startTime.getTime()) / 1000);
            handler.post(tickRunnable);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Without this the runnable would keep reposting while the fragment is paused, and the
        // next resume would start a second chain ticking alongside it.
        handler.removeCallbacks(tickRunnable);
    }

    /**
     * Advances the elapsed time by one second, displays it and runs again a second later.
     */
    Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds++;

            // 3725 seconds splits into 1, 2 and 5 and shows as 01:02:05, and hours are not capped
            // at two digits.
            int hours = elapsedSeconds / 3600;
            int minutes = (elapsedSeconds % 3600) / 60;
            int seconds = (elapsedSeconds % 3600) % 60;

            // Formatter to print each part with 2 digits.
            Formatter formatter = new Formatter();

            timerView.setText(formatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString());

            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Template method for child classes to override
     */
    protected void loadData() {
        // Each resume calls this before reading startTime, and the base version throws.
        throw new RuntimeException("Super class must implement this");
    }
}

/*
 * Shows sleep statistics on each resume. The eight day cards are titled by weekday, the 7-day and
 * 28-day summary cards and every day card get four sleep figures from the stats calculator, and
 * three sleep chart fragments are placed in the content container. Durations pass through
 * formatDuration, so they show whole hours and minutes, while sleep counts and rates are
 * concatenated as returned. The views come from BaseSummaryFragment's onCreateView, which has run
 * before onResume.
 */
package app.analyse;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.raltarix.babyfeedtimer.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import app.analysis.AverageSleepDurationFragment;
import app.analysis.LastSleepFragment;
import app.analysis.SleepCountFragment;

public class SleepSummaryFragment extends BaseSummaryFragment{

    private void populateSleepStats(){
        DayViewHolder weekHolder = new DayViewHolder(weekSummaryView);
        DayViewHolder monthHolder = new DayViewHolder(monthSummaryView);

        getActivity().findViewById(R.id.analyse_screen_day_container).setVisibility(View.VISIBLE);
        // Weekday names use the default locale, and a new formatter is built on each refresh.
        DateFormat tmf = new SimpleDateFormat("EEEE");
        for(int i=0;i<8;i++){
            if(i==0){
                ((TextView)dayViews[i].findViewById(R.id.analyse_day_title)).setText("Today");
            }else{
                // The Calendar is rebuilt for each card so that each title is exactly i days
                // before today's midnight; on a Monday, i = 2 gives "Saturday".
                Calendar adjustedToday = Calendar.getInstance();
                adjustedToday.set(Calendar.SECOND, 0);
                adjustedToday.set(Calendar.MINUTE, 0);
                adjustedToday.set(Calendar.HOUR_OF_DAY, 0);
                adjustedToday.add(Calendar.DAY_OF_YEAR, -i);
                ((TextView)dayViews[i].findViewById(R.id.analyse_day_title)).setText(tmf.format(adjustedToday.getTime()));
            }
        }
        weekHolder.title.setText("7 day Average");
        monthHolder.title.setText("28 day Average");

        // The fourth row is made visible explicitly here, on both summary cards and on every day
        // card below.
        weekHolder.group4.setVisibility(View.VISIBLE);
        monthHolder.group4.setVisibility(View.VISIBLE);
        weekHolder.label1.setText("Avg. time between sleeps");
        // The summary figures take the window length in days: 7 here and 28 for the month card.
        weekHolder.value1.setText(Html.fromHtml("<B><font color='" + colorHex(64) + "'>" +
                formatDuration(statsCalculator.averageSleepGapAll(7))+"</font></B>"));
        weekHolder.label2.setText("Avg. sleep duration");
        weekHolder.value2.setText(Html.fromHtml("<B><font color='" + colorHex(64) + "'>" +
                formatDuration(statsCalculator.averageSleepDurationAll(7))+"</font></B>"));
        weekHolder.label3.setText("Avg. daily number of sleeps");
        weekHolder.value3.setText(Html.fromHtml("<B><font color='" + colorHex(64) + "'>" +
                statsCalculator.dailySleepRate(7)+"</font></B>"));
        weekHolder.label4.setText("Avg. daily sleep time");
        weekHolder.value4.setText(Html.fromHtml("<B><font color='" + colorHex(64) + "'>" +
                formatDuration(statsCalculator.averageDailySleepTime(7))+"</font></B>"));

        monthHolder.label1.setText("Avg. time between sleeps");
        monthHolder.value1.setText(Html.fromHtml("<B><font color='" + colorHex(64) + "'>" +
                formatDuration(statsCalculator.averageSleepGapAll(28))+"</font></B>"));
        monthHolder.label2.setText("Avg. sleep duration");
        monthHolder.value2.setText(Html.fromHtml("<B><font color='" + colorHex(64) + "'>" +
                formatDuration(statsCalculator.averageSleepDurationAll(28))+"</font></B>"));
        monthHolder.label3.setText("Avg. daily number of sleeps");
        monthHolder.value3.setText(Html.fromHtml("<B><font color='" + colorHex(64) + "'>" +
                statsCalculator.dailySleepRate(28)+"</font></B>"));
        monthHolder.label4.setText("Avg. daily sleep time");
        monthHolder.value4.setText(Html.fromHtml("<B><font color='" + colorHex(64) + "'>" +
                formatDuration(statsCalculator.averageDailySleepTime(28))+"</font></B>"));

        for(int i=0;i<8;i++){
            DayViewHolder holder = new DayViewHolder(dayViews[i]);
            // Per-day figures take the day offset i, which matches the card index.
            holder.group4.setVisibility(View.VISIBLE);
            holder.label1.setText("Avg. time between sleeps");
            holder.value1.setText(Html.fromHtml("<B><font color='" + colorHex(64) + "'>" +
                    formatDuration(statsCalculator.averageSleepGap(i))+"</font></B>"));
            holder.label2.setText("Avg. sleep duration");
            holder.value2.setText(Html.fromHtml("<B><font color='" + colorHex(64) + "'>" +
                    formatDuration(statsCalculator.averageSleepDuration(i))+"</font></B>"));
            holder.label3.setText("Number of sleeps");
            holder.value3.setText(Html.fromHtml("<B><font color='" + colorHex(64) + "'>" +
                    statsCalculator.countSleeps(i)+"</font></B>"));
            holder.label4.setText("Total sleep time");
            // A total of 5400 seconds shows as "1 hrs 30 mins", and any remaining seconds are
            // dropped.
            holder.value4.setText(Html.fromHtml("<B><font color='" + colorHex(64) + "'>" +
                    formatDuration(statsCalculator.totalSleepTime(i))+"</font></B>"));
        }
        // Each resume creates new child fragment instances; the first replaces those of the last
        // resume.
        LastSleepFragment lastSleepFragment = new LastSleepFragment();
        // The two charts are added after this replace in commit order, so all three share
        // contentContainer.
        getChildFragmentManager().beginTransaction().setReorderingAllowed(true).replace(R.id.contentContainer, lastSleepFragment).commit();

        AverageSleepDurationFragment averageSleepDurationFragment = new AverageSleepDurationFragment();
        getChildFragmentManager().beginTransaction().setReorderingAllowed(true).add(R.id.contentContainer, averageSleepDurationFragment).commit();

        SleepCountFragment sleepCountFragment = new SleepCountFragment();
        getChildFragmentManager().beginTransaction().setReorderingAllowed(true).add(R.id.contentContainer, sleepCountFragment).commit();
    }
    
    @Override
    public void onResume(){
        super.onResume();
        // Refreshing in onResume picks up sleeps logged while the screen was not visible.
        populateSleepStats();
    }
}

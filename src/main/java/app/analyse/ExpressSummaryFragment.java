/*
 * Shows expression statistics. On each resume it titles the day cards, fills the 7-day and 28-day
 * summary cards and the eight day cards from the stats calculator, and places four chart child
 * fragments. Today's card shows a live time-since-last-expression counter. populateSummary seeds
 * elapsedSeconds from the last expression date and posts tickRunnable, which redraws through
 * updateTimerText and reposts itself every second. The ticker is removed at the start of each
 * population and in onPause, so at most one chain runs while the fragment is resumed.
 */
package app.analyse;

import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.raltarix.babyfeedtimer.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;

import app.analysis.AmountPerSessionFragment;
import app.analysis.ExpressFragment;
import app.analysis.ExpressionsFragment;
import app.analysis.LastExpressedFragment;

public class ExpressSummaryFragment extends BaseSummaryFragment{
    /**
     * Holds the seconds since the last expression. It is set by populateSummary and advanced only
     * by tickRunnable.
     */
    private int elapsedSeconds=0;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the fragment.
     */
    Handler handler = new Handler();

    private void populateSummary() {
        // Stops any ticker from an earlier population before a new one may be posted below.
        handler.removeCallbacks(tickRunnable);
        DayViewHolder weekHolder = new DayViewHolder(weekSummaryView);
        DayViewHolder monthHolder = new DayViewHolder(monthSummaryView);

        getActivity().findViewById(R.id.analyse_screen_day_container).setVisibility(View.VISIBLE);
        DateFormat tmf = new SimpleDateFormat("EEEE");
        for(int i=0;i<8;i++){
            if(i==0){
                ((TextView)dayViews[i].findViewById(R.id.analyse_day_title)).setText("Today");
            }else{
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

        weekHolder.group4.setVisibility(View.VISIBLE);
        monthHolder.group4.setVisibility(View.VISIBLE);
        // The leading space makes the unit read as a suffix, e.g. "120" + " ml".
        String amountUnits = " " + PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getString("pref_units_fluids", "ml");
        weekHolder.label1.setText("Avg. amount expressed daily");
        weekHolder.value1.setText(Html.fromHtml("<B><font color='" + colorHex(4) + "'>" +
                formatAmount(statsCalculator.averageDailyExpressed(7))+amountUnits+"</font></B>"));
        weekHolder.label2.setText("Avg. expressed per session");
        weekHolder.value2.setText(Html.fromHtml("<B><font color='" + colorHex(4) + "'>" +
                formatAmount(statsCalculator.averageExpressedAmountAll(7))+amountUnits+"</font></B>"));
        weekHolder.label3.setText("Avg. daily number of expressions");
        // The daily rate goes through formatAmount, so with millilitres it is rounded to a whole
        // number and with other units it keeps one decimal.
        weekHolder.value3.setText(Html.fromHtml("<B><font color='" + colorHex(4) + "'>" +
                formatAmount(statsCalculator.dailyExpressionRate(7))+"</font></B>"));
        weekHolder.label4.setText("Avg. time between expressions");
        weekHolder.value4.setText(Html.fromHtml("<B><font color='" + colorHex(4) + "'>" +
                formatDuration(statsCalculator.averageExpressionGapAll(7))+"</font></B>"));

        monthHolder.label1.setText("Avg. amount expressed daily");
        monthHolder.value1.setText(Html.fromHtml("<B><font color='" + colorHex(4) + "'>" +
                formatAmount(statsCalculator.averageDailyExpressed(28))+amountUnits+"</font></B>"));
        monthHolder.label2.setText("Avg. expressed per session");
        monthHolder.value2.setText(Html.fromHtml("<B><font color='" + colorHex(4) + "'>" +
                formatAmount(statsCalculator.averageExpressedAmountAll(28))+amountUnits+"</font></B>"));
        monthHolder.label3.setText("Avg. daily number of expressions");
        monthHolder.value3.setText(Html.fromHtml("<B><font color='" + colorHex(4) + "'>" +
                formatAmount(statsCalculator.dailyExpressionRate(28))+"</font></B>"));
        monthHolder.label4.setText("Avg. time between expressions");
        monthHolder.value4.setText(Html.fromHtml("<B><font color='" + colorHex(4) + "'>" +
                formatDuration(statsCalculator.averageExpressionGapAll(28))+"</font></B>"));

        // Day cards: index 0 is today, and i counts days back.
        for(int i=0;i<8;i++){
            DayViewHolder holder = new DayViewHolder(dayViews[i]);
            holder.group4.setVisibility(View.VISIBLE);
            holder.label1.setText("Total amount expressed");
            holder.value1.setText(Html.fromHtml("<B><font color='" + colorHex(4) + "'>" +
                    formatAmount(statsCalculator.totalExpressedAmount(i))+amountUnits+"</font></B>"));
            holder.label2.setText("Avg. expressed per session");
            holder.value2.setText(Html.fromHtml("<B><font color='" + colorHex(4) + "'>" +
                    formatAmount(statsCalculator.averageExpressedAmount(i))+amountUnits+"</font></B>"));
            holder.label3.setText("Number of expressions");
            // The count is passed through formatAmount as a double, so its shown precision also
            // follows the fluid unit.
            holder.value3.setText(Html.fromHtml("<B><font color='" + colorHex(4) + "'>" +
                    formatAmount(statsCalculator.countExpressions(i))+"</font></B>"));
            if(i==0) {
                holder.label4.setText("Time since last expressed");
                Date lastExpression = statsCalculator.lastExpressionDate();
                if(lastExpression!=null) {
                    // Elapsed time is truncated to whole seconds: 90,500 ms between the dates
                    // gives 90.
                    elapsedSeconds = (int)((new Date().getTime()-lastExpression.getTime())/1000);
                    // The first tick draws at once. If no expression is on record, the ticker is
                    // not started and "N/A" is shown instead.
                    handler.post(tickRunnable);
                }else{
                    holder.value4.setText(Html.fromHtml("<B><font color='" + colorHex(4) + "'>" +
                        "N/A" +"</font></B>"));
                }
            }
            else{
                holder.label4.setText("Avg. time between expressions");
                int avgGap = statsCalculator.averageExpressionGap(i);
                // A gap of zero or less is shown as "N/A" rather than "0 mins".
                if(avgGap>0) {
                    holder.value4.setText(Html.fromHtml("<B><font color='" + colorHex(4) + "'>" +
                            formatDuration(avgGap) + "</font></B>"));
                }else{
                    holder.value4.setText(Html.fromHtml("<B><font color='" + colorHex(4) + "'>" +
                            "N/A"+ "</font></B>"));
                }
            }
        }
        // Each resume creates new child fragment instances; the first replaces those of the last
        // resume.
        LastExpressedFragment lastExpressedFragment = new LastExpressedFragment();
        // The following three fragments are added after this replace in commit order, so all four
        // share contentContainer.
        getChildFragmentManager().beginTransaction().setReorderingAllowed(true).replace(R.id.contentContainer, lastExpressedFragment).commit();
        ExpressionsFragment expressionsFragment = new ExpressionsFragment();
        getChildFragmentManager().beginTransaction().setReorderingAllowed(true).add(R.id.contentContainer, expressionsFragment).commit();
        AmountPerSessionFragment amountPerSessionFragment = new AmountPerSessionFragment();
        getChildFragmentManager().beginTransaction().setReorderingAllowed(true).add(R.id.contentContainer, amountPerSessionFragment).commit();
        ExpressFragment expressFragment = new ExpressFragment();
        getChildFragmentManager().beginTransaction().setReorderingAllowed(true).add(R.id.contentContainer, expressFragment).commit();
    }

    // refreshes today's "time since last expressed" value once per second
    Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // Draws before incrementing, so the first frame shows exactly the value computed in
            // populateSummary.
            updateTimerText();
            elapsedSeconds++;
            // Reposting itself keeps the chain alive until removeCallbacks stops it.
            handler.postDelayed(this, 1000);
        }
    };

    private void updateTimerText(){
        DayViewHolder holder = new DayViewHolder(dayViews[0]);
        // Splits elapsedSeconds into clock fields. For example, 3725 gives hours 1 with 125 left,
        // minutes 2 and seconds 5, shown as "01:02:05". Hours are not wrapped at 24.
        int hours = elapsedSeconds / 3600;
        int elapsedSecondsLeft = elapsedSeconds % 3600;
        int minutes = elapsedSecondsLeft / 60;
        int remaining = elapsedSecondsLeft % 3600;
        int seconds = remaining%60;

        Formatter f = new Formatter();
        String timerText = f.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
        holder.value4.setText(Html.fromHtml("<B><font color='" + colorHex(4) + "'>" + timerText + "</font></B>"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the ticker so it no longer writes to today's card while paused; onResume restarts
        // it through populateSummary.
        handler.removeCallbacks(tickRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        populateSummary();
    }
}

/*
 * Fills the analysis screen again on every resume. It titles eight day columns, writes 7- and
 * 28-day averages into the week and month summary views, and writes per-day figures into each day
 * column. The views, statsCalculator, feedPrefs and the formatClock, formatDuration and colorHex
 * helpers all come from BaseSummaryFragment. Each value is a small HTML string shown through
 * Html.fromHtml: an optional small bracketed breakdown, then a bold coloured headline figure. It
 * ends by swapping a new DailyFeedsFragment into the child container.
 */
package app.analyse;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.raltarix.babyfeedtimer.R;

import app.analysis.DailyFeedsFragment;
import app.analytics.AnalyticsManager.Totals;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AnalyseFragment extends BaseSummaryFragment {

    @Override
    public void onResume() {
        // Android requires onResume overrides to call through to the base class; the screen is
        // filled only after that call.
        super.onResume();
        populateAnalysis();
    }

    /**
     * Recomputes every figure on each call, so nothing from an earlier resume is kept apart from
     * the views' text and the child fragment it replaces.
     */
    private void populateAnalysis() {
        DayViewHolder weekSummary = new DayViewHolder(weekSummaryView);
        DayViewHolder monthSummary = new DayViewHolder(monthSummaryView);
        View dayContainer = getActivity().findViewById(R.id.analyse_screen_day_container);

        // The day container is shown before its columns are filled.
        dayContainer.setVisibility(View.VISIBLE);

        // Set the headers for the day columns
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE");

        // Column 0 is titled "Today" and column i is titled with the weekday i days back, so the
        // eight columns cover today plus the previous seven days.
        for(int i = 0; i < 8; i++) {
            TextView dayTitle = (TextView) dayViews[i].findViewById(R.id.analyse_day_title);
            if(i == 0) {
                dayTitle.setText("Today");
            } else {
                // Time fields are zeroed before stepping back, but only the weekday name is
                // printed, so the zeroing does not change the title.
                Calendar day = Calendar.getInstance();
                day.set(Calendar.SECOND,0);
                day.set(Calendar.MINUTE, 0);
                day.set(Calendar.HOUR_OF_DAY, 0);
                // Stepping DAY_OF_YEAR back crosses month and year boundaries; on a Wednesday, i =
                // 1 gives Tuesday and i = 7 gives Wednesday again.
                day.add(Calendar.DAY_OF_YEAR, -i);
                String dayOfWeek = sdf.format(day.getTime());

                dayTitle.setText(dayOfWeek);
            }
        }

        // One colour index is shared by every bold headline value on the screen.
        int durationLabelColourIndex = 1;

        // I. Populate Week and Month columns
        // Titles
        weekSummary.title.setText("7 day Average");
        monthSummary.title.setText("28 day Average");
        // 1. Average feed length
        weekSummary.label1.setText("Avg. feed length");
        // Totals carries leftSide and rightSide, printed as clock values in the small prefix, and
        // combined, printed as a duration in bold.
        Totals weekSummaryVal1 = statsCalculator.averageFeedLength(7);
        weekSummary.value1.setText(Html.fromHtml(
                "<small>(L:" + formatClock(weekSummaryVal1.leftSide) + ", R:" + formatClock(weekSummaryVal1.rightSide) + ")</small> "
                        + "<B><font color='" + colorHex(durationLabelColourIndex) + "'>"
                        + formatDuration(weekSummaryVal1.combined)
                        + "</font></B>"));
        monthSummary.label1.setText("Avg. feed length");
        // The month column uses the same markup as the week column, with the window changed from 7
        // to 28 days.
        Totals monthSummaryVal1 = statsCalculator.averageFeedLength(28);
        monthSummary.value1.setText(Html.fromHtml(
                "<small>(L:" + formatClock(monthSummaryVal1.leftSide) + ", R:" + formatClock(monthSummaryVal1.rightSide) + ")</small> "
                        + "<B><font color='" + colorHex(durationLabelColourIndex) + "'>"
                        + formatDuration(monthSummaryVal1.combined)
                        + "</font></B>"));
        // 2. Avg time between feeds
        weekSummary.label2.setText("Avg. time between all feeds");
        weekSummary.value2.setText(Html.fromHtml(
                "<B><font color='" + colorHex(durationLabelColourIndex) + "'>"
                        + formatDuration(statsCalculator.averageTimeBetweenFeeds(7))
                        + "</font></B>"));
        monthSummary.label2.setText("Avg. time between all feeds");
        monthSummary.value2.setText(Html.fromHtml(
                "<B><font color='" + colorHex(durationLabelColourIndex) + "'>"
                        + formatDuration(statsCalculator.averageTimeBetweenFeeds(28))
                        + "</font></B>"));
        // 3. Avg. daily number of feeds
        weekSummary.label3.setText("Avg. daily number of feeds");
        // The count is joined straight into the HTML, so it shows in whatever default string form
        // averageDailyFeedCount returns.
        weekSummary.value3.setText(Html.fromHtml(
                "<B><font color='" + colorHex(durationLabelColourIndex) + "'>"
                        + statsCalculator.averageDailyFeedCount(7)
                        + "</font></B>"));
        monthSummary.label3.setText("Avg. daily number of feeds");
        monthSummary.value3.setText(Html.fromHtml(
                "<B><font color='" + colorHex(durationLabelColourIndex) + "'>"
                        + statsCalculator.averageDailyFeedCount(28)
                        + "</font></B>"));
        // 4. Avg. daily number of Wet/Dirty/Mixed diapers, shown only when type 8 (diapers) is enabled
        boolean diapersDisabled = true;
        // Diapers stay disabled unless log type 8 appears among the enabled logs; an empty array
        // leaves the row hidden.
        int[] enabledTypes = feedPrefs.getEnabledLogs();
        for(int i = 0; i < enabledTypes.length; i++) {
            // The scan stops at the first match, so a duplicate 8 has no further effect.
            if(enabledTypes[i] == 8) {
                diapersDisabled = false;
                break;
            }
        }

        // Diaper kinds: 1 = wet, 2 = dirty, 3 = wet & dirty
        if(diapersDisabled == false) {
            weekSummary.group4.setVisibility(View.VISIBLE);
            monthSummary.group4.setVisibility(View.VISIBLE);
            weekSummary.label4.setText("Avg. daily " + getResources().getString(R.string.diapers));
            // The bracket lists the averages for kinds 1, 2 and 3 over 7 days;
            // averageDailyDiaperTotal supplies the bold figure.
            weekSummary.value4.setText(Html.fromHtml(
                    "<small>(" + statsCalculator.averageDailyDiaperCount(1, 7) + " Wet, "
                            + statsCalculator.averageDailyDiaperCount(2, 7) + " Dirty, "
                            + statsCalculator.averageDailyDiaperCount(3, 7) + " Wet&Dirty)</small> "
                            + "<B><font color='" + colorHex(durationLabelColourIndex) + "'>"
                            + statsCalculator.averageDailyDiaperTotal(7)
                            + "</font></B>"));
            monthSummary.label4.setText("Avg. daily " + getResources().getString(R.string.diapers));
            monthSummary.value4.setText(Html.fromHtml(
                    "<small>(" + statsCalculator.averageDailyDiaperCount(1, 28) + " Wet, "
                            + statsCalculator.averageDailyDiaperCount(2, 28) + " Dirty, "
                            + statsCalculator.averageDailyDiaperCount(3, 28) + " Wet&Dirty)</small> "
                            + "<B><font color='" + colorHex(durationLabelColourIndex) + "'>"
                            + statsCalculator.averageDailyDiaperTotal(28)
                            + "</font></B>"));
        } else {
            // INVISIBLE still reserves the row's space in the layout, which GONE would not.
            weekSummary.group4.setVisibility(View.INVISIBLE);
            monthSummary.group4.setVisibility(View.INVISIBLE);
        }

        // II. Populate Data columns
        for(int i = 0; i < 8; i++) {
            // The loop passes the same index i that titled the column to each ...OnDay call, so
            // each column's figures come from the call made with that index.
            DayViewHolder day = new DayViewHolder(dayViews[i]);
            day.label1.setText("Avg. feed length");
            Totals val1 = statsCalculator.feedLengthOnDay(i);
            day.value1.setText(Html.fromHtml(
                    "<small>(L:" + formatClock(val1.leftSide) + ", R:" + formatClock(val1.rightSide) + ")</small> "
                            + "<B><font color='" + colorHex(durationLabelColourIndex) + "'>"
                            + formatDuration(val1.combined)
                            + "</font></B>"));
            day.label2.setText("Avg. time between all feeds");
            day.value2.setText(Html.fromHtml(
                    "<B><font color='" + colorHex(durationLabelColourIndex) + "'>"
                            + formatDuration(statsCalculator.timeBetweenFeedsOnDay(i))
                            + "</font></B>"));
            // 3. Number of feeds
            day.label3.setText("Number of feeds");
            // The per-day count goes through String.valueOf, unlike the averages above, which are
            // joined in directly.
            day.value3.setText(Html.fromHtml(
                    "<B><font color='" + colorHex(durationLabelColourIndex) + "'>"
                            + String.valueOf(statsCalculator.feedCountOnDay(i))
                            + "</font></B>"));
            // 4. Number of Wet/Dirty/Mixed diapers
            if(diapersDisabled == false) {
                day.group4.setVisibility(View.VISIBLE);
                day.label4.setText("Number of " + getResources().getString(R.string.diapers));
                day.value4.setText(Html.fromHtml(
                        "<small>(" + statsCalculator.diaperCountOnDay(1, i) + " Wet, "
                                + statsCalculator.diaperCountOnDay(2, i) + " Dirty, "
                                + statsCalculator.diaperCountOnDay(3, i) + " Wet&Dirty)</small> "
                                + "<B><font color='" + colorHex(durationLabelColourIndex) + "'>"
                                + String.valueOf(statsCalculator.diaperTotalOnDay(i))
                                + "</font></B>"));
            } else {
                // Uses the same diapersDisabled flag as the summary columns, so the diaper rows
                // show or hide together on every column.
                day.group4.setVisibility(View.INVISIBLE);
            }
        }

        // Daily Feeds
        FragmentManager childFm = getChildFragmentManager();

        // A new DailyFeedsFragment is created each time this runs, which is on every resume; it
        // replaces the one of the last run.
        Fragment dailyFeeds = new DailyFeedsFragment();
        // replace removes whatever fragment currently sits in contentContainer before adding the
        // new one. commit schedules the change rather than running it at once.
        childFm.beginTransaction()
                .setReorderingAllowed(true)
                .replace(R.id.contentContainer, dailyFeeds)
                .commit();
    }


}

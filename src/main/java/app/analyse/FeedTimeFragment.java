/*
 * Fills the breast-feed summary screen on each resume. Eight day columns get titles, then 7-day
 * and 28-day summaries and per-day figures from statsCalculator are written into four
 * DayViewHolder rows each, and two chart fragments are placed in contentContainer. The feed-length
 * and feed-time rows read one Totals object each. They show its leftSide and rightSide in a small
 * "(L:, R:)" prefix formatted by formatClock, followed by a bold combined value formatted by
 * formatDuration. All premium panels on this screen are made visible. The day loops read
 * dayViews[0] through dayViews[7], so eight views must exist.
 */
package app.analyse;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.raltarix.babyfeedtimer.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import app.analysis.BreastFeedTotalFragment;
import app.analysis.DailyBreastFeedsFragment;
import app.analytics.AnalyticsManager.Totals;

public class FeedTimeFragment extends BaseSummaryFragment {
	private void populateStats() {
		DayViewHolder weekViewHolder = new DayViewHolder(weekSummaryView);
		DayViewHolder monthViewHolder = new DayViewHolder(monthSummaryView);

		getActivity().findViewById(R.id.analyse_screen_day_container)
				.setVisibility(View.VISIBLE);

		DateFormat dateDisplayFormat = new SimpleDateFormat("EEEE");
		Calendar dayToDisplay;
		// Index i counts days back from today, and the later per-day calls use the same index, so
		// a column's title and its figures refer to the same day.
		for (int i = 0; i < 8; i++) {

			if (i == 0) {
				// first columns is 'today'
				((TextView) dayViews[i].findViewById(R.id.analyse_day_title))
						.setText("Today");
			} else {
				// all other dates are 'day of week'
				dayToDisplay = Calendar.getInstance();
				dayToDisplay.set(Calendar.SECOND, 0);
				dayToDisplay.set(Calendar.MINUTE, 0);
				dayToDisplay.set(Calendar.HOUR_OF_DAY, 0);
				// The column title is the weekday name of local midnight i days ago. For example,
				// with i = 3 on a Friday the column reads Tuesday.
				dayToDisplay.add(Calendar.DAY_OF_YEAR, -i);
				((TextView) dayViews[i].findViewById(R.id.analyse_day_title))
						.setText(dateDisplayFormat.format(dayToDisplay
								.getTime()));
			}
		}

		weekViewHolder.title.setText("7 day Average");
		monthViewHolder.title.setText("28 day Average");

		// Here the premium panels are set VISIBLE, where the bottle screen hides them.
		weekViewHolder.premiumPanel.setVisibility(View.VISIBLE);
		monthViewHolder.premiumPanel.setVisibility(View.VISIBLE);

		weekViewHolder.label1.setText("Avg. feed length");
		// summarizeFeedsAll(7) returns one Totals object, and its three fields are read once each
		// into a single row: left and right in the small prefix, combined as the bold figure.
		Totals feedTimeWeekTotals = statsCalculator.summarizeFeedsAll(7);
		// The left/right parts use formatClock while the combined part uses formatDuration, so the
		// same kind of value may appear in two formats within one row.
		String text1 = "<small>(L:" + formatClock(feedTimeWeekTotals.leftSide);
		text1 += ", R:" + formatClock(feedTimeWeekTotals.rightSide)
				+ ")</small> ";

		text1 += "<B><font color='" + colorHex(1) + "'>"
				+ formatDuration(feedTimeWeekTotals.combined) + "</font></B>";
		weekViewHolder.value1.setText(Html.fromHtml(text1));

		weekViewHolder.label2.setText("Avg. time between feeds");
		weekViewHolder.value2.setText(Html.fromHtml("<B><font color='"
				+ colorHex(1) + "'>"
				+ formatDuration(statsCalculator.averageBreastGapAll(7))
				+ "</font></B>"));

		weekViewHolder.label3.setText("Avg. daily feed time");
		// This row draws on totalsForBreastFeeds rather than summarizeFeedsAll, so its figures
		// come from a different aggregate than row one, though the markup is built the same way.
		Totals avgDayTotals = statsCalculator.totalsForBreastFeeds(7);
		String text2 = "<small>(L:" + formatClock(avgDayTotals.leftSide);
		text2 += " , R:" + formatClock(avgDayTotals.rightSide) + ")</small> ";
		text2 += "<B><font color='" + colorHex(1) + "'>"
				+ formatDuration(avgDayTotals.combined) + "</font></B>";
		weekViewHolder.value3.setText(Html.fromHtml(text2));

		weekViewHolder.label4.setText("Avg. number of feeds");
		// String.valueOf prints dailyBreastRate exactly as returned, with no rounding or unit
		// added.
		weekViewHolder.value4.setText(Html.fromHtml("<B><font color='"
				+ colorHex(1) + "'>"
				+ String.valueOf(statsCalculator.dailyBreastRate(7))
				+ "</font></B>"));

		monthViewHolder.label1.setText("Avg. feed length");

		// The 28-day block repeats the 7-day one with the window changed. text1 and text2 are
		// reassigned from scratch, so nothing from the weekly strings carries over.
		Totals feedTimeMonthTotals = statsCalculator.summarizeFeedsAll(28);
		text1 = "<small>(L:" + formatClock(feedTimeMonthTotals.leftSide);
		text1 += ", R:" + formatClock(feedTimeMonthTotals.rightSide)
				+ ")</small> ";

		text1 += "<B><font color='" + colorHex(1) + "'>"
				+ formatDuration(feedTimeMonthTotals.combined) + "</font></B>";
		monthViewHolder.value1.setText(Html.fromHtml(text1));

		monthViewHolder.label2.setText("Avg. time between feeds");
		monthViewHolder.value2.setText(Html.fromHtml("<B><font color='"
				+ colorHex(1) + "'>"
				+ formatDuration(statsCalculator.averageBreastGapAll(28))
				+ "</font></B>"));

		// avg feed day
		monthViewHolder.label3.setText("Avg. daily feed time");
		Totals avgMonthTotals = statsCalculator.totalsForBreastFeeds(28);
		text2 = "<small>(L:" + formatClock(avgMonthTotals.leftSide);
		text2 += ", R:" + formatClock(avgMonthTotals.rightSide) + ")</small> ";
		text2 += "<B><font color='" + colorHex(1) + "'>"
				+ formatDuration(avgMonthTotals.combined) + "</font></B>";
		monthViewHolder.value3.setText(Html.fromHtml(text2));

		monthViewHolder.label4.setText("Avg. number of feeds");

		monthViewHolder.value4.setText(Html.fromHtml("<B><font color='"
				+ colorHex(1) + "'>"
				+ String.valueOf(statsCalculator.dailyBreastRate(28))
				+ "</font></B>"));

		DayViewHolder dayViewHolder;
		Totals tmpTotals;
		// For each of the eight columns, a new holder is wrapped around dayViews[i] and all four
		// rows are filled with figures for that single day.
		for (int i = 0; i < 8; i++) {
			dayViewHolder = new DayViewHolder(dayViews[i]);
			dayViewHolder.premiumPanel.setVisibility(View.VISIBLE);

			// tmpTotals is read right away for row one. It is then overwritten for row three, so
			// moving the later assignment earlier would mix the two rows' values.
			tmpTotals = statsCalculator.summarizeFeeds(i);

			// avg feed length
			dayViewHolder.label1.setText("Avg. feed length");

			text1 = "<small>(L:" + formatClock(tmpTotals.leftSide);
			text1 += ", R:" + formatClock(tmpTotals.rightSide) + ")</small> ";

			text1 += "<B><font color='" + colorHex(1) + "'>"
					+ formatDuration(tmpTotals.combined) + "</font></B>";
			dayViewHolder.value1.setText(Html.fromHtml(text1));

			dayViewHolder.label2.setText("Avg. time between feeds");
			dayViewHolder.value2.setText(Html.fromHtml("<B><font color='"
					+ colorHex(1) + "'>"
					+ formatDuration(statsCalculator.averageBreastGap(i))
					+ "</font></B>"));

			// total time feeding
			dayViewHolder.label3.setText("Total feed time");

			// summarizeBreastTotals gives the day's totals, unlike the summarizeFeeds averages
			// shown in row one.
			tmpTotals = statsCalculator.summarizeBreastTotals(i);

			text2 = "<small>(L:" + formatClock(tmpTotals.leftSide);
			text2 += ", R:" + formatClock(tmpTotals.rightSide) + ")</small> ";
			text2 += "<B><font color='" + colorHex(1) + "'>"
					+ formatDuration(tmpTotals.combined) + "</font></B>";
			dayViewHolder.value3.setText(Html.fromHtml(text2));

			// number of feeds
			dayViewHolder.label4.setText("Number of feeds");
			// countBreastFeeds(i) is printed as a plain count for day i. The summary blocks show a
			// daily rate in this row instead.
			dayViewHolder.value4.setText(Html.fromHtml("<B><font color='"
					+ colorHex(1) + "'>"
					+ String.valueOf(statsCalculator.countBreastFeeds(i))
					+ "</font></B>"));

		}

		// Both charts share contentContainer, and new instances are created on every call; the
		// first replaces those of the last call.
		DailyBreastFeedsFragment dailyBreastFeeds = new DailyBreastFeedsFragment();
		// The replace runs first to clear every chart from an earlier resume. An add placed before
		// it would be removed by the same replace.
		getChildFragmentManager().beginTransaction().setReorderingAllowed(true)
				.replace(R.id.contentContainer, dailyBreastFeeds).commit();

		BreastFeedTotalFragment breastFeedTotal = new BreastFeedTotalFragment();
		// The total chart joins the daily chart in contentContainer, and both remain until the
		// next resume swaps in new instances.
		getChildFragmentManager().beginTransaction().setReorderingAllowed(true)
				.add(R.id.contentContainer, breastFeedTotal).commit();
	}

	@Override
	public void onResume() {
		// Calling populateStats on every resume keeps the figures current after feeds are logged
		// elsewhere, at the cost of rebuilding both charts each time.
		super.onResume();
		populateStats();
	}
}

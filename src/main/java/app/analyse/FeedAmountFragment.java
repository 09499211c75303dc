/*
 * Fills the bottle-feed summary screen each time the fragment resumes. It titles eight day
 * columns, then writes 7-day and 28-day summaries and per-day figures from statsCalculator into
 * DayViewHolder rows, and finally places two chart fragments in contentContainer. Every amount
 * pair is shown as first/second under a "(Brst/Form)" label, followed by the fluid unit read from
 * the default shared preference pref_units_fluids, which falls back to ml. The day loops read
 * dayViews[0] through dayViews[7], so that array must hold at least eight views by the time
 * onResume runs.
 */
package app.analyse;

import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.raltarix.babyfeedtimer.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import app.analysis.BottleFeedTotalFragment;
import app.analysis.DailyBottleFeedsFragment;

public class FeedAmountFragment extends BaseSummaryFragment {
	private void populateStats() {
		DayViewHolder weekViewHolder = new DayViewHolder(weekSummaryView);
		DayViewHolder monthViewHolder = new DayViewHolder(monthSummaryView);

		getActivity().findViewById(R.id.analyse_screen_day_container)
				.setVisibility(View.VISIBLE);

		DateFormat dateDisplayFormat = new SimpleDateFormat("EEEE");
		Calendar dayToDisplay;
		// Index i means i days back from today, and the per-day statsCalculator calls below
		// receive the same index, so each column title matches its figures.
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
				// The day is counted back from local midnight and shown as its weekday name: with
				// i = 1 on a Wednesday the column reads Tuesday, and with i = 7 it reads Wednesday
				// again, a week earlier.
				dayToDisplay.add(Calendar.DAY_OF_YEAR, -i);
				((TextView) dayViews[i].findViewById(R.id.analyse_day_title))
						.setText(dateDisplayFormat.format(dayToDisplay
								.getTime()));
			}
		}

		weekViewHolder.title.setText("7 day Average");
		monthViewHolder.title.setText("28 day Average");

		// INVISIBLE keeps the premium panel's space in the two summary layouts, while the day
		// columns below use GONE and collapse it.
		weekViewHolder.premiumPanel.setVisibility(View.INVISIBLE);
		monthViewHolder.premiumPanel.setVisibility(View.INVISIBLE);

		// The leading space separates number from unit, so an amount of 120 with the default
		// preference ends as "120 ml".
		String milkDisplayUnits = " "
				+ PreferenceManager.getDefaultSharedPreferences(getActivity())
						.getString("pref_units_fluids", "ml");
		weekViewHolder.label1.setText("Avg. time between feeds");
		weekViewHolder.value1.setText(Html.fromHtml("<B><font color='"
				+ colorHex(2) + "'>"
				+ formatDuration(statsCalculator.averageBottleGapAll(7))));

		weekViewHolder.label2.setText("Avg. amount per feed (Brst/Form)");
		// In each averaging call the first argument is the window in days, and the second argument
		// chooses the figure: 1 goes before the slash and 2 after.
		weekViewHolder.value2.setText(Html.fromHtml("<B><font color='"
				+ colorHex(2) + "'>"
				+ formatAmount(statsCalculator.averageMilkAmountAll(7, 1)) + "/"
				+ formatAmount(statsCalculator.averageMilkAmountAll(7, 2))
				+ milkDisplayUnits));

		weekViewHolder.label3.setText("Avg. daily feed amount (Brst/Form)");
		weekViewHolder.value3.setText(Html.fromHtml("<B><font color='"
				+ colorHex(2) + "'>"
				+ formatAmount(statsCalculator.averageMilkValue(7, 1)) + "/"
				+ formatAmount(statsCalculator.averageMilkValue(7, 2))
				+ milkDisplayUnits));

		monthViewHolder.label1.setText("Avg. time between feeds");
		monthViewHolder.value1.setText(Html.fromHtml("<B><font color='"
				+ colorHex(2) + "'>"
				+ formatDuration(statsCalculator.averageBottleGapAll(28))));

		monthViewHolder.label2.setText("Avg. amount per feed (Brst/Form)");
		monthViewHolder.value2.setText(Html.fromHtml("<B><font color='"
				+ colorHex(2) + "'>"
				+ formatAmount(statsCalculator.averageMilkAmountAll(28, 1))
				+ "/" + formatAmount(statsCalculator.averageMilkAmountAll(28, 2))
				+ milkDisplayUnits));

		monthViewHolder.label3.setText("Avg. daily feed amount (Brst/Form)");
		monthViewHolder.value3.setText(Html.fromHtml("<B><font color='"
				+ colorHex(2) + "'>"
				+ formatAmount(statsCalculator.averageMilkValue(28, 1)) + "/"
				+ formatAmount(statsCalculator.averageMilkValue(28, 2))
				+ milkDisplayUnits));

		DayViewHolder dayViewHolder;

		// Each pass wraps dayViews[i] in a new holder and fills it with that single day's figures.
		// The third row shows totals instead of averages.
		for (int i = 0; i < 8; i++) {
			dayViewHolder = new DayViewHolder(dayViews[i]);
			dayViewHolder.premiumPanel.setVisibility(View.GONE);

			dayViewHolder.label1.setText("Avg. time between feeds");
			dayViewHolder.value1.setText(Html.fromHtml("<B><font color='"
					+ colorHex(2) + "'>"
					+ formatDuration(statsCalculator.averageBottleGap(i))
					+ "</font></B>"));

			dayViewHolder.label2.setText("Avg. amount per feed (Brst/Form)");
			dayViewHolder.value2.setText(Html.fromHtml("<B><font color='"
					+ colorHex(2) + "'>"
					+ formatAmount(statsCalculator.averageMilkAmount(i, 1))
					+ "/"
					+ formatAmount(statsCalculator.averageMilkAmount(i, 2))
					+ milkDisplayUnits + "</font></B>"));

			// total feed amount
			dayViewHolder.label3.setText("Total feed amount (Brst/Form)");
			dayViewHolder.value3.setText(Html.fromHtml("<B><font color='"
					+ colorHex(2) + "'>"
					+ formatAmount(statsCalculator.totalMilkAmount(i, 1))
					+ "/"
					+ formatAmount(statsCalculator.totalMilkAmount(i, 2))
					+ milkDisplayUnits + "</font></B>"));
		}

		// Both charts go into the same container, and fresh instances are created every time this
		// runs; the first replaces those of the last run.
		DailyBottleFeedsFragment dailyBottleFeeds = new DailyBottleFeedsFragment();
		// The replace runs first so that it clears every chart left from an earlier resume. If the
		// add came first, this replace would also remove the total chart that was just added.
		getChildFragmentManager().beginTransaction().setReorderingAllowed(true)
				.replace(R.id.contentContainer, dailyBottleFeeds).commit();

		BottleFeedTotalFragment bottleFeedTotal = new BottleFeedTotalFragment();
		// The total chart is added beside the daily chart in the same container, so both stay on
		// screen until the next resume replaces them.
		getChildFragmentManager().beginTransaction().setReorderingAllowed(true)
				.add(R.id.contentContainer, bottleFeedTotal).commit();
	}

	@Override
	public void onResume() {
		// This runs on every resume, so coming back to the screen recomputes all figures and
		// rebuilds both charts.
		super.onResume();
		populateStats();
	}
}

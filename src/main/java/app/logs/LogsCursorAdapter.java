/*
 * Binds log database rows to list cells grouped under day headers. It picks a formatter from each
 * row's logType column and shows volumes, weights and lengths in the units set in default shared
 * preferences. The overrides supply the day key, the header and item layouts, and how each is
 * bound. In selection mode every cell shows a checkbox whose changes add or remove LogEntry
 * objects in selectedLogs; setSelectionMode must run before any selection call, because it creates
 * that list. Feed, sleep and, when enabled, solids cells ask AnalyticsManager for the time since
 * the previous entry.
 */
package app.logs;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltarix.babyfeedtimer.R;
import app.analytics.AnalyticsManager;
import app.util.CrashLogger;
import sysavex.db.LogEntry;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import adapters.SectionCursorAdapter;

public class LogsCursorAdapter extends SectionCursorAdapter
{

	private Context context;
	private LayoutInflater inflater;

	/**
	 * Multiplied by a millilitre amount to get ounces, so 100 ml gives 3.5195, shown as "3.52oz".
	 */
	private final double mlToOunces = 0.0351950652;
	private final double kgToPounds = 2.20462;
	private final double cmToInches = 0.393700787;

	private SimpleDateFormat dateHeaderFormat;

	private boolean selectionMode = false;

	/**
	 * Holds LogEntry objects and stays null until setSelectionMode runs; contains and remove match
	 * entries through LogEntry.equals.
	 */
	private ArrayList selectedLogs;

	public LogsCursorAdapter(Context context, Cursor c, int flags)
	{
		super(context, c, flags);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}

	/**
	 * Reads the unit preference on every call and treats any value other than "ounces" as
	 * millilitres. "#.##" keeps up to two decimals with no trailing zeros, so 120 gives "120ml",
	 * or "4.22oz" when ounces are chosen.
	 */
	private String formatVolume(float quantity)
	{
		SharedPreferences sharedPref
				= PreferenceManager.getDefaultSharedPreferences(context);
		String fluidUnits = sharedPref.getString("pref_units_fluids", "ml");
		NumberFormat formatter = new DecimalFormat("#.##");
		if (fluidUnits.equals("ounces")) {
			double ounces = quantity * mlToOunces;
			return formatter.format(ounces) + "oz";
		} else {
			return formatter.format(quantity) + "ml";
		}
	}

	/**
	 * Time only; the day appears in the section header.
	 */
	private String formatDate(long date) {
		return DateUtils.formatDateTime(context, date, DateUtils
				.FORMAT_SHOW_TIME);
	}

	/**
	 * Built fresh on every bind; the constructor resets visibility, text and checkbox state,
	 * because a recycled cell may still carry views hidden or filled by a different log type.
	 */
	public class ViewHolder
	{
		ImageView icon;
		ImageView bottleIcon;
		TextView timeText;
		TextView secondaryText;
		TextView primaryText;
		TextView tertiaryText;
		TextView topupText;
		TextView topupLabel;

		CheckBox checkBox;
		TextView notesText;

		public ViewHolder(View result)
		{
			icon = result.findViewById(R.id.log_icon);

			bottleIcon = result.findViewById(R.id.log_icon_bottle);
			bottleIcon.setVisibility(View.GONE);

			timeText = result.findViewById(R.id.log_time);

			primaryText = result.findViewById(R.id.log_details1);
			primaryText.setVisibility(View.VISIBLE);

			secondaryText = result.findViewById(R.id.log_details2);
			secondaryText.setVisibility(View.VISIBLE);

			tertiaryText = result.findViewById(R.id.log_details3);
			tertiaryText.setVisibility(View.VISIBLE);

			topupText = result.findViewById(R.id.log_details_topup);
			topupText.setVisibility(View.GONE);

			notesText = result.findViewById(R.id.notes);
			notesText.setText("");
			notesText.setVisibility(View.VISIBLE);

			checkBox = result.findViewById(R.id.edit_checkbox);
			// The listener is cleared before unchecking, so the reset cannot fire the previous
			// row's listener and deselect its entry.
			checkBox.setOnCheckedChangeListener(null);
			checkBox.setChecked(false);

			topupLabel = result.findViewById(R.id.log_details_topup_label);
			topupLabel.setVisibility(View.GONE);
		}
	}

	private String formatRange(long start, long end)
	{
		return DateUtils.formatDateTime(context, start, DateUtils
				.FORMAT_SHOW_TIME)
				+ " - "
				+ DateUtils.formatDateTime(context, end, DateUtils
				.FORMAT_SHOW_TIME);
	}

	/**
	 * @param duration duration in seconds
	 * @return Formatted time as follows
	 *
	 * 1 hrs 30 mins
	 * 45 mins
	 */
	private String formatDuration(int duration)
	{
		// Leftover seconds are dropped, so 3659 gives "1 hrs 0 mins" and 59 gives "0 mins".
		int hours = duration / 3600;
		int mins = (duration % 3600) / 60;

		if (hours == 0) {
			return mins + " mins";
		} else {
			return hours + " hrs " + mins + " mins";
		}
	}

	public void selectLog(final LogEntry log)
	{
		// Ignores duplicates, so the list holds each entry at most once; selectedLogs must already
		// exist, which needs setSelectionMode to have run.
		if (selectedLogs.contains(log)) {
			return;
		}
		selectedLogs.add(log);
		CrashLogger.log("LogsCursorAdapter Adding id: " + log.id + " ," +
				selectedLogs.size() + " logs selected");
	}

	public void deselectLog(final LogEntry log)
	{
		// Removes the first equal entry and does nothing if none is present.
		selectedLogs.remove(log);
		CrashLogger.log("LogsCursorAdapter Removing id: " + log.id + " ," +
				selectedLogs.size() + " logs selected");
	}

	public void setSelectionMode(boolean enabled)
	{
		selectionMode = enabled;
		// Turning the mode on or off always starts from an empty selection.
		selectedLogs = new ArrayList();
	}

	@Override
	protected void bindItemView(View view, Context context, Cursor cursor)
	{
		final int log_type = cursor.getInt(cursor.getColumnIndex("logType"));
		final ViewHolder holder = new ViewHolder(view);

		if (cursor.getString(cursor.getColumnIndex("notes")) != null) {
			holder.notesText.setVisibility(View.VISIBLE);
			holder.notesText.setText(cursor.getString(cursor.getColumnIndex("notes")));
		} else {
			// INVISIBLE rather than GONE, so the notes row keeps its space when a row has no
			// notes.
			holder.notesText.setVisibility(View.INVISIBLE);
		}

		if (selectionMode) {
			holder.checkBox.setVisibility(View.VISIBLE);
			// The entry is built now from the current row and captured by the listener, because
			// the cursor will have moved on by the time the box is tapped.
			final LogEntry entry = new LogEntry(cursor);
			// The saved state is applied before the new listener is attached, so restoring it does
			// not call selectLog.
			holder.checkBox.setChecked(isSelected(entry));
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					if (isChecked) {
						CrashLogger.log("LogsCursorAdapter selected id: " + entry.id);
						selectLog(entry);
					} else {
						deselectLog(entry);
						CrashLogger.log("LogsCursorAdapter de-selected id: " + entry.id);
					}
				}
			});
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}

		// reset the color
		holder.primaryText.setTextColor(holder.secondaryText.getTextColors().getDefaultColor());

		// An unknown type is only logged, and the cell keeps the defaults set by ViewHolder.
		switch (log_type)
		{
			case 1:
				bindBreastFeed(holder, cursor);
				break;
			case 2:
				bindBottleFeed(holder, cursor);
				break;
			case 4:
				bindPump(holder, cursor);
				break;
			case 8:
				bindDiaper(holder, cursor);
				break;
			case 32:
				bindReminder(holder, cursor);
				break;
			case 16:
				bindSolids(holder, cursor);
				break;
			case 64:
				bindSleep(holder, cursor);
				break;
			case 128:
				bindGrowth(holder, cursor);
				break;
			case 256:
				bindMedication(holder, cursor);
				break;
			case 512:
				bindTemperature(holder, cursor);
				break;
			default:
				CrashLogger.log("LogsCursorAdapter No formatter for log type " + log_type);
				break;
		}

	}

	@Override
	protected void bindSectionHeader(View view, Context context, int position, Object key)
	{
		String text = (String) key;
		TextView sectionHeader = view.findViewById(R.id.log_section_day);
		sectionHeader.setText(text);
	}

	@Override
	protected Object getSectionKey(Cursor cursor) {
		long time = cursor.getLong(cursor.getColumnIndex("entryDate"));
		Date actualDate = new Date(time);
		// The format is created once, on the first key: the US locale gets weekday, month, day
		// order and every other locale gets weekday, day, month. The uppercased result is both the
		// header text and the grouping key.
		if (dateHeaderFormat == null) {
			if (java.util.Locale.getDefault().equals(Locale.US)) {
				dateHeaderFormat = new SimpleDateFormat("EEEE MMMM d");
			}
			else {
				dateHeaderFormat = new SimpleDateFormat("EEEE d MMMM");
			}
		}
		return dateHeaderFormat.format(actualDate).toUpperCase();
	}

	@Override
	protected View newItemView(Context context, Cursor cursor, ViewGroup parent)
	{
		return inflater.inflate(R.layout.normal_cell, parent, false);
	}

	@Override
	protected View newSectionHeaderView(Context context, Object key, ViewGroup parent)
	{
		return inflater.inflate(R.layout.section_header, parent, false);
	}

	private void bindBottleFeed(final ViewHolder holder, Cursor cursor)
	{
		long startDate = cursor.getLong(cursor.getColumnIndex("entryDate"));
		long endDate = cursor.getLong(cursor.getColumnIndex("endDate"));
		// An endDate of 0 means the feed has no end, so only the start time is shown.
		String dateString = endDate != 0 ? formatRange(startDate, endDate)
				: formatDate(startDate);

		holder.timeText.setText(dateString);
		holder.icon.setImageResource(R.drawable.bottle);

		float volume = cursor.getFloat(cursor.getColumnIndex("amount"));
		String volumeString = formatVolume(volume);
		int milkType = cursor.getInt(cursor.getColumnIndex("milkType"));
		String milk;

		// 1 = breast milk
		if (milkType == 1) {
			milk = volumeString + " of Breast Milk";
		} else {
			// Any milkType other than 1 is labelled formula.
			milk = volumeString + " of Formula";
		}

		holder.primaryText.setText(milk);
		holder.secondaryText.setVisibility(View.GONE);
		holder.tertiaryText.setText("calculating time since last fed");

		AnalyticsManager analyticsManager = new AnalyticsManager(context);
		LogEntry logEntry = new LogEntry(cursor);
		// The placeholder above is replaced in this same call by the gap in seconds, formatted the
		// same way as durations.
		int gapInStart = analyticsManager.secondsSincePreviousFeed(logEntry);
		holder.tertiaryText.setText(
				formatDuration(gapInStart) + " since previous feed");
	}

	private void bindBreastFeed(final ViewHolder holder, Cursor cursor)
	{
		long startDate = cursor.getLong(cursor.getColumnIndex("entryDate"));
		long endDate = cursor.getLong(cursor.getColumnIndex("endDate"));
		String dateString = formatRange(startDate, endDate);
		String left;
		String right;

		holder.timeText.setText(dateString);

		float volume = cursor.getFloat(cursor.getColumnIndex("amount"));
		// The top-up views are hidden by ViewHolder and appear only when the feed recorded an
		// amount above 0.
		if (volume > 0) {
			String volumeString = formatVolume(volume);
			int milkType = cursor.getInt(cursor.getColumnIndex("milkType"));
			String milk;
			if (milkType == 1) {
				milk = volumeString + " of Breast Milk";
			} else {
				milk = volumeString + " of Formula";
			}

			holder.topupText.setText(milk);
			holder.topupText.setVisibility(View.VISIBLE);
			holder.topupLabel.setVisibility(View.VISIBLE);
			holder.bottleIcon.setVisibility(View.VISIBLE);
		}

		int breast = cursor.getInt(cursor.getColumnIndex("breast"));

		// 0 = left, 1 = right, 2 = both
		if (breast == 2) {
			int duration = cursor.getInt(cursor.getColumnIndex("duration"));
			int durationRight = cursor.getInt(cursor.getColumnIndex
					("durationRight"));
			int totalDuration = duration + durationRight;
			String totalDurationString = formatDuration(totalDuration);
			String durationRightString = formatDuration(durationRight);
			String durationLeftString = formatDuration(duration);

			int lastBreast = cursor.getInt(cursor.getColumnIndex
					("lastBreast"));
			// lastBreast decides the icon and which side is listed first. Example: duration 600
			// and durationRight 900 give "Fed for 25 mins" and, with lastBreast 1, "L: 10 mins,
			// R:15 mins".
			if (lastBreast == 1) {
				left = durationLeftString;
				right = durationRightString;
				holder.icon.setImageResource(R.drawable.left_right_breast);
				holder.secondaryText.setText("L: " + left + ", R:" + right);
			} else {
				left = durationLeftString;
				right = durationRightString;
				holder.icon.setImageResource(R.drawable.right_left_breast);
				holder.secondaryText.setText("R: " + right + ", L:" + left);
			}

			holder.primaryText.setText("Fed for " + totalDurationString);
		} else {

			int duration = cursor.getInt(cursor.getColumnIndex("duration"));
			String summary = formatDuration(duration);
			// 0 shows the left icon; any other value shows the right one.
			if (breast == 0) {
				holder.icon.setImageResource(R.drawable.left_breast);
			} else {
				holder.icon.setImageResource(R.drawable.right_breast);
			}
			holder.primaryText.setText("Fed for " + summary);
			holder.secondaryText.setVisibility(View.GONE);

		}

			holder.tertiaryText.setText("calculating time since last fed");
			AnalyticsManager analyticsManager = new AnalyticsManager(context);
			LogEntry logEntry = new LogEntry(cursor);
			int gapInStart = analyticsManager.secondsSincePreviousFeed(logEntry);
		holder.tertiaryText.setText(
				formatDuration(gapInStart) + " since previous feed");

	}

	private void bindDiaper(final ViewHolder holder, Cursor cursor)
	{
		long startDate = cursor.getLong(cursor.getColumnIndex("entryDate"));
		String dateString = formatDate(startDate);
		String type;

		holder.timeText.setText(dateString);

		int diaper = cursor.getInt(cursor.getColumnIndex("diaper"));
		// 1 is wet, 2 is dirty, and any other value is shown as wet and dirty.
		switch (diaper)
		{
			case 1:
				type = "Wet";
				holder.icon.setImageResource(R.drawable.nappy_wet);
				break;
			case 2:
				type = "Dirty";
				holder.icon.setImageResource(R.drawable.nappy_dirty);
				break;
			default:
				type = "Wet & Dirty";
				holder.icon.setImageResource(R.drawable.nappy_wet_dirty);
				break;
		}
		holder.primaryText.setText(type);
		holder.secondaryText.setVisibility(View.GONE);

		holder.tertiaryText.setVisibility(View.GONE);
	}

	private void bindPump(final ViewHolder holder, Cursor cursor)
	{
		long startDate = cursor.getLong(cursor.getColumnIndex("entryDate"));
		String dateString = formatDate(startDate);

		holder.timeText.setText(dateString);

		holder.icon.setImageResource(R.drawable.breast_pump);

		float volume = cursor.getFloat(cursor.getColumnIndex("amount"));
		String volumeString = formatVolume(volume);

		int breast = cursor.getInt(cursor.getColumnIndex("breast"));
		String breastExpressed;
		// 0 is left, 1 is right, and any other value is "Both"; 90 ml on the right reads "90ml on
		// the Right".
		if (breast == 0) {
			breastExpressed = "the Left";
		}
		else if (breast == 1) {
			breastExpressed = "the Right";
		}
		else {
			breastExpressed = "Both";
		}

		String summary = volumeString + " on " + breastExpressed;

		holder.primaryText.setText(summary);
		holder.secondaryText.setVisibility(View.GONE);

		holder.tertiaryText.setVisibility(View.GONE);
	}

	private void bindGrowth(final ViewHolder holder, Cursor cursor)
	{
		holder.timeText.setText("Growth Record");

		holder.icon.setImageResource(R.drawable.growth);

		String growthText = "";
		float weight = cursor.getFloat(cursor.getColumnIndex("weight"));
		float height = cursor.getFloat(cursor.getColumnIndex("height"));

		if (weight > 0) {
			SharedPreferences sharedPref
					= PreferenceManager.getDefaultSharedPreferences(context);
			String weightUnits = sharedPref.getString("pref_units_weight", "kg");
			NumberFormat formatter = new DecimalFormat("#.###");
			// Splits the converted weight into whole pounds and whole ounces. Example: 3.5 kg is
			// 7.716 lbs, giving 7 lbs and (0.716 × 16 = 11.45) 11 oz, shown as "Weight: 7 lbs 11
			// oz". When pounds is 0 the text starts with the space before the ounces.
			if (weightUnits.equals("lbs")) {
				float total_pounds = (float) (weight * kgToPounds);
				int pounds = (int) total_pounds;
				int ounces = (int) ((total_pounds % 1.0f) * 16.0f);
				if (pounds > 0) {
					growthText += String.format("%d lbs", pounds);
				}
				if (ounces > 0) {
					growthText = growthText + String.format(" %d oz", ounces);
				}
			} else {
				String kg = formatter.format(weight);
				growthText += kg + " kg";
			}
			growthText = "Weight: " + growthText;
		} else growthText = "";

		// The line break is added only when both weight and length are shown.
		if ((weight > 0) & (height > 0)) {
			growthText += "\n";
		}

		if (height > 0) {
			String sheight = "Length: ";
			SharedPreferences sharedPref
					= PreferenceManager.getDefaultSharedPreferences(context);
			String heightUnits = sharedPref.getString("pref_units_length", "cm");
			if (heightUnits.equals("inches")) {
				// Example: 50 cm is 19.685 inches, shown as "19.7 inches"; String.format uses the
				// default locale's decimal separator.
				sheight += String.format("%.1f inches", (float)(height * cmToInches));
			} else {
				sheight += String.format("%.1f cm", height);
			}
			growthText += sheight;
		}

		holder.primaryText.setText(growthText);
		holder.secondaryText.setVisibility(View.GONE);

		holder.tertiaryText.setVisibility(View.GONE);
	}

	private void bindMedication(final ViewHolder holder, Cursor cursor)
	{
		long startDate = cursor.getLong(cursor.getColumnIndex("entryDate"));
		String dateString = formatDate(startDate);

		holder.timeText.setText(dateString);

		holder.icon.setImageResource(R.drawable.bft_medication_icon);

		String title = cursor.getString(cursor.getColumnIndex("title"));
		holder.primaryText.setText(title);

		String details = cursor.getString(cursor.getColumnIndex("details"));
		if (details != null && details.length() > 0) {
			holder.secondaryText.setText(details);
		} else {
			holder.secondaryText.setVisibility(View.GONE);
		}

		float temp = cursor.getFloat(cursor.getColumnIndex("temperature"));
		// Temperature is shown only when above 0, with at most one decimal.
		if (temp > 0) {
			NumberFormat formatter = new DecimalFormat("#.#");
			holder.tertiaryText.setText("Temperature " + formatter.format(temp));
		} else {
			holder.tertiaryText.setVisibility(View.GONE);
		}
	}

	private void bindReminder(final ViewHolder holder, Cursor cursor)
	{
		long startDate = cursor.getLong(cursor.getColumnIndex("entryDate"));
		String dateString = formatDate(startDate);

		holder.timeText.setText(dateString);

		holder.icon.setImageResource(R.drawable.reminder);

		String title = cursor.getString(cursor.getColumnIndex("title"));
		holder.primaryText.setText(title);

		String notes = cursor.getString(cursor.getColumnIndex("notes"));
		if (notes != null && notes.length() > 0) {

			int maxLength = 20;
			int newLineIndex = notes.indexOf("\n");
			// Notes are cut when longer than 20 characters or when a newline appears within the
			// first 20. "Vitamins\nthen bath" becomes "Vitamins...", while a 29-character line
			// with no newline becomes its first 20 characters plus "...".
			boolean trimNotes = notes.length() > maxLength ||
					(newLineIndex >= 0 && newLineIndex <= maxLength);
			if (trimNotes) {
				int stringEnd = newLineIndex >= 0 ?
						Math.min(maxLength, newLineIndex) :
						maxLength;
				notes = notes.substring(0, stringEnd) + "...";
			}
			holder.secondaryText.setText(notes);
		} else {
			holder.secondaryText.setVisibility(View.GONE);
		}

		holder.tertiaryText.setVisibility(View.GONE);
	}

	private void bindSolids(final ViewHolder holder, Cursor cursor)
	{
		long startDate = cursor.getLong(cursor.getColumnIndex("entryDate"));
		String dateString = formatDate(startDate);

		holder.timeText.setText(dateString);

		holder.icon.setImageResource(R.drawable.solids);

		int liked = cursor.getInt(cursor.getColumnIndex("liked"));

		// 0 = liked (green), 2 = disliked (red)
		if (liked == 0) {
			holder.primaryText.setTextColor(Color.parseColor("#FF00CD25"));
		}
		else if (liked == 2) {
			holder.primaryText.setTextColor(Color.RED);
		}

		// Show the time since previous feed if desired in settings
		SharedPreferences sharedPref
				= PreferenceManager.getDefaultSharedPreferences(context);
		// The time since the previous feed is shown only when this preference is on; otherwise the
		// third line is hidden.
		boolean showSolidsTimeSinceFeed = sharedPref.getBoolean("pref_solid_resets_next_feed", false);
		if (showSolidsTimeSinceFeed) {
			AnalyticsManager analyticsManager = new AnalyticsManager(context);
			LogEntry logEntry = new LogEntry(cursor);
			int gapInStart = analyticsManager.secondsSincePreviousFeed(logEntry);
			holder.tertiaryText.setText(
					formatDuration(gapInStart) + " since previous feed");
		}
		else {
			holder.tertiaryText.setVisibility(View.GONE);
		}

		String title = cursor.getString(cursor.getColumnIndex("title"));
		holder.primaryText.setText(title);

		holder.secondaryText.setVisibility(View.GONE);
	}

	private void bindSleep(final ViewHolder holder, Cursor cursor)
	{
		long startDate = cursor.getLong(cursor.getColumnIndex("entryDate"));
		long endDate = cursor.getLong(cursor.getColumnIndex("endDate"));
		String dateString = formatRange(startDate, endDate);

		holder.timeText.setText(dateString);

		holder.icon.setImageResource(R.drawable.sleep);

		int duration = cursor.getInt(cursor.getColumnIndex("duration"));
		String summary = "Slept for " + formatDuration(duration);
		holder.primaryText.setText(summary);

		holder.secondaryText.setVisibility(View.GONE);

		holder.tertiaryText.setText("calculating time since last sleep");
		AnalyticsManager analyticsManager = new AnalyticsManager(context);
		LogEntry logEntry = new LogEntry(cursor);
		// Sleep cells measure the gap to the previous sleep rather than to the previous feed.
		int gapInStart = analyticsManager.secondsSincePreviousSleep(logEntry);
		holder.tertiaryText.setText(
				formatDuration(gapInStart) + " since previous sleep");
	}


	private void bindTemperature(final ViewHolder holder, Cursor cursor)
	{
		long startDate = cursor.getLong(cursor.getColumnIndex("entryDate"));
		String dateString = formatDate(startDate);

		holder.timeText.setText(dateString);

		holder.icon.setImageResource(R.drawable.bft_temperature_icon);

		Float temp = cursor.getFloat(cursor.getColumnIndex("temperature"));
		// A temperature of 0 or below is treated as not entered.
		if (temp > 0.0) {
			NumberFormat formatter = new DecimalFormat("#.#");
			holder.primaryText.setText("Temperature " + formatter.format(temp));
		} else {
			holder.primaryText.setText("Temperature not entered");
		}

		holder.secondaryText.setVisibility(View.GONE);
		holder.tertiaryText.setVisibility(View.GONE);
	}

	public boolean isSelectionMode()
	{
		return selectionMode;
	}

	public LogEntry[] getSelectedLogs()
	{
		// Copies the selection into a new array in the order the entries were selected; selection
		// mode must have been set first.
		return (LogEntry[]) selectedLogs.toArray(new LogEntry[selectedLogs.size()]);
	}

	public boolean isSelected(final LogEntry entry)
	{
		return selectedLogs.contains(entry);
	}
}

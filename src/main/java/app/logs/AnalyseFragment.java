/*
 * Builds a horizontal strip of tab buttons (a summary tab plus one per enabled log type that has a
 * summary screen) and swaps the matching summary fragment into the child container when a tab is
 * chosen. Each button's view id is set to its log type number, so that id is the shared key for
 * selectedLogType, the segment saved in FeedPrefs and the switch in showSummaryFragment.
 * onCreateView builds the strip and restores the saved tab once the strip has been posted.
 * onResume sets the title, shows the selected summary and registers for "REFRESH" local
 * broadcasts, which rebuild the summary until onPause unregisters the receiver.
 */
package app.logs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.raltarix.babyfeedtimer.R;
import app.base.FeedPrefs;
import app.util.CrashLogger;
import app.util.DimensionUtils;
import sysavex.db.FeedDatabase;
import com.raltarix.babyfeedtimer.viewcontrollers.ChartsScreen;

import app.analyse.DiaperSummaryFragment;
import app.analyse.ExpressSummaryFragment;
import app.analyse.FeedAmountFragment;
import app.analyse.FeedTimeFragment;
import app.analyse.GrowthScreenFragment;
import app.analyse.MedicationFragment;
import app.analyse.SleepSummaryFragment;

public class AnalyseFragment extends Fragment implements View.OnClickListener
{
	private HorizontalScrollView logTypeScroll;
	/**
	 * Log type whose summary is shown, equal to the highlighted button's id, with 0 meaning the
	 * summary tab; onCreateView replaces this default before onResume reads it.
	 */
	private int selectedLogType = 1; // breast feed log type

	/**
	 * Remembered so selectLogType can return the previous tab to the normal text colour and 2dp
	 * elevation before highlighting the new one.
	 */
	private Button selectedButton = null;

	private FeedPrefs logTypeStore;
	/**
	 * The container's width is used in selectLogType to centre the chosen button in the scroll
	 * strip.
	 */
	private ViewGroup parentView;

	/**
	 * Rebuilds the current summary fragment on each "REFRESH" broadcast; it is registered in
	 * onResume and unregistered in onPause.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			showSummaryFragment();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState)
	{
		final View result = inflater.inflate(R.layout.analyse_screen_fragment, container, false);

		parentView = container;
		logTypeStore = new FeedPrefs(getActivity());
   		final int log_types[] = logTypeStore.getEnabledLogs();
		LinearLayout logTypeContent = result.findViewById(
				R.id.analyse_logtype_scrollcontent);

		// The summary tab is always added first, with id 0 and its label taken from the string
		// resource named "logType0".
		Button summaryButton = new Button(getActivity());

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Only a right margin here, while the log type buttons below get 2dp on both sides.
		layoutParams.setMargins(0, 0, DimensionUtils.dpToPx(2, getActivity()), 0);
		summaryButton.setLayoutParams(layoutParams);
		// getIdentifier looks the string up by name, so a string named "logType" plus the id must
		// exist, or getString is handed id 0 and throws Resources.NotFoundException.
		int resourceId = getResources().getIdentifier("logType" + 0, "string",
				getActivity().getPackageName());
		summaryButton.setText(getResources().getString(resourceId));
		summaryButton.setTextSize(17);
		summaryButton.setMinWidth(0);
		summaryButton.setMinimumWidth(0);
		summaryButton.setPadding(
				DimensionUtils.dpToPx(12, getActivity()), 0,
				DimensionUtils.dpToPx(12, getActivity()),
				0);
		summaryButton.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
        // Id 0 is what showSummaryFragment maps to the overall analysis fragment.
        summaryButton.setId(0);
        summaryButton.setOnClickListener(this);
        summaryButton.setBackground(null);
        summaryButton.setElevation(DimensionUtils.dpToPx(2, getActivity()));
        logTypeContent.addView(summaryButton);

		// Example: enabled logs {1, 16, 64} produce buttons only for 1 and 64, because 16 is not
		// among the accepted types.
		for (int i = 0; i < log_types.length; i++) {
			// only these log types have a summary screen
			if (log_types[i] != 1
			 && log_types[i] != 2
			 && log_types[i] != 4
			 && log_types[i] != 8
			 && log_types[i] != 64
			 && log_types[i] != 128
			 && log_types[i] != 256
			   ) {
				continue;
			}
			Button button = new Button(getActivity());

			layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			layoutParams.setMargins(DimensionUtils.dpToPx(2, getActivity()),
					0, DimensionUtils.dpToPx(2, getActivity()),
					0);
			button.setLayoutParams(layoutParams);
			button.setMinWidth(0);
			button.setMinimumWidth(0);
			int resourceId2 = getResources().getIdentifier("logType" + log_types[i], "string",
					getActivity().getPackageName());
			button.setText(getResources().getString(resourceId2));
			button.setTextSize(17);
			button.setPadding(DimensionUtils.dpToPx(12, getActivity()), 0,
					DimensionUtils.dpToPx(12, getActivity()),
					0);
			button.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
			// Using the log type as the view id lets findViewById(savedSegment) locate the button
			// and lets selectLogType copy the id into selectedLogType.
			button.setId(log_types[i]);
			button.setOnClickListener(this);
			button.setBackground(null);
			button.setElevation(DimensionUtils.dpToPx(2, getActivity()));
			logTypeContent.addView(button);
		}

		logTypeScroll = result.findViewById(R.id.analyse_logtype_scrollview);

		// This is read here so the first showSummaryFragment call in onResume opens the saved tab,
		// or the summary tab when the saved one is no longer in the strip.
		selectedLogType = logTypeContent.findViewById(logTypeStore.getLastAnalyseSegment()) != null
				? logTypeStore.getLastAnalyseSegment() : 0;

		logTypeContent.post(new Runnable() { // don't start it until root is ready
			@Override
			public void run() {
				LinearLayout logTypeContent = result.findViewById(
						R.id.analyse_logtype_scrollcontent);
				// Here selectLogType only highlights, saves and scrolls; the child fragment itself
				// is shown by showSummaryFragment in onResume.
				Button analyseButton = logTypeContent.findViewById(logTypeStore.getLastAnalyseSegment());
				if (analyseButton == null) {
					// the last log type seems to have been disabled, so use summary
					analyseButton = logTypeContent.findViewById(0);
					logTypeStore.setLastAnalyseSegment(0);
				}
				selectLogType(analyseButton);
			}
		});

		Button chartsButton = result.findViewById(R.id.showChartsButton);
		chartsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openChartsScreen(v);
			}
		});



		return result;
	}

	private void showSummaryFragment()
	{
		// f stays null for an id the switch does not list, and then no transaction is committed
		// and the current child stays.
		Fragment f = null;
		switch (selectedLogType) {
			case 1:
				f = new FeedTimeFragment();
				break;
			case 2:
				f = new FeedAmountFragment();
				break;
			case 4:
				f = new ExpressSummaryFragment();
				break;
			case 8:
				f = new DiaperSummaryFragment();
				break;
			case 64:
				f = new SleepSummaryFragment();
				break;
			case 128:
				f = new GrowthScreenFragment();
				break;
			case 256:
				f = new MedicationFragment();
				break;
			case 0:
				// Fully qualified because that fragment has the same simple name as this class.
				f = new app.analyse.AnalyseFragment();
				break;
		}
		if (f != null) {
			// replace removes whatever summary is in content_frame before adding the new one, so
			// each call shows a fresh instance.
			getChildFragmentManager().beginTransaction().setReorderingAllowed(true).replace(R.id.content_frame, f).commit();
		}
	}

	private void openChartsScreen(View view) {
		Intent i = new Intent(getActivity(), ChartsScreen.class);
		startActivity(i);
	}

	private void selectLogType(Button button)
	{
		// The posted runnable can run after the fragment is detached, and getResources would then
		// throw IllegalStateException.
		if (!isAdded()) {
			return;
		}
		Resources resources = getResources();
		if (selectedButton != null) {
			selectedButton.setTextColor(getResources()
					.getColor(R.color.ft_text_colour, getContext().getTheme()));
			selectedButton.setElevation(DimensionUtils.dpToPx(2, getActivity()));
		}
		// Both the in-memory selection and the saved segment take the button's id, so the next
		// onCreateView reopens this tab.
		selectedLogType = button.getId();
		logTypeStore.setLastAnalyseSegment(selectedLogType);

		button.setTextColor(resources.getColor(R.color.ft_LeftBreast));
		button.setElevation(DimensionUtils.dpToPx(4, getActivity()));
		button.setStateListAnimator(null);

		selectedButton = button;
		// The scroll x that centres the button: left plus half its width minus half the container
		// width. Example: left 300, width 100, container 400 gives 300 + 50 - 200 = 150.
		final int offset = button.getLeft()
				+ button.getWidth() / 2
				- parentView.getWidth() / 2;
		// The scroll happens once, when the 100 ms timer finishes; the 20 ms ticks do nothing.
		CountDownTimer timer = new CountDownTimer(100, 20) {

			@Override
			public void onTick(long millisUntilFinished) {
				return;
			}

			@Override
			public void onFinish() {
				logTypeScroll.smoothScrollTo(offset, 0);
			}
		};
		timer.start();
	}


	@Override
	public void onClick(View view)
	{
		CrashLogger.log("LogMgr: Selected summary " + view.getId());
		selectLogType((Button) view);
		// A click both highlights the tab and replaces the child fragment, unlike the restore in
		// onCreateView, which only highlights.
		showSummaryFragment();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		LocalBroadcastManager.getInstance(getActivity())
				.unregisterReceiver(refreshReceiver);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		TextView title = getActivity().findViewById(R.id.analyseTitle);
		FeedDatabase db = FeedDatabase.getInstance(getContext());

		// The title is built from the name of the child returned by getOrSelectChild plus "'s
		// Data".
		title.setText(db.getOrSelectChild().name + "'s Data");

		showSummaryFragment();
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, new IntentFilter("REFRESH"));

	}


}

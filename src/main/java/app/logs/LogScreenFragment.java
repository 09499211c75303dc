/*
 * Shows the current child's logs as a paged list and offers a quick-add button for each enabled
 * log type, a filter popup, and an edit mode that deletes or joins selected entries. onCreateView
 * loads the repository, the enabled types and the filter flags, and onStart then builds the list
 * and listens for "REFRESH" and "LOG_ADDED" broadcasts. onResume sets the title and rebuilds the
 * buttons. refreshLogs queries on a background thread and swaps the result into the adapter.
 * logTypes and filterSelected are parallel arrays that share indexes. Opening an editor first
 * fetches purchase info, and a paid type without a purchase or trial opens the upgrade screen
 * instead.
 */
package app.logs;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.raltarix.babyfeedtimer.R;
import com.raltarix.babyfeedtimer.viewcontrollers.UpgradeNeededActivity;
import com.raltarix.babyfeedtimer.viewcontrollers.manualentry.BottleEntry;
import com.raltarix.babyfeedtimer.viewcontrollers.manualentry.BreastEntry;
import com.raltarix.babyfeedtimer.viewcontrollers.manualentry.DiaperEntry;
import com.raltarix.babyfeedtimer.viewcontrollers.manualentry.ExpressEntry;
import com.raltarix.babyfeedtimer.viewcontrollers.manualentry.GrowthEntry;
import com.raltarix.babyfeedtimer.viewcontrollers.manualentry.MedicationEntry;
import com.raltarix.babyfeedtimer.viewcontrollers.manualentry.NoteEntry;
import com.raltarix.babyfeedtimer.viewcontrollers.manualentry.SleepEntry;
import com.raltarix.babyfeedtimer.viewcontrollers.manualentry.SolidFeed;
import com.raltarix.babyfeedtimer.viewcontrollers.manualentry.TemperatureEntry;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;

import java.util.ArrayList;
import java.util.Iterator;

import adapters.SectionCursorAdapter;

import app.analytics.SysaVex;
import app.analytics.SleepTimerManager;
import app.analytics.UpgradeManager;
import app.base.FeedPrefs;
import app.util.AppRater;
import app.util.CrashLogger;
import app.util.DimensionUtils;
import sysavex.db.FeedDatabase;
import sysavex.db.LogEntry;

/**
 * Handles clicks for the delete and join buttons and for each quick-add button, whose view id is
 * set to its log type value.
 */
public class LogScreenFragment extends Fragment implements View.OnClickListener {
    /**
     * Created on the first completed refresh, so it stays null until then and callers such as the
     * edit toggle check for that.
     */
    private LogsCursorAdapter logAdapter;

    /**
     * Result of the latest query; it is replaced on each refresh and closed in onDestroy.
     */
    private Cursor logCursor;
    private FeedDatabase logRepository;
    private UpgradeManager entitlements;
    /**
     * Enabled log type values from FeedPrefs, in display order; index i here matches index i in
     * filterSelected and in the filter popup rows.
     */
    private int[] logTypes;
    /**
     * Kept only so onDestroy can cancel the latest refresh; earlier tasks started before it are
     * not tracked.
     */
    private AsyncTask refreshTask;
    /**
     * Visible only while at least one filter flag is set; tapping it clears the filter.
     */
    private View filteredBanner;
    /**
     * One flag per entry of logTypes; when none are set the query returns every log type.
     */
    private boolean[] filterSelected;
    /**
     * Blocks further paging while a page load is in flight; it is reset only after a refresh
     * result reaches the adapter.
     */
    private boolean loadingMore = false;
    /**
     * Row limit passed to the query as text; it starts at 30 and grows by 30 per page, and nothing
     * here lowers it again.
     */
    private int logLimit = 30;
    /**
     * Reloads the list and rebuilds the quick-add buttons, so the running-timer badges follow
     * timer changes.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CrashLogger.log("LogScreenFragment" + "refreshing logs");
            refreshLogs();
            addLogButtons();
        }
    };
    /**
     * Reloads the list after a new entry and reports a significant event to AppRater.
     */
    private BroadcastReceiver logAddedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CrashLogger.log("LogScreenFragment" + "Log Added");
            refreshLogs();
            AppRater.onSignificantEvent(getActivity());
        }
    };

    /**
     * Rebuilds the quick-add row from scratch, so repeated calls replace the old buttons instead
     * of adding to them.
     */
    private void addLogButtons() {
        LinearLayout logButtonsLayout = getActivity().findViewById(R.id.logButtons);
        logButtonsLayout.removeAllViews();

        for (int i = 0; i < logTypes.length; i++) {
            Button logButton = new Button(getActivity());
            // Each frame is a fixed 80 by 60 dp, and weight 0 keeps the row from stretching it.
            LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(DimensionUtils.dpToPx(80, getContext()), DimensionUtils.dpToPx(60, getContext()));
            buttonLayoutParams.weight = 0;

            FrameLayout frame = new FrameLayout(getContext());
            frame.setLayoutParams(buttonLayoutParams);

            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            frameLayoutParams.setMargins(DimensionUtils.dpToPx(8, getContext()), DimensionUtils.dpToPx(8, getContext()), DimensionUtils.dpToPx(5, getContext()), DimensionUtils.dpToPx(8, getContext()));
            logButton.setLayoutParams(frameLayoutParams);
            logButton.setText("+");
            // A type without an icon gets null here, so its button shows only the plus sign.
            logButton.setCompoundDrawablesWithIntrinsicBounds(getLogIcon(logTypes[i]), null, null, null);
            logButton.setPadding(DimensionUtils.dpToPx(12, getContext()), 0, DimensionUtils.dpToPx(2, getContext()), 0);
            logButton.setTextSize(15);
            // The id carries the log type, which onClick passes on to openLogEntry.
            logButton.setId(logTypes[i]);
            logButton.setOnClickListener(this);
            logButton.setTextColor(getResources().getColor(R.color.ft_action_colour, getActivity().getTheme()));
            logButton.setBackground(getResources().getDrawable(R.drawable.quick_log_btn, getActivity().getTheme()));
            // The button sits at 6 dp elevation; the badge below uses 8 dp so it draws on top of
            // it.
            logButton.setElevation(DimensionUtils.dpToPx(6, getContext()));
            logButton.setStateListAnimator(null);
            frame.addView(logButton);

            // Show a "timer running" badge for breast feeds and sleeps in progress
            boolean isRunning = false;
            // Only breast feeds (1) and sleeps (64) can show a badge; a nonzero SysaVex state
            // marks a breast feed timer as running.
            if (logTypes[i] == 1) {
                SysaVex sysaVex = new SysaVex(getContext());
                if (sysaVex.state != 0)
                    isRunning = true;
            } else if (logTypes[i] == 64) {
                getActivity().getSharedPreferences(String.valueOf(new FeedPrefs(getActivity()).getCurrentChild()), Context.MODE_PRIVATE);
                // A sleep counts as running when a start date is stored for the selected child.
                if (new SleepTimerManager(getContext()).getStartDate(logRepository.getOrSelectChild()) != null)
                    isRunning = true;
            }

            if (isRunning) {
                ImageView imgView = new ImageView(getContext());
                FrameLayout.LayoutParams imgViewParams = new FrameLayout.LayoutParams(DimensionUtils.dpToPx(25, getContext()), DimensionUtils.dpToPx(25, getContext()));
                // The 25 dp badge goes to the top end corner of the frame, above the button's
                // margin area.
                imgViewParams.gravity = Gravity.END;
                imgView.setLayoutParams(imgViewParams);
                imgView.setImageResource(R.drawable.timer_running);
                imgView.setElevation(DimensionUtils.dpToPx(8, getContext()));
                frame.addView(imgView);
            }

            logButtonsLayout.addView(frame);
        }
    }

    /**
     * Lets the user toggle log types. Toggles change filterSelected at once, but the list is
     * re-queried only when Apply or Reset is pressed.
     */
    private void showFilterPopup() {
        LayoutInflater layoutInflater
                = getActivity().getLayoutInflater();
        View popupView = layoutInflater.inflate(R.layout.filter_logs_popup, null);
        final PopupWindow popupWindow = new PopupWindow(
                popupView,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        // Focusable, so the popup takes input and can be dismissed before the fragment gets
        // touches again.
        popupWindow.setFocusable(true);

        // Using the convenient popup method
        popupWindow.showAtLocation(getView(), Gravity.CENTER, 0, 0);

        ListView listView = popupView.findViewById(R.id.filter_logs_list);

        String[] logNames = new String[logTypes.length];
        for (int i = 0; i < logTypes.length; i++) {
            // Labels come from string resources named "logType" plus the value, so type 64 reads
            // "logType64"; every enabled type needs such a string, or getString fails on the zero
            // id.
            int resId = getResources().getIdentifier("logType" + logTypes[i], "string", this.getActivity().getPackageName());
            logNames[i] = getResources().getString(resId);
        }

        // Rows follow the order of logTypes, so a row position indexes filterSelected directly.
        FilterAdapter filterAdapter = new FilterAdapter(getActivity(), logNames);
        listView.setAdapter(filterAdapter);

        final Button applyButton = popupView.findViewById(R.id.apply_filter_button);

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The banner shows if any flag is set; with none set it stays hidden and the full
                // list returns.
                filteredBanner.setVisibility(View.GONE);
                for (boolean selected : filterSelected) {
                    if (selected) {
                        filteredBanner.setVisibility(View.VISIBLE);
                        break;
                    }
                }
                LogScreenFragment.this.refreshLogs();
                popupWindow.dismiss();
            }
        });

        // Reset clears every flag, hides the banner and reloads the list through clearFilter.
        Button resetButton = popupView.findViewById(R.id.reset_filter_button);

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogScreenFragment.this.clearFilter();
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Called from every onStart, so the scroll and item listeners are set again each time and
     * replace the earlier ones.
     */
    private void setupLogList() {
        CrashLogger.log("LogScreenFragment" + " About to build list view");

        ListView logView = getActivity().findViewById(R.id.listView);
        // Pages in further rows by raising logLimit and re-running the whole query, rather than
        // appending to the cursor.
        logView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads more only when the last row is on screen, the list is not at the top and
                // the last query filled its limit, so a list that fits on one screen never pages
                // and the relayout after the last page does not page again. For example, with 30
                // rows and 10 visible, firstVisibleItem 20 gives 20 + 10 == 30, and the limit
                // grows from 30 to 60.
                if ((visibleItemCount + firstVisibleItem) == totalItemCount && firstVisibleItem != 0
                        && logCursor.getCount() == logLimit) {
                    if (!loadingMore) {
                        loadingMore = true;
                        logLimit += 30;
                        LogScreenFragment.this.refreshLogs();
                    }
                }
            }
        });

        // Opens the tapped entry in the editor for its own type.
        logView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                LogsCursorAdapter adapter = (LogsCursorAdapter) parent.getAdapter();
                // List positions include section rows, so they are mapped to cursor rows; a
                // section row maps to NO_CURSOR_POSITION and the tap is ignored.
                int cursorPosition = adapter.toCursorPosition(position);
                if (cursorPosition != SectionCursorAdapter.NO_CURSOR_POSITION) {
                    CrashLogger.log("SCA: CursorPosition: " + cursorPosition);
                    Cursor cursor = adapter.getCursor();
                    if (cursor != null) {
                        // The cursor is moved before LogEntry reads its columns, so the entry
                        // comes from the tapped row.
                        cursor.moveToPosition(cursorPosition);
                        LogEntry entry = new LogEntry(cursor);
                        LogScreenFragment.this.openLogEntry(entry.logType, entry);
                    }
                }
            }
        });

        // Loads the first page and, on the first result, creates and attaches the adapter.
        this.refreshLogs();
    }

    /**
     * Maps each log type value to its icon; the values are single bits from 1 to 512.
     */
    private Drawable getLogIcon(int log_type) {
        switch (log_type) {
            case 1:
                return getResources().getDrawable(R.drawable.breast_feed_icon, getActivity().getTheme());
            case 2:
                return getResources().getDrawable(R.drawable.bottle, getActivity().getTheme());
            case 4:
                return getResources().getDrawable(R.drawable.breast_pump, getActivity().getTheme());
            case 8:
                return getResources().getDrawable(R.drawable.nappy_wet_dirty, getActivity().getTheme());
            case 16:
                return getResources().getDrawable(R.drawable.solids, getActivity().getTheme());
            case 64:
                return getResources().getDrawable(R.drawable.sleep, getActivity().getTheme());
            case 32:
                return getResources().getDrawable(R.drawable.reminder, getActivity().getTheme());
            case 128:
                return getResources().getDrawable(R.drawable.growth, getActivity().getTheme());
            case 256:
                return getResources().getDrawable(R.drawable.bft_medication_icon, getActivity().getTheme());
            case 512:
                return getResources().getDrawable(R.drawable.bft_temperature_icon, getActivity().getTheme());
            // An unknown type is logged and gets no icon rather than failing.
            default:
                CrashLogger.log("LogScreenFragment" + " No icon for log type " + log_type);
                return null;
        }
    }

    /**
     * Builds the filter clause and runs the query off the main thread, then hands the cursor to
     * the adapter on the main thread.
     */
    private void refreshLogs() {
        refreshTask = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                // With the fragment detached there is no context for FeedPrefs, so no query runs
                // and logCursor stays as it was.
                Activity activity = getActivity();
                if (activity == null) {
                    return true;
                }
                // Collects the type values whose flag is set, in logTypes order.
                ArrayList<Integer> selectedFilter = new ArrayList<Integer>(logTypes.length);

                for (int i = 0; i < filterSelected.length; i++) {
                    if (filterSelected[i])
                        selectedFilter.add(new Integer(logTypes[i]));
                }
                // Stays null when no filter is set, which selects the unfiltered query.
                String dbQuery = null;
                if (selectedFilter.size() > 0) {
                    Iterator<Integer> iter = selectedFilter.iterator();
                    Integer nextInt = iter.next();
                    // The clause joins the chosen types with OR; with types 2 and 8 selected it
                    // reads "logType = 2 OR logType = 8".
                    dbQuery = "logType = " + nextInt.intValue();

                    while (iter.hasNext()) {
                        nextInt = iter.next();
                        dbQuery += (" OR logType = " + nextInt.intValue());
                    }

                    // Both queries use the current child from FeedPrefs and the current page
                    // limit.
                    logCursor = logRepository.queryChildLogsWhere(new FeedPrefs(activity).getCurrentChild(), dbQuery, String.valueOf(logLimit));
                } else {
                    logCursor = logRepository.queryChildLogs(new FeedPrefs(activity).getCurrentChild(), String.valueOf(logLimit));
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean ok) {
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    // The adapter is created here, not in setupLogList, because it needs the first
                    // cursor.
                    if (logAdapter == null) {
                        logAdapter = new LogsCursorAdapter(activity, logCursor, 0);
                        ListView logList = getActivity().findViewById(R.id.listView);
                        logList.setAdapter(logAdapter);
                    }

                    // The cursor of the last refresh is closed as it is replaced.
                    logAdapter.changeCursor(logCursor);
                    logAdapter.notifyDataSetChanged();
                    // Set back only when a result is applied, so a refresh that ends while the
                    // activity is gone leaves paging blocked.
                    loadingMore = false;
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Turns every filter flag off, hides the banner and reloads the unfiltered list.
     */
    private void clearFilter() {
        for (int i = 0; i < filterSelected.length; i++) {
            filterSelected[i] = false;
        }
        filteredBanner.setVisibility(View.GONE);
        this.refreshLogs();
    }

    /**
     * Switches the adapter's selection mode and slides the edit button panel in or out; v must be
     * the fragment's root view, which holds both the panel and the edit button.
     */
    private void setEditMode(boolean mode, View v) {
        logAdapter.setSelectionMode(mode);
        logAdapter.notifyDataSetChanged();
        LinearLayout editButtons = v.findViewById(R.id.editButtons);
        FloatingActionButton editButton = v.findViewById(R.id.action_button_edit);
        if (mode) {
            editButton.setImageDrawable(getResources().getDrawable(R.drawable.edit_stop_menu));
            // Entering edit mode slides the panel to x 0, so it comes fully into view.
            ObjectAnimator.ofFloat(editButtons, "x", 0).start();
        } else {
            editButton.setImageDrawable(getResources().getDrawable(R.drawable.edit_menu));
            // Leaving edit mode moves the panel left by its own width, so it ends just off screen.
            ObjectAnimator.ofFloat(editButtons, "x", (editButtons.getWidth() * -1)).start();
        }
    }

    @Override
    public void onClick(View v) {
        // Deleting first asks for confirmation; joining runs at once.
        if (v.getId() == R.id.deleteButton) {
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setTitle("Confirm Delete?").setMessage("Are you sure you want to delete these entries?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Removes each selected entry one by one, then reloads the list and
                            // leaves edit mode.
                            LogEntry[] logs = logAdapter.getSelectedLogs();
                            for (LogEntry log : logs) {
                                logRepository.removeEntry(log, false);
                            }

                            LogScreenFragment.this.refreshLogs();
                            LogScreenFragment.this.setEditMode(false, LogScreenFragment.this.getView());
                        }
                    }).setNegativeButton("Cancel", null);
            alert.create().show();
        } else if (v.getId() == R.id.joinButton) {
            LogEntry[] logs = logAdapter.getSelectedLogs();
            // mergeEntries reports whether the selection could be joined; on failure the selection
            // and edit mode stay as they were and a dialog lists the types that can be joined.
            if (logRepository.mergeEntries(logs)) {
                this.refreshLogs();
                this.setEditMode(false, this.getView());
            } else {
                AlertDialog.Builder errorAlert = new AlertDialog.Builder(getActivity());
                errorAlert.setTitle("Join Error")
                        .setMessage("Only the following can be joined:\n\n" +
                                "Breast Feeds\n" +
                                "Sleep logs\n" +
                                "Bottle Feeds\n" + "Bottle & Breast Feeds")
                        .setPositiveButton("OK", null);
                AlertDialog dialog = errorAlert.create();
                dialog.show();
            }
        } else {
            // Any other click comes from a quick-add button whose id is a log type, so it opens a
            // new, empty entry of that type.
            openLogEntry(v.getId(), null);
        }
    }

    /**
     * Sets up the views and the state that onStart and refreshLogs rely on, so it has to run
     * before them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View v = inflater.inflate(R.layout.logs_screen_fragment, container, false);
        filteredBanner = v.findViewById(R.id.logsFilteredBanner);

        // Tapping the banner clears every filter and reloads the list.
        filteredBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogScreenFragment.this.clearFilter();
                filteredBanner.setVisibility(View.GONE);
            }
        });
        filteredBanner.setVisibility(View.GONE);

        logRepository = FeedDatabase.getInstance(getActivity());
        entitlements = UpgradeManager.getInstance(getActivity());
        FeedPrefs prefs = new FeedPrefs(getActivity());
        // The enabled types fix the button order, the filter rows and the size of filterSelected
        // for this view's lifetime.
        logTypes = prefs.getEnabledLogs();

        FloatingActionButton fab_editButton = v.findViewById(R.id.action_button_edit);
        LinearLayout editButtons = v.findViewById(R.id.editButtons);
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        Point point = new Point();
        // The screen width from the display size is used to park the edit panel off screen before
        // its own width is known.
        display.getSize(point);

        // Edit buttons start hidden off the left edge of the screen
        editButtons.setX(point.x * -1);
        // The toggle does nothing until the adapter exists, since setEditMode needs it.
        fab_editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (logAdapter != null) {
                    LogScreenFragment.this.setEditMode(!logAdapter.isSelectionMode(), v);
                }
            }
        });

        FloatingActionButton fab_filterButton = v.findViewById(R.id.action_button_filter);
        fab_filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogScreenFragment.this.showFilterPopup();
            }
        });

        // All flags start false, so the first load is unfiltered.
        filterSelected = new boolean[logTypes.length];
        for (int i = 0; i < filterSelected.length; i++) {
            filterSelected[i] = false;
        }

        Button deleteButton = v.findViewById(R.id.deleteButton);
        deleteButton.setOnClickListener(this);
        Button joinButton = v.findViewById(R.id.joinButton);
        joinButton.setOnClickListener(this);

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CrashLogger.log("LogScreenFragment" + "onDestroy called");
        if (refreshTask != null) {
            CrashLogger.log("LogScreenFragment" + "cancelling refresh task in onDestroy");
            refreshTask.cancel(true);
        }
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(logAddedReceiver);

        if (logCursor != null) logCursor.close();
    }

    @Override
    public void onPause() {
        CrashLogger.log("LogScreenFragment" + "onPause called");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        TextView titleView = getActivity().findViewById(R.id.logsTitle);
        // getOrSelectChild supplies the child whose name titles the list.
        titleView.setText(logRepository.getOrSelectChild().name + "'s Logs");
        addLogButtons();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start: it reattaches the list listeners and reloads the logs. The receivers
        // stay registered while stopped, so those of the last start are dropped first.
        setupLogList();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(logAddedReceiver);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver,
                new IntentFilter("REFRESH"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(logAddedReceiver,
                new IntentFilter("LOG_ADDED"));
    }

    /**
     * Fetches purchase info asynchronously and then starts the editor for logType; entry is null
     * for a new log or the tapped entry when editing.
     */
    private void openLogEntry(int logType, LogEntry entry) {
        entitlements.getCustomerInfo2(new ReceiveCustomerInfoCallback() {
            @Override
            public void onReceived(CustomerInfo customerInfo) {
                Intent logEntry = null;
                // Each paid type checks its own product, and a trial with days left unlocks all of
                // them.
                switch (logType) {
                    case 1:
                        logEntry = new Intent(getActivity(), BreastEntry.class);
                        break;
                    case 2:
                        // A paid type opens its editor if the product is purchased or trial days
                        // remain; otherwise the upgrade screen opens. Breast feeds (1) are never
                        // gated. Medication and temperature both check "sysavex_premium".
                        if (entitlements.isProductPurchased2("sysavex_bottle", customerInfo) == false && !(entitlements.getDaysLeftForTrial() > 0)) {
                            logEntry = new Intent(getActivity(), UpgradeNeededActivity.class);
                        } else
                            logEntry = new Intent(getActivity(), BottleEntry.class);
                        break;
                    case 4:
                        if (entitlements.isProductPurchased2("sysavex_expression", customerInfo) == false && !(entitlements.getDaysLeftForTrial() > 0)) {
                            logEntry = new Intent(getActivity(), UpgradeNeededActivity.class);
                        } else
                            logEntry = new Intent(getActivity(), ExpressEntry.class);
                        break;
                    case 8:
                        if (entitlements.isProductPurchased2("sysavex_diapers", customerInfo) == false && !(entitlements.getDaysLeftForTrial() > 0)) {
                            logEntry = new Intent(getActivity(), UpgradeNeededActivity.class);
                        } else
                            logEntry = new Intent(getActivity(), DiaperEntry.class);
                        break;
                    case 16:
                        if (entitlements.isProductPurchased2("sysavex_solids", customerInfo) == false && !(entitlements.getDaysLeftForTrial() > 0)) {
                            logEntry = new Intent(getActivity(), UpgradeNeededActivity.class);
                        } else
                            logEntry = new Intent(getActivity(), SolidFeed.class);
                        break;
                    case 64:
                        if (entitlements.isProductPurchased2("sysavex_sleeps", customerInfo) == false && !(entitlements.getDaysLeftForTrial() > 0)) {
                            logEntry = new Intent(getActivity(), UpgradeNeededActivity.class);
                        } else
                            logEntry = new Intent(getActivity(), SleepEntry.class);
                        break;
                    case 32:
                        if (entitlements.isProductPurchased2("sysavex_reminders", customerInfo) == false && !(entitlements.getDaysLeftForTrial() > 0)) {
                            logEntry = new Intent(getActivity(), UpgradeNeededActivity.class);
                        } else
                            logEntry = new Intent(getActivity(), NoteEntry.class);
                        break;
                    case 128:
                        if (entitlements.isProductPurchased2("sysavex_growth", customerInfo) == false && !(entitlements.getDaysLeftForTrial() > 0)) {
                            logEntry = new Intent(getActivity(), UpgradeNeededActivity.class);
                        } else
                            logEntry = new Intent(getActivity(), GrowthEntry.class);
                        break;
                    case 256:
                        if (entitlements.isProductPurchased2("sysavex_premium", customerInfo) == false && !(entitlements.getDaysLeftForTrial() > 0)) {
                            logEntry = new Intent(getActivity(), UpgradeNeededActivity.class);
                        } else
                            logEntry = new Intent(getActivity(), MedicationEntry.class);
                        break;
                    case 512:
                        if (entitlements.isProductPurchased2("sysavex_premium", customerInfo) == false && !(entitlements.getDaysLeftForTrial() > 0)) {
                            logEntry = new Intent(getActivity(), UpgradeNeededActivity.class);
                        } else
                            logEntry = new Intent(getActivity(), TemperatureEntry.class);
                        break;
                    // An unknown type is only logged; logEntry stays null and nothing opens.
                    default:
                        CrashLogger.log("onClick: Unknown logType: " + logType);
                        break;
                }

                if (logEntry != null) {
                    // The entry, or null for a new log, travels under the "LOGENTRY" extra to the
                    // editor or to the upgrade screen.
                    logEntry.putExtra("LOGENTRY", entry);
                    // Starts the chosen screen with a scene transition from the hosting activity.
                    Bundle bundle = ActivityOptions.makeSceneTransitionAnimation(LogScreenFragment.this.getActivity()).toBundle();
                    startActivity(logEntry, bundle);
                }
            }

            @Override
            public void onError(PurchasesError purchasesError) {
                CrashLogger.log("LogScreenFragment" + " ERROR:" + purchasesError.getMessage());
            }
        });

    }

    /**
     * Shows one toggle button per enabled log type and writes each toggle straight into
     * filterSelected.
     */
    public class FilterAdapter extends ArrayAdapter {
        private final Context context;
        private final String[] labels;
        public FilterAdapter(Context context, String[] values) {
            // Rows come from getView's own layout, so no item layout resource is passed to the
            // base adapter.
            super(context, -1, values);
            this.context = context;
            this.labels = values;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A new row is inflated for every call and convertView is not reused.
            View rowView = inflater.inflate(R.layout.filter_logs_cell, parent, false);

            final Button button = (Button) rowView.findViewById(R.id.button);
            button.setText(labels[position]);

            // Colours show the current flag: the action colour with white text when selected, the
            // section background with normal text otherwise.
            if (filterSelected[position]) {
                button.setBackgroundColor(getActivity().getResources().
                        getColor(R.color.ft_action_colour, getActivity().getTheme()));
                button.setTextColor(Color.WHITE);
            } else {
                button.setBackgroundColor(getActivity().getResources().
                        getColor(R.color.ft_analyse_section_background_colour, getActivity().getTheme()));
                button.setTextColor(getActivity().getResources().
                        getColor(R.color.ft_text_colour, getActivity().getTheme()));
            }

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the flag in the shared array, then repaints this button to match the
                    // new state.
                    filterSelected[position] = !filterSelected[position];
                    if (filterSelected[position]) {
                        v.setBackgroundColor(getActivity().getResources().
                                getColor(R.color.ft_action_colour, getActivity().getTheme()));
                        ((Button) v).setTextColor(Color.WHITE);
                    } else {
                        v.setBackgroundColor(getActivity().getResources().
                                getColor(R.color.ft_analyse_section_background_colour, getActivity().getTheme()));
                        ((Button) v).setTextColor(getActivity().getResources().
                                getColor(R.color.ft_text_colour, getActivity().getTheme()));
                    }
                }
            });
            return rowView;
        }
    }
}

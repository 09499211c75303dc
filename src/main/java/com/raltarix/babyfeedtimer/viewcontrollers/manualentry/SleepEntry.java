/*
 * Records a sleep either as a live timer or by hand. Starting the timer stores the start date and
 * notes in SleepTimerManager. From then on refreshSleepState rebuilds the screen from that stored
 * start, and tickRunnable counts seconds on the main thread. Stopping the timer in timerPressed
 * sets the end to now, validates the entry, saves it through database.addManualEntry, clears the
 * stored timer and closes the screen. Picker changes set dateChanged and recompute the duration.
 * While the timer runs, onPause writes the start or the notes back to the repository. A "REFRESH"
 * local broadcast makes a new-entry screen reread the stored state.
 */
package com.raltarix.babyfeedtimer.viewcontrollers.manualentry;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.raltarix.babyfeedtimer.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;

import app.analytics.SleepTimerManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.util.CrashLogger;
import app.util.TimeUtils;
import sysavex.db.LogEntry;

/**
 * Sleep entry screen. It either runs a live timer, whose start and notes SleepTimerManager stores
 * per database.getOrSelectChild(), or takes manual start and end times. Existing entries show only
 * the manual section.
 */
public class SleepEntry extends ManualEntryActivity {

    /**
     * Created in onCreate before first use. Every check asks it for the current child's stored
     * start date rather than keeping a copy, so "is a sleep running" always reflects stored state.
     */
    private SleepTimerManager sleepRepository;
    /**
     * Seconds shown by the ticker. refreshSleepState, computeDuration and timerPressed overwrite
     * it from dates.
     */
    private int elapsedSeconds = 0;
    /**
     * True once the ticker has been started for a stored sleep. refreshSleepState uses it to
     * notice a cancelled sleep, and onPause uses it to decide whether to persist anything.
     */
    private boolean timerRunning = false;
    private boolean dateChanged;           // flag to indicate whether the user has changed the date/time of the log
    private boolean durationPending = false;        // flag to indicate the duration wasn't set at the time
    /**
     * Set only when the screen opens on a loaded entry; it suppresses the "Now"/"Today"
     * placeholders.
     */
    private boolean isExistingEntry = false;

    /**
     * A Handler built with no Looper argument binds to the thread that creates the activity, so
     * the ticks run there and can update views.
     */
    Handler handler = new Handler();
    Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // The elapsed seconds are split into h:m:s. For example, 3725 gives 1, 2 and 5 and
            // shows "01:02:05".
            int hours = elapsedSeconds / 3600;
            int minutes = (elapsedSeconds % 3600) / 60;
            int seconds = ((elapsedSeconds % 3600) % 60);
            Formatter formatter = new Formatter();
            TextView tvSleepTimer = findViewById(R.id.manual_entry_sleep_timer);
            tvSleepTimer.setVisibility(View.VISIBLE);
            tvSleepTimer.setText(formatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString());
            // Counts one second after each display and re-posts itself, so it keeps running until
            // handler.removeCallbacks removes it.
            elapsedSeconds++;
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Syncs logEntry and the timer UI with the repository. A stored start means a running sleep:
     * it takes the start and notes from storage and hides the manual section. No stored start
     * while the ticker runs means the sleep was cancelled elsewhere, so the screen closes.
     * Otherwise the entry is reset to "now" defaults.
     */
    private void refreshSleepState() {
        Date startDate = sleepRepository.getStartDate(database.getOrSelectChild());
        if (startDate != null) {
            logEntry.entryDate = startDate;

            // Update display, turn on timer
            elapsedSeconds = (int) ((new Date().getTime() - startDate.getTime()) / 1000);
            // Without this guard a second posted runnable would also increment elapsedSeconds, and
            // the clock would advance two seconds per second.
            if (!timerRunning) {
                // Turn on timer
                handler.post(tickRunnable);
            }

            // Update Start Button
            ((Button) findViewById(R.id.manual_entry_sleep_button)).setText("Stop Sleep");
            findViewById(R.id.or_divider).setVisibility(View.GONE);
            findViewById(R.id.manual_sleep_group).setVisibility(View.GONE);

            // Update note
            logEntry.notes = sleepRepository.getNotes(database.getOrSelectChild());

            // Set after the post, so the guard above still sees false the first time through.
            timerRunning = true;
        } else {
            // No active sleep
            if (this.timerRunning) {
                // sleep was cancelled, exit
                finish();
            }
            else {
                // With no sleep stored, a new entry starts and ends at the current minute with
                // zero duration and empty notes.
                logEntry.entryDate = TimeUtils.clearSeconds(new Date());
                logEntry.endDate = TimeUtils.clearSeconds(new Date());
                logEntry.duration = 0;
                logEntry.notes = "";
            }
        }
    }

    /**
     * Registered only for new entries. It rereads the stored timer state first and then redraws,
     * so the display never shows stale dates.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshSleepState();
            updateDisplay();
        }
    };

    /**
     * Checks run in order and the first failure shows one alert and returns false. The checks
     * after the first read logEntry.endDate, so it must be non-null whenever the duration is
     * within 24 hours.
     */
    private boolean validateEntry() {
        // 60*60*24 is 86400 seconds. This is checked first, so an entry that is both too long and
        // reversed gets the 24-hour message. For example, a 25-hour entry holds 90000.
        if (logEntry.duration > 60*60*24) {
            // Dates might not have been set correctly.

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder
                    .setTitle("Sleep Log not valid")
                    .setMessage("The duration of the this sleep is more than 24hrs.\n\n" +
                                "Please make sure the start and end day are set correctly.")
                    .setPositiveButton("OK", null)
            ;

            // Show alert
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

            return false;

        } else if (logEntry.entryDate.getTime() > logEntry.endDate.getTime()
                && sleepRepository.getStartDate(database.getOrSelectChild()) != null) {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder
                    .setTitle("Sleep Log not valid")
                    .setMessage("Please check the start date and time.\n\n" +
                                 "The start time must come before the end time.")
                    .setPositiveButton("OK", null)
            ;

            // Show alert
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

            return false;
        }
        else if (logEntry.entryDate.getTime() > logEntry.endDate.getTime()) {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder
                    .setTitle("Sleep Log not valid")
                    .setMessage("Please check the start and end date.\n\n" +
                            "The start time must come before the end time.")
                    .setPositiveButton("OK", null)
            ;

            // Show alert
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

            return false;
        } else if (logEntry.duration < 0) {
            // duration is the value last stored by computeDuration and is not recomputed here, so
            // it can disagree with the dates compared above.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder
                    .setTitle("Sleep Log not valid")
                    .setMessage("Please check the start and end date.\n\n" +
                            "Perhaps one of them has the wrong month selected.")
                    .setPositiveButton("OK", null)
            ;

            // Show alert
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

            return false;
        } else {
            return true;
        }
    }

    /**
     * Two pairs of start fields exist: the first belongs to the timer section and the second to
     * the manual section. Both show logEntry.entryDate unless the first is showing placeholders.
     */
    private void updateDisplay() {
        SimpleDateFormat df = new SimpleDateFormat("EEE, d MMM");

        TextView tvStartDate = (TextView) findViewById(R.id.manual_startDate);
        TextView tvStartTime = (TextView) findViewById(R.id.manual_startTime);
        Date startDate = sleepRepository.getStartDate(database.getOrSelectChild());
        // All three conditions must hold for the placeholders. A stored sleep, a loaded entry or
        // any picker change makes the real start date and time show.
        if (startDate == null && !this.isExistingEntry  && !dateChanged) {
            // Sleep not started yet so start timer at the current time.
            tvStartTime.setText("Now");
            tvStartDate.setText("Today");
        }
        else {
            tvStartTime.setText(DateUtils.formatDateTime(this,
                    logEntry.entryDate.getTime(),
                    DateUtils.FORMAT_SHOW_TIME));
            tvStartDate.setText(df.format(logEntry.entryDate));
        }

        TextView tvStartDate2 = (TextView) findViewById(R.id.manual_startDate2);
        TextView tvStartTime2 = (TextView) findViewById(R.id.manual_startTime2);
        tvStartTime2.setText(DateUtils.formatDateTime(this,
                logEntry.entryDate.getTime(),
                DateUtils.FORMAT_SHOW_TIME));
        tvStartDate2.setText(df.format(logEntry.entryDate));

        // End fields are filled only when an end exists, so they keep their previous text
        // otherwise.
        if (logEntry.endDate != null) {
            TextView tvEndDate = (TextView) findViewById(R.id.manual_endDate);
            TextView tvEndTime = (TextView) findViewById(R.id.manual_endTime);
            tvEndTime.setText(DateUtils.formatDateTime(this,
                    logEntry.endDate.getTime(),
                    DateUtils.FORMAT_SHOW_TIME));
            tvEndDate.setText(df.format(logEntry.endDate));
        }

        EditText etNotes = (EditText) findViewById(R.id.manual_notes);
        etNotes.setText(logEntry.notes);
    }

    /**
     * When a sleep is stored, the duration is measured against the current moment; otherwise it is
     * measured against endDate. For example, a start at 10:00 and an end at 11:30 with no stored
     * sleep give 5400 seconds.
     */
    private void computeDuration() {
        Date compareDate;
        if (sleepRepository.getStartDate(database.getOrSelectChild()) != null) {
            compareDate = new Date();   // sleep already started, previously saved
        } else {
            compareDate = logEntry.endDate;
        }
        elapsedSeconds = (int) ((compareDate.getTime() - logEntry.entryDate.getTime()) / 1000);
        logEntry.duration = elapsedSeconds;
        // Tells onPause that the start date may have moved and has to be written to the repository
        // again.
        this.durationPending = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logType = 64;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_manual_sleep_entry);

        // Must exist before refreshSleepState and updateDisplay below, since both query it.
        sleepRepository = new SleepTimerManager(this);

        // Only a new entry gets the live timer state and the refresh receiver; a loaded entry is
        // edited through the manual fields alone.
        if (logEntry == null) {
            logEntry = new LogEntry();
            logEntry.logType = 64;

            refreshSleepState();

            LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver,
                    new IntentFilter("REFRESH"));
        }
        else {
            // Edit existing entry

            this.isExistingEntry = true;

            // Strip seconds from the stored dates
            logEntry.entryDate = TimeUtils.clearSeconds(logEntry.entryDate);
            logEntry.endDate = TimeUtils.clearSeconds(logEntry.endDate);

            // Hide the timer controls, reducing the view to the manual date entry section.
            findViewById(R.id.start_timer_group).setVisibility(View.GONE);
            findViewById(R.id.or_divider).setVisibility(View.GONE);
            findViewById(R.id.previous_sleep_title).setVisibility(View.GONE);
            // Removing the background and padding lets the manual section sit flush once the timer
            // controls are hidden.
            View background = findViewById(R.id.manual_entry_background);
            background.setBackground(null);
            background.setPadding(0, 0, 0, 0);
        }

        // Runs before the notes watcher is attached, so filling in the notes here does not go
        // through it.
        updateDisplay();

        EditText notes = (EditText) findViewById(R.id.manual_notes);
        notes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                logEntry.notes = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });

        // Register click listeners

        findViewById(R.id.manual_startDate).setOnClickListener(this::onStartDateClick);
        findViewById(R.id.manual_startTime).setOnClickListener(this::onStartTimeClick);
        findViewById(R.id.manual_startDate2).setOnClickListener(this::onStartDate2Click);
        findViewById(R.id.manual_startTime2).setOnClickListener(this::onStartTime2Click);

        findViewById(R.id.manual_endDate).setOnClickListener(this::onEndDateClick);
        findViewById(R.id.manual_endTime).setOnClickListener(this::onEndTimeClick);

        // Set once setup is done; only onDateSet and onTimeSet turn it true.
        this.dateChanged = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean ret = super.onCreateOptionsMenu(menu);

        // While a sleep is stored the entry can only be finished with Stop Sleep in timerPressed,
        // so Save is hidden.
        if (sleepRepository.getStartDate(database.getOrSelectChild()) != null) {
            // Sleep is running, hide save button
            this.menu.findItem(R.id.save).setVisible(false);
        }

        return ret;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        super.onDateSet(datePicker, year, month, day);

        // Once set, updateDisplay shows the picked start instead of "Now", and timerPressed keeps
        // the picked start instead of using the current time.
        this.dateChanged = true;

        updateDisplay();
        // Recomputes from whatever dates logEntry holds after the picker, keeping duration
        // consistent for validateEntry.
        computeDuration();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.id.save) {
            // Returning true consumes the event, so the superclass save never runs for an invalid
            // entry.
            if (!validateEntry()) {
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The screen is gone, so it stops ticking and listening for refreshes.
        handler.removeCallbacks(tickRunnable);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Nothing is written for a sleep that is not running; manual entries are saved only
        // through the Save item.
        if (this.timerRunning) {

            if (this.durationPending) {
                // The start date changed, so save it again.
                this.durationPending = false;
                // Rewrites the stored timer with the edited start and current notes; the other
                // arguments are the same ones timerPressed passes when starting.
                sleepRepository.startSleepTimer(logEntry.entryDate, logEntry.notes,
                    database.getOrSelectChild(), true,new Date());
            } else {
                // update the notes only
                sleepRepository.setNotes(logEntry.notes, database.getOrSelectChild());
            }
        }
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        super.onTimeSet(timePicker, hourOfDay, minute);

        this.dateChanged = true;

        updateDisplay();
        computeDuration();
    }

    // --------------------------------------------------------------------------------------------
    // Click events
    // --------------------------------------------------------------------------------------------

    public void timerPressed(View view) {
        // The stored start decides the mode: if one exists this press stops the sleep, otherwise
        // it starts one.
        Date startDate = sleepRepository.getStartDate(database.getOrSelectChild());
        if (startDate != null) {
            // Sleep was started and is currently running - we are stopping the timer
            // Seconds are cleared to match the start date.
            Date now = TimeUtils.clearSeconds(new Date());

            // Update end stamp
            logEntry.endDate = now;
            // Because a sleep is stored, the duration is measured to the exact current moment
            // while endDate is rounded to the minute. For example, a start at 10:00 and a stop at
            // 10:45:30 give 2730 seconds.
            computeDuration();

            // Check that timestamps are valid

            if (!validateEntry()) {
                // On failure nothing is stopped or saved, and the ticker and stored timer keep
                // running.
                return;
            }
            this.timerRunning = false;

            handler.removeCallbacks(tickRunnable);
            // The stored timer is cleared before the entry is added, then the app is notified and
            // the screen closes.
            sleepRepository.stopSleepTimer(database.getOrSelectChild(), true, new Date());
            // Record log entry with duration
            database.addManualEntry(logEntry);
            // Checked only after the entry is already saved, so it logs and does not block.
            if (logEntry.duration<0) {
                // this should never happen but let's be extra safe
                CrashLogger.log("ERROR: duration less than 0");
            }

            // Tell the app there's been a new log entry
            broadcastLogAdded();
            finish();
        }
        else {
            // Start timer
            // If date has been manually set, don't set start date/time to Now.
            if (!dateChanged) {
                // With no manual change, the sleep starts at the current minute and the ticker
                // restarts from 0.
                logEntry.entryDate = TimeUtils.clearSeconds(new Date());
                elapsedSeconds = 0;

                updateDisplay();
            }

            // Compute duration
            elapsedSeconds = (int) ((new Date().getTime()-logEntry.entryDate.getTime()) / 1000);

            // Rejects starts more than a day back or at least a second ahead. For example, a start
            // 25 hours ago gives 90000, and one a minute ahead gives -60.
            if (elapsedSeconds > 60*60*24 || elapsedSeconds < 0) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder
                        .setTitle("Start Time Error!")
                        .setMessage("The start of the this sleep is set to more than 24hrs ago.\n\n" +
                                    "Please make sure the start date and time are correct.")
                        .setPositiveButton("OK", null)
                ;

                // Show alert
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            } else if (logEntry.entryDate.getTime() > new Date().getTime()) {

                // Catches a start less than one second ahead, where integer division truncated
                // elapsedSeconds to 0 instead of making it negative.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder
                        .setTitle("Start Date not valid")
                        .setMessage("The start time must be before the current time.")
                        .setPositiveButton("OK", null)
                ;

                // Show alert
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

            } else {

                // Record start timestamp
                sleepRepository.startSleepTimer(
                        logEntry.entryDate, logEntry.notes, database.getOrSelectChild(),
                        true, new Date());

                // Update local state and highlight timer
                this.timerRunning = true;
                // The real duration is only worked out when the sleep is stopped; while running,
                // the entry holds 0.
                logEntry.duration = 0;
                // The ticker begins from the elapsedSeconds computed above, so a back-dated start
                // shows its true elapsed time at once.
                handler.post(tickRunnable);

                // Update Start Button
                ((Button) findViewById(R.id.manual_entry_sleep_button)).setText("Stop Sleep");
                findViewById(R.id.manual_sleep_group).setVisibility(View.GONE);
                findViewById(R.id.or_divider).setVisibility(View.GONE);

                // A start is now stored, so the first start pair switches from placeholders to the
                // real date and time.
                updateDisplay();

                // Hide save button
                menu.findItem(R.id.save).setVisible(false);
            }
        }
    }

    // --------------------------------------------------------------------------------------------
    // Click events
    // --------------------------------------------------------------------------------------------

    private void onStartDateClick(View view) {
        setDate(view);
    }

    private void onStartTimeClick(View view) {
        setTime(view);
    }

    private void onStartDate2Click(View view) {
        // The manual-section start fields go through the same setDate and setTime helpers as the
        // timer-section ones.
        setDate(view);
    }

    private void onStartTime2Click(View view) {
        setTime(view);
    }

    private void onEndDateClick(View view) {
        setDate(view);
    }

    private void onEndTimeClick(View view) {
        setTime(view);
    }
}

/*
 * Lets the user create or edit a breast-feed log by hand. onCreate fills logEntry, inherited from
 * ManualEntryActivity, with defaults when none is present, copies it into the form through
 * showBreastDetails, and then attaches text watchers and click handlers that write each edit back
 * into logEntry. Left and right durations are typed in minutes but stored in seconds. Each change
 * recomputes the end through recalculateEndTime, unless the loaded entry had a pause; then the end
 * only moves later when the durations outgrow it. Amounts are stored in millilitres and shown in
 * ounces when the fluid-units preference says so, and a menu save goes to the base class only
 * after validateFeedLog accepts the log.
 */
package com.raltarix.babyfeedtimer.viewcontrollers.manualentry;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.raltarix.babyfeedtimer.R;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import app.util.CrashLogger;
import app.util.TimeUtils;
import sysavex.db.LogEntry;

public class BreastEntry extends ManualEntryActivity {
    /********************** Properties **********************/
    final private double mlToOuncesFactor = 0.0351950652;
    /**
     * Set only in showBreastDetails, when the loaded start-to-end span differs from the summed
     * durations, and never cleared here. While true, recalculateEndTime only lengthens the end and
     * updateEndDateFromDuration does nothing.
     */
    private boolean endDateShown = false;
/**
     * Shows the breast feed log in the view fields.
     */

    private void showBreastDetails() {
        // All three optional groups start hidden. Later steps reveal the amount group when an
        // amount exists, the end group when the feed had a pause, and the right-duration group
        // through updateBreastSides when both sides were used.
        findViewById(R.id.feedAmountGroup).setVisibility(View.GONE);
        findViewById(R.id.feedEndGroup).setVisibility(View.GONE);
        findViewById(R.id.durationRightGroup).setVisibility(View.GONE);

        // Gives labels such as "Tue, 4 Mar"; the same pattern is used wherever the end date label
        // is rewritten.
        SimpleDateFormat shortDateFormat = new SimpleDateFormat("EEE, d MMM");

        //Update the UI for start date/time
        TextView startDate   = (TextView) findViewById(R.id.manual_startDate);
        TextView startTime   = (TextView) findViewById(R.id.manual_startTime);
        // DateUtils formats the time according to the device's clock settings.
        startTime.setText(DateUtils.formatDateTime(this, logEntry.entryDate.getTime(), DateUtils.FORMAT_SHOW_TIME));
        startDate.setText(shortDateFormat.format(logEntry.entryDate));

        //Update UI for the end date/time
        TextView endDate = findViewById(R.id.manual_endDate);
        TextView endTime = findViewById(R.id.manual_endTime);
        endTime.setText(DateUtils.formatDateTime(this, logEntry.endDate.getTime(), DateUtils.FORMAT_SHOW_TIME));
        endDate.setText(shortDateFormat.format(logEntry.endDate));

        //Breast side
        ImageButton selectedBreast = null;
        // Values 0 and 1 pick a single side and 2 picks one of the two both-sides buttons; any
        // other value leaves selectedBreast null, so no button is highlighted.
        switch (logEntry.breast)
        {
            case 0: //Left
                selectedBreast = findViewById(R.id.manual_entry_leftBreast);
                break;
            case 1: //Right
                selectedBreast = findViewById(R.id.manual_entry_rightBreast);
                break;
            case 2: //Both
            {
                // A lastBreast of 1 maps to the LR button and any other value to RL, matching what
                // switchBreast stores when those buttons are tapped.
                if (logEntry.lastBreast == 1)
                    selectedBreast = (ImageButton) findViewById(R.id.manual_entry_both_LR);
                else
                    selectedBreast = (ImageButton) findViewById(R.id.manual_entry_both_RL);
            }
        }

        // switchBreast styles the button and writes the same side back into logEntry. The watchers
        // are not attached yet, so any field text it changes leaves the stored durations as they
        // are.
        if (selectedBreast != null)
            switchBreast(selectedBreast);

        if (logEntry.duration > 0)
        {
            EditText duration = (EditText) findViewById(R.id.manual_left_duration);
            // Stored seconds become whole minutes by integer division, so 930 seconds shows as
            // "15" and anything under 60 seconds shows as "0".
            duration.setText(Integer.toString(logEntry.duration/60));
        }

        if (logEntry.durationRight > 0)
        {
            EditText duration = (EditText) findViewById(R.id.manual_right_duration);
            duration.setText(Integer.toString(logEntry.durationRight/60));
        }

        //Show the end date/time if there was a pause in the feed. I.e., the duration of the feed is less
        // than the start and end date.
        int feedDuration = (int) (this.logEntry.endDate.getTime() - this.logEntry.entryDate.getTime()) / 1000;
        // Example: a start of 10:00 and an end of 10:30 give 1800 seconds, while 15 and 10 minute
        // sides give 1500, so the end fields are revealed. A new entry has equal start and end and
        // zero durations, so 0 equals 0 and they stay hidden.
        if ((logEntry.duration + logEntry.durationRight) !=  feedDuration)
        {
            //Show the end date
            CrashLogger.log("BreastEntry Showing end date as there was a pause in this feed log");
            findViewById(R.id.feedEndGroup).setVisibility(View.VISIBLE);
            endDateShown = true;
        }

        //Milk Type (Breast, Formula)
        switch(logEntry.milkType)
        {
            // Only the stored type's button is filled; any other value leaves both buttons plain.
            case 1: //Breast Milk
                Button breastMilk = findViewById(R.id.manual_entry_breastMilk);
                breastMilk.setBackgroundResource(R.drawable.segment_control_filled_left);
                breastMilk.setTextColor(Color.WHITE);
                break;
            case 2: //Formula Milk
                Button formulaMilk = findViewById(R.id.manual_entry_formulaMilk);
                formulaMilk.setBackgroundResource(R.drawable.segment_control_filled_right);
                formulaMilk.setTextColor(Color.WHITE);
                break;

        }

        // Defaults to "ml"; any value other than "ounces" shows the stored millilitres unchanged.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        String units = sharedPrefs.getString("pref_units_fluids", "ml");

        if (logEntry.amount > 0)
        {
            findViewById(R.id.feedAmountGroup).setVisibility(View.VISIBLE);
            EditText amount = findViewById(R.id.feedAmount);
            DecimalFormat decFormat = new DecimalFormat("#.##");

            // Conversion is for display only. "#.##" keeps at most two decimals and drops trailing
            // zeros, so 120 ml shows as "120", or as "4.22" in ounces.
            if (units.equals("ounces"))
                amount.setText(decFormat.format((float) (logEntry.amount * mlToOuncesFactor)));
            else
                amount.setText(decFormat.format(logEntry.amount));
        }

        //Amount field contents and suffix updated here.
        TextInputLayout hint = (TextInputLayout) findViewById(R.id.amountLabel);
        // Hint and suffix show the raw preference string, for example "Feed Amount (ml)".
        hint.setHint("Feed Amount (" + units + ")");
        hint.setSuffixText(units);


        //Notes
        EditText notes = findViewById(R.id.manual_notes);
        notes.setText(logEntry.notes);

        // Passing false means no duration text is moved between fields; only hints and the right
        // group's visibility follow the loaded side. The single-side branch still empties the
        // right field, but that leaves logEntry alone because the watchers come later.
        updateBreastSides(false, logEntry.breast);
    }

    //Updates the UI with the correct hints, visibility and actual side
    private void updateBreastSides(boolean userChangedBreast, int previousSide) {
        // previousSide is the side before the tap. Text moved here passes through the duration
        // watchers once they are attached, so logEntry.duration, durationRight and the end time
        // follow.
        if (logEntry.breast == 2)
        {
            //Both Sides
            findViewById(R.id.durationRightGroup).setVisibility(View.VISIBLE);
            ((TextInputLayout)findViewById(R.id.durationLeftGroup)).setHint("Left (mins)");

            //If the previous side was the right side, move its length to the right field
            if (previousSide == 1 && userChangedBreast)
            {
                // Example: a 12-minute right-side feed sits in the left field. Choosing both moves
                // "12" to the right field and empties the left, so durationRight becomes 720 and
                // duration 0.
                TextView left  = findViewById(R.id.manual_left_duration);
                TextView right = findViewById(R.id.manual_right_duration);

                right.setText(left.getText());
                left.setText("");
            }
        }
        else
        {
            //Single Side
            if (previousSide == 2 && logEntry.breast == 1 && userChangedBreast)
            {
                //User had earlier selected both sides and now selected only the right side, so copy the right
                //duration to the single length field.
                TextView right = findViewById(R.id.manual_right_duration);

                // The copy must happen before the right field is emptied below, or an empty string
                // would be copied.
                TextView left  = findViewById(R.id.manual_left_duration);
                left.setText(right.getText());
            }

            // Any single side empties the right field, so durationRight drops to 0 through its
            // watcher. Going from both to left keeps the left value and discards the right one.
            findViewById(R.id.durationRightGroup).setVisibility(View.GONE);
            ((TextInputLayout)findViewById(R.id.durationLeftGroup)).setHint("Length of Feed (mins)");
            TextView secondDuration = findViewById(R.id.manual_right_duration);
            secondDuration.setText("");
        }
    }

/**
     * Update the end date from the current start date and duration.
     */

    private void updateEndDateFromDuration() {
        // Called only after a date or time pick, and acts only with startSelected set and the end
        // not shown on its own. It rewrites the end date text but leaves the end time text
        // unchanged.
        if (startSelected && !endDateShown)
        {
            // End is the start plus the summed durations, without clearing the start's seconds; a
            // start of Mon 23:50 with 20 minutes moves the end date label to Tuesday.
            Calendar c = Calendar.getInstance();
            c.setTime(logEntry.entryDate);
            c.add(Calendar.SECOND, logEntry.duration + logEntry.durationRight);
            logEntry.endDate = c.getTime();

            TextView endDate    = (TextView) findViewById(R.id.manual_endDate);
            SimpleDateFormat df = new SimpleDateFormat("EEE, d MMM");
            endDate.setText(df.format(logEntry.endDate));
        }
    }

/**
     * Takes the start date and millis, and duration in seconds
     * and calculates and updates the end date.
     */

    private void recalculateEndTime() {
        // Without a pause the end is always the start plus the summed durations. A start of
        // 09:15:40 becomes 09:15:00, and 900 + 600 seconds give an end of 09:40:00.
        if (!endDateShown)
        {
            Calendar calendar = Calendar.getInstance();

            // logEntry.entryDate itself is rewritten with seconds cleared, not just the computed
            // end.
            logEntry.entryDate = TimeUtils.clearSeconds(logEntry.entryDate);

            calendar.setTime(logEntry.entryDate);
            calendar.add(Calendar.SECOND, logEntry.duration + logEntry.durationRight);
            logEntry.endDate = calendar.getTime();

            SimpleDateFormat df = new SimpleDateFormat("EEE, d MMM");
            TextView endDate = (TextView) findViewById(R.id.manual_endDate);
            endDate.setText(df.format(logEntry.endDate));

            // End time is written in 24-hour form, for example 09:40.
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            TextView endTime = (TextView) findViewById(R.id.manual_endTime);
            endTime.setText(timeFormat.format(logEntry.endDate));
        }
        else
        {
            //The end date is shown, so check the duration vs start/end dates only correct
            int feedDuration = (int) (this.logEntry.endDate.getTime() - this.logEntry.entryDate.getTime()) / 1000;
            int calculatedDuration = (logEntry.duration + logEntry.durationRight);

            // The end moves only when the span is shorter than the durations; a longer span counts
            // as a pause and is kept. Example: a start of 10:00, an end of 10:20 and 25 minutes of
            // durations give an end of 10:25.
            if (feedDuration < calculatedDuration)
            {
                //We have an incorrect/invalid duration for the start and end dates. Fix it.
                CrashLogger.log("BreastEntry Incorrect duration for feed start and end date");
                Calendar calendar = Calendar.getInstance();
                logEntry.entryDate = TimeUtils.clearSeconds(logEntry.entryDate);

                calendar.setTime(logEntry.entryDate);
                calendar.add(Calendar.SECOND, calculatedDuration);
                logEntry.endDate = calendar.getTime();

                SimpleDateFormat df = new SimpleDateFormat("EEE, d MMM");
                TextView endDate = (TextView) findViewById(R.id.manual_endDate);
                endDate.setText(df.format(logEntry.endDate));

                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                TextView endTime = (TextView) findViewById(R.id.manual_endTime);
                endTime.setText(timeFormat.format(logEntry.endDate));

            }
        }
    }

/**
     * Validate the feed log start, end, duration
     */

    private boolean validateFeedLog() {
        //If duration more than 24 hours, fail validation
        if ((logEntry.endDate.getTime() - logEntry.entryDate.getTime()) > DateUtils.DAY_IN_MILLIS)
        {
            // Checks run in order, and the first failure shows its dialog and returns false. A
            // span of exactly 24 hours passes because the test is strictly greater.
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Breast feed log not valid")
                    .setMessage("The duration of the this feed is more than 24hrs.\n\n" +
                            "Please make sure the start date, end date or duration is set correctly.")
                    .setPositiveButton("OK", null);

            AlertDialog dialog = alert.create();
            dialog.show();

            return false;
        }

        //If end date is before start date fail validation
        if (logEntry.entryDate.getTime() > logEntry.endDate.getTime())
        {
            // A negative span can never exceed a day, so reversed dates fail here rather than at
            // the first check.
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Breast feed log not valid")
                    .setMessage("Please check the start and end date.\n\n" +
                            "The start time must come before the end time.")
                    .setPositiveButton("OK", null);

            AlertDialog dialog = alert.create();
            dialog.show();

            return false;
        }

        //If duration negative value fail validation
        if (logEntry.duration < 0)
        {
            // Only the left-side duration is tested for a negative value.
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Breast feed log not valid")
                    .setMessage("Please check the start and end date.\n\n" +
                            "Perhaps one of them has the wrong day or month selected.")
                    .setPositiveButton("OK", null);

            AlertDialog dialog = alert.create();
            dialog.show();

            return false;
        }

        // Returning true lets onOptionsItemSelected pass the save on to the base class.
        return true;
    }

/**
     * Standard Android OnCreate. Sets up this activity, including the UI.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // logType is assigned before super.onCreate, so it is already set while the base class
        // initialises.
        this.logType = 1;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_manual_breast_entry);

        // When the base setup leaves no entry, a new one defaults to the left side, milk type 1,
        // zero durations, and a start and end both at the current minute.
        if (logEntry == null) {
            logEntry = new LogEntry();
            logEntry.logType = 1;
            logEntry.breast = 0;
            logEntry.milkType = 1;
            logEntry.entryDate = TimeUtils.clearSeconds(new Date());
            logEntry.endDate = TimeUtils.clearSeconds(new Date());
            logEntry.duration = 0;
            logEntry.durationRight = 0;
        }

        // The form is filled before any watcher is attached, so the setText calls in
        // showBreastDetails neither write back into logEntry nor trigger recalculateEndTime.
        showBreastDetails();

        //Update the log entry when the text changes
        EditText leftBreastDuration  = (EditText) findViewById(R.id.manual_left_duration);
        EditText rightBreastDuration = (EditText) findViewById(R.id.manual_right_duration);

        leftBreastDuration.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Empty text counts as zero, so clearing the field resets the left duration
                    // and recalculates the end; typed minutes become seconds, so "15" gives 900.
                    int durationSeconds = 0;
                    if (s.length() > 0)
                    {
                        int minutes = Integer.parseInt((s.toString()));
                        durationSeconds = minutes*60;
                    }

                    if (durationSeconds < Integer.MAX_VALUE) {
                        logEntry.duration = durationSeconds;
                        recalculateEndTime();
                    }
                }
                catch (NumberFormatException nfe)
                {
                    // Text that does not parse as an int is logged and the previous duration is
                    // kept.
                    CrashLogger.log("BreastEntry" + nfe.getMessage());
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        rightBreastDuration.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Same parsing as the left field, but the result goes to durationRight.
                    int durationSeconds = 0;
                    if (s.length() > 0)
                    {
                        int minutes = Integer.parseInt((s.toString()));
                        durationSeconds = minutes*60;
                    }

                    if (durationSeconds < Integer.MAX_VALUE) {
                        logEntry.durationRight = durationSeconds;
                        recalculateEndTime();

                    }
                }
                catch (NumberFormatException nfe)
                {
                    CrashLogger.log("BreastEntry" + nfe.getMessage());
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        //Update the log entry when the text changes
        EditText feedAmount = (EditText) findViewById(R.id.feedAmount);
        feedAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text that fails to parse leaves the amount at 0; the error is logged and
                // reported to Crashlytics.
                float amount = 0.0f;
                if (s.length() > 0) {
                    // Parsing follows the device locale, so a decimal comma is read as a decimal
                    // point where that locale uses one.
                    NumberFormat nf = NumberFormat.getInstance();
                    try {
                        amount = nf.parse(s.toString()).floatValue();
                    } catch (ParseException pe) {
                        //Log the error and use an amount of zero
                        CrashLogger.log(pe.getMessage());
                        FirebaseCrashlytics.getInstance().recordException(pe);
                    }
                }

                // Units are read again on every change, and ounces are converted back to
                // millilitres, so logEntry.amount is always in ml.
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(BreastEntry.this);
                String units = sharedPrefs.getString("pref_units_fluids", "ml");
                if (units.equals("ounces"))
                    logEntry.amount = (float)(amount / mlToOuncesFactor);
                else
                    logEntry.amount = amount;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        EditText notes = findViewById(R.id.manual_notes);
        notes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Notes are copied as typed on every change.
                logEntry.notes = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //Assign Date picker handlers. Start Date, End Date
        findViewById(R.id.manual_startDate).setOnClickListener(view -> onStartDateClick(view));
        findViewById(R.id.manual_startTime).setOnClickListener(view -> onStartTimeClick(view));
        // End labels use the same setDate and setTime as the start labels, with the clicked view
        // passed through.
        findViewById(R.id.manual_endDate).setOnClickListener(view -> onEndDateClick(view));
        findViewById(R.id.manual_endTime).setOnClickListener(view -> onEndTimeClick(view));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        super.onDateSet(view, year, month, day);
        // After the base class handles the picked date, the end date label is refreshed from the
        // summed durations.
        updateEndDateFromDuration();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.save) {
            // An invalid log consumes the save item by returning true, so the base class never
            // sees it; other items go straight to the base class.
            if (validateFeedLog())
                return super.onOptionsItemSelected(item);
            else
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        super.onTimeSet(view, hourOfDay, minute);
        // Same end-date refresh as onDateSet, after a time pick.
        updateEndDateFromDuration();
    }


/**
     * UI Handler for Breast Side change button clicks.
     */
    public void switchBreast(View view) {

        // All four buttons are first reset to a fully transparent background and no tint, then
        // only the tapped one is filled and tinted white.
        ImageButton left = (ImageButton) findViewById(R.id.manual_entry_leftBreast);
        left.setBackgroundColor(Color.parseColor("#00FFFFFF"));
        left.setColorFilter(Color.TRANSPARENT);

        ImageButton right = (ImageButton) findViewById(R.id.manual_entry_rightBreast);
        right.setBackgroundColor(Color.parseColor("#00FFFFFF"));
        right.setColorFilter(Color.TRANSPARENT);

        ImageButton bothLR = (ImageButton) findViewById(R.id.manual_entry_both_LR);
        bothLR.setBackgroundColor(Color.parseColor("#00FFFFFF"));
        bothLR.setColorFilter(Color.TRANSPARENT);

        ImageButton bothRL = (ImageButton) findViewById(R.id.manual_entry_both_RL);
        bothRL.setBackgroundColor(Color.parseColor("#00FFFFFF"));
        bothRL.setColorFilter(Color.TRANSPARENT);

        // Side before the tap, which updateBreastSides needs to decide whether to move duration
        // text between fields.
        int oldBreast = logEntry.breast;

        ((ImageButton) view).setColorFilter(Color.WHITE);

        // Both-sides buttons store 2 and set lastBreast to 1 for LR or 0 for RL; a view with any
        // other id keeps the old side.
        switch (view.getId()) {
            case R.id.manual_entry_leftBreast:
                view.setBackgroundResource(R.drawable.segment_control_filled_left);
                logEntry.breast = 0;
                break;
            case R.id.manual_entry_rightBreast:
                view.setBackgroundResource(R.drawable.segment_control_filled_mid);
                logEntry.breast = 1;
                break;
            case R.id.manual_entry_both_LR:
                view.setBackgroundResource(R.drawable.segment_control_filled_mid);
                logEntry.breast = 2;
                logEntry.lastBreast = 1;
                break;
            case R.id.manual_entry_both_RL:
                view.setBackgroundResource(R.drawable.segment_control_filled_right);
                logEntry.breast = 2;
                logEntry.lastBreast = 0;
                break;
        }

        updateBreastSides(true, oldBreast);
    }

/**
     * Handler for UI Milk Type button clicks.
     */

    public void switchMilk(View view) {

        // Both buttons are reset to transparent with action-colour text before the tapped one is
        // filled and its text set to white.
        Button breastMilk = findViewById(R.id.manual_entry_breastMilk);
        breastMilk.setBackgroundColor(Color.parseColor("#00FFFFFF"));
        breastMilk.setTextColor(getResources().getColor(R.color.ft_action_colour, getTheme()));

        Button formulaMilk = (Button) findViewById(R.id.manual_entry_formulaMilk);
        formulaMilk.setBackgroundColor(Color.parseColor("#00FFFFFF"));
        formulaMilk.setTextColor(getResources().getColor(R.color.ft_action_colour, getTheme()));

        Button button = (Button) view;
        button.setTextColor(Color.WHITE);

        // milkType 1 is breast milk and 2 is formula, matching showBreastDetails; any other id
        // leaves it unchanged.
        switch (view.getId())
        {
            case R.id.manual_entry_breastMilk:
                view.setBackgroundResource(R.drawable.segment_control_filled_left);
                logEntry.milkType = 1;
                break;
            case R.id.manual_entry_formulaMilk:
                view.setBackgroundResource(R.drawable.segment_control_filled_right);
                logEntry.milkType = 2;
                break;
        }
    }

    /**
     * Start and end handlers share setDate and setTime, which in this class only delegate to the
     * base class.
     */
    private void onStartDateClick(View v) { this.setDate(v); }

    private void onStartTimeClick(View v) { this.setTime(v); }

    private void onEndDateClick(View v) { this.setDate(v); }

    private void onEndTimeClick(View v) { this.setTime(v); }


    @Override
    public void setDate(View view) {
        super.setDate(view);
    }

    @Override
    public void setTime(View view) {
        super.setTime(view);
    }
}

/*
 * Lets the user create or edit a diaper log by hand. onCreate sets log type 8, builds a default
 * entry when none is present, copies it into the form through showDiaperDetails, and then attaches
 * a notes watcher and start date and time click handlers. switchSegment records the chosen diaper
 * type in logEntry as the user taps.
 */
package com.raltarix.babyfeedtimer.viewcontrollers.manualentry;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.raltarix.babyfeedtimer.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.util.TimeUtils;
import sysavex.db.LogEntry;

public class DiaperEntry extends ManualEntryActivity {

    /**
     * Fills only the start date, start time, type segment and notes.
     */
    private void showDiaperDetails() {
        SimpleDateFormat shortDateFormat = new SimpleDateFormat("EEE, d MMM");

        //Update the UI for start date/time
        TextView startDate = findViewById(R.id.manual_startDate);
        TextView startTime = findViewById(R.id.manual_startTime);
        startTime.setText(DateUtils.formatDateTime(this, logEntry.entryDate.getTime(), DateUtils.FORMAT_SHOW_TIME));
        startDate.setText(shortDateFormat.format(logEntry.entryDate));

        // Values 1 to 3 fill the matching segment; any other value leaves all three plain.
        switch (logEntry.diaper)
        {
            case 1: //Wet
                ImageButton wet = findViewById(R.id.manual_entry_wet);
                wet.setBackgroundResource(R.drawable.segment_control_filled_left);
                break;
            case 2: //Dirty
                ImageButton dirty = findViewById(R.id.manual_entry_dirty);
                dirty.setBackgroundResource(R.drawable.segment_control_filled_mid);
                break;
            case 3: //both.
                ImageButton both = findViewById(R.id.manual_entry_wet_dirty);
                both.setBackgroundResource(R.drawable.segment_control_filled_right);
                break;

        }

        //Notes
        EditText notes = findViewById(R.id.manual_notes);
        notes.setText(logEntry.notes);

    }

    /**
     * Standard Android OnCreate. Sets up this activity, including the UI.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate, so it is already in place while the base class initialises.
        this.logType = 8;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_manual_diaper_entry);

        // A new entry defaults to wet (1) at the current time with seconds cleared.
        if (logEntry == null)
        {
            logEntry = new LogEntry();
            logEntry.logType = 8;
            logEntry.diaper = 1;
            logEntry.entryDate = TimeUtils.clearSeconds(new Date());
        }

        // The form is filled before the notes watcher exists, so setting the notes text here does
        // not write back into logEntry.
        showDiaperDetails();

        EditText notes = findViewById(R.id.manual_notes);
        notes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                logEntry.notes = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Only start handlers are attached, matching the single date and time this form shows.
        findViewById(R.id.manual_startDate).setOnClickListener(view -> onStartDateClick(view));
        findViewById(R.id.manual_startTime).setOnClickListener(view -> onStartTimeClick(view));

    }

    /**
     * UI Handler for Diaper Type change button clicks.
     */
    public void switchSegment(View view) {
        // Every segment is reset to a transparent background before the tapped one is filled, so
        // only one shows as selected.
        ImageButton wet = findViewById(R.id.manual_entry_wet);
        wet.setBackgroundColor(Color.parseColor("#00FFFFFF"));

        ImageButton dirty = findViewById(R.id.manual_entry_dirty);
        dirty.setBackgroundColor(Color.parseColor("#00FFFFFF"));

        ImageButton wet_dirty = findViewById(R.id.manual_entry_wet_dirty);
        wet_dirty.setBackgroundColor(Color.parseColor("#00FFFFFF"));

        // 1 is wet, 2 dirty, 3 both; an unknown view id leaves logEntry.diaper unchanged.
        switch (view.getId())
        {
            case R.id.manual_entry_wet:
                view.setBackgroundResource(R.drawable.segment_control_filled_left);
                logEntry.diaper = 1;
                break;
            case R.id.manual_entry_dirty:
                view.setBackgroundResource(R.drawable.segment_control_filled_mid);
                logEntry.diaper = 2;
                break;
            case R.id.manual_entry_wet_dirty:
                view.setBackgroundResource(R.drawable.segment_control_filled_right);
                logEntry.diaper = 3;
                break;
        }
    }

    /**
     * Both handlers pass the clicked view straight to the base class pickers.
     */
    private void onStartDateClick(View v) { this.setDate(v); }

    private void onStartTimeClick(View v) { this.setTime(v); }


}

/*
 * Edits a note log entry of type 32 that has a title, notes, a start date and time, and an
 * optional end date and time controlled by the alarm switch. onCreate makes a blank entry when
 * none was loaded, wires text watchers, the switch listener and the date and time click handlers,
 * and then calls updateDisplay. Every listener writes straight into the shared logEntry, so the
 * views and the entry stay in step. Turning the switch on gives the entry an endDate, and turning
 * it off clears it.
 */
package com.raltarix.babyfeedtimer.viewcontrollers.manualentry;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.raltarix.babyfeedtimer.R;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.util.TimeUtils;
import sysavex.db.LogEntry;

public class NoteEntry extends ManualEntryActivity {

    /**
     * Copies logEntry into the views; logEntry.entryDate must be non-null. The text watchers are
     * already attached when onCreate calls this, so each setText writes its text straight back
     * into logEntry.
     */
    private void updateDisplay() {
        // The pattern gives a short weekday, day and month in the default locale, for example
        // "Tue, 5 Mar".
        SimpleDateFormat df = new SimpleDateFormat("EEE, d MMM");

        TextView tvDate = (TextView) findViewById(R.id.manual_startDate);
        TextView tvTime = (TextView) findViewById(R.id.manual_startTime);
        // FORMAT_SHOW_TIME prints only the time of day, following the device's 12- or 24-hour
        // setting.
        tvTime.setText(DateUtils.formatDateTime(this,
                logEntry.entryDate.getTime(),
                DateUtils.FORMAT_SHOW_TIME));
        tvDate.setText(df.format(logEntry.entryDate));

        // A stored endDate means the alarm is on. If the switch goes from off to on, setChecked
        // fires the listener set up in onCreate, which shows alarmGroup and fills in the end date
        // and time text.
        if (logEntry.endDate != null) {
            findViewById(R.id.manual_endDate).setEnabled(true);
            findViewById(R.id.manual_endTime).setEnabled(true);
            ((SwitchMaterial) findViewById(R.id.enableAlarm)).setChecked(true);
        }

        EditText etTitle = (EditText) findViewById(R.id.manual_title);
        etTitle.setText(logEntry.title);

        EditText etNotes = (EditText) findViewById(R.id.manual_notes);
        etNotes.setText(logEntry.notes);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the type is already in place while the superclass
        // sets up.
        logType = 32;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_manual_note_entry);

        // A new note starts at the current minute with zero duration and an empty title. Notes and
        // endDate stay unset, so the alarm begins switched off.
        if (logEntry == null) {
            logEntry = new LogEntry();
            logEntry.logType = 32;
            logEntry.entryDate = TimeUtils.clearSeconds(new Date());
            logEntry.duration = 0;
            logEntry.title = "";
        }

        EditText title = (EditText) findViewById(R.id.manual_title);
        title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs on every edit, so logEntry.title always holds the full current text,
                // untrimmed.
                logEntry.title = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });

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

        ((SwitchMaterial) findViewById(R.id.enableAlarm)).setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean enable) {

                        // When the alarm is switched on with no end time, the end time defaults to
                        // the start time so the end fields have a value to show.
                        if (enable) {
                            findViewById(R.id.alarmGroup).setVisibility(View.VISIBLE);
                            if (logEntry.endDate == null) {
                                logEntry.endDate = logEntry.entryDate;
                            }

                            // update text views

                            SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM");
                            TextView tvDate = findViewById(R.id.manual_endDate);
                            TextView tvTime = findViewById(R.id.manual_endTime);

                            tvTime.setText(DateUtils.formatDateTime(NoteEntry.this,
                                    logEntry.endDate.getTime(),
                                    DateUtils.FORMAT_SHOW_TIME));
                            tvDate.setText(sdf.format(logEntry.endDate));
                        } else {
                            // Switching off drops the end time, so the saved note carries no
                            // endDate.
                            findViewById(R.id.alarmGroup).setVisibility(View.GONE);
                            logEntry.endDate = null;
                        }
                    }
                });

        // Register click listeners

        findViewById(R.id.manual_startDate).setOnClickListener(this::onStartDateClick);
        // Each handler passes the tapped view on to setDate or setTime, so the same helpers serve
        // the start and end fields.
        findViewById(R.id.manual_startTime).setOnClickListener(this::onStartTimeClick);

        findViewById(R.id.manual_endDate).setOnClickListener(this::onEndDateClick);
        findViewById(R.id.manual_endTime).setOnClickListener(this::onEndTimeClick);

        // Called last, after every listener is attached, so its setText and setChecked calls pass
        // through those listeners.
        updateDisplay();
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

    private void onEndDateClick(View view) {
        setDate(view);
    }

    private void onEndTimeClick(View view) {
        setTime(view);
    }
}

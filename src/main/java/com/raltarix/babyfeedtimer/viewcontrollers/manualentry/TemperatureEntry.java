/*
 * Edits a temperature log entry of type 512 with a reading, notes, and a start date and time.
 * onCreate makes a new entry at the current minute when none was loaded, shows it, and then
 * attaches watchers. The temperature watcher parses each edit into logEntry.temperature and
 * revalidates. Save goes through onOptionsItemSelected, which blocks it while validateTemperature
 * fails, and the error is shown on the input layout.
 */
package com.raltarix.babyfeedtimer.viewcontrollers.manualentry;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.raltarix.babyfeedtimer.R;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.util.CrashLogger;
import app.util.TimeUtils;
import sysavex.db.LogEntry;

public class TemperatureEntry extends ManualEntryActivity {

    /**
     * Shows or clears the error on the temperature layout and reports whether the reading is
     * usable. It is called on every edit and again on save.
     */
    private boolean validateTemperature() {
        TextInputLayout til = (TextInputLayout)findViewById(R.id.temperatureLayout);
        // Written as a negation so that zero, negatives and NaN all fail.
        if (!(logEntry.temperature > 0.0f)) {
            til.setError("A temperature value must be entered");
            return false;
        }
        else {
            til.setError(null);
            return true;
        }
    }

    private void updateDisplay() {
        SimpleDateFormat df = new SimpleDateFormat("EEE, d MMM");

        TextView tvDate = (TextView) findViewById(R.id.manual_startDate);
        TextView tvTime = (TextView) findViewById(R.id.manual_startTime);
        tvTime.setText(DateUtils.formatDateTime(this,
                logEntry.entryDate.getTime(),
                DateUtils.FORMAT_SHOW_TIME));
        tvDate.setText(df.format(logEntry.entryDate));

        // A zero reading, as in a new entry, leaves the field empty rather than showing 0. "#.#"
        // keeps at most one decimal, so 37.56 shows as "37.6" and 37.0 as "37".
        if (logEntry.temperature > 0) {
            EditText etTemperature = (EditText) findViewById(R.id.temperature);
            DecimalFormat temperatureFormat = new DecimalFormat("#.#");
            etTemperature.setText(temperatureFormat.format(logEntry.temperature));
        }
        EditText etNotes = (EditText) findViewById(R.id.manual_notes);
        etNotes.setText(logEntry.notes);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logType = 512;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_manual_temperature_entry);

        if (logEntry == null) {
            logEntry = new LogEntry();
            logEntry.logType = 512;
            logEntry.entryDate = TimeUtils.clearSeconds(new Date());
        }

        // Runs before the watchers are attached, so loading an entry does not trigger validation
        // or show an error when the screen opens.
        updateDisplay();

        EditText eTemperature = (EditText) findViewById(R.id.temperature);
        eTemperature.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
                // An empty field gives 0. Otherwise the default locale's NumberFormat parses the
                // leading number, so "37,5" reads as 37.5 where a comma is the decimal sign. Text
                // with no leading number throws, is logged, and leaves 0.
                float temperature = 0;
                if (sequence.length() > 0) {
                    NumberFormat format = NumberFormat.getInstance();
                    try {
                        Number number = format.parse(sequence.toString());
                        temperature = number.floatValue();
                    }
                    catch (ParseException ex) {
                        CrashLogger.log(ex.getMessage());
                        FirebaseCrashlytics.getInstance().recordException(ex);
                    }
                }
                logEntry.temperature = temperature;
                // Revalidates on every edit, so the error appears and clears as the user types.
                validateTemperature();
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });

        EditText notes = (EditText) findViewById(R.id.manual_notes);
        notes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
                logEntry.notes = sequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });

        // Register click listeners

        findViewById(R.id.manual_startDate).setOnClickListener(this::onStartDateClick);
        findViewById(R.id.manual_startTime).setOnClickListener(this::onStartTimeClick);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.id.save) {
            // Returning true consumes the event and keeps the superclass from saving a missing or
            // non-positive reading.
            if (!validateTemperature()) {
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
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
}

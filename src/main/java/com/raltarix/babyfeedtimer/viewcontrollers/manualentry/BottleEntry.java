/*
 * Manual entry form for a bottle feed (log type 2), covering date, time, milk type, amount and
 * notes. onCreate uses an entry supplied during super.onCreate if there is one; otherwise it
 * builds a new entry with the current time, a zero amount and the most recent bottle entry's milk
 * type. It then fills the form from that entry. Text watchers and the milk buttons write edits
 * straight into the shared logEntry. The amount is always kept in millilitres and converted to or
 * from ounces when the fluid-unit preference says so. Date and time taps go to the inherited
 * setDate and setTime.
 */
package com.raltarix.babyfeedtimer.viewcontrollers.manualentry;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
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

import app.base.FeedPrefs;

import app.util.CrashLogger;

import app.util.TimeUtils;

import sysavex.db.LogEntry;

public class BottleEntry extends ManualEntryActivity {
    /**
     * Multiplying millilitres by this gives ounces, and dividing ounces by it gives millilitres;
     * for example, 4 oz / 0.0351950652 ≈ 113.65 ml.
     */
    private final double ouncesPerMl = 0.0351950652;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the field already holds 2 while the base class's onCreate
        // runs.
        logType = 2;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_bottle_entry);

        // logEntry is null unless super.onCreate supplied one, and only in that case is a fresh
        // entry built.
        if (logEntry == null) {
            logEntry = new LogEntry();
            logEntry.logType = 2;
            // Breast milk (1) is the fallback when no earlier bottle entry exists.
            logEntry.milkType = 1;
            // Take the milk type from the most recent bottle entry
            Cursor cursor = database.queryChildLogsWhere(new FeedPrefs(this).getCurrentChild(),
                    "logType = 2",
                    String.valueOf(1));

            // An empty result keeps the default milk type.
            if (cursor.moveToFirst()) {
                LogEntry lastEntry = new LogEntry(cursor);
                logEntry.milkType = lastEntry.milkType;
            }

            cursor.close();

            // Starts at the current time with seconds cleared, since the time field shows only
            // hours and minutes.
            logEntry.entryDate = TimeUtils.clearSeconds(new Date());
            logEntry.amount = 0;
        }

        // The form is filled before the watchers are attached, so setting the field text here
        // cannot fire them and overwrite the entry.
        populateForm();

        ((EditText)findViewById(R.id.manual_amount)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Empty or unparsable text leaves the amount at 0. NumberFormat.getInstance
                // follows the device locale, so "4,5" reads as 4.5 where the comma is the decimal
                // mark. Parsing also stops at the first invalid character, so "12ab" reads as 12.
                double doubleAmount = 0;
                if(charSequence.length() > 0) {
                    NumberFormat format = NumberFormat.getInstance();
                    try {
                        Number amount = format.parse(charSequence.toString());
                        doubleAmount = amount.floatValue();
                    } catch (ParseException e) {
                        CrashLogger.log(e.getMessage());
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(
                        BottleEntry.this);
                String fluidUnits = preferences.getString("pref_units_fluids", "ml");
                // The stored amount is always in millilitres: typing 4 with ounces selected stores
                // about 113.65.
                if (fluidUnits.equals("ounces")){
                    logEntry.amount = (float)(doubleAmount/ouncesPerMl);
                }
                else {
                    logEntry.amount = ((float) doubleAmount);
                }

            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        ((EditText)findViewById(R.id.manual_notes)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Notes are copied on every text change, so saving needs no extra read of the
                // field.
                logEntry.notes = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        findViewById(R.id.manual_startDate).setOnClickListener(view -> onStartDateClick(view));
        findViewById(R.id.manual_startTime).setOnClickListener(view -> onStartTimeClick(view));
    }


    private void populateForm(){
        // Formats the day name, day and short month, with no year, in the default locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, d MMM");

        TextView startDateEntry = findViewById(R.id.manual_startDate);
        TextView startTimeEntry = findViewById(R.id.manual_startTime);

        startTimeEntry.setText(DateUtils.formatDateTime(this,
                logEntry.entryDate.getTime(), DateUtils.FORMAT_SHOW_TIME));
        startDateEntry.setText(simpleDateFormat.format(logEntry.entryDate));

        // Highlights the saved milk type; any value other than 1 or 2 leaves both buttons
        // unhighlighted.
        switch (logEntry.milkType){
            case 1:{
                Button button = findViewById(R.id.manual_entry_breastMilk);
                button.setBackgroundResource(R.drawable.segment_control_filled_left);
                button.setTextColor(Color.WHITE);
                break;
            }
            case 2:{
                Button button = findViewById(R.id.manual_entry_formulaMilk);
                button.setBackgroundResource(R.drawable.segment_control_filled_right);
                button.setTextColor(Color.WHITE);
                break;
            }
        }

        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(BottleEntry.this);
        String fluidUnits = preferences.getString("pref_units_fluids", "ml");
        // A zero amount leaves the field empty so its hint shows. When ounces are chosen, the
        // stored millilitres are shown in ounces to at most two decimals: 120 ml × 0.0351950652 =
        // 4.2234, shown as 4.22.
        if(logEntry.amount > 0){
            EditText amountField = findViewById(R.id.manual_amount);
            NumberFormat format = new DecimalFormat("#.##");
            if (fluidUnits.equals("ounces")){
                amountField.setText(format.format((float) (logEntry.amount * ouncesPerMl)));
            }
            else {
                amountField.setText(format.format(logEntry.amount));
            }
        }

        TextInputLayout label = findViewById(R.id.amountLabel);
        // The hint and suffix show the raw preference value, such as ml or ounces.
        label.setHint("Feed Amount (" + fluidUnits + ")");
        label.setSuffixText(fluidUnits);

        ((EditText)findViewById(R.id.manual_notes)).setText(logEntry.notes);
    }

    /**
     * Resets both segment buttons to transparent with the action colour, then fills the tapped one
     * and records its milk type. A view with any other id gets white text but no background or
     * milk-type change.
     */
    public void switchMilk(View view){
        Button button = findViewById(R.id.manual_entry_breastMilk);
        button.setBackgroundColor(Color.parseColor("#00FFFFFF"));
        button.setTextColor(getResources().getColor(R.color.ft_action_colour, getTheme()));

        button = findViewById(R.id.manual_entry_formulaMilk);
        button.setBackgroundColor(Color.parseColor("#00FFFFFF"));
        button.setTextColor(getResources().getColor(R.color.ft_action_colour, getTheme()));

        ((Button)view).setTextColor(Color.WHITE);

        switch (view.getId()){
            case R.id.manual_entry_breastMilk:{
                view.setBackgroundResource(R.drawable.segment_control_filled_left);
                logEntry.milkType = 1;
                break;
            }
            case R.id.manual_entry_formulaMilk:{
                view.setBackgroundResource(R.drawable.segment_control_filled_right);
                logEntry.milkType = 2;
                break;
            }
        }
    }

    /**
     * Both tap handlers hand the tapped view to the inherited setDate or setTime.
     */
    private void onStartDateClick(View v){
        setDate(v);
    }

    private void onStartTimeClick(View v){
        setTime(v);
    }
}

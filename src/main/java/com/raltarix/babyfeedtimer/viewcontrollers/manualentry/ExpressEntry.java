/*
 * Edits one expressing log entry. onCreate uses the entry the base activity provides, or builds a
 * default one, and fills the views from it through populateViews. Only after that does it attach
 * the watchers, so the starting text is not parsed back into the entry. Each watcher then writes
 * input straight into the shared logEntry, and the amount is kept in millilitres, converted to and
 * from ounces by the fluid-unit preference. switchBreast tracks the chosen side, and saving
 * records whether it was both sides so the next new entry starts that way.
 */
package com.raltarix.babyfeedtimer.viewcontrollers.manualentry;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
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

public class ExpressEntry extends ManualEntryActivity {

    /**
     * Factor between the two units: ounces = ml × this, and ml = ounces ÷ this. For example,
     * typing 4 in ounce mode stores 4 ÷ 0.0351950652 ≈ 113.65 ml, which displays again as 113.65 ×
     * 0.0351950652 ≈ 4.
     */
    private final double ouncesPerMl = 0.0351950652;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Assigned ahead of super.onCreate so the value is already in place while the base class
        // sets up.
        logType = 4;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_manual_express_entry);

        // Still null after super.onCreate means there was no existing entry to edit, so a fresh
        // one is built with defaults.
        if(logEntry == null) {

            // This is a new entry so create a default one
            logEntry = new LogEntry();
            logEntry.logType = 4;
            logEntry.milkType = 1;

            logEntry.entryDate = TimeUtils.clearSeconds(new Date());

            // Just start with 0
            logEntry.amount = 0;

            logEntry.notes = "";

            // Get and use the preference if one has been set
            SharedPreferences prefsManager = this.getSharedPreferences("ExpressEntryPrefs", Context.MODE_PRIVATE);
            boolean isDual = prefsManager.getBoolean("DualExpressKey", false);

            // When the flag is false, breast keeps the value LogEntry starts it with.
            if (isDual)
                logEntry.breast = 2;
        }

        // Runs before any watcher is attached, so the text it puts in the amount and notes fields
        // is not converted back into logEntry.
        populateViews();

        EditText amountField = findViewById(R.id.manual_amount);
        amountField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Empty text leaves the amount at 0, and so does text NumberFormat cannot parse at
                // all. The locale-aware parser reads a leading number, so '12abc' gives 12.
                float amount = 0;
                if(charSequence.length() > 0) {
                    NumberFormat nf = NumberFormat.getInstance();
                    try {
                        amount = nf.parse(charSequence.toString()).floatValue();
                    } catch (ParseException ex) {
                        CrashLogger.log(ex.getMessage());
                        FirebaseCrashlytics.getInstance().recordException(ex);
                    }
                }

                // The unit is read on every change, so the stored value follows the current
                // preference. An ounce value is divided by ouncesPerMl so that logEntry.amount
                // stays in millilitres.
                SharedPreferences prefsManager = PreferenceManager.getDefaultSharedPreferences(ExpressEntry.this);
                String units = prefsManager.getString("pref_units_fluids", "ml");
                if (units.equals("ounces")) {
                    amount = (float)(amount / ouncesPerMl);
                }

                logEntry.amount = amount;
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        EditText notesField = findViewById(R.id.manual_notes);
        notesField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Capture the notes as they change
                logEntry.notes = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        findViewById(R.id.manual_startDate).setOnClickListener(view -> onDateClicked(view));
        findViewById(R.id.manual_startTime).setOnClickListener(view -> onTimeClicked(view));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()) {
            case R.id.save:
                // Remembers whether this save used both sides. onCreate reads it back to preset
                // breast = 2 on the next new entry.
                SharedPreferences prefsManager = this.getSharedPreferences("ExpressEntryPrefs", Context.MODE_PRIVATE);

                if (logEntry.breast == 2) {
                    prefsManager.edit().putBoolean("DualExpressKey", true).apply();
                } else {
                    prefsManager.edit().putBoolean("DualExpressKey", false).apply();
                }
                break;
        }

        // Every menu item, save included, still goes on to the base class.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Works as a three-segment control. It first resets all three buttons to a transparent
     * background with no tint, then tints the tapped view white and gives it the filled drawable
     * for its position. Last it sets logEntry.breast to 0 for left, 1 for right or 2 for both.
     * populateViews calls it too, so a loaded entry shows its side.
     */
    public void switchBreast(View view) {

        ImageButton leftButton = findViewById(R.id.manual_entry_leftBreast);
        leftButton.setBackgroundColor(Color.parseColor("#00FFFFFF"));
        leftButton.setColorFilter(Color.TRANSPARENT);

        ImageButton rightButton = findViewById(R.id.manual_entry_rightBreast);
        rightButton.setBackgroundColor(Color.parseColor("#00FFFFFF"));
        rightButton.setColorFilter(Color.TRANSPARENT);

        ImageButton bothButton = findViewById(R.id.manual_entry_both_LR);
        bothButton.setBackgroundColor(Color.parseColor("#00FFFFFF"));
        bothButton.setColorFilter(Color.TRANSPARENT);

        ImageButton imgButton = (ImageButton)view;
        imgButton.setColorFilter(Color.WHITE);

        switch (view.getId()) {
            case R.id.manual_entry_leftBreast:

                // Use the left segment drawable
                view.setBackgroundResource(R.drawable.segment_control_filled_left);
                break;

            case R.id.manual_entry_rightBreast:

                // Use the middle segment drawable
                view.setBackgroundResource(R.drawable.segment_control_filled_mid);
                break;

            case R.id.manual_entry_both_LR:

                // Use the right segment drawable
                view.setBackgroundResource(R.drawable.segment_control_filled_right);
                break;
        }

        switch (view.getId()) {
            case R.id.manual_entry_leftBreast:
                logEntry.breast = 0;
                break;

            case R.id.manual_entry_rightBreast:
                logEntry.breast = 1;
                break;

            case R.id.manual_entry_both_LR:
                logEntry.breast = 2;
                break;
        }
    }

    private void onDateClicked(View view) {

        setDate(view);
    }

    private void onTimeClicked(View view) {

        setTime(view);
    }

    /**
     * Copies logEntry into the views: the date and time labels, the highlighted side, the amount
     * in the chosen unit, the unit in the hint and suffix, and the notes.
     */
    private void populateViews() {

        SimpleDateFormat format = new SimpleDateFormat("EEE, d MMM");
        TextView startDate = findViewById(R.id.manual_startDate);
        TextView startTime = findViewById(R.id.manual_startTime);
        startTime.setText(DateUtils.formatDateTime(this, logEntry.entryDate.getTime(), DateUtils.FORMAT_SHOW_TIME));
        startDate.setText(format.format(logEntry.entryDate));

        ImageButton breastSideButton = null;

        // A breast value outside 0 to 2 leaves every button unhighlighted.
        switch(logEntry.breast) {

            case 0:
                breastSideButton = findViewById(R.id.manual_entry_leftBreast);
                break;

            case 1:
                breastSideButton = findViewById(R.id.manual_entry_rightBreast);
                break;

            case 2:
                breastSideButton = findViewById(R.id.manual_entry_both_LR);
                break;
        }

        if(breastSideButton != null)
            switchBreast(breastSideButton);

        SharedPreferences prefsManager = PreferenceManager.getDefaultSharedPreferences(this);
        String units = prefsManager.getString("pref_units_fluids", "ml");
        // An amount of 0 leaves the field empty so the hint shows instead. Other values are shown
        // with at most two decimals, so 113.65 ml in ounce mode becomes '4'.
        if(logEntry.amount > 0) {

            TextView amountField = findViewById(R.id.manual_amount);
            NumberFormat nf = new DecimalFormat("#.##");
            if(units.equals("ounces")) {
                amountField.setText(nf.format((float)(logEntry.amount * ouncesPerMl)));
            } else {
                amountField.setText(nf.format(logEntry.amount));
            }
        }

        TextInputLayout layout = findViewById(R.id.amountLabel);
        layout.setHint("Amount Expressed (" + units + ")");
        layout.setSuffixText(units);

        EditText notesField = findViewById(R.id.manual_notes);
        notesField.setText(logEntry.notes);
    }
}

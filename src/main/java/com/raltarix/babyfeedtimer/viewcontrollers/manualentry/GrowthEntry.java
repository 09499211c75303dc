/*
 * Edits one growth log entry holding weight, length and notes, with weight kept in kilograms and
 * length in centimetres. onCreate takes or builds the entry and fills the fields through
 * populateViews. It then wires the weight field by unit: in kilograms it is typed and parsed,
 * while in pounds a touch opens a WeightPickerDialogFragment whose result arrives in
 * onWeightSelected. Length and notes are typed, and each change is written into logEntry, with
 * inches converted to centimetres. weightDialogOpen ties the touch handler to the two dialog
 * callbacks so only one picker opens at a time.
 */
package com.raltarix.babyfeedtimer.viewcontrollers.manualentry;

import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.raltarix.babyfeedtimer.R;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.analytics.AnalyticsManager;
import app.util.CrashLogger;
import app.util.TimeUtils;
import app.util.WeightPickerDialogFragment;
import sysavex.db.LogEntry;

public class GrowthEntry extends ManualEntryActivity implements WeightPickerDialogFragment.WeightListener {

    /**
     * Used only for display, since kilograms × 2.20462 gives pounds: 3.4 kg becomes about 7.496
     * lbs.
     */
    private final double lbsPerKg = 2.20462;
    /**
     * Centimetres × this gives inches, and typed inches are divided by it, so 20 in is stored as
     * about 50.8 cm.
     */
    private final double inchesPerCm = 0.393700787;

    /**
     * Set when a picker is shown and cleared by onWeightSelected or onWeightCancelled. While it is
     * set, touches on the weight field open nothing.
     */
    private boolean weightDialogOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        logType = 128;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_manual_growth_entry);

        // A weight or height of 0 means nothing has been entered yet, and populateViews leaves
        // that field blank.
        if(logEntry == null) {

            // This is a new entry so create a default one
            logEntry = new LogEntry();
            logEntry.logType = 128;

            // Set default values
            logEntry.weight = 0;
            logEntry.height = 0;

            logEntry.entryDate = TimeUtils.clearSeconds(new Date());

            // Set the default values
            logEntry.notes = "";
        }

        // This first call runs before the listeners are attached, so its text is not parsed back.
        // Later calls from onWeightSelected do fire the notes watcher, and the length watcher when
        // a length is shown. That length watcher re-derives logEntry.height from the rounded
        // displayed text.
        populateViews();

        EditText weightField = findViewById(R.id.manual_weight);
        SharedPreferences prefsManager = PreferenceManager.getDefaultSharedPreferences(this);
        String weightUnits = prefsManager.getString("pref_units_weight", "kg");
        // The weight unit is read once here, so the other input mode is wired only when the screen
        // is created again.
        if(weightUnits.equals("lbs")) {
            weightField.setOnTouchListener(new View.OnTouchListener() {
                // A single tap delivers several touch events, so the flag lets only the first one
                // open a picker. Returning true consumes every event, so the field never handles
                // the touch itself.
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    if(!weightDialogOpen) {
                        weightDialogOpen = true;
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        float latestWeight = logEntry.weight;
                        // With no weight yet, the picker starts from the most recent stored weight
                        // entry if AnalyticsManager finds one, otherwise from 0.
                        if(latestWeight == 0) {
                            // See if there is another weight entry to initialize the weight picker to
                            AnalyticsManager analyticsMgr = new AnalyticsManager(GrowthEntry.this);
                            LogEntry latestWeightEntry = analyticsMgr.latestWeightEntry();
                            if(latestWeightEntry != null) {
                                latestWeight = latestWeightEntry.weight;
                            }
                        }

                        WeightPickerDialogFragment weightPicker = new WeightPickerDialogFragment(GrowthEntry.this, latestWeight);
                        weightPicker.show(ft, "dialog");
                    }

                    return true;
                }
            });
        } else {
            weightField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    // Float.parseFloat ignores the locale, so only a dot works as the decimal
                    // separator. Empty text stores 0. A string such as '3,5' throws before the
                    // assignment, so logEntry.weight keeps its previous value and the failure is
                    // only logged.
                    String weightStr = charSequence.toString();
                    float weight = 0;
                    try {

                        if(weightStr.length() > 0)
                            weight = Float.parseFloat(weightStr);

                        logEntry.weight = weight;
                    } catch (NumberFormatException ex) {
                        CrashLogger.log(ex.getMessage());
                        CrashLogger.log("GrowthEntry: Invalid string entered for weight (" + weightStr + ")");
                        FirebaseCrashlytics.getInstance().recordException(ex);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                    // Checks the stored weight after each edit, so the error appears or clears as
                    // the user types.
                    validateWeight();
                }
            });
        }

        EditText heightField = findViewById(R.id.manual_length);
        heightField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Uses the same parsing rules as the weight field, and a failed parse leaves the
                // previous height unchanged. In inches mode the number is divided by inchesPerCm
                // so that logEntry.height stays in centimetres.
                String heightStr = charSequence.toString();
                float height = 0;
                try {

                    if(heightStr.length() > 0)
                        height = Float.parseFloat(heightStr);

                    logEntry.height = height;
                    SharedPreferences prefsManager = PreferenceManager.getDefaultSharedPreferences(GrowthEntry.this);
                    String heightUnits = prefsManager.getString("pref_units_length", "cm");
                    if(heightUnits.equals("inches")) {
                        logEntry.height = (float)(logEntry.height / inchesPerCm);
                    }
                } catch (NumberFormatException ex) {
                    CrashLogger.log(ex.getMessage());
                    CrashLogger.log("GrowthEntry: Invalid string entered for height (" + heightStr + ")");
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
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
    }

    private void onDateClicked(View view) {

        setDate(view);
    }

    @Override
    public void onWeightSelected(WeightPickerDialogFragment dialog, float previousWeightKg, float weightKg) {

        // The picker hands back kilograms. populateViews then rebuilds the pounds-and-ounces text
        // and reruns validateWeight.
        weightDialogOpen = false;
        logEntry.weight = weightKg;
        populateViews();
    }

    @Override
    public void onWeightCancelled(WeightPickerDialogFragment dialog) {

        weightDialogOpen = false;
    }

    /**
     * Any stored weight above 100 kg is flagged. In kilogram mode the message suggests grams, as
     * when 3500 is typed for a 3.5 kg baby. In pound mode the same kilogram limit applies, about
     * 220 lbs.
     */
    private void validateWeight() {

        TextInputLayout weightLayout = findViewById(R.id.weightLabel);
        if(logEntry.weight > 100) {

            // Get the weight units and provide a message based on that
            SharedPreferences prefsManager = PreferenceManager.getDefaultSharedPreferences(this);
            String weightUnits = prefsManager.getString("pref_units_weight", "kg");
            if(weightUnits.equals("lbs")) {
                weightLayout.setError("Weight entered incorrectly.");
            } else {
                weightLayout.setError("Weight entered incorrectly. It looks like you entered it in grams instead of kg?");
            }

        } else {

            // clear the error field and ensure that it isn't displayed
            weightLayout.setErrorEnabled(false);
            weightLayout.setError(null);
        }
    }

    private void populateViews() {

        SimpleDateFormat format = new SimpleDateFormat("EEE, d MMM");
        TextView startDate = findViewById(R.id.manual_startDate);
        startDate.setText(format.format(logEntry.entryDate));

        SharedPreferences prefsManager = PreferenceManager.getDefaultSharedPreferences(this);
        String weightUnits = prefsManager.getString("pref_units_weight", "kg");
        EditText weightField = findViewById(R.id.manual_weight);
        if(logEntry.weight > 0) {

            if(weightUnits.equals("lbs")) {
                // The weight is split into whole pounds and truncated ounces. For example, 3.4 kg
                // gives 7.4957 lbs, so 7 lbs and 0.4957 × 16 = 7.93, which is written as '7 lbs 7
                // oz'. Under one pound only the ounce part is written, and under 1/16 lb the text
                // is empty.
                float totalWeightLbs = (float) (logEntry.weight * lbsPerKg);
                int weightLbs = (int) totalWeightLbs;
                float remainingFraction = totalWeightLbs % 1;
                int weightOz = (int) (remainingFraction * 16);
                String weightStr = "";
                if(weightLbs > 0)
                    weightStr = String.format("%d lbs", weightLbs);

                if(weightOz > 0)
                    weightStr += String.format(" %d oz", weightOz);

                weightField.setText(weightStr);
            } else {
                // Kilograms are shown with at most three decimals, which keeps gram precision.
                NumberFormat nf = new DecimalFormat("#.###");
                weightField.setText(nf.format(logEntry.weight));
            }
        }

        TextInputLayout layout = findViewById(R.id.weightLabel);
        layout.setHint("Weight (" + weightUnits + ")");
        layout.setSuffixText(weightUnits);

        // Also run here so that a reopened or picker-set weight shows its error straight away.
        validateWeight();

        String heightUnits = prefsManager.getString("pref_units_length", "cm");
        if(logEntry.height > 0) {

            EditText heightField = findViewById(R.id.manual_length);
            // Length is rounded to one decimal, and Float.toString always shows that decimal. For
            // example, 50.8 cm in inches mode is 20.0000, displayed as '20.0'.
            if(heightUnits.equals("inches")) {
                float height = (float)(logEntry.height * inchesPerCm);
                heightField.setText(Float.toString((float)Math.round(height * 10.0f) / 10.0f));
            } else {
                heightField.setText(Float.toString((float)Math.round(logEntry.height * 10.0f) / 10.0f));
            }
        }

        layout = findViewById(R.id.lengthLabel);
        layout.setHint("Length (" + heightUnits + ")");
        layout.setSuffixText(heightUnits);

        EditText notesField = findViewById(R.id.manual_notes);
        notesField.setText(logEntry.notes);
    }
}

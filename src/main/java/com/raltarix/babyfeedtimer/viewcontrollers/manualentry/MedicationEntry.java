/*
 * Edits one medication log entry: its date and time, a medication chosen from those held by
 * MedicationManager, a free-text dose, an optional temperature and notes. onCreate loads the
 * medications, builds or takes the entry, fills the views and attaches watchers that write each
 * field into logEntry. onResume rebuilds the drop-down list from a fresh load and adds a final
 * item that opens MedicationDetails, so a medication added there is listed on return. Save is
 * blocked until a medication has been picked, since picking is what sets logEntry.medicineID.
 */
package com.raltarix.babyfeedtimer.viewcontrollers.manualentry;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.raltarix.babyfeedtimer.R;
import com.raltarix.babyfeedtimer.managers.MedicationManager;
import com.raltarix.babyfeedtimer.viewcontrollers.MedicationDetails;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import app.util.CrashLogger;
import app.util.TimeUtils;
import sysavex.db.LogEntry;

public class MedicationEntry extends ManualEntryActivity {

    private MedicationManager medicationManager = null;
    /**
     * Raw list of MedicationManager.Medication, reloaded in onResume. Its order matches the
     * adapter items, so a picked index maps straight back to a medication.
     */
    private ArrayList medications = null;
    private ArrayAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        logType = 256;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_manual_medication_entry);

        // The manager has to exist before populateViews, which looks up the saved medicine id
        // through it.
        medicationManager = new MedicationManager(this);
        medications = medicationManager.getMedications();

        // A new entry has no medicineID, so it cannot be saved until a medication is picked.
        if(logEntry == null) {

            // This is a new entry so create a default one
            logEntry = new LogEntry();
            logEntry.logType = 256;

            logEntry.entryDate = TimeUtils.clearSeconds(new Date());
        }

        populateViews();

        EditText temperatureField = findViewById(R.id.temperature);
        temperatureField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Temperature is parsed with the device locale, so a comma decimal works where the
                // locale uses one. Empty text stores 0. Text that cannot be parsed also stores 0
                // and shows an error under the field.
                float temperature = 0;
                if(charSequence.length() > 0) {
                    TextInputLayout layout = findViewById(R.id.temperatureLayout);
                    NumberFormat nf = NumberFormat.getInstance();
                    try {
                        temperature = nf.parse(charSequence.toString()).floatValue();
                        layout.setError(null);
                    } catch (ParseException ex) {
                        layout.setError("Temperature value not valid");

                        CrashLogger.log(ex.getMessage());
                        FirebaseCrashlytics.getInstance().recordException(ex);
                    }
                }

                logEntry.temperature = temperature;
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

        EditText medicationDoseField = findViewById(R.id.medicationDose);
        medicationDoseField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // The dose is kept in details exactly as typed, with no parsing.
                logEntry.details = charSequence.toString();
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

                // Returning true here skips the base class, so the save does not go ahead and
                // validateMedication's error stays on screen.
                if(!validateMedication())
                    return true;

                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Only checks that a medication id is set. Dose, temperature and notes may all be empty.
     */
    private boolean validateMedication() {

        TextInputLayout medicationLayout = findViewById(R.id.medicationNameLayout);
        if (logEntry.medicineID == null) {
            medicationLayout.setError("A medication name must be selected");
            return false;
        }

        medicationLayout.setError(null);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloaded on every resume so that a medication just added in MedicationDetails is
        // offered.
        medications = medicationManager.getMedications();

        AutoCompleteTextView medicationNameField = findViewById(R.id.medicationName);

        Iterator it = medications.iterator();
        List<String> medicationNames = new ArrayList<String>(medications.size() + 1);
        while(it.hasNext()) {
            MedicationManager.Medication medication = (MedicationManager.Medication)it.next();
            medicationNames.add(medication.name);
        }

        // Extra last item at index medications.size(), which onMedicationSelected handles as the
        // add-new action.
        medicationNames.add("+ Add New Medication");

        adapter = new ArrayAdapter<String>(this, R.layout.list_item, medicationNames);
        medicationNameField.setAdapter(adapter);
        // With no key listener the field cannot be typed into, so a name can only come from the
        // list.
        medicationNameField.setKeyListener(null);

        medicationNameField.setOnItemClickListener((adapterView, view, index, id) -> onMedicationSelected(medicationNameField, adapterView, view, index, id));
    }

    private void onMedicationSelected(AutoCompleteTextView medicationNameField, AdapterView<?> adapterView, View view, int index, long id) {

        Log.d("medication", "Medication at index " + index + " selected");
        // Indexes below the list size are real medications, and the only other one is the trailing
        // add-new item. For example, with two medications, index 2 opens MedicationDetails.
        if (index < medications.size()) {
            MedicationManager.Medication medication = (MedicationManager.Medication)medications.get(index);
            // Both id and name are stored, because populateViews falls back to this name when the
            // id is not found.
            logEntry.medicineID = medication.id;
            logEntry.title = medication.name;

            // Also update the dose field with the default medication dose
            EditText doseField = findViewById(R.id.medicationDose);
            // Picking a medication replaces any dose already entered with its default. The dose
            // watcher fires, so logEntry.details follows.
            doseField.setText(medication.doseAmount, TextView.BufferType.EDITABLE);

            // Clear the error field
            TextInputLayout medicationLayout = findViewById(R.id.medicationNameLayout);
            medicationLayout.setError(null);
        } else {
            // Clears the add-new label without filtering, so it does not stay in the field as a
            // chosen name.
            medicationNameField.setText("", false);

            // Open the medication details screen to add a new medication
            super.startWithTransition(new Intent(this, MedicationDetails.class));
        }
    }

    private void onDateClicked(View view) {

        setDate(view);
    }

    private void onTimeClicked(View view) {

        setTime(view);
    }

    private void populateViews() {

        SimpleDateFormat format = new SimpleDateFormat("EEE, d MMM");
        TextView startDate = findViewById(R.id.manual_startDate);
        TextView startTime = findViewById(R.id.manual_startTime);
        startTime.setText(DateUtils.formatDateTime(this, logEntry.entryDate.getTime(), DateUtils.FORMAT_SHOW_TIME));
        startDate.setText(format.format(logEntry.entryDate));

        // Zero means no temperature and leaves the field blank. Otherwise at most one decimal is
        // shown.
        if(logEntry.temperature > 0) {
            EditText temperatureField = findViewById(R.id.temperature);
            NumberFormat nf = new DecimalFormat("#.#");
            temperatureField.setText(nf.format(logEntry.temperature));
        }

        if(logEntry.details != null) {
            EditText medicationDoseField = findViewById(R.id.medicationDose);
            medicationDoseField.setText(logEntry.details, TextView.BufferType.EDITABLE);
        }

        // Shows the manager's current name for the id, or the stored title when findMedication
        // returns null.
        if(logEntry.medicineID != null) {
            EditText medicationNameField = findViewById(R.id.medicationName);
            MedicationManager.Medication medication = medicationManager.findMedication(logEntry.medicineID);
            if(medication != null)
                medicationNameField.setText(medication.name, TextView.BufferType.EDITABLE);
            else
                medicationNameField.setText(logEntry.title, TextView.BufferType.EDITABLE);
        }

        EditText notesField = findViewById(R.id.manual_notes);
        notesField.setText(logEntry.notes);
    }
}

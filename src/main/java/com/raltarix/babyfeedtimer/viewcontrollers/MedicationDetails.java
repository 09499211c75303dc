package com.raltarix.babyfeedtimer.viewcontrollers;

import android.app.TimePickerDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.raltarix.babyfeedtimer.R;
import com.raltarix.babyfeedtimer.managers.MedicationManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import app.base.BaseActivity;
import app.util.CrashLogger;

/**
 * Adds a medication, or edits the one whose id is passed in EXTRA_MEDICATION_ID. Doses are due
 * either every doseInterval hours or at the daily times in the schedule; a positive interval wins.
 */
public class MedicationDetails extends BaseActivity implements TimePickerDialog.OnTimeSetListener {

    public static final String EXTRA_MEDICATION_ID = "MEDICATION_ID";

    private MedicationManager medicationManager;

    /**
     * The medication being edited, or null when adding a new one.
     */
    private MedicationManager.Medication medication;
    private ArrayList<Date> doseTimes = new ArrayList<Date>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medication_details);
        androidx.appcompat.app.ActionBar ab = getSupportActionBar();
        if(ab != null)
            ab.setDisplayHomeAsUpEnabled(true);

        if(getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        medicationManager = new MedicationManager(this);
        String id = getIntent().getStringExtra(EXTRA_MEDICATION_ID);
        if(id != null)
            medication = medicationManager.findMedication(id);

        if(medication != null) {
            ((EditText)findViewById(R.id.medicationName)).setText(medication.name);
            ((EditText)findViewById(R.id.medicationDose)).setText(medication.doseAmount);
            if(medication.doseInterval != null && medication.doseInterval > 0)
                ((EditText)findViewById(R.id.doseInterval)).setText(new DecimalFormat("#.##").format(medication.doseInterval));
            if(medication.doseSchedule != null)
                doseTimes.addAll(medication.doseSchedule);
        }
        showTimes();
    }

    private void showTimes(){
        StringBuilder text = new StringBuilder();
        for(Date time : doseTimes) {
            if(text.length() > 0)
                text.append(", ");
            text.append(DateUtils.formatDateTime(this, time.getTime(), DateUtils.FORMAT_SHOW_TIME));
        }
        ((TextView)findViewById(R.id.doseTimes)).setText(text.length() > 0 ? text.toString() : "No daily times");
    }

    public void addTime(View view){
        Calendar now = Calendar.getInstance();
        new TimePickerDialog(this, this, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), DateFormat.is24HourFormat(this)).show();
    }

    /**
     * Only the hour and minute of a schedule entry are read, but addMedication sorts by the full
     * date, so every new time goes on the same fixed day to sort by time of day.
     */
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        doseTimes.add(new GregorianCalendar(2000, Calendar.JANUARY, 1, hourOfDay, minute).getTime());
        showTimes();
    }

    public void clearTimes(View view){
        doseTimes.clear();
        showTimes();
    }

    public void save(View view){
        EditText nameField = findViewById(R.id.medicationName);
        String name = nameField.getText().toString().trim();
        if(name.isEmpty()){
            nameField.setError("A medication name is required");
            return;
        }

        // Empty or unparsable text means no interval. The interval must not be null, as toJson
        // compares it with 0.
        float interval = 0;
        try {
            interval = Float.parseFloat(((EditText)findViewById(R.id.doseInterval)).getText().toString());
        } catch (NumberFormatException e) {
            // Left at 0.
        }
        // With an interval the schedule would never be read, so none is stored.
        ArrayList<Date> schedule = interval > 0 || doseTimes.isEmpty() ? null : doseTimes;
        String dose = ((EditText)findViewById(R.id.medicationDose)).getText().toString();

        MedicationManager.Medication changed = new MedicationManager.Medication(name, interval, schedule, dose);
        if(medication != null) {
            // replaceMedication finds the old entry by id, so the new object takes it over.
            changed.id = medication.id;
            medicationManager.replaceMedication(changed);
        } else {
            medicationManager.addMedication(changed);
        }
        CrashLogger.log("MedicationDetails: Saved medication " + changed.id);
        finish();
    }
}

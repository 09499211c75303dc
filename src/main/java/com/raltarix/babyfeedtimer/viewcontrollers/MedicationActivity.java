/*
 * Shows the medications from MedicationManager as a list of names and sends taps to
 * MedicationDetails. refreshList reloads the medications field and rebuilds the adapter from it in
 * the same order, so a row position indexes straight into that field; the click, long-click and
 * delete handlers all rely on this. The list is first filled in onResume, not onCreate, so the
 * listeners set in onCreate only fire after a refresh. A delete goes through a confirm dialog and
 * then reloads the list in place.
 */
package com.raltarix.babyfeedtimer.viewcontrollers;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.raltarix.babyfeedtimer.R;
import com.raltarix.babyfeedtimer.managers.MedicationManager;

import java.util.ArrayList;

import app.base.BaseActivity;
import app.util.CrashLogger;

/**
 * Lists the saved medications. A tap edits one, a long press deletes it after a confirm.
 */
public class MedicationActivity extends BaseActivity {

    private MedicationManager medicationManager;

    /**
     * Elements are MedicationManager.Medication, in the same order as the list rows.
     */
    private ArrayList medications;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medication);
        androidx.appcompat.app.ActionBar ab = getSupportActionBar();
        if(ab != null)
            ab.setDisplayHomeAsUpEnabled(true);

        if(getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Created in onCreate because onResume, which runs after it, calls refreshList and reads
        // from the manager.
        medicationManager = new MedicationManager(this);

        ListView list = findViewById(R.id.medicationList);
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, MedicationDetails.class);
            // Only the id is passed; MedicationDetails looks the medication up again itself, so
            // the object held here is not edited directly.
            intent.putExtra(MedicationDetails.EXTRA_MEDICATION_ID, ((MedicationManager.Medication)medications.get(position)).id);
            startWithTransition(intent);
        });
        // Returning true consumes the long press, so the item click listener does not also open
        // the edit screen.
        list.setOnItemLongClickListener((parent, view, position, id) -> {
            confirmRemove((MedicationManager.Medication)medications.get(position));
            return true;
        });
    }

    /**
     * Reloaded on every resume so adds and edits made in MedicationDetails show on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshList();
    }

    private void refreshList(){
        // Replaced wholesale on each refresh so it always matches the adapter built just below.
        medications = medicationManager.getMedications();
        ArrayList<String> names = new ArrayList<String>();
        for(Object medication : medications)
            names.add(((MedicationManager.Medication)medication).name);

        ListView list = findViewById(R.id.medicationList);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    public void addMedication(View view){
        // With no id extra, MedicationDetails opens as a new medication.
        startWithTransition(new Intent(this, MedicationDetails.class));
    }

    private void confirmRemove(MedicationManager.Medication medication){
        new AlertDialog.Builder(this)
                .setTitle("Delete Medication?")
                .setMessage("Are you sure you want to delete " + medication.name + "?")
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Delete", (dialog, which) -> {
                    CrashLogger.log("MedicationActivity: Removing medication " + medication.id);
                    medicationManager.removeMedication(medication);
                    // Closing a dialog does not call onResume, so the list is rebuilt here to drop
                    // the deleted row.
                    refreshList();
                })
                .show();
    }
}

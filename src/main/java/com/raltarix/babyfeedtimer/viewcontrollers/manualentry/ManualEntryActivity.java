/*
 * Base screen for adding or editing one log entry that has a start and an end date-time. onCreate
 * reads an optional entry from the launching intent, and finding one switches on edit mode and
 * keeps a separate original. setDate and setTime record which end is being changed in
 * startSelected and open a picker; onDateSet and onTimeSet then write the picked values into that
 * same date and refresh its labels, so each picker callback depends on the earlier button handler.
 * Saving removes the original in edit mode, adds logEntry, broadcasts "LOG_ADDED" and closes the
 * screen. Delete does the same removal after a confirmation dialog.
 */
package com.raltarix.babyfeedtimer.viewcontrollers.manualentry;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.transition.Slide;
import android.transition.Transition;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.raltarix.babyfeedtimer.R;

import app.base.BaseActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import sysavex.db.FeedDatabase;
import sysavex.db.LogEntry;
import app.util.CrashLogger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public abstract class ManualEntryActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {


    /**
     * Shared database instance; every add and remove in this class goes through it.
     */
    protected FeedDatabase database;

    /**
     * The entry being built, whose entryDate and endDate the picker callbacks overwrite in place;
     * in edit mode it arrives from the intent, otherwise it is null after onCreate here.
     */
    protected LogEntry logEntry;


    /**
     * True only when the intent carried an entry; it shows the delete item and makes save remove
     * the original before adding.
     */
    protected boolean editMode;

    /**
     * Separate object made from the incoming entry before any picker changes, so delete and save
     * remove the stored version rather than the edited logEntry.
     */
    private LogEntry originalEntry;
    /**
     * Set on the first save tap and never cleared, because the screen finishes straight after;
     * later taps return early so the entry is not added twice.
     */
    private boolean saving;
    protected Menu menu;

    protected int logType;
    /**
     * True targets entryDate and the start labels, false targets endDate and the end labels;
     * setDate and setTime set it just before opening a picker.
     */
    protected boolean startSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Slide the screen in from the bottom
        Transition slideTransition = new Slide(Gravity.BOTTOM);
        // Keeps the status bar background out of the slide, so only the content moves up.
        slideTransition.excludeTarget(android.R.id.statusBarBackground,true);
        slideTransition.setDuration(300);

        getWindow().setEnterTransition(slideTransition);
        getWindow().setExitTransition(null);

        // A resource flag decides whether this screen is locked to portrait on the current device
        // configuration.
        if(getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        database = FeedDatabase.getInstance(this);
        // Reads the "LOGENTRY" extra; when it is absent, editMode stays false and no original is
        // kept.
        logEntry = (LogEntry)getIntent().getSerializableExtra("LOGENTRY");
        if (logEntry!=null) {
            CrashLogger.log("MANUAL: In edit mode: " + logEntry.toString());
            editMode = true;
            originalEntry = new LogEntry(logEntry);
        }
        startSelected = true;
        saving = false;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.manual_entry, menu);

        // New entries have nothing stored yet, so delete is hidden.
        if(!editMode) {
            menu.findItem(R.id.delete).setVisible(false);
        }
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Replaces only year, month and day and keeps the time of day already held, so a start at
     * 14:30 still reads 14:30 after a new day is picked; the month is zero-based from the picker
     * and goes straight into Calendar.MONTH.
     */
    public void onDateSet(DatePicker view, int year, int month, int day) {
        if(startSelected) {
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(logEntry.entryDate);
            calendar.set(Calendar.YEAR,year);
            calendar.set(Calendar.MONTH,month);
            calendar.set(Calendar.DAY_OF_MONTH,day);
            logEntry.entryDate = calendar.getTime();
            TextView dateLabel = (TextView)findViewById(R.id.manual_startDate);
            // The "EEE, d MMM" pattern shows weekday, day number and short month, with no year or
            // time.
            dateLabel.setText(new SimpleDateFormat("EEE, d MMM").format(calendar.getTime()));
        }else{
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(logEntry.endDate);
            calendar.set(Calendar.YEAR,year);
            calendar.set(Calendar.MONTH,month);
            calendar.set(Calendar.DAY_OF_MONTH,day);
            logEntry.endDate = calendar.getTime();

            TextView dateLabel = (TextView)findViewById(R.id.manual_endDate);
            dateLabel.setText(new SimpleDateFormat("EEE, d MMM").format(calendar.getTime()));
        }
    }


    private void showDeleteDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete Log?").setMessage("Are you sure you want to delete this log?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Removes the stored original, not logEntry, then broadcasts so any open log lists
                // refresh before the screen closes.
                database.removeEntry(originalEntry,false);
                broadcastLogAdded();
                finish();
            }
        }).setNegativeButton("Cancel",null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        if (itemId == R.id.delete) {
            showDeleteDialog();
            return true;
        } else if (itemId == R.id.save) {
            // Ignores repeat taps while the first save is already under way.
            if(saving){
                return true;
            }
            saving = true;
            if(editMode){
                // An edit is stored as remove-then-add, with the original removed first and the
                // changed entry added in its place.
                database.removeEntry(originalEntry,true);
            }
            database.addManualEntry(logEntry);
            broadcastLogAdded();
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Sets only hour and minute on the chosen date and leaves its day unchanged; picking 07:05 on
     * a start at 22:40 gives the same day at 07:05, which can put the start after the end.
     */
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        Calendar calendar = new GregorianCalendar();
        if(startSelected) {
            calendar.setTime(logEntry.entryDate);
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            logEntry.entryDate = calendar.getTime();
            TextView dateLabel = (TextView)findViewById(R.id.manual_startTime);
            // DateUtils formats the time alone in the device's locale style.
            dateLabel.setText(DateUtils.formatDateTime(this,logEntry.entryDate.getTime(),DateUtils.FORMAT_SHOW_TIME));
        }else{
            calendar.setTime(logEntry.endDate);
            calendar.set(Calendar.HOUR_OF_DAY,hourOfDay);
            calendar.set(Calendar.MINUTE,minute);
            logEntry.endDate = calendar.getTime();
            TextView dateLabel = (TextView)findViewById(R.id.manual_endTime);
            dateLabel.setText(DateUtils.formatDateTime(this,logEntry.endDate.getTime(),DateUtils.FORMAT_SHOW_TIME));
        }

    }


    /**
     * Local broadcast that stays inside the app; it is sent after a save and also after a delete.
     */
    public void broadcastLogAdded(){
        //Update any list of logs
        Intent intent = new Intent("LOG_ADDED");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    public void setDate(View view){
        Date date;
        // Either of the two start-date views targets the start; any other view id targets the end.
        if(view.getId() == R.id.manual_startDate || view.getId() == R.id.manual_startDate2) {
            date = logEntry.entryDate;
            startSelected = true;
        }
        else {
            date = logEntry.endDate;
            startSelected = false;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // The picker opens on the current value, and because this activity is the listener, the
        // result arrives in onDateSet.
        DatePickerDialog dpd = new DatePickerDialog(this, this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dpd.show();
    }


    public void setTime(View view){
        Date date;
        // Same split as setDate: the two start-time views pick the start and any other view picks
        // the end.
        if(view.getId() == R.id.manual_startTime || view.getId() == R.id.manual_startTime2) {
            date = logEntry.entryDate;
            startSelected = true;
        }
        else {
            date = logEntry.endDate;
            startSelected = false;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // The picker follows the device's 24-hour setting.
        TimePickerDialog tpd = new TimePickerDialog(this, this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(this));
        tpd.show();

    }

}

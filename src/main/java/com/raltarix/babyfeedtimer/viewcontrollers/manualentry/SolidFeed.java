/*
 * Edits a solid-feed log entry of type 16 with a meal name, notes, a start date and time, and a
 * three-way rating held in logEntry.liked. onCreate fills a blank entry when none was loaded,
 * attaches text watchers that copy edits into logEntry, wires the date and time fields to setDate
 * and setTime, and then calls updateDisplay. switchSegment changes the rating and moves the
 * highlight among the three rating buttons.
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

public class SolidFeed extends ManualEntryActivity {

    /**
     * Copies logEntry into the views. The watchers are already attached, so each setText writes
     * its text straight back into logEntry.
     */
    private void updateDisplay() {
        SimpleDateFormat df = new SimpleDateFormat("EEE, d MMM");

        TextView tvDate = (TextView) findViewById(R.id.manual_startDate);
        TextView tvTime = (TextView) findViewById(R.id.manual_startTime);
        tvTime.setText(DateUtils.formatDateTime(this,
                logEntry.entryDate.getTime(),
                DateUtils.FORMAT_SHOW_TIME));
        tvDate.setText(df.format(logEntry.entryDate));

        // 0, 1 and 2 highlight like, indifferent and dislike with their left, middle and right
        // segment backgrounds. Any other value highlights nothing. Other buttons are not cleared
        // here, so this only sets the starting look.
        switch(logEntry.liked) {
            case 0:
                ImageButton ibLike = (ImageButton) findViewById(R.id.manual_entry_like);
                ibLike.setBackgroundResource(R.drawable.segment_control_filled_left);
                break;
            case 1:
                ImageButton ibIndifferent = (ImageButton) findViewById(R.id.manual_entry_indifferent);
                ibIndifferent.setBackgroundResource(R.drawable.segment_control_filled_mid);
                break;
            case 2:
                ImageButton ibDislike = (ImageButton) findViewById(R.id.manual_entry_dislike);
                ibDislike.setBackgroundResource(R.drawable.segment_control_filled_right);
                break;
        }

        EditText etTitle = (EditText) findViewById(R.id.manual_meal);
        etTitle.setText(logEntry.title);

        EditText etNotes = (EditText) findViewById(R.id.manual_notes);
        etNotes.setText(logEntry.notes);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already set while the superclass runs.
        logType = 16;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_manual_solid_feed);

        // A new feed starts rated 0, so the like segment shows highlighted, at the current minute
        // with an empty meal name.
        if (logEntry == null) {
            logEntry = new LogEntry();
            logEntry.logType = 16;
            logEntry.liked = 0;
            logEntry.entryDate = TimeUtils.clearSeconds(new Date());
            logEntry.title = "";
        }

        EditText title = (EditText) findViewById(R.id.manual_meal);
        title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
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

        // Register click listeners

        findViewById(R.id.manual_startDate).setOnClickListener(this::onStartDateClick);
        findViewById(R.id.manual_startTime).setOnClickListener(this::onStartTimeClick);

        // Runs after the watchers are attached, so the title and notes pass back through them into
        // logEntry.
        updateDisplay();
    }

    /**
     * Clears the highlight from all three buttons, then highlights the tapped one and stores its
     * rating. A view whose id matches none of the three leaves all of them cleared and liked
     * unchanged.
     */
    public void switchSegment(View view)   {
        ((ImageButton) findViewById(R.id.manual_entry_like)).setBackgroundColor(Color.parseColor("#00FFFFFF"));
        ((ImageButton) findViewById(R.id.manual_entry_indifferent)).setBackgroundColor(Color.parseColor("#00FFFFFF"));
        ((ImageButton) findViewById(R.id.manual_entry_dislike)).setBackgroundColor(Color.parseColor("#00FFFFFF"));

        int id = view.getId();
        switch (id) {
            case R.id.manual_entry_like:
                view.setBackgroundResource(R.drawable.segment_control_filled_left);
                logEntry.liked = 0;
                break;
            case R.id.manual_entry_indifferent:
                view.setBackgroundResource(R.drawable.segment_control_filled_mid);
                logEntry.liked = 1;
                break;
            case R.id.manual_entry_dislike:
                view.setBackgroundResource(R.drawable.segment_control_filled_right);
                logEntry.liked = 2;
                break;
        }
    }

    private void onStartDateClick(View view) {
        setDate(view);
    }

    private void onStartTimeClick(View view) {
        setTime(view);
    }
}

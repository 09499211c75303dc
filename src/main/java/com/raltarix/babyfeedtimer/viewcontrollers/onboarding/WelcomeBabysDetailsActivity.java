/*
 * Onboarding step that collects a baby's name, gender, date of birth and an optional photo into
 * one ChildRecord held in memory. Text, radio, picker and document-result callbacks each update
 * that record as the user acts. Nothing is stored until next() saves the record, makes it the
 * current child in preferences and moves on to account creation.
 */
package com.raltarix.babyfeedtimer.viewcontrollers.onboarding;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.raltarix.babyfeedtimer.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import app.base.FeedPrefs;
import sysavex.db.ChildRecord;
import sysavex.db.FeedDatabase;
import app.analytics.UpgradeManager;
import app.util.CrashLogger;

public class WelcomeBabysDetailsActivity extends OnboardingActivity implements DatePickerDialog.OnDateSetListener {

    /**
     * Built in onCreate with default values and changed in place by every input callback until
     * next() saves it.
     */
    private ChildRecord child;
    private UpgradeManager billingHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_babys_details);
        getSupportActionBar().hide();
        if(getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        billingHelper = UpgradeManager.getInstance(this);

        child = new ChildRecord();
        // The default name is kept only if the name field is never edited.
        child.name = "Baby";
        // 0 = male, 1 = female
        child.gender = 0;

        // Date of birth defaults to today, with hour, minute and second set to zero.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND,0);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.HOUR_OF_DAY,0);

        child.dob = calendar.getTime();

        TextView dobLabel = findViewById(R.id.dobLabel);
        dobLabel.setText(new SimpleDateFormat("d MMM yyyy").format(child.dob));
        EditText babysName = findViewById(R.id.childName);
        // Copies the field into child.name on every keystroke, so clearing the field leaves an
        // empty name rather than going back to "Baby".
        babysName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                child.name = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Maps the two radio buttons to the 0 and 1 gender codes; any other id leaves the current
        // value unchanged.
        RadioGroup radioGroup = findViewById(R.id.childGender);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                CrashLogger.log("chk: id"+checkedId);

                if (checkedId == R.id.maleGender){
                    child.gender = 0;
                }else if(checkedId == R.id.femaleGender){
                    child.gender = 1;
                }
            }
        });
    }


    /**
     * Opens the system document picker for JPEG files; the chosen file comes back through
     * onActivityResult.
     */
    public void chooseImage(View view){
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/jpeg");
        startActivityForResult(intent, 1234);
    }


    /**
     * Saves the record first, then stores child.id as it stands after saveChild returns as the
     * current child, then moves on to account creation.
     */
    public void next(View view){
        FeedDatabase database = FeedDatabase.getInstance(this);

        database.saveChild(child);
        new FeedPrefs(this).setCurrentChild(child.id);

        Intent intent = new Intent(this,WelcomeSyncCreateActivity.class);
        startWithTransition(intent);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A cancelled pick or a missing result intent leaves the picture unchanged.
        if (resultCode != Activity.RESULT_OK) { return; }
        if (intent == null) { return; }

        Uri uri = intent.getData();
        // Keeps only the read and write grant flags from the result and persists them, so the
        // document URI can still be opened after the app or device restarts.
        int flags = intent.getFlags() &
                (Intent.FLAG_GRANT_READ_URI_PERMISSION |Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        getContentResolver().takePersistableUriPermission(uri, flags);

        // Only the URI string is stored; the image itself is not copied.
        child.picURL = uri.toString();

        Button imageButton = findViewById(R.id.childImageButton);
        imageButton.setText("Change Picture");
    }


    /**
     * Builds the new date of birth from the current moment, replaces its day, then zeroes the
     * time, so every picked date is held as midnight.
     */
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR,year);
        calendar.set(Calendar.MONTH,month);
        calendar.set(Calendar.DAY_OF_MONTH,day);

        calendar.set(Calendar.SECOND,0);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.HOUR_OF_DAY,0);
        child.dob = calendar.getTime();

        TextView dobLabel = findViewById(R.id.dobLabel);
        dobLabel.setText(new SimpleDateFormat("d MMM yyyy").format(calendar.getTime()));

    }

    /**
     * Opens the picker on the date of birth currently held, and the picker reports back through
     * onDateSet.
     */
    public void setDate(View view){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(child.dob);
        DatePickerDialog dpd = new DatePickerDialog(this, this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dpd.show();
    }
}

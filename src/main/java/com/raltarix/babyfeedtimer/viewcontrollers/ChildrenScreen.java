package com.raltarix.babyfeedtimer.viewcontrollers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.raltarix.babyfeedtimer.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import app.base.BaseActivity;
import app.util.CrashLogger;
import sysavex.db.ChildRecord;
import sysavex.db.FeedDatabase;

/**
 * Lists the children by name. A row or Add Child opens the edit form in a dialog, whose buttons
 * call the public handlers below.
 */
public class ChildrenScreen extends BaseActivity implements DatePickerDialog.OnDateSetListener {

    private FeedDatabase database;
    private ChildRecord[] children;

    /**
     * The child shown in the open form. Its id is 0 until a new child is saved.
     */
    private ChildRecord child;
    private View form;
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_children_screen);
        androidx.appcompat.app.ActionBar ab = getSupportActionBar();
        if(ab != null)
            ab.setDisplayHomeAsUpEnabled(true);

        if(getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        database = FeedDatabase.getInstance(this);
        ListView list = findViewById(R.id.childList);
        // A fresh copy is edited, so a cancelled form leaves nothing changed in the list.
        list.setOnItemClickListener((parent, view, position, id) -> editChild(database.getChild(children[position].id)));
        refreshList();
    }

    private void refreshList(){
        children = database.getAllChildren();
        String[] names = new String[children.length];
        for(int i = 0; i < children.length; i++)
            names[i] = children[i].name;

        ListView list = findViewById(R.id.childList);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    /**
     * A new child starts as a boy born today at midnight with a 180 minute feed interval, the same
     * default the settings migration gives.
     */
    public void addChild(View view){
        Calendar today = Calendar.getInstance();
        ChildRecord newChild = new ChildRecord();
        newChild.name = "";
        newChild.timeBetween = 180;
        newChild.dob = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).getTime();
        editChild(newChild);
    }

    private void editChild(ChildRecord record){
        child = record;
        form = getLayoutInflater().inflate(R.layout.child_edit, null);

        ((EditText)form.findViewById(R.id.childName)).setText(child.name);
        ((RadioGroup)form.findViewById(R.id.childGender)).check(child.gender == 1 ? R.id.femaleGender : R.id.maleGender);
        ((EditText)form.findViewById(R.id.feedInterval)).setText(child.timeBetween > 0 ? String.valueOf(child.timeBetween) : "");
        ((CheckBox)form.findViewById(R.id.useAverage)).setChecked(child.useEstimate != 0);
        if(child.picURL != null)
            ((Button)form.findViewById(R.id.childImageButton)).setText("Change Picture");
        // The last child cannot be deleted: the other screens expect a current child to exist.
        form.findViewById(R.id.deleteChildButton).setVisibility(child.id > 0 && children.length > 1 ? View.VISIBLE : View.GONE);
        showDob();

        dialog = new AlertDialog.Builder(this)
                .setTitle(child.id > 0 ? "Edit Child" : "Add Child")
                .setView(form)
                .show();
    }

    private void showDob(){
        ((Button)form.findViewById(R.id.dobButton)).setText(new SimpleDateFormat("d MMM yyyy").format(child.dob));
    }

    public void setDate(View view){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(child.dob);
        new DatePickerDialog(this, this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Stores the chosen day at midnight.
     */
    public void onDateSet(DatePicker view, int year, int month, int day) {
        child.dob = new GregorianCalendar(year, month, day).getTime();
        showDob();
    }

    public void chooseImage(View view){
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(intent, 1234);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode != Activity.RESULT_OK || intent == null || form == null) { return; }

        // The persisted grant keeps the picture readable after a restart.
        Uri uri = intent.getData();
        int flags = intent.getFlags() &
                (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        getContentResolver().takePersistableUriPermission(uri, flags);

        child.picURL = uri.toString();
        ((Button)form.findViewById(R.id.childImageButton)).setText("Change Picture");
    }

    /**
     * A name is required, and so is an interval unless the average is used. With the average on,
     * an empty interval keeps the stored one.
     */
    public void saveChild(View view){
        EditText nameField = form.findViewById(R.id.childName);
        String name = nameField.getText().toString().trim();
        if(name.isEmpty()){
            nameField.setError("A name is required");
            return;
        }

        EditText intervalField = form.findViewById(R.id.feedInterval);
        boolean useAverage = ((CheckBox)form.findViewById(R.id.useAverage)).isChecked();
        int minutes = 0;
        try {
            minutes = Integer.parseInt(intervalField.getText().toString());
        } catch (NumberFormatException e) {
            // Left at 0 and handled below.
        }
        if(minutes <= 0 && !useAverage){
            intervalField.setError("Enter the minutes between feeds");
            return;
        }

        child.name = name;
        child.gender = ((RadioGroup)form.findViewById(R.id.childGender)).getCheckedRadioButtonId() == R.id.femaleGender ? 1 : 0;
        if(minutes > 0)
            child.timeBetween = minutes;
        child.useEstimate = useAverage ? 1 : 0;

        database.saveChild(child);
        CrashLogger.log("ChildrenScreen: Saved " + child);
        closeForm();
    }

    public void deleteChild(View view){
        new AlertDialog.Builder(this)
                .setTitle("Delete Child?")
                .setMessage("This will also delete all of " + child.name + "'s logs.")
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Delete", (d, which) -> {
                    CrashLogger.log("ChildrenScreen: Deleting " + child);
                    database.deleteChild(child);
                    closeForm();
                })
                .show();
    }

    /**
     * The interval settings feed into the next feed due, so the reminders are rescheduled.
     */
    private void closeForm(){
        dialog.dismiss();
        database.scheduleFeedReminders();
        refreshList();
    }
}

/*
 * Exercises the screens built on ManualEntryActivity, plus MedicationDetails. A screen starts in
 * add mode without the "LOGENTRY" extra and in edit mode with it. Saving goes through the
 * R.id.save menu item, and deleting goes through R.id.delete followed by a confirmation dialog.
 * Results are read back from FeedDatabase through onlyLog and count, and also from the shadow
 * AlarmManager or MedicationManager. addEditDelete chains add, edit and delete runs for one screen
 * type. The other tests cover validation messages, the sleep timer and its REFRESH broadcasts,
 * note alarms, unit conversion and the medication picker.
 */
package com.raltarix.babyfeedtimer.viewcontrollers.manualentry;

import static com.raltarix.babyfeedtimer.TestSupport.onlyLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.textfield.TextInputLayout;
import com.raltarix.babyfeedtimer.R;
import com.raltarix.babyfeedtimer.TestSupport;
import com.raltarix.babyfeedtimer.managers.MedicationManager;
import com.raltarix.babyfeedtimer.viewcontrollers.MedicationDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.function.Consumer;

import app.analytics.SleepTimerManager;
import sysavex.db.ChildRecord;
import sysavex.db.FeedDatabase;
import sysavex.db.LogEntry;

/** The ten entry screens over ManualEntryActivity, and MedicationDetails. */
@RunWith(RobolectricTestRunner.class)
public class ManualEntryTest {
    private FeedDatabase db;
    private ChildRecord child;

    @Before
    public void setUp() {
        TestSupport.reset();
        db = FeedDatabase.getInstance(TestSupport.context());
        child = TestSupport.addChild("Ada", 30);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup() runs create, start and resume, and idle then lets posted work finish before the
     * screen is used.
     */
    private static <T extends Activity> ActivityController<T> controller(Class<T> cls, LogEntry edit) {
        Intent intent = new Intent(TestSupport.context(), cls);
        // A log passed as the "LOGENTRY" extra opens the screen in edit mode for that log.
        if (edit != null) intent.putExtra("LOGENTRY", edit);
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return controller;
    }

    private static <T extends Activity> T start(Class<T> cls, LogEntry edit) {
        return controller(cls, edit).get();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static void save(Activity a) {
        // Triggers the save item as if picked from the action bar, bypassing any view click.
        shadowOf(a).clickMenuItem(R.id.save);
        idle();
    }

    /** Taps a date field and answers its picker with the day of the given time. */
    private static void pickDate(Activity a, int id, Calendar day) {
        // Opens the date field's picker, then answers it with the given day and presses OK.
        click(a, id);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void pickTime(Activity a, int id, int hour, int minute) {
        // Opens the time field's picker, sets hour and minute, then presses OK.
        click(a, id);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static Calendar minutesFromNow(int minutes) {
        // Returns a Calendar offset from the current moment; a negative value goes back in time.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutes);
        return c;
    }

    private int count() {
        // Counts every log of the setUp child and closes the cursor so it isn't leaked between
        // checks.
        Cursor c = db.queryChildLogs(child.id, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private static String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static CharSequence error(Activity a, int layoutId) {
        // The error is read from the TextInputLayout wrapping the field, not from the EditText.
        return ((TextInputLayout) a.findViewById(layoutId)).getError();
    }

    /**
     * Adds a log on the screen, edits that log on a second run of the screen, and deletes it on a
     * third, each through the screen's menu.
     */
    private void addEditDelete(Class<? extends ManualEntryActivity> cls, Consumer<Activity> fill,
                               Consumer<LogEntry> added, Consumer<Activity> change, Consumer<LogEntry> edited) {
        ManualEntryActivity a = start(cls, null);
        // A new entry has nothing to delete, so the delete item is hidden.
        assertFalse(a.menu.findItem(R.id.delete).isVisible());
        fill.accept(a);
        save(a);
        assertTrue(a.isFinishing());
        LogEntry log = onlyLog(child.id);
        // The screen's own logType must match the stored log, which catches a screen saving the
        // wrong type.
        assertEquals(cls.getSimpleName(), a.logType, log.logType);
        added.accept(log);

        // The second run gets the stored log, so saving must update that log rather than add one.
        a = start(cls, log);
        change.accept(a);
        save(a);
        edited.accept(onlyLog(child.id));

        // The log is re-read so the delete run starts from the edited version.
        a = start(cls, onlyLog(child.id));
        assertTrue(a.menu.findItem(R.id.delete).isVisible());
        shadowOf(a).clickMenuItem(R.id.delete);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, count());
        assertTrue(a.isFinishing());
    }

    private static long minutes(LogEntry log) {
        // Whole minutes between start and end.
        return (log.endDate.getTime() - log.entryDate.getTime()) / 60000;
    }

    @Test
    public void feedScreensAddEditAndDelete() {
        // With fluids in ounces, typed amounts are stored in ml at about 28.41 ml per ounce.
        PreferenceManager.getDefaultSharedPreferences(TestSupport.context()).edit()
                .putString("pref_units_fluids", "ounces").commit();
        addEditDelete(BreastEntry.class, a -> {
            click(a, R.id.manual_entry_rightBreast);
            type(a, R.id.manual_left_duration, "15");
            click(a, R.id.manual_entry_formulaMilk);
            type(a, R.id.manual_notes, "sleepy");
        }, log -> {
            // Picking the right breast stores breast 1, and 15 minutes is stored as 900 seconds.
            assertEquals(1, log.breast);
            assertEquals(900, log.duration);
            assertEquals(15, minutes(log));
            assertEquals(2, log.milkType);
            assertEquals("sleepy", log.notes);
        }, a -> {
            click(a, R.id.manual_entry_both_LR);
            type(a, R.id.manual_left_duration, "10");
        }, log -> {
            // On "both", the left side's 600 s is added to the right's 900 s, giving a 25-minute
            // span with lastBreast 1.
            assertEquals(2, log.breast);
            assertEquals(1, log.lastBreast);
            assertEquals(600, log.duration);
            assertEquals(900, log.durationRight);
            assertEquals(25, minutes(log));
        });
        addEditDelete(BottleEntry.class, a -> {
            type(a, R.id.manual_amount, "4");
            click(a, R.id.manual_entry_formulaMilk);
        }, log -> {
            // 4 oz is stored as about 113.65 ml.
            assertEquals(113.65, log.amount, 0.01);
            assertEquals(2, log.milkType);
        }, a -> {
            // The edit screen shows the amount back in ounces.
            assertEquals("4", ((TextView) a.findViewById(R.id.manual_amount)).getText().toString());
            click(a, R.id.manual_entry_breastMilk);
        }, log -> assertEquals(1, log.milkType));
        addEditDelete(ExpressEntry.class, a -> {
            click(a, R.id.manual_entry_both_LR);
            type(a, R.id.manual_amount, "2");
        }, log -> {
            assertEquals(2, log.breast);
            // 2 oz is about 56.83 ml, and the left breast is stored as breast 0.
            assertEquals(56.83, log.amount, 0.01);
        }, a -> click(a, R.id.manual_entry_leftBreast), log -> assertEquals(0, log.breast));
    }

    private static long feedReminderTime() {
        AlarmManager alarms = (AlarmManager) TestSupport.context().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // The feed reminder is the alarm whose intent carries NOTIFICATION_TYPE 1; 0 is
            // returned when there is none.
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("NOTIFICATION_TYPE", 0) == 1) return alarm.triggerAtTime;
        }
        return 0;
    }

    private void storeFeed(int minutesAgo) {
        LogEntry feed = TestSupport.log(1, minutesAgo);
        // A 10-minute feed that started minutesAgo.
        feed.endDate = new Date(feed.entryDate.getTime() + 600000L);
        feed.duration = 600;
        db.addManualEntry(feed);
    }

    @Test
    public void deletingTheLastFeedAfterChangingItsDateRemindsFromTheFeedBefore() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        storeFeed(100);
        long fromEarlier = feedReminderTime();
        storeFeed(30);
        // The feed 30 minutes ago must move the reminder later than the one 100 minutes ago.
        assertTrue(feedReminderTime() > fromEarlier);

        Cursor c = db.queryChildLogs(child.id, null);
        // The cursor's first row is the newest feed, the one the later reminder came from.
        c.moveToFirst();
        BreastEntry a = start(BreastEntry.class, new LogEntry(c));
        c.close();
        // The date is moved back a day but not saved, then the log is deleted. The reminder must
        // be rebuilt from the remaining feed, not from the changed date.
        pickDate(a, R.id.manual_startDate, minutesFromNow(-24 * 60));
        shadowOf(a).clickMenuItem(R.id.delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, count());
        assertEquals(fromEarlier, feedReminderTime());
    }

    @Test
    public void otherScreensAddEditAndDelete() {
        // A dirty diaper is stored as 2, and wet and dirty as 3.
        addEditDelete(DiaperEntry.class, a -> click(a, R.id.manual_entry_dirty),
                log -> assertEquals(2, log.diaper),
                a -> click(a, R.id.manual_entry_wet_dirty), log -> assertEquals(3, log.diaper));
        addEditDelete(SolidFeed.class, a -> {
            type(a, R.id.manual_meal, "Carrot");
            click(a, R.id.manual_entry_dislike);
        }, log -> {
            assertEquals("Carrot", log.title);
            // Dislike is stored as liked 2, and indifferent as 1.
            assertEquals(2, log.liked);
        }, a -> click(a, R.id.manual_entry_indifferent), log -> {
            assertEquals("Carrot", log.title);
            assertEquals(1, log.liked);
        });
        addEditDelete(NoteEntry.class, a -> {
            type(a, R.id.manual_title, "Vitamin D");
            type(a, R.id.manual_notes, "after bath");
        }, log -> {
            assertEquals("Vitamin D", log.title);
            assertEquals("after bath", log.notes);
            // A note without its alarm switch keeps no end date.
            assertNull(log.endDate);
        }, a -> type(a, R.id.manual_title, "Vitamin D3"), log -> assertEquals("Vitamin D3", log.title));
        addEditDelete(SleepEntry.class, a -> {
            Calendar start = Calendar.getInstance();
            // The start is set 90 minutes before the screen's default end.
            start.setTime(((SleepEntry) a).logEntry.endDate);
            start.add(Calendar.MINUTE, -90);
            pickDate(a, R.id.manual_startDate2, start);
            pickTime(a, R.id.manual_startTime2, start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE));
        }, log -> {
            // Durations are in seconds: 90 minutes is 5400.
            assertEquals(90 * 60, log.duration);
            assertEquals(90, minutes(log));
        }, a -> {
            Calendar end = Calendar.getInstance();
            end.setTime(((SleepEntry) a).logEntry.entryDate);
            // The edit moves the end to 60 minutes after the stored start.
            end.add(Calendar.MINUTE, 60);
            pickDate(a, R.id.manual_endDate, end);
            pickTime(a, R.id.manual_endTime, end.get(Calendar.HOUR_OF_DAY), end.get(Calendar.MINUTE));
        }, log -> assertEquals(60 * 60, log.duration));
        addEditDelete(GrowthEntry.class, a -> {
            type(a, R.id.manual_weight, "3.6");
            type(a, R.id.manual_length, "51.5");
        }, log -> {
            assertEquals(3.6, log.weight, 0.001);
            assertEquals(51.5, log.height, 0.001);
        }, a -> type(a, R.id.manual_weight, "3.9"), log -> {
            assertEquals(3.9, log.weight, 0.001);
            assertEquals(51.5, log.height, 0.001);
        });
        MedicationManager medications = new MedicationManager(TestSupport.context());
        // The medication exists before the screen opens, so it is row 0 of the dropdown.
        medications.addMedication(new MedicationManager.Medication("Calpol", 4f, null, "2.5ml"));
        String calpol = ((MedicationManager.Medication) medications.getMedications().get(0)).id;
        addEditDelete(MedicationEntry.class, a -> {
            pickMedication(a, 0);
            type(a, R.id.temperature, "37.8");
        }, log -> {
            assertEquals(calpol, log.medicineID);
            assertEquals("Calpol", log.title);
            // The medication's dose amount goes into details, and its name into title.
            assertEquals("2.5ml", log.details);
            assertEquals(37.8, log.temperature, 0.001);
        }, a -> {
            assertEquals("Calpol", ((TextView) a.findViewById(R.id.medicationName)).getText().toString());
            type(a, R.id.medicationDose, "5ml");
        }, log -> {
            assertEquals(calpol, log.medicineID);
            assertEquals("5ml", log.details);
        });
        addEditDelete(TemperatureEntry.class, a -> type(a, R.id.temperature, "38.2"),
                log -> assertEquals(38.2, log.temperature, 0.001),
                a -> type(a, R.id.temperature, "37.1"), log -> assertEquals(37.1, log.temperature, 0.001));
    }

    @Test
    public void breastSpanOrderAndNegativeDurationsBlockTheSave() {
        BreastEntry a = start(BreastEntry.class, null);
        // 1500 minutes is more than 24 hours, which produces its own alert.
        type(a, R.id.manual_left_duration, "1500");
        save(a);
        assertTrue(alertMessage(), alertMessage().contains("more than 24hrs"));

        // A negative duration puts the start after the end.
        type(a, R.id.manual_left_duration, "-5");
        save(a);
        assertTrue(alertMessage(), alertMessage().contains("The start time must come before the end time."));

        // With both sides chosen and the left still at -5, the two spans disagree and the
        // wrong-day hint is shown.
        click(a, R.id.manual_entry_both_LR);
        type(a, R.id.manual_right_duration, "10");
        save(a);
        assertTrue(alertMessage(), alertMessage().contains("Perhaps one of them has the wrong day or month selected."));
        assertFalse(a.isFinishing());
        assertEquals(0, count());

        type(a, R.id.manual_left_duration, "5");
        save(a);
        // 5 minutes plus 10 minutes gives the 900 seconds stored across both sides.
        assertEquals(900, onlyLog(child.id).duration + onlyLog(child.id).durationRight);
    }

    @Test
    public void sleepDurationAndOrderBlockTheSave() {
        SleepEntry a = start(SleepEntry.class, null);
        // A start two days back exceeds 24 hours; a start a day ahead falls after the end.
        pickDate(a, R.id.manual_startDate2, minutesFromNow(-2 * 24 * 60));
        save(a);
        assertTrue(alertMessage(), alertMessage().contains("more than 24hrs"));

        pickDate(a, R.id.manual_startDate2, minutesFromNow(24 * 60));
        save(a);
        assertTrue(alertMessage(), alertMessage().contains("The start time must come before the end time."));
        assertFalse(a.isFinishing());
        assertEquals(0, count());
    }

    @Test
    public void medicationMustBePickedAndTemperatureMustBeAboveZero() {
        MedicationEntry medication = start(MedicationEntry.class, null);
        // Saving with no medication chosen puts the error on the name layout.
        save(medication);
        assertEquals("A medication name must be selected", error(medication, R.id.medicationNameLayout).toString());
        assertFalse(medication.isFinishing());

        TemperatureEntry temperature = start(TemperatureEntry.class, null);
        // A temperature of 0 counts as no value.
        type(temperature, R.id.temperature, "0");
        save(temperature);
        assertEquals("A temperature value must be entered", error(temperature, R.id.temperatureLayout).toString());
        assertFalse(temperature.isFinishing());
        assertEquals(0, count());
    }

    @Test
    public void sleepTimerStartsStopsAndFollowsRefresh() {
        SleepTimerManager timer = new SleepTimerManager(TestSupport.context());
        SleepEntry a = start(SleepEntry.class, null);
        click(a, R.id.manual_entry_sleep_button);
        assertTrue(timer.getStartDate(child) != null);
        assertEquals("Stop Sleep", ((Button) a.findViewById(R.id.manual_entry_sleep_button)).getText().toString());
        // While the timer runs, the save item is hidden and the button becomes the way to finish.
        assertFalse(a.menu.findItem(R.id.save).isVisible());

        // The second tap stops the timer, stores a sleep log (type 64) with an end date and closes
        // the screen.
        click(a, R.id.manual_entry_sleep_button);
        assertNull(timer.getStartDate(child));
        assertTrue(a.isFinishing());
        LogEntry log = onlyLog(child.id);
        assertEquals(64, log.logType);
        assertTrue(log.endDate != null);

        SleepEntry b = start(SleepEntry.class, null);
        Date started = new Date(System.currentTimeMillis() - 30 * 60000L);
        // The timer is started outside the screen; only the REFRESH broadcast tells the screen to
        // show it as running, with its notes.
        timer.startSleepTimer(started, "nap", child, false, new Date());
        LocalBroadcastManager.getInstance(b).sendBroadcast(new Intent("REFRESH"));
        idle();
        assertEquals("Stop Sleep", ((Button) b.findViewById(R.id.manual_entry_sleep_button)).getText().toString());
        assertEquals("nap", ((TextView) b.findViewById(R.id.manual_notes)).getText().toString());
        // Stopping elsewhere and refreshing makes the open screen finish.
        timer.stopSleepTimer(child, false, new Date());
        LocalBroadcastManager.getInstance(b).sendBroadcast(new Intent("REFRESH"));
        idle();
        assertTrue(b.isFinishing());

        // Leaving a running sleep with back stops the screen's tick and its refresh receiver.
        int listening = TestSupport.receivers("REFRESH");
        ActivityController<SleepEntry> running = controller(SleepEntry.class, null);
        click(running.get(), R.id.manual_entry_sleep_button);
        running.get().onBackPressed();
        running.pause().stop().destroy();
        // After back and destroy, no tick may stay queued and the receiver count must return to
        // its earlier value.
        assertFalse(running.get().handler.hasCallbacks(running.get().tickRunnable));
        assertEquals(listening, TestSupport.receivers("REFRESH"));
    }

    @Test
    public void noteAlarmSwitchSetsTheReminderTime() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        NoteEntry a = start(NoteEntry.class, null);
        type(a, R.id.manual_title, "Pick up prescription");
        // The alarm switch reveals the group of end date and time fields.
        click(a, R.id.enableAlarm);
        assertEquals(View.VISIBLE, a.findViewById(R.id.alarmGroup).getVisibility());
        Calendar tomorrow = minutesFromNow(24 * 60);
        // The end date and time picked here become the note's reminder time.
        pickDate(a, R.id.manual_endDate, tomorrow);
        pickTime(a, R.id.manual_endTime, 9, 30);
        save(a);

        LogEntry note = onlyLog(child.id);
        Calendar due = Calendar.getInstance();
        due.setTime(note.endDate);
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), due.get(Calendar.DAY_OF_YEAR));
        assertEquals(9, due.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, due.get(Calendar.MINUTE));
        AlarmManager alarms = (AlarmManager) TestSupport.context().getSystemService(Context.ALARM_SERVICE);
        // The scheduled alarm fires exactly at the note's end date.
        assertEquals(note.endDate.getTime(), shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void growthWeightInLbsGoesThroughThePicker() {
        // With weight in lbs, touching the field opens a pounds and ounces picker instead of
        // taking typed text.
        PreferenceManager.getDefaultSharedPreferences(TestSupport.context()).edit()
                .putString("pref_units_weight", "lbs").commit();
        ActivityController<GrowthEntry> controller = controller(GrowthEntry.class, null);
        View weight = controller.get().findViewById(R.id.manual_weight);
        weight.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, 5, 5, 0));
        idle();
        // Turning the phone re-creates the screen and the picker it shows.
        GrowthEntry a = controller.recreate().get();
        idle();
        weight = a.findViewById(R.id.manual_weight);
        androidx.appcompat.app.AlertDialog picker = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.lbsPicker)).setValue(7);
        ((NumberPicker) picker.findViewById(R.id.ozPicker)).setValue(11);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("7 lbs 11 oz", ((TextView) weight).getText().toString());
        save(a);

        // 7 lb 11 oz is 7.6875 lb, which divided by 2.20462 is about 3.487 kg.
        assertEquals((7 + 11 / 16f) / 2.20462f, onlyLog(child.id).weight, 0.001);
    }

    /** Picks the medication list's row at index as a tap on the name field's dropdown does. */
    private static void pickMedication(Activity a, int index) {
        AutoCompleteTextView name = a.findViewById(R.id.medicationName);
        // Shows the dropdown, then clicks the row in the popup it opened.
        name.showDropDown();
        idle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().performItemClick(index);
        idle();
    }

    private static String names(Activity a) {
        ListAdapter adapter = ((AutoCompleteTextView) a.findViewById(R.id.medicationName)).getAdapter();
        StringBuilder s = new StringBuilder();
        // Joins the adapter's items with ';' so the whole list can be compared in one assertion.
        for (int i = 0; i < adapter.getCount(); i++) s.append(adapter.getItem(i)).append(';');
        return s.toString();
    }

    private static void tap(Activity a, String text) {
        TestSupport.withText(a.findViewById(android.R.id.content), text).performClick();
        idle();
    }

    @Test
    public void addNewMedicationOpensDetailsAndTheNewOneIsListedOnReturn() {
        MedicationManager medications = new MedicationManager(TestSupport.context());
        medications.addMedication(new MedicationManager.Medication("Calpol", 4f, null, "2.5ml"));
        ActivityController<MedicationEntry> entry = controller(MedicationEntry.class, null);
        // The list ends with a row for adding a new medication.
        assertEquals("Calpol;+ Add New Medication;", names(entry.get()));

        // Index 1 is the add row here, so picking it opens MedicationDetails instead of filling
        // the form.
        pickMedication(entry.get(), 1);
        Intent opened = shadowOf(entry.get()).getNextStartedActivity();
        assertEquals(MedicationDetails.class.getName(), opened.getComponent().getClassName());
        // Pausing the entry screen matches it being covered by the details screen.
        entry.pause();
        MedicationDetails details = Robolectric.buildActivity(MedicationDetails.class, opened).setup().get();
        type(details, R.id.medicationName, "Ibuprofen");
        type(details, R.id.medicationDose, "5ml");
        // Times are added as 20:00 and then 08:00.
        tap(details, "Add Time");
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(20, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tap(details, "Add Time");
        picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(8, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tap(details, "Save");
        assertTrue(details.isFinishing());

        MedicationManager.Medication added = (MedicationManager.Medication) medications.getMedications().get(1);
        assertEquals("Ibuprofen", added.name);
        assertEquals("5ml", added.doseAmount);
        // A medication with only scheduled times keeps a dose interval of 0.
        assertEquals(0f, added.doseInterval, 0f);
        assertEquals(2, added.doseSchedule.size());
        Calendar first = Calendar.getInstance();
        first.setTime((Date) added.doseSchedule.get(0));
        // The first scheduled time is 8:00, so times are stored in time order rather than the
        // order they were added.
        assertEquals(8, first.get(Calendar.HOUR_OF_DAY));

        // Resuming reloads the list, so the new medication appears before the add row.
        entry.resume();
        idle();
        assertEquals("Calpol;Ibuprofen;+ Add New Medication;", names(entry.get()));
        pickMedication(entry.get(), 1);
        // Picking the medication fills its dose amount into the dose field.
        assertEquals("5ml", ((TextView) entry.get().findViewById(R.id.medicationDose)).getText().toString());
        save(entry.get());
        assertEquals(added.id, onlyLog(child.id).medicineID);
        assertEquals("Ibuprofen", onlyLog(child.id).title);
    }

    @Test
    public void medicationDetailsEditsTheMedicationWhoseIdItIsGiven() {
        MedicationManager medications = new MedicationManager(TestSupport.context());
        medications.addMedication(new MedicationManager.Medication("Calpol", 4f, null, "2.5ml"));
        medications.addMedication(new MedicationManager.Medication("Zinc", 24f, null, "1 drop"));
        String id = ((MedicationManager.Medication) medications.getMedications().get(0)).id;

        // EXTRA_MEDICATION_ID chooses which stored medication the screen edits.
        Intent intent = new Intent(TestSupport.context(), MedicationDetails.class)
                .putExtra(MedicationDetails.EXTRA_MEDICATION_ID, id);
        MedicationDetails details = Robolectric.buildActivity(MedicationDetails.class, intent).setup().get();
        assertEquals("Calpol", ((TextView) details.findViewById(R.id.medicationName)).getText().toString());
        // An interval of 4f is shown as "4", without a decimal part.
        assertEquals("4", ((TextView) details.findViewById(R.id.doseInterval)).getText().toString());
        type(details, R.id.medicationDose, "5ml");
        type(details, R.id.doseInterval, "6");
        tap(details, "Save");

        // Editing replaces the medication in place, so the count stays at 2.
        assertEquals(2, medications.getMedications().size());
        MedicationManager.Medication edited = medications.findMedication(id);
        assertEquals("Calpol", edited.name);
        assertEquals("5ml", edited.doseAmount);
        assertEquals(6f, edited.doseInterval, 0f);
    }
}

/*
 * Drives the settings screens and the screens behind the More tab through Robolectric. The helpers
 * build the real activities, idle the main looper so posted work runs, and tap views by their
 * visible text. open() goes through SettingsActivity's SettingsFragment, so each use also proves
 * that a preference row launches the expected screen. Results are checked against FeedDatabase,
 * MedicationManager, shared preferences and the CSV written to the cache directory. setUp clears
 * shared state through TestSupport and adds one child, whose feed interval later tests read back
 * as 180 minutes.
 */
package com.raltarix.babyfeedtimer.viewcontrollers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.tabs.TabLayout;
import com.raltarix.babyfeedtimer.MainScreen;
import com.raltarix.babyfeedtimer.R;
import com.raltarix.babyfeedtimer.TestSupport;
import com.raltarix.babyfeedtimer.managers.MedicationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import app.analytics.AnalyticsManager;
import app.logs.SettingsFragment;
import sysavex.db.ChildRecord;
import sysavex.db.FeedDatabase;
import sysavex.db.LogEntry;

/** The screens behind settings and the More tab: what to track, children, medications, export, support. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    private FeedDatabase db;
    private ChildRecord ada;

    @Before
    public void setUp() {
        TestSupport.reset();
        db = FeedDatabase.getInstance(TestSupport.context());
        ada = TestSupport.addChild("Ada", 30);
    }

    private static void idle() {
        // Runs every task queued on the main looper, so posted UI work and listeners have taken
        // effect before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the settings row with the given key and starts the screen it asks for. */
    private <T extends Activity> ActivityController<T> open(String key, Class<T> screen) {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        // The settings fragment sits in android.R.id.content, and each row is looked up by its
        // preference key.
        Preference row = ((SettingsFragment) settings.getFragmentManager().findFragmentById(android.R.id.content)).findPreference(key);
        // Calls the row's click listener directly instead of simulating a touch on the list.
        row.getOnPreferenceClickListener().onPreferenceClick(row);
        // The started intent is captured by the shadow and reused to build the target screen, so
        // any extras the row adds reach it.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        idle();
        return controller;
    }

    private static void click(Activity activity, String text) {
        // Looks up the view showing the given label through TestSupport.withText, searching from
        // the window's decor view.
        TestSupport.withText(activity.getWindow().getDecorView(), text).performClick();
        idle();
    }

    private static void click(Dialog dialog, String text) {
        TestSupport.withText(dialog.getWindow().getDecorView(), text).performClick();
        idle();
    }

    private static void confirm() {
        // Accepts the most recently shown AlertDialog through its positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        // Reads adapter items through toString, so the result reflects the adapter's data rather
        // than which rows happen to be drawn.
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(list.getAdapter().getItem(i).toString());
        return names;
    }

    /**
     * With inFrames set, each child is a wrapper whose first child carries the id; otherwise the
     * children's own ids are taken.
     */
    private static List<Integer> ids(ViewGroup group, boolean inFrames) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++)
            ids.add((inFrames ? ((ViewGroup) group.getChildAt(i)).getChildAt(0) : group.getChildAt(i)).getId());
        return ids;
    }

    private static void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Builds a single-pointer event at (x, y) with no meta state; recycle returns it to the
        // pool once dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void whatToTrackOrdersTheQuickAddButtonsAndAnalyseTabs() {
        ActivityController<SortableLogTypesScreen> screen = open("pref_what_to_track", SortableLogTypesScreen.class);
        ListView list = screen.get().findViewById(android.R.id.list);
        // The first row's height converts row indexes into y coordinates for the drag.
        int row = list.getChildAt(0).getHeight();
        // untick Bottle, then drag Breast by its grab strip until its top passes the third row
        list.getChildAt(1).findViewById(R.id.checkBox).performClick();
        // x sits 5 px from the right edge, which is where the drag is picked up.
        int x = list.getWidth() - 5;
        // Press at the middle of row 0, move to the middle of row 3, then release there.
        touch(list, MotionEvent.ACTION_DOWN, x, row / 2);
        touch(list, MotionEvent.ACTION_MOVE, x, row * 3 + row / 2);
        touch(list, MotionEvent.ACTION_UP, x, row * 3 + row / 2);
        // The sorting screen is fully finished before MainScreen is built, so MainScreen starts
        // from whatever choices were stored.
        screen.pause().stop().destroy();

        // Starting on the Logs tab makes the quick-add buttons the first thing built.
        PreferenceManager.getDefaultSharedPreferences(TestSupport.context()).edit().putString("pref_starting_tab", "Logs").apply();
        MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
        idle();
        // The ids are log type numbers; 2 (Bottle) is missing because it was unticked.
        assertEquals(Arrays.asList(4, 1, 8, 16, 32, 64, 128, 256, 512), ids(main.findViewById(R.id.logButtons), true));
        ((TabLayout) main.findViewById(R.id.tabBar)).getTabAt(2).select();
        idle();
        // The analyse strip starts with 0, keeps the dragged order and leaves out 2, and it holds
        // fewer types than the quick-add buttons.
        assertEquals(Arrays.asList(0, 4, 1, 8, 64, 128, 256), ids(main.findViewById(R.id.analyse_logtype_scrollcontent), false));
    }

    @Test
    public void childrenAreAddedEditedAndDeletedWithTheirLogs() {
        db.addManualEntry(TestSupport.log(2, 30));
        AnalyticsManager analytics = new AnalyticsManager(TestSupport.context());
        // Dividing by 60000 compares at whole-minute precision, so seconds in the stored times
        // can't break the equality below.
        long due = analytics.nextFeedDateFrom(ada.id).getTime() / 60000;
        ChildrenScreen screen = open("pref_edit_children", ChildrenScreen.class).get();
        ListView list = screen.findViewById(R.id.childList);

        click(screen, "Add Child");
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.childName)).setText("Bo");
        form.findViewById(R.id.femaleGender).performClick();
        ((EditText) form.findViewById(R.id.feedInterval)).setText("120");
        form.findViewById(R.id.dobButton).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based here, matching GregorianCalendar's month argument in the later
        // assertion.
        picker.updateDate(2024, 2, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(form, "Choose Picture");
        // Answers the picture chooser with a content Uri and a read grant, as a gallery app would
        // return it.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://pictures/bo.jpg")).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        click(form, "Save");
        assertEquals(Arrays.asList("Ada", "Bo"), rows(list));
        // The new child is second in the stored order.
        ChildRecord bo = db.getAllChildren()[1];
        // The female option is stored as gender 1.
        assertEquals(1, bo.gender);
        assertEquals(120, bo.timeBetween);
        assertEquals(new GregorianCalendar(2024, 2, 1).getTime(), bo.dob);
        assertEquals("content://pictures/bo.jpg", bo.picURL);

        // Position 0 is the child created in setUp.
        list.performItemClick(null, 0, 0);
        form = ShadowDialog.getLatestDialog();
        // The form shows the stored 180-minute interval.
        assertEquals("180", ((EditText) form.findViewById(R.id.feedInterval)).getText().toString());
        ((EditText) form.findViewById(R.id.feedInterval)).setText("60");
        click(form, "Save");
        // Changing the interval from 180 to 60 minutes moves the next feed 120 minutes earlier.
        assertEquals("the next feed comes 2 hours sooner", due - 120, analytics.nextFeedDateFrom(ada.id).getTime() / 60000);

        list.performItemClick(null, 0, 0);
        click(ShadowDialog.getLatestDialog(), "Delete");
        // Deleting asks for confirmation in a second dialog.
        confirm();
        assertEquals(Arrays.asList("Bo"), rows(list));
        // The child's logs go with it.
        assertEquals(0, db.queryChildLogs(ada.id, null).getCount());
    }

    @Test
    public void childFormNeedsANameAndAnIntervalOrTheAverage() {
        // Bottles 240 and 120 minutes ago are 120 minutes apart; that is the average gap used
        // later.
        db.addManualEntry(TestSupport.log(2, 240));
        LogEntry last = TestSupport.log(2, 120);
        db.addManualEntry(last);
        ChildrenScreen screen = open("pref_edit_children", ChildrenScreen.class).get();
        click(screen, "Add Child");
        Dialog form = ShadowDialog.getLatestDialog();
        // Saving with an empty name keeps the form open and sets the error on the name field.
        click(form, "Save");
        assertEquals("A name is required", ((EditText) form.findViewById(R.id.childName)).getError().toString());
        ((EditText) form.findViewById(R.id.childName)).setText("Bo");
        ((EditText) form.findViewById(R.id.feedInterval)).setText("");
        click(form, "Save");
        assertEquals("Enter the minutes between feeds", ((EditText) form.findViewById(R.id.feedInterval)).getError().toString());
        // Neither failed save added a child.
        assertEquals(1, db.getAllChildren().length);
        form.dismiss();

        // Ada switches to the average gap between her feeds (2 hours) instead of her 3 hours
        ((ListView) screen.findViewById(R.id.childList)).performItemClick(null, 0, 0);
        form = ShadowDialog.getLatestDialog();
        // Here the form edits the only child, and its delete button is gone.
        assertEquals(View.GONE, form.findViewById(R.id.deleteChildButton).getVisibility());
        ((EditText) form.findViewById(R.id.feedInterval)).setText("");
        form.findViewById(R.id.useAverage).performClick();
        click(form, "Save");
        ChildRecord saved = db.getChild(ada.id);
        assertEquals(1, saved.useEstimate);
        // The stored 180 stays even though the field was emptied, because useAverage was ticked.
        assertEquals("an empty interval keeps the stored one", 180, saved.timeBetween);
        // The next feed is the last feed plus the 120-minute average rather than plus 180.
        assertEquals(last.entryDate.getTime() / 60000 + 120,
                new AnalyticsManager(TestSupport.context()).nextFeedDateFrom(ada.id).getTime() / 60000);
    }

    @Test
    public void supportScreenShowsTheHelpdesk() {
        SupportScreen screen = Robolectric.buildActivity(SupportScreen.class).setup().get();
        // The support screen's WebView loads the helpdesk page directly on setup.
        assertEquals("https://helpdesk.example", shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void medicationsAreAddedEditedAndRemoved() {
        ActivityController<MedicationActivity> controller = open("pref_medications", MedicationActivity.class);
        MedicationActivity screen = controller.get();
        ListView list = screen.findViewById(R.id.medicationList);
        MedicationManager medications = new MedicationManager(TestSupport.context());

        click(screen, "Add Medication");
        // MedicationDetails is built from the intent the list screen started.
        MedicationDetails details = Robolectric.buildActivity(MedicationDetails.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        ((EditText) details.findViewById(R.id.medicationName)).setText("Paracetamol");
        ((EditText) details.findViewById(R.id.medicationDose)).setText("2.5 ml");
        ((EditText) details.findViewById(R.id.doseInterval)).setText("6");
        click(details, "Save");
        assertTrue(details.isFinishing());
        // Pausing and resuming the list screen makes it reload, as returning from the details
        // screen would.
        controller.pause().resume();
        assertEquals(Arrays.asList("Paracetamol"), rows(list));

        list.performItemClick(null, 0, 0);
        details = Robolectric.buildActivity(MedicationDetails.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        EditText name = details.findViewById(R.id.medicationName);
        assertEquals("Paracetamol", name.getText().toString());
        name.setText("Ibuprofen");
        click(details, "Save");
        controller.pause().resume();
        assertEquals(Arrays.asList("Ibuprofen"), rows(list));
        MedicationManager.Medication saved = (MedicationManager.Medication) medications.getMedications().get(0);
        assertEquals("2.5 ml", saved.doseAmount);
        // The interval text "6" is stored as a float.
        assertEquals(6f, saved.doseInterval, 0.001);

        // A long press on the first row asks to remove it, and confirm accepts.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        confirm();
        assertEquals(Arrays.asList(), rows(list));
        // A new MedicationManager sees an empty list, so the removal was persisted.
        assertTrue(new MedicationManager(TestSupport.context()).getMedications().isEmpty());
    }

    /**
     * Builds an entry of the given type on one fixed day at hour:minute, so the exported
     * timestamps are predictable.
     */
    private LogEntry log(int type, int hour, int minute) {
        LogEntry entry = new LogEntry();
        entry.logType = type;
        entry.entryDate = new GregorianCalendar(2024, 0, 15, hour, minute).getTime();
        return entry;
    }

    /**
     * Clicks an export button and unwraps the chooser's inner intent. It checks the CSV MIME type,
     * the read grant and the FileProvider Uri, then reads the file straight from cache/exports.
     */
    private String export(ExportLogsScreen screen, String button) throws Exception {
        click(screen, button);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/csv", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.raltarix.babyfeedtimer.fileprovider/exports/babyfeedtimer.csv", uri.toString());
        // Bytes are decoded with the platform default charset.
        return new String(Files.readAllBytes(new File(screen.getCacheDir(), "exports/babyfeedtimer.csv").toPath()));
    }

    @Test
    public void exportWritesOneCsvRowPerLog() throws Exception {
        LogEntry breast = log(1, 8, 30);
        // A breast value of 2 exports as "Both".
        breast.breast = 2;
        breast.lastBreast = 1;
        breast.duration = 300;
        // 300 s plus 600 s gives the 15-minute duration column.
        breast.durationRight = 600;
        // 900000 ms is 15 minutes, matching the End Date column.
        breast.endDate = new Date(breast.entryDate.getTime() + 900000L);
        LogEntry bottle = log(2, 10, 0);
        bottle.amount = 120;
        // milkType 2 exports as "Formula", and the amount prints as "120.0".
        bottle.milkType = 2;
        bottle.endDate = new Date(bottle.entryDate.getTime() + 900000L);
        LogEntry diaper = log(8, 11, 0);
        // A diaper value of 3 exports as "Wet and Dirty".
        diaper.diaper = 3;
        LogEntry note = log(32, 12, 0);
        note.title = "Doctor";
        // The embedded quotes come out doubled and the whole field is quoted, as CSV requires.
        note.notes = "Said \"fine\", all good";
        LogEntry growth = log(128, 13, 0);
        growth.weight = 4.5f;
        growth.height = 55.5f;
        for (LogEntry entry : new LogEntry[]{breast, bottle, diaper, note, growth}) db.addManualEntry(entry);

        ExportLogsScreen screen = Robolectric.buildActivity(ExportLogsScreen.class).setup().get();
        String header = "Child,Log Type,Breast Used,Start Date,End Date,Duration(mins),Amount(ml),Milk Type,Diaper,Title,Notes,Weight(kg),Length(cm)\n";
        // Rows appear newest first, and logs without an end date show 0 in the duration column.
        assertEquals(header
                + "Ada,\"Growth\",,2024-01-15 13:00,,0,,,,,,4.5,55.5\n"
                + "Ada,\"Notes\",,2024-01-15 12:00,,0,,,,\"Doctor\",\"Said \"\"fine\"\", all good\",,\n"
                + "Ada,\"Diapers\",,2024-01-15 11:00,,0,,,Wet and Dirty,,,,\n"
                + "Ada,\"Bottle\",,2024-01-15 10:00,2024-01-15 10:15,15,120.0,Formula,,,,,\n"
                + "Ada,\"Breast\",Both,2024-01-15 08:30,2024-01-15 08:45,15,,,,,,,\n",
                export(screen, "Export All Logs"));

        // The first export marked the five earlier logs, so the second button exports only this
        // new one; a diaper value of 1 reads "Wet".
        LogEntry wet = log(8, 14, 0);
        wet.diaper = 1;
        db.addManualEntry(wet);
        assertEquals(header + "Ada,\"Diapers\",,2024-01-15 14:00,,0,,,Wet,,,,\n",
                export(screen, "Export Logs Not Yet Exported"));
    }

    @Test
    public void nextBreastScreenKeepsOneMethod() {
        // The three switches pick one method for the next breast, and "after time" starts on.
        SettingsActivityNextBreast screen = Robolectric.buildActivity(SettingsActivityNextBreast.class).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen);
        MaterialSwitch always = screen.findViewById(R.id.alwaysSwitchSwitch);
        MaterialSwitch same = screen.findViewById(R.id.alwaysSameSwitch);
        MaterialSwitch afterTime = screen.findViewById(R.id.afterTimeSwitch);
        assertTrue(afterTime.isChecked());

        // Choosing "always same" sets its preference, clears "always switch" and unticks "after
        // time".
        same.performClick();
        assertTrue(prefs.getBoolean("pref_whichbreast_always_same", false));
        assertFalse(prefs.getBoolean("pref_whichbreast_always_switch", true));
        assertFalse(afterTime.isChecked());

        always.performClick();
        assertTrue(prefs.getBoolean("pref_whichbreast_always_switch", false));
        assertFalse(prefs.getBoolean("pref_whichbreast_always_same", true));
        assertFalse(same.isChecked());

        ((EditText) screen.findViewById(R.id.minimumTimeInput)).setText("20");
        // Turning "after time" on clears both other preferences and stores the typed minimum "20".
        afterTime.performClick();
        assertFalse(prefs.getBoolean("pref_whichbreast_always_switch", true));
        assertFalse(prefs.getBoolean("pref_whichbreast_always_same", true));
        assertEquals("20", prefs.getString("pref_whichbreast_after_time", null));
        assertFalse(always.isChecked());

        // Clicking the switch in use again leaves it on, so one method always stays chosen.
        afterTime.performClick();
        assertTrue("unticking the method in use keeps it on", afterTime.isChecked());

        ((EditText) screen.findViewById(R.id.minimumTimeInput)).setText("25");
        // The edited text is stored without another click on the switch.
        assertEquals("25", prefs.getString("pref_whichbreast_after_time", null));
    }
}

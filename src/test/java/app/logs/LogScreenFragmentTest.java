/*
 * Exercises the Logs tab of MainScreen: day-grouped rows in the chosen units, paging as the list
 * scrolls, the type filter and its banner, quick-add buttons with timer badges, opening a row for
 * editing, deleting and joining in edit mode, and picking up a log saved on another screen. Logs
 * go straight into FeedDatabase for one child, then the screen is opened and the main looper idled
 * so the list's query results arrive. Rows are read back as text by asking the adapter for a fresh
 * view of each position. setUp makes AsyncTask run inline and sets pref_starting_tab so MainScreen
 * opens on this tab.
 */
package app.logs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.raltarix.babyfeedtimer.MainScreen;
import com.raltarix.babyfeedtimer.R;
import com.raltarix.babyfeedtimer.TestSupport;
import com.raltarix.babyfeedtimer.viewcontrollers.UpgradeNeededActivity;
import com.raltarix.babyfeedtimer.viewcontrollers.manualentry.BottleEntry;
import com.raltarix.babyfeedtimer.viewcontrollers.manualentry.BreastEntry;
import com.raltarix.babyfeedtimer.viewcontrollers.manualentry.SleepEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.analytics.SleepTimerManager;
import app.analytics.SysaVex;
import app.analytics.UpgradeManager;
import sysavex.db.ChildRecord;
import sysavex.db.FeedDatabase;
import sysavex.db.LogEntry;

/** The Logs tab as MainScreen shows it. */
@RunWith(RobolectricTestRunner.class)
public class LogScreenFragmentTest {
    private FeedDatabase db;
    private ChildRecord child;
    /**
     * Set by open or by the test that builds MainScreen itself; the helpers that read the list
     * depend on it.
     */
    private MainScreen screen;

    @Before
    public void setUp() {
        TestSupport.reset();
        // The list's query runs in an AsyncTask; run it at once so the results post to the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        db = FeedDatabase.getInstance(TestSupport.context());
        child = TestSupport.addChild("Ada", 30);
        PreferenceManager.getDefaultSharedPreferences(TestSupport.context()).edit()
                .putString("pref_starting_tab", "Logs").commit();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stores a log minutesBefore minutes before noon today, so that all such logs share a day. */
    private LogEntry add(int type, int minutesBefore) {
        // Seconds and milliseconds are left as they are. Subtracting minutesBefore from noon keeps
        // every log on today's date as long as it is under 720 minutes. Each log lasts 600 s and
        // ends ten minutes after it starts. diaper is set to 1 for every type, so diaper logs show
        // as Wet.
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        LogEntry e = TestSupport.log(type, 0);
        e.entryDate = new Date(noon.getTimeInMillis() - minutesBefore * 60000L);
        e.endDate = new Date(e.entryDate.getTime() + 600000L);
        e.duration = 600;
        e.diaper = 1;
        db.addManualEntry(e);
        return e;
    }

    private void open() {
        screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        idle();
    }

    private ListView list() {
        return screen.findViewById(R.id.listView);
    }

    /** The texts each list row shows, one string per row. */
    private List<String> rows() {
        // Headers count as positions too, so a single day with n logs gives n + 1 rows.
        ListView list = list();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing null as the convertView makes the adapter inflate a new row each time, so
            // reading one row cannot change another.
            rows.add(text(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    private static String text(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    private void check(int position) {
        ListView list = list();
        // The checkbox clicked belongs to a row view freshly built for that position, not to a
        // view laid out in the list.
        View row = list.getAdapter().getView(position, null, list);
        ((CheckBox) row.findViewById(R.id.edit_checkbox)).performClick();
    }

    private int logCount() {
        // Counts every stored log of the child; the second argument is null, and the cursor is
        // closed before returning.
        Cursor c = db.queryChildLogs(child.id, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void rowsAreGroupedByDayNewestFirstInTheChosenUnits() {
        PreferenceManager.getDefaultSharedPreferences(TestSupport.context()).edit()
                .putString("pref_units_fluids", "ounces").putString("pref_units_weight", "lbs")
                .putString("pref_units_length", "inches").commit();
        // 24 * 60 + 5 minutes back puts the growth log a day and five minutes in the past, which
        // is on an earlier date than the bottle logged now. That gives two headers and four rows
        // in all.
        LogEntry growth = TestSupport.log(128, 24 * 60 + 5);
        growth.weight = 3.5f;
        growth.height = 50f;
        db.addManualEntry(growth);
        LogEntry bottle = TestSupport.log(2, 0);
        bottle.amount = 120;
        bottle.milkType = 2;
        db.addManualEntry(bottle);

        open();

        assertEquals("Ada's Logs", ((TextView) screen.findViewById(R.id.logsTitle)).getText().toString());
        List<String> rows = rows();
        assertEquals(4, rows.size());
        assertEquals(String.format("%tA %<te", bottle.entryDate), dayOf(rows.get(0)));
        // 120 ml shows as 4.22oz, and 3.5 kg as 7 lbs 11 oz, with the ounces cut off from 11.5.
        assertTrue(rows.get(1), rows.get(1).contains("4.22oz of Formula"));
        assertEquals(String.format("%tA %<te", growth.entryDate), dayOf(rows.get(2)));
        assertTrue(rows.get(3), rows.get(3).contains("Weight: 7 lbs 11 oz\nLength: 19.7 inches"));
    }

    /** A header's weekday and day of the month, in the form "%tA %te". */
    private static String dayOf(String header) {
        // Drops the separators, takes the first word as the weekday and keeps every digit as the
        // day. The weekday's case is normalized, so "MONDAY 5|" becomes "Monday 5".
        String h = header.replace("|", "");
        String weekday = h.substring(0, h.indexOf(' '));
        String day = h.replaceAll("\\D", "");
        return weekday.charAt(0) + weekday.substring(1).toLowerCase() + " " + day;
    }

    @Test
    public void scrollingToTheEndLoadsMoreRows() {
        // Forty diapers on one day. The first page shows the header plus 30 logs, which is 31
        // positions.
        for (int i = 0; i < 40; i++) add(8, 0);
        open();
        ListView list = list();
        assertEquals(31, list.getAdapter().getCount());

        list.setSelection(30);
        // Laying the list out at 480 by 800 applies the pending selection, so the visible range
        // reaches the last row and the next page of 10 logs is fetched.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        idle();

        assertEquals(41, list.getAdapter().getCount());

        list.setSelection(40);
        idle();
        // Once all 40 logs and the header are present, reaching the end again does not grow the
        // adapter.
        assertEquals("all rows are loaded, so the end of the list loads no more", 41, list.getAdapter().getCount());
    }

    @Test
    public void filterShowsOnlyTheChosenTypesUntilTheBannerIsTapped() {
        add(1, 2);
        add(8, 1);
        add(8, 0);
        open();
        // One header and three logs, all from today.
        assertEquals(4, rows().size());

        screen.findViewById(R.id.action_button_filter).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView types = popup.getContentView().findViewById(R.id.filter_logs_list);
        // Position 3 of the filter list is the Diapers entry; the assertion on the next line
        // guards that order.
        View diapers = types.getAdapter().getView(3, null, types);
        assertEquals("Diapers", ((TextView) diapers).getText().toString());
        diapers.performClick();
        popup.getContentView().findViewById(R.id.apply_filter_button).performClick();
        idle();

        View banner = screen.findViewById(R.id.logsFilteredBanner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertFalse(popup.isShowing());
        List<String> rows = rows();
        assertEquals(3, rows.size());
        // Row 0 is the header, so rows 1 and 2 are the two diapers; the feed is filtered out.
        assertTrue(rows.get(1).contains("Wet") && rows.get(2).contains("Wet"));

        banner.performClick();
        idle();
        assertEquals(View.GONE, banner.getVisibility());
        // Tapping the banner clears the filter, so the feed row comes back.
        assertEquals(4, rows().size());
    }

    @Test
    public void quickAddButtonsShowRunningTimersAndOpenTheirScreens() {
        // A running feed and a running sleep timer, set up before opening so that the badges are
        // drawn on the first build.
        new SysaVex(TestSupport.context()).startFeed(0);
        SleepTimerManager sleeps = new SleepTimerManager(TestSupport.context());
        sleeps.startSleepTimer(new Date(), "", child, false, new Date());
        open();

        ViewGroup buttons = screen.findViewById(R.id.logButtons);
        assertEquals(10, buttons.getChildCount());
        int[] types = {1, 2, 4, 8, 16, 32, 64, 128, 256, 512};
        for (int i = 0; i < types.length; i++) {
            ViewGroup frame = (ViewGroup) buttons.getChildAt(i);
            assertEquals(types[i], frame.getChildAt(0).getId());
            // Each button sits in a frame with the log type as its id. A frame gets a second
            // child, the badge, only while that type's timer runs, here types 1 and 64.
            assertEquals("badge on " + types[i], types[i] == 1 || types[i] == 64 ? 2 : 1, frame.getChildCount());
        }

        sleeps.stopSleepTimer(child, false, new Date());
        // The REFRESH broadcast makes the screen redraw the badges: the sleep badge goes while the
        // feed badge stays.
        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("REFRESH"));
        idle();
        assertEquals(1, ((ViewGroup) buttons.getChildAt(6)).getChildCount());
        assertEquals(2, ((ViewGroup) buttons.getChildAt(0)).getChildCount());

        // findViewById works with the bare type codes because those codes are the buttons' ids.
        screen.findViewById(1).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(BreastEntry.class.getName(), started.getComponent().getClassName());
        assertNull(started.getSerializableExtra("LOGENTRY"));
        screen.findViewById(64).performClick();
        // Sleep opens the upgrade screen until a trial start date is set; after that the same tap
        // opens SleepEntry.
        assertEquals(UpgradeNeededActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        UpgradeManager.getInstance(screen).setTrialStartDate(new Date());
        screen.findViewById(64).performClick();
        assertEquals(SleepEntry.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingARowOpensItsEntryForEditing() {
        LogEntry feed = add(1, 0);
        open();
        ListView list = list();

        // Position 0 is the day header, so clicking it starts nothing.
        list.performItemClick(null, 0, 0);
        assertNull("a header opens nothing", shadowOf(screen).getNextStartedActivity());
        list.performItemClick(null, 1, list.getAdapter().getItemId(1));

        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(BreastEntry.class.getName(), started.getComponent().getClassName());
        // The tapped log travels as a serialized LogEntry under LOGENTRY; the quick-add button
        // instead starts BreastEntry with no extra.
        LogEntry opened = (LogEntry) started.getSerializableExtra("LOGENTRY");
        assertEquals(feed.id, opened.id);
        assertEquals(600, opened.duration);
    }

    @Test
    public void editModeDeletesAndJoinsTheCheckedLogs() {
        // Rows newest first: the diaper at 0, the diaper at 1, the feed at 2 and the feed at 3
        // minutes before noon.
        add(1, 3);
        add(1, 2);
        add(8, 1);
        add(8, 0);
        open();
        View edit = screen.findViewById(R.id.action_button_edit);

        edit.performClick();
        // Position 1 is the newest diaper, the one deleted.
        check(1);
        screen.findViewById(R.id.deleteButton).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Confirm Delete?", shadowOf(confirm).getTitle().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(3, logCount());
        assertEquals(4, rows().size());

        edit.performClick();
        // After the delete, positions 1 and 2 hold the remaining diaper and the later feed;
        // joining these is refused with an error, and nothing is removed.
        check(1);
        check(2);
        screen.findViewById(R.id.joinButton).performClick();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Join Error", shadowOf(error).getTitle().toString());
        assertEquals(3, logCount());

        edit.performClick();
        edit.performClick();
        // Positions 2 and 3 are now the two breast feeds. Joining them leaves two logs, which show
        // as a header and two rows, and ends selection mode.
        check(2);
        check(3);
        screen.findViewById(R.id.joinButton).performClick();
        idle();
        assertEquals(2, logCount());
        assertEquals(3, rows().size());
        assertFalse(((LogsCursorAdapter) list().getAdapter()).isSelectionMode());
    }

    @Test
    public void aLogSavedOnAnEntryScreenShowsInTheList() {
        add(8, 0);
        ActivityController<MainScreen> main = Robolectric.buildActivity(MainScreen.class).setup();
        screen = main.get();
        idle();
        // Taken after the first setup so that the check after the restart compares like with like.
        int listening = TestSupport.receivers("LOG_ADDED");
        // Back from another app: the list listens once, as before.
        main.pause().stop().restart().start().resume();
        idle();
        assertEquals(listening, TestSupport.receivers("LOG_ADDED"));
        assertFalse(rows().toString().contains("90ml of Breast Milk"));
        // The cursor shown before the save is kept so the test can check that it is closed once
        // the list swaps in a new one.
        Cursor shown = ((CursorAdapter) list().getAdapter()).getCursor();

        BottleEntry entry = Robolectric.buildActivity(BottleEntry.class).setup().get();
        ((TextView) entry.findViewById(R.id.manual_amount)).setText("90");
        shadowOf(entry).clickMenuItem(R.id.save);
        idle();

        assertTrue(rows().toString(), rows().toString().contains("90ml of Breast Milk"));
        assertTrue("the list closes the cursor it replaced", shown.isClosed());
    }
}

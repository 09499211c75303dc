/*
 * Robolectric tests of MainScreen, driven through its views as a user would. They cover the feed
 * timer from start to saved log, the time since the last feed and the next due time, the change
 * reminder dialog, and the child header. They also cover tab choice and restore, first run and
 * What's new, the timeline's drawn pixels and the trial banner. Each test starts from
 * TestSupport.reset() and adds the children and logs it needs before the screen is built. The
 * static helpers start a screen, idle the main looper after each step, read text, find buttons by
 * label and wait for the Logs tab's background query. Clock checks either move the main looper's
 * clock or rewrite the stored start times, and assertAbout allows a margin where real time passes.
 */
package com.raltarix.babyfeedtimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.raltarix.babyfeedtimer.viewcontrollers.TimelineScreen;
import com.raltarix.babyfeedtimer.viewcontrollers.UpgradeNeededActivity;
import com.raltarix.babyfeedtimer.viewcontrollers.WhatsNew;
import com.raltarix.babyfeedtimer.viewcontrollers.onboarding.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;

import app.base.FeedPrefs;
import app.logs.LogScreenFragment;
import app.logs.TimelineFragment;
import app.logs.TimerScreenFragment;
import sysavex.db.ChildRecord;
import sysavex.db.FeedDatabase;
import sysavex.db.LogEntry;

/** MainScreen's jobs: its tabs, the Timer tab, first run and What's new. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The child the current test works on. Only the tests that use it set it, and backdateTimer
     * needs it set because it reads its id.
     */
    private ChildRecord child;

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /**
     * Runs the controller through create, start and resume, then runs the posted main-thread work
     * so the tab fragments are attached.
     */
    static MainScreen start(ActivityController<MainScreen> controller) {
        MainScreen screen = controller.setup().get();
        idle();
        return screen;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Idles after the click so any work the click posted, such as a fragment change or a dialog,
     * is done before the test checks.
     */
    static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    static Fragment shownTab(MainScreen screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.tabContent);
    }

    /** The first view under root that is a Button with the given text. */
    static Button button(View root, String label) {
        // The text must match exactly, case included. The search is depth-first, and the root
        // itself counts.
        if (root instanceof Button && ((Button) root).getText().toString().equals(label)) {
            return (Button) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button found = button(((ViewGroup) root).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for the Logs tab's background query and returns its list once filled. */
    static ListView logList(MainScreen screen) throws InterruptedException {
        ListView list = screen.findViewById(R.id.listView);
        // Up to 500 tries 20 ms apart, about 10 seconds in all. The loop stops as soon as an
        // adapter is set; the list is returned even if none was set, with a null adapter.
        for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        return list;
    }

    /** Moves the running feed timer's start back, as if it had been running that long. */
    private void backdateTimer(int minutes) {
        // Timer start times live in a preferences file named after the child's id. Subtracting the
        // same amount from both the first and the second start keeps the gap between them.
        SharedPreferences timer = TestSupport.context().getSharedPreferences(String.valueOf(child.id), Context.MODE_PRIVATE);
        // commit writes synchronously, so the new values are in place before the screen is paused
        // and resumed.
        timer.edit().putLong("timerStartDate", timer.getLong("timerStartDate", 0) - minutes * 60000L)
                .putLong("timerSecondStartDate", timer.getLong("timerSecondStartDate", 0) - minutes * 60000L).commit();
    }

    private static LogEntry breastFeed(int minutesAgo, int side, int seconds) {
        // minutesAgo sets the start, and seconds sets both the duration and the end; for example,
        // 1200 seconds ends 20 minutes after the start. side goes into both breast fields.
        LogEntry feed = TestSupport.log(1, minutesAgo);
        feed.breast = side;
        feed.lastBreast = side;
        feed.duration = seconds;
        feed.endDate = new java.util.Date(feed.entryDate.getTime() + seconds * 1000L);
        return feed;
    }

    /** Seconds shown by a timer readout such as "L 00:05:02", checking its side letter. */
    static int readout(String side, String shown) {
        // For L 00:05:02, the parts after the two-character prefix are 00, 05 and 02, giving
        // 0*3600 + 5*60 + 2 = 302 seconds.
        assertTrue(shown, shown.startsWith(side + " "));
        String[] parts = shown.substring(2).split(":");
        return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Integer.parseInt(parts[2]);
    }

    /**
     * Passes for any actual from expected up to expected + 29. For 300 it accepts 300 to 329
     * seconds, but never a value below 300.
     */
    static void assertAbout(int expected, int actual) {
        // the clock runs on while a slow machine works through the steps
        assertTrue(expected + " ~ " + actual, actual >= expected && actual < expected + 30);
    }

    @Test
    public void timerStartsSwitchesPausesAndStopsIntoALogThatTheLogsTabLists() throws Exception {
        child = TestSupport.addChild("Ada", 30);
        ActivityController<MainScreen> controller = Robolectric.buildActivity(MainScreen.class);
        MainScreen screen = start(controller);
        View root = screen.getWindow().getDecorView();
        // With one child and no starting tab stored, the screen opens on the Timer tab.
        assertTrue(shownTab(screen) instanceof TimerScreenFragment);

        // Starting the left side shows its pause and stop buttons, hides its start button and
        // turns the right button into a switch.
        click(root, R.id.startLeftButton);
        assertEquals(View.VISIBLE, root.findViewById(R.id.leftSecondaryButtons).getVisibility());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.startLeftButton).getVisibility());
        assertEquals("Switch to\nRight", text(root, R.id.startRightButton));

        // The feed has run five minutes when the parent comes back to the screen.
        backdateTimer(5);
        // Pausing and resuming makes the screen read the backdated start again, so the readout
        // jumps to about five minutes.
        controller.pause().resume();
        idle();
        int shown = readout("L", text(root, R.id.timerText));
        assertAbout(300, shown);
        // idleFor moves the main looper's clock, and the readout must grow by exactly two seconds
        // with it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(shown + 2, readout("L", text(root, R.id.timerText)));

        // Switching makes right the main timer, counting from zero, while the left's running time
        // moves to the second readout.
        click(root, R.id.startRightButton);
        assertAbout(0, readout("R", text(root, R.id.timerText)));
        assertAbout(300, readout("L", text(root, R.id.secondTimerText)));
        assertEquals(View.VISIBLE, root.findViewById(R.id.secondTimerText).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.rightSecondaryButtons).getVisibility());
        assertEquals("Switch to\nLeft", text(root, R.id.startLeftButton));

        click(root, R.id.pauseRightButton);
        assertEquals("Resume", text(root, R.id.pauseRightButton));
        String paused = text(root, R.id.timerText);
        // While the timer is paused, moving the clock three seconds on leaves the readout
        // unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(paused, text(root, R.id.timerText));
        click(root, R.id.pauseRightButton);
        assertEquals("Pause", text(root, R.id.pauseRightButton));

        // Stopping saves the child's only log. Its duration is counted from the backdated left
        // start, so it is about 300 seconds.
        click(root, R.id.stopRightButton);
        LogEntry saved = TestSupport.onlyLog(child.id);
        assertEquals(1, saved.logType);
        assertEquals(2, saved.breast);
        assertEquals(1, saved.lastBreast);
        assertAbout(300, saved.duration);
        assertEquals(View.VISIBLE, root.findViewById(R.id.startLeftButton).getVisibility());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.rightSecondaryButtons).getVisibility());

        ((TabLayout) screen.findViewById(R.id.tabBar)).getTabAt(1).select();
        idle();
        assertTrue(shownTab(screen) instanceof LogScreenFragment);
        ListView list = logList(screen);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Fed for 5 mins", text(row, R.id.log_details1));
    }

    @Test
    public void timerShowsTimeSinceLastFeedAndWhenTheNextIsDueOnWhichSide() {
        child = TestSupport.addChild("Ada", 30);
        ActivityController<MainScreen> controller = Robolectric.buildActivity(MainScreen.class);
        MainScreen screen = start(controller);
        View root = screen.getWindow().getDecorView();
        // With no logs yet, neither side is marked for the next feed.
        assertEquals("No feeds recently recorded", text(root, R.id.timeSinceLastFeed));
        assertEquals(View.INVISIBLE, root.findViewById(R.id.next_breast_left).getVisibility());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.next_breast_right).getVisibility());

        // 20 minutes on the left 90 minutes ago: the right is next, 180 minutes after the start.
        LogEntry feed = breastFeed(90, 0, 1200);
        FeedDatabase.getInstance(screen).addManualEntry(feed);
        // Pausing and resuming makes the screen read the log just added.
        controller.pause().resume();
        idle();
        assertEquals("1 hr 30 mins", text(root, R.id.timeSinceLastFeed));
        // The due time in milliseconds is the feed's start plus 180 minutes, which is 90 minutes
        // from now.
        long due = feed.entryDate.getTime() + 180 * 60000L;
        assertEquals(dueText(screen, due) + " on the Right", text(root, R.id.nextFeedDue));
        assertEquals(View.VISIBLE, root.findViewById(R.id.next_breast_right).getVisibility());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.next_breast_left).getVisibility());
        // Moving the main looper's clock on a minute updates the elapsed text from 1 hr 30 mins to
        // 1 hr 31 mins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("1 hr 31 mins", text(root, R.id.timeSinceLastFeed));

        // While a feed runs, the next one is due 180 minutes after this feed's start.
        click(root, R.id.startRightButton);
        // timerStartDate is where the screen stored the new feed's start. startsWith is used
        // because the due text can carry a side after the time.
        long started = screen.getSharedPreferences(String.valueOf(child.id), Context.MODE_PRIVATE).getLong("timerStartDate", 0);
        assertTrue(text(root, R.id.nextFeedDue).startsWith(dueText(screen, started + 180 * 60000L)));
    }

    /**
     * The weekday name in the default locale, followed by the time of day as the platform formats
     * it for this context. The screen's due text begins with this string.
     */
    static String dueText(Context context, long time) {
        return new java.text.SimpleDateFormat("EEEE").format(new java.util.Date(time)) + " "
                + android.text.format.DateUtils.formatDateTime(context, time, android.text.format.DateUtils.FORMAT_SHOW_TIME);
    }

    @Test
    public void changeReminderDialogStoresTheSideDateAndTimeInFeedPrefs() {
        child = TestSupport.addChild("Ada", 30);
        LogEntry feed = breastFeed(90, 0, 1200);
        FeedDatabase.getInstance(TestSupport.context()).addManualEntry(feed);
        MainScreen screen = start(Robolectric.buildActivity(MainScreen.class));
        View root = screen.getWindow().getDecorView();

        // The change reminder button opens an AlertDialog. Its side, date and time buttons are
        // found by their labels in the dialog's view tree.
        click(root, R.id.changeReminderButton);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        View form = dialog.getWindow().getDecorView();
        button(form, "Left").performClick();
        FeedPrefs prefs = new FeedPrefs(screen);
        // Picking Left stores side 0 in FeedPrefs at once, before the dialog is confirmed.
        assertEquals(0, prefs.getNextBreast(child.id));

        // two days after the due date shown, at another time of day
        Calendar chosen = Calendar.getInstance();
        // Starts from the due time shown, 180 minutes after the feed, then adds two days. The date
        // picker is given this date and the time picker 7:45.
        chosen.setTimeInMillis(feed.entryDate.getTime() + 180 * 60000L);
        chosen.add(Calendar.DATE, 2);
        button(form, "Change Date").performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        datePicker.updateDate(chosen.get(Calendar.YEAR), chosen.get(Calendar.MONTH), chosen.get(Calendar.DAY_OF_MONTH));
        // Confirming the picker stores the new date. The idle runs the posted work before the time
        // picker is opened.
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        button(form, "Change Time").performClick();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(7, 45);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        Calendar stored = Calendar.getInstance();
        stored.setTime(prefs.getNextFeedDate(child.id));
        // The stored date is compared by day of year, hour and minute only, so the year and the
        // seconds are not checked.
        assertEquals(chosen.get(Calendar.DAY_OF_YEAR), stored.get(Calendar.DAY_OF_YEAR));
        assertEquals(7, stored.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, stored.get(Calendar.MINUTE));

        // The dialog's positive button closes it. The due text then shows the stored time with the
        // side that was picked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(dueText(screen, stored.getTimeInMillis()) + " on the Left", text(root, R.id.nextFeedDue));
        assertEquals(View.VISIBLE, root.findViewById(R.id.next_breast_left).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void babyHeaderShowsNameAgeAndPhotoAndSwitchesChild() throws Exception {
        // A real 80 by 60 JPEG in the files directory, under native graphics, so the header can
        // decode it into an image.
        File photo = new File(TestSupport.context().getFilesDir(), "ada.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        // Two children, 10 and 20 days old. The screen first shows the one added second.
        TestSupport.addChild("Ben", 10);
        child = TestSupport.addChild("Ada", 20);
        // The photo path is saved with the child, and the header shows it as a rounded drawable.
        child.picURL = photo.getAbsolutePath();
        FeedDatabase.getInstance(TestSupport.context()).saveChild(child);
        MainScreen screen = start(Robolectric.buildActivity(MainScreen.class));
        View root = screen.getWindow().getDecorView();
        assertEquals("Ada", text(root, R.id.babyName));
        // 20 days shows as 2 weeks and 10 days as 1 week, so only whole weeks are shown.
        assertEquals("2 weeks old", text(root, R.id.childAge));
        assertTrue(((ImageView) root.findViewById(R.id.babyImage)).getDrawable() instanceof RoundedBitmapDrawable);
        assertEquals(View.VISIBLE, root.findViewById(R.id.change_child_text).getVisibility());

        // Tapping the header opens a chooser listing the children. Item 0 is the other child, and
        // it is also the first entry of getAllChildren, as the last check confirms.
        click(root, R.id.babyContainer);
        ShadowAlertDialog picker = shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Select Child", picker.getTitle().toString());
        assertEquals("Ben", picker.getItems()[0].toString());
        picker.clickOnItem(0);
        idle();
        assertEquals("Ben", text(root, R.id.babyName));
        assertEquals("1 week old", text(root, R.id.childAge));
        assertEquals(new FeedPrefs(screen).getCurrentChild(), FeedDatabase.getInstance(screen).getAllChildren()[0].id);
    }

    @Test
    public void startsOnTheChosenTabAndKeepsTheLastTabChosen() {
        TestSupport.addChild("Ada", 30);
        // commit rather than apply, so the starting tab is written before the screen reads it.
        PreferenceManager.getDefaultSharedPreferences(TestSupport.context()).edit().putString("pref_starting_tab", "Logs").commit();
        ActivityController<MainScreen> controller = Robolectric.buildActivity(MainScreen.class);
        MainScreen screen = start(controller);
        TabLayout tabs = screen.findViewById(R.id.tabBar);
        // There are five tabs, with Logs at index 1 and Timeline at index 3.
        assertEquals(5, tabs.getTabCount());
        assertEquals(1, tabs.getSelectedTabPosition());
        assertTrue(shownTab(screen) instanceof LogScreenFragment);

        tabs.getTabAt(3).select();
        idle();
        assertTrue(shownTab(screen) instanceof TimelineFragment);
        // recreate rebuilds the activity, which comes back on the tab last chosen, 3, rather than
        // on the stored starting tab, Logs.
        screen = controller.recreate().get();
        idle();
        assertEquals(3, ((TabLayout) screen.findViewById(R.id.tabBar)).getSelectedTabPosition());
        assertTrue(shownTab(screen) instanceof TimelineFragment);
    }

    @Test
    public void firstRunOpensOnboardingAndAChangedVersionOpensWhatsNew() {
        // With no child saved, the screen starts onboarding and finishes itself.
        MainScreen first = start(Robolectric.buildActivity(MainScreen.class));
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(first.isFinishing());

        // Onboarding saved a child; a start of the same version opens nothing more.
        TestSupport.addChild("Ada", 30);
        MainScreen same = start(Robolectric.buildActivity(MainScreen.class));
        assertNull(shadowOf(same).getNextStartedActivity());

        // The what's new preferences get 7.1 as the last version seen. The rating preferences get
        // a launch count and a first launch ten days back, 10 * 86400000 ms. The next start then
        // opens What's new with its rate section shown.
        TestSupport.context().getSharedPreferences("WhatsNewManager: ", Context.MODE_PRIVATE).edit().putString("VERSION_KEY", "7.1").commit();
        TestSupport.context().getSharedPreferences("apprater", Context.MODE_PRIVATE).edit()
                .putLong("launch_count", 8).putLong("date_firstlaunch", System.currentTimeMillis() - 10 * 86400000L).commit();
        MainScreen updated = start(Robolectric.buildActivity(MainScreen.class));
        next = shadowOf(updated).getNextStartedActivity();
        assertEquals(WhatsNew.class.getName(), next.getComponent().getClassName());

        WhatsNew whatsNew = Robolectric.buildActivity(WhatsNew.class, next).setup().get();
        ListView list = whatsNew.findViewById(R.id.whatsnewlist);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("New Charts", text(row, R.id.header));
        assertTrue(text(row, R.id.body).startsWith("We've been busy adding"));
        assertEquals("Account Improvements", text(list.getAdapter().getView(1, null, list), R.id.header));
        View rate = whatsNew.findViewById(R.id.rate_section);
        assertEquals(View.VISIBLE, rate.getVisibility());
        // Rate starts a market scheme view intent and finishes What's new. A fresh copy is then
        // built from the same intent to check that Get Started also finishes it.
        button(rate, "Rate").performClick();
        Intent store = shadowOf(whatsNew).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market", store.getData().getScheme());
        assertTrue(whatsNew.isFinishing());

        whatsNew = Robolectric.buildActivity(WhatsNew.class, next).setup().get();
        button(whatsNew.getWindow().getDecorView(), "Get Started").performClick();
        assertTrue(whatsNew.isFinishing());

        // From the eleventh minor release to the twelfth.
        PackageInfo installed = shadowOf(TestSupport.context().getPackageManager())
                .getInternalMutablePackageInfo(TestSupport.context().getPackageName());
        installed.versionName = "7.11.0";
        MainScreen eleventh = start(Robolectric.buildActivity(MainScreen.class));
        while (shadowOf(eleventh).getNextStartedActivity() != null) ;
        installed.versionName = "7.12.0";
        next = shadowOf(start(Robolectric.buildActivity(MainScreen.class))).getNextStartedActivity();
        assertNotNull("What's new opens", next);
        assertEquals(WhatsNew.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Draws the day strip to a bitmap and reads the pixel for a given hour. The hour track starts
     * 60 dp from the left and ends 20 dp from the right, split into 24 equal hours counted from
     * startHour. For example, hour 2.5 with start 4 gives an offset of (2.5 - 4 + 24) % 24 = 22.5
     * hours, near the right end. The pixel is read one dp above the strip's vertical middle.
     */
    static int pixelAtHour(View day, float hour, int startHour) {
        Bitmap bitmap = Bitmap.createBitmap(day.getWidth(), day.getHeight(), Bitmap.Config.ARGB_8888);
        day.draw(new Canvas(bitmap));
        float density = day.getResources().getDisplayMetrics().density;
        // Converts dp to whole pixels, rounding half up; at density 1.5, 60 dp is (int) 90.5 = 90
        // pixels.
        int left = (int) (60 * density + 0.5f);
        float perHour = (day.getWidth() - left - (int) (20 * density + 0.5f)) / 24f;
        float offset = (hour - startHour + 24) % 24;
        return bitmap.getPixel((int) (left + offset * perHour), (int) (day.getHeight() / 2f - density));
    }

    /**
     * A log of type logType that starts daysAgo days back at hour:00:00 and lasts the given
     * minutes. The milliseconds stay those of now, and minutes is a length, not a minute of the
     * hour.
     */
    static LogEntry at(int logType, int daysAgo, int hour, int minutes) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -daysAgo);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        LogEntry entry = new LogEntry();
        entry.logType = logType;
        entry.entryDate = cal.getTime();
        entry.endDate = new java.util.Date(cal.getTimeInMillis() + minutes * 60000L);
        entry.duration = minutes * 60;
        return entry;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void timelineDrawsEachDaysLogsFromTheStartHourAndOpensFullScreen() {
        TestSupport.addChild("Ada", 30);
        // With start hour 4, each day's strip runs from 04:00 to 04:00 the next day.
        PreferenceManager.getDefaultSharedPreferences(TestSupport.context()).edit()
                .putString("pref_starting_tab", "Timeline").putString("pref_timeline_start_hour", "4").commit();
        FeedDatabase db = FeedDatabase.getInstance(TestSupport.context());
        // Type 1 runs 10:00 to 11:00 today, type 4 runs 16:00 to 16:30 today, and type 64 runs
        // 12:00 to 14:00 yesterday.
        db.addManualEntry(at(1, 0, 10, 60));
        db.addManualEntry(at(4, 0, 16, 30));
        db.addManualEntry(at(64, 1, 12, 120));
        // before the 4 o'clock start, so on yesterday's strip
        db.addManualEntry(at(1, 0, 2, 60));
        MainScreen screen = start(Robolectric.buildActivity(MainScreen.class));
        View root = screen.getWindow().getDecorView();
        assertTrue(shownTab(screen) instanceof TimelineFragment);
        assertEquals("Ada's Timeline", text(root, R.id.timelineTitle));
        assertEquals(View.GONE, root.findViewById(R.id.minimiseButton).getVisibility());

        RecyclerView days = root.findViewById(R.id.recycleView);
        // The adapter has 28 day rows. Child 0 of each row view is the day strip that is drawn.
        assertEquals(28, days.getAdapter().getItemCount());
        View today = ((ViewGroup) days.getChildAt(0)).getChildAt(0);
        View yesterday = ((ViewGroup) days.getChildAt(1)).getChildAt(0);
        int breast = screen.getColor(R.color.ft_log_breast);
        // 10.5 lies inside the 10 to 11 log and 16.25 inside the 16:00 to 16:30 one. 13 is empty
        // today but falls inside yesterday's 12 to 14 log.
        assertEquals(breast, pixelAtHour(today, 10.5f, 4));
        assertEquals(screen.getColor(R.color.ft_log_express), pixelAtHour(today, 16.25f, 4));
        assertEquals(screen.getColor(R.color.ft_timeline_day_background_colour), pixelAtHour(today, 13f, 4));
        assertEquals(screen.getColor(R.color.ft_log_sleep), pixelAtHour(yesterday, 13f, 4));
        // At an offset of 22.5 hours on each strip, yesterday's shows the early log, while today's
        // shows the background.
        assertEquals(breast, pixelAtHour(yesterday, 2.5f, 4));
        assertEquals(screen.getColor(R.color.ft_timeline_day_background_colour), pixelAtHour(today, 2.5f, 4));

        // The expand button starts TimelineScreen. It is built from that intent and shows the same
        // strips without the title or the expand button.
        click(root, R.id.expandButton);
        Intent full = shadowOf(screen).getNextStartedActivity();
        TimelineScreen timeline = Robolectric.buildActivity(TimelineScreen.class, full).setup().get();
        idle();
        assertEquals(View.GONE, timeline.findViewById(R.id.timelineTitle).getVisibility());
        assertEquals(View.GONE, timeline.findViewById(R.id.expandButton).getVisibility());
        RecyclerView fullDays = timeline.findViewById(R.id.recycleView);
        assertEquals(breast, pixelAtHour(((ViewGroup) fullDays.getChildAt(0)).getChildAt(0), 10.5f, 4));
        // Minimise closes the full-screen timeline by finishing the activity.
        click(timeline.getWindow().getDecorView(), R.id.minimiseButton);
        assertTrue(timeline.isFinishing());
    }

    @Test
    public void trialBannerCountsDownTheTrialAndOpensTheUpgrade() {
        TestSupport.addChild("Ada", 30);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(TestSupport.context());
        ActivityController<MainScreen> controller = Robolectric.buildActivity(MainScreen.class);
        MainScreen screen = start(controller);
        View root = screen.getWindow().getDecorView();
        // Until a trial start date is stored, the banner is GONE.
        assertEquals("no trial started", View.GONE, root.findViewById(R.id.premiumContentBanner).getVisibility());

        // A 7 day trial started 4.5 days ago, then 6.5 days ago.
        long[] startedHoursAgo = {108, 156};
        String[] shown = {"Trial expires in 2 days - Tap to upgrade", "Trial expires soon - Tap to upgrade"};
        for (int i = 0; i < shown.length; i++) {
            // 108 hours is 4.5 days and 156 hours is 6.5 days, leaving 2.5 and 0.5 of the 7 days.
            // The first shows as 2 days and the second as soon.
            settings.edit().putLong("sysavex_trial_start_date", System.currentTimeMillis() - startedHoursAgo[i] * 3600000L).commit();
            // Pausing and resuming makes the banner read the stored start date again each time
            // round the loop.
            controller.pause().resume();
            idle();
            assertEquals(View.VISIBLE, root.findViewById(R.id.premiumContentBanner).getVisibility());
            assertEquals(shown[i], text(root, R.id.TrialBannerText));
        }
        // Tapping the banner starts the upgrade screen.
        click(root, R.id.premiumContentBanner);
        assertEquals(UpgradeNeededActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Once the app is paid, the banner is hidden again at the next resume.
        TestSupport.answerPaid();
        controller.pause().resume();
        idle();
        assertEquals(View.GONE, root.findViewById(R.id.premiumContentBanner).getVisibility());
    }
}

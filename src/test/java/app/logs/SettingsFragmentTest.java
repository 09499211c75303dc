/*
 * Robolectric tests that change each setting through the settings screen and then check what reads
 * it: the log list's units, the suggested breast, the starting tab, the timeline's first hour, the
 * next-feed time with its reminder alarm, and the repeating reminder alarms. Values go in through
 * change(), which follows the framework's order of asking the preference's change listener before
 * storing. A listener that refuses a value therefore leaves the stored one untouched. Screens are
 * built after the change, and AnalyticsManager is asked again, so each assertion sees the stored
 * preference. Alarms are read from Robolectric's shadow of the alarm manager, and exact alarms are
 * allowed in setUp.
 */
package app.logs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.raltarix.babyfeedtimer.MainScreen;
import com.raltarix.babyfeedtimer.R;
import com.raltarix.babyfeedtimer.TestSupport;
import com.raltarix.babyfeedtimer.timeline.TimeLineXAxis;
import com.raltarix.babyfeedtimer.viewcontrollers.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import app.analytics.AnalyticsManager;
import app.analytics.SleepTimerManager;
import app.analytics.SysaVex;
import sysavex.db.ChildRecord;
import sysavex.db.FeedDatabase;
import sysavex.db.LogEntry;

/** Each setting, changed on the settings screen as a user would, changes what its reader does. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    /**
     * Shared database instance and the one child added in setUp. Tests add logs to this database
     * and ask about this child's id.
     */
    private FeedDatabase db;
    private ChildRecord child;

    @Before
    public void setUp() {
        TestSupport.reset();
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        db = FeedDatabase.getInstance(TestSupport.context());
        child = TestSupport.addChild("Ada", 30);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The settings fragment is held by the platform fragment manager, not the support one, and is
     * placed in the activity's content view.
     */
    private SettingsFragment settings() {
        Activity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        return (SettingsFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** What the framework does when the user picks a value: ask the change listener, then store. */
    private static void change(SettingsFragment settings, String key, Object value) {
        Preference p = settings.findPreference(key);
        Preference.OnPreferenceChangeListener listener = p.getOnPreferenceChangeListener();
        // A listener that returns false stops the change, as the framework does, so a refused
        // value is never stored.
        if (listener != null && !listener.onPreferenceChange(p, value)) return;
        // Only list, text and checkbox preferences are handled. The value must be a String for the
        // first two and a Boolean for a checkbox, or the cast throws.
        if (p instanceof ListPreference) ((ListPreference) p).setValue((String) value);
        else if (p instanceof EditTextPreference) ((EditTextPreference) p).setText((String) value);
        else ((CheckBoxPreference) p).setChecked((Boolean) value);
    }

    private MainScreen openTab(String tab) {
        PreferenceManager.getDefaultSharedPreferences(TestSupport.context()).edit().putString("pref_starting_tab", tab).apply();
        MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
        idle();
        return main;
    }

    /**
     * Depth-first walk that appends each visible TextView's text followed by a newline. Two
     * neighbouring labels can therefore be matched as one string joined by a newline.
     */
    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
    }

    /**
     * Whole minutes since the epoch, rounded down, so the comparisons below are made to the
     * minute.
     */
    private long minutes(Date date) {
        return date.getTime() / 60000;
    }

    @Test
    public void unitsChangeTheLogList() throws InterruptedException {
        LogEntry bottle = TestSupport.log(2, 30);
        bottle.amount = 120;
        bottle.milkType = 2;
        db.addManualEntry(bottle);
        LogEntry growth = TestSupport.log(128, 60);
        growth.weight = 3.5f;
        growth.height = 50;
        db.addManualEntry(growth);

        SettingsFragment settings = settings();
        change(settings, "pref_units_fluids", "ounces");
        change(settings, "pref_units_weight", "lbs");
        change(settings, "pref_units_length", "inches");
        // The change also updates the summary shown under the fluid units row.
        assertEquals("Measured in ounces", settings.findPreference("pref_units_fluids").getSummary());

        ListView list = openTab("Logs").findViewById(R.id.listView);
        // The Logs tab fills its list from a background query. The loop polls up to 100 times, 20
        // ms apart, idling the main looper each time so the result can be delivered.
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        ListAdapter rows = list.getAdapter();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < rows.getCount(); i++) texts(rows.getView(i, null, list), shown);
        // Amount 120 shows as 4.22oz. Weight 3.5 is about 7.72 lb, shown as 7 lbs 11 oz. Length 50
        // shows as 19.7 inches.
        assertTrue(shown.toString(), shown.toString().contains("4.22oz"));
        assertTrue(shown.toString(), shown.toString().contains("Weight: 7 lbs 11 oz\nLength: 19.7 inches"));
    }

    @Test
    public void nextBreastMethodChangesTheSuggestedBreast() {
        LogEntry feed = TestSupport.log(1, 60);
        feed.breast = 0;
        feed.duration = 300;
        db.addManualEntry(feed);
        // The same AnalyticsManager instance answers differently after each change below, so it
        // reads the settings each time it is asked.
        AnalyticsManager analytics = new AnalyticsManager(TestSupport.context());
        SettingsFragment settings = settings();
        // With no option ticked, the last feed of 300 seconds on side 0 gives 0 again, since 5
        // minutes is under the 10 minute limit.
        assertEquals("method 3: 5 minutes is under 10", 0, analytics.suggestedBreast(child.id));

        change(settings, "pref_whichbreast_always_switch", true);
        assertEquals(1, analytics.suggestedBreast(child.id));
        assertTrue(settings.findPreference("pref_whichbreast").getSummary().toString().endsWith("Method 1"));

        // Ticking one method unticks the one ticked before, as the checks that follow show for
        // both pairs.
        change(settings, "pref_whichbreast_always_same", true);
        assertFalse(((CheckBoxPreference) settings.findPreference("pref_whichbreast_always_switch")).isChecked());
        assertEquals(0, analytics.suggestedBreast(child.id));

        // Setting the minutes value to 4 selects method 3 with a 4 minute limit. The 5 minute feed
        // is over it, so the other side, 1, is suggested.
        change(settings, "pref_whichbreast_after_time", "4");
        assertFalse(((CheckBoxPreference) settings.findPreference("pref_whichbreast_always_same")).isChecked());
        assertEquals("method 3: 5 minutes is over 4", 1, analytics.suggestedBreast(child.id));
        assertTrue(settings.findPreference("pref_whichbreast").getSummary().toString().endsWith("Method 3"));
    }

    @Test
    public void startingTabIsShownOnStart() {
        // The setting is stored by change() before MainScreen is built, and the new screen reads
        // it when it starts.
        change(settings(), "pref_starting_tab", "Timeline");
        MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.tabContent) instanceof TimelineFragment);
        TabLayout tabs = main.findViewById(R.id.tabBar);
        assertEquals("Timeline", tabs.getTabAt(tabs.getSelectedTabPosition()).getText());
    }

    @Test
    public void timelineStartHourTakesOnlyZeroToTwelve() {
        SettingsFragment settings = settings();
        EditTextPreference hour = (EditTextPreference) settings.findPreference("pref_timeline_start_hour");
        // Each refused value leaves the stored text at 6. The listener therefore rejects numbers
        // above 12, numbers below 0 and non-numbers alike.
        for (String refused : new String[]{"13", "-1", "seven"}) {
            change(settings, "pref_timeline_start_hour", refused);
            assertEquals("6", hour.getText());
        }
        change(settings, "pref_timeline_start_hour", "12");
        assertEquals("12", hour.getText());
        // 3 is accepted and is then read by the Timeline tab opened below.
        change(settings, "pref_timeline_start_hour", "3");

        List<String> labels = new ArrayList<>();
        // A Canvas that only records the text passed to drawText, so the axis labels can be read
        // in drawing order.
        Canvas canvas = new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                labels.add(text);
            }
        };
        View tab = openTab("Timeline").findViewById(R.id.tabContent);
        // find returns the first TimeLineXAxis in the tab's view tree. Drawing it records its
        // labels, and the first one drawn is the start hour.
        find(tab, TimeLineXAxis.class).draw(canvas);
        assertEquals("the hour axis starts at 3", "3", labels.get(0));
    }

    /**
     * Depth-first search that returns the first view of the given type, the root itself included,
     * or null when none is found.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void solidsResetTheNextFeed() {
        LogEntry bottle = TestSupport.log(2, 120);
        bottle.amount = 100;
        db.addManualEntry(bottle);
        LogEntry solid = TestSupport.log(16, 30);
        db.addManualEntry(solid);
        AnalyticsManager analytics = new AnalyticsManager(TestSupport.context());
        // Without the setting, the next feed is due 180 minutes after the type 2 log from 120
        // minutes ago. The newer type 16 log from 30 minutes ago does not count.
        assertEquals(minutes(bottle.entryDate) + 180, minutes(analytics.nextFeedDateFrom(child.id)));

        change(settings(), "pref_solid_resets_next_feed", true);
        // With the setting on, the newer log resets the count: the feed is due 180 minutes after
        // it, which is 150 minutes from now.
        assertEquals(minutes(solid.entryDate) + 180, minutes(analytics.nextFeedDateFrom(child.id)));
        // the change reschedules the reminder, 10 minutes before the feed is due
        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarms().getScheduledAlarms();
        assertEquals(1, alarms.size());
        assertEquals(minutes(solid.entryDate) + 170, alarms.get(0).getTriggerAtMs() / 60000);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) TestSupport.context().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Repeat intervals, in whole minutes, of every scheduled alarm that repeats. One-shot alarms,
     * with interval 0, are left out. The list is sorted ascending so the check does not depend on
     * scheduling order.
     */
    private List<Long> repeatMinutes() {
        List<Long> minutes = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms())
            if (alarm.getIntervalMs() > 0) minutes.add(alarm.getIntervalMs() / 60000);
        minutes.sort(null);
        return minutes;
    }

    @Test
    public void repeatingRemindersFollowTheirIntervalsAndZeroCancels() {
        SettingsFragment settings = settings();
        change(settings, "pref_repeating_feed_interval", "15");
        change(settings, "pref_repeating_sleep_interval", "45");
        // Starting a feed and a sleep timer schedules their repeating reminders with the intervals
        // just set, 15 and 45 minutes.
        new SysaVex(TestSupport.context()).startFeed(0);
        new SleepTimerManager(TestSupport.context()).startSleepTimer(new Date(), null, child, false, null);
        assertEquals(Arrays.asList(15L, 45L), repeatMinutes());

        // Setting an interval to 0 cancels only that reminder; the other keeps its interval.
        change(settings, "pref_repeating_feed_interval", "0");
        assertEquals(Arrays.asList(45L), repeatMinutes());
        change(settings, "pref_repeating_sleep_interval", "0");
        assertEquals(Arrays.asList(), repeatMinutes());
    }
}

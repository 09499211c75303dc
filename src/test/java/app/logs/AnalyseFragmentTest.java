/*
 * Fills the database with a fixed set of logs spread over several days, then checks what the
 * Analyse tab shows for each log type: day, week and month pages, its cards, the charts screen
 * built from the same logs, and the fallback when the saved tab is no longer enabled. Views are
 * flattened to text by texts, and assertions look for substrings of that text. setUp shifts the
 * default time zone so that the local clock reads between 12:00 and 13:00, which keeps every log
 * saved at an earlier hour on its intended day; tearDown restores the zone. MainScreen opens on
 * this tab because of the pref_starting_tab preference.
 */
package app.logs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.raltarix.babyfeedtimer.MainScreen;
import com.raltarix.babyfeedtimer.R;
import com.raltarix.babyfeedtimer.TestSupport;
import com.raltarix.babyfeedtimer.viewcontrollers.ChartsScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sysavex.db.FeedDatabase;
import sysavex.db.LogEntry;

/** The Analyse tab as MainScreen shows it: its tab strip, pages, cards and the charts screen. */
@RunWith(RobolectricTestRunner.class)
public class AnalyseFragmentTest {
    /**
     * Captured by the field initializer, which runs before setUp replaces the default zone, so
     * tearDown can put the original back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private FeedDatabase db;
    private ActivityController<MainScreen> main;
    /**
     * Kept so the running timers on the Sleep and Expressing cards can be checked against the
     * log's start time.
     */
    private LogEntry lastSleep;
    private Date lastExpressed;

    @Before
    public void setUp() {
        TestSupport.reset();
        // A zone where it is now between 12:00 and 13:00, so the logs below fall on known days.
        long utcHour = System.currentTimeMillis() / 3600000 % 24;
        TimeZone.setDefault(new SimpleTimeZone((int) (12 - utcHour) * 3600000, "Noon"));
        db = FeedDatabase.getInstance(TestSupport.context());
        TestSupport.addChild("Ada", 100);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    // A log of the type at hour:minute daysAgo days back, saved as the log screens save it.
    private LogEntry save(int type, int daysAgo, int hour, int minute, float value) {
        // Starts from a log made by TestSupport.log, then pins its date: the time of day is set in
        // the shifted local zone first, and daysAgo days are subtracted after. value goes only
        // into the field that the type uses: amount for types 2 and 4, duration in seconds for 1
        // and 64, the diaper kind for 8, and temperature for 256 and above. Every other case
        // leaves them all 0.
        LogEntry log = TestSupport.log(type, 0);
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, minute);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DAY_OF_YEAR, -daysAgo);
        log.entryDate = day.getTime();
        log.amount = type == 2 || type == 4 ? value : 0;
        log.duration = type == 1 || type == 64 ? (int) value : 0;
        log.diaper = type == 8 ? (int) value : 0;
        log.temperature = type >= 256 ? value : 0;
        return log;
    }

    private void add(LogEntry log) {
        db.addManualEntry(log);
    }

    private void addLogs() {
        // Breast feeds today: 600 s on the left at 02:00, then one at 05:00 with 300 s left and
        // 900 s right. That gives the day page's (L:00:15, R:00:15) 30 mins.
        add(save(1, 0, 2, 0, 600));
        LogEntry both = save(1, 0, 5, 0, 300);
        both.breast = 2;
        both.durationRight = 900;
        add(both);
        // Three right-side feeds yesterday at 01:00, 04:00 and 08:00. Their gaps of 3 and 4 hours
        // average to the 3 hrs 30 mins on yesterday's page.
        for (int hour : new int[]{1, 4, 8}) {
            LogEntry right = save(1, 1, hour, 0, 1200);
            right.breast = 1;
            add(right);
        }
        add(save(1, 3, 10, 0, 1800));
        add(save(1, 10, 10, 0, 1200));
        LogEntry formula = save(2, 0, 3, 0, 120);
        formula.milkType = 2;
        add(formula);
        LogEntry breastMilk = save(2, 1, 6, 0, 90);
        breastMilk.milkType = 1;
        add(breastMilk);
        LogEntry formula2 = save(2, 2, 6, 0, 150);
        formula2.milkType = 2;
        add(formula2);
        // Expressing: 100 ml today, and 60 and 80 ml yesterday, which averages 70 ml per session
        // with a 3 hour gap.
        LogEntry expressed = save(4, 0, 4, 30, 100);
        lastExpressed = expressed.entryDate;
        add(expressed);
        add(save(4, 1, 7, 0, 60));
        add(save(4, 1, 10, 0, 80));
        // Diaper kinds 1, 2 and 3 appear on the pages as Wet, Dirty and Wet&Dirty.
        add(save(8, 0, 3, 30, 1));
        add(save(8, 0, 6, 30, 2));
        add(save(8, 1, 9, 0, 3));
        add(save(8, 1, 11, 0, 1));
        add(save(64, 0, 7, 0, 5400));
        add(save(64, 1, 13, 0, 3600));
        add(save(64, 1, 20, 0, 7200));
        // Started 45 minutes ago with 1800 s of sleep; with the 5400 s sleep at 07:00, today's
        // total is 7200 s, the 2 hrs 0 mins on the day page.
        lastSleep = TestSupport.log(64, 45);
        lastSleep.duration = 1800;
        add(lastSleep);
        LogEntry weight = save(128, 0, 9, 0, 0);
        weight.weight = 6f;
        weight.height = 63f;
        add(weight);
        LogEntry earlier = save(128, 30, 9, 0, 0);
        earlier.weight = 5f;
        earlier.height = 58f;
        add(earlier);
        // Two type-256 logs today, with the highest temperature at 38.2. The log two days back has
        // temperature 0. The type-512 log does not count toward the medication card.
        add(save(256, 0, 8, 0, 38.2f));
        add(save(256, 0, 10, 0, 37.5f));
        add(save(256, 2, 8, 0, 0));
        add(save(512, 0, 9, 0, 39.5f));
    }

    /**
     * The starting-tab preference is committed before the activity is built, because MainScreen
     * picks its first tab while setup runs.
     */
    private Activity openAnalyse() {
        PreferenceManager.getDefaultSharedPreferences(TestSupport.context()).edit()
                .putString("pref_starting_tab", "Analyse").commit();
        main = Robolectric.buildActivity(MainScreen.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The visible texts under the view, each followed by "|".
    private static String texts(View view) {
        // Views that are GONE or INVISIBLE add nothing, and neither do their children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            // A TextView ends the descent, so text inside a button, which is a TextView, is taken
            // from the button itself.
            return ((TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    private static String day(Activity a, int daysAgo) {
        // Assumes the scroll view holds one child per day, newest first, so index daysAgo is that
        // day's page.
        return texts(((ViewGroup) a.findViewById(R.id.analyse_day_scrollview)).getChildAt(daysAgo));
    }

    private static String week(Activity a) {
        // The week page is child 0 and the month page is child 1 of the same container.
        return texts(((ViewGroup) a.findViewById(R.id.analyse_screen_container)).getChildAt(0));
    }

    private static String month(Activity a) {
        return texts(((ViewGroup) a.findViewById(R.id.analyse_screen_container)).getChildAt(1));
    }

    private static String cards(Activity a) {
        return texts(a.findViewById(R.id.contentContainer));
    }

    /**
     * Buttons in the tab strip use the log-type codes as view ids, so type 1 selects Breast and 0
     * is never passed here. Idling lets the new page's figures post before they are read.
     */
    private static void tab(Activity a, int type) {
        ((ViewGroup) a.findViewById(R.id.analyse_logtype_scrollcontent)).findViewById(type).performClick();
        idle();
    }

    private static void contains(String shown, String... expected) {
        for (String text : expected) {
            assertTrue("expected " + text + " in " + shown, shown.contains(text));
        }
    }

    @Test
    public void eachPageShowsTheDayWeekAndMonthFigures() {
        addLogs();
        Activity a = openAnalyse();
        assertEquals("Ada's Data", ((TextView) a.findViewById(R.id.analyseTitle)).getText().toString());

        // Summary: counts of all feeds and the diapers of each kind.
        contains(day(a, 0), "Number of feeds|3|", "(1 Wet, 1 Dirty, 0 Wet&Dirty) 2|");
        contains(week(a), "Avg. daily number of feeds|0.9|", "(0.1 Wet, 0.0 Dirty, 0.1 Wet&Dirty) 0.3|");
        contains(month(a), "Avg. daily number of feeds|0.3|");
        // Summary today counts the 2 breast feeds plus the 1 bottle; expressing does not count as
        // a feed.
        contains(cards(a), "Number of Daily Feeds|Today|3|-1|");

        // Breast: gaps, feed time per side and a card that shows once after a resume.
        tab(a, 1);
        contains(day(a, 0), "Total feed time|(L:00:15, R:00:15) 30 mins|", "Number of feeds|2|");
        // Between-feed gaps are measured within each side's log type, so yesterday uses only the
        // 01:00, 04:00 and 08:00 breast feeds.
        contains(day(a, 1), "Avg. time between feeds|3 hrs 30 mins|");
        contains(week(a), "Avg. time between feeds|15 hrs 20 mins|", "(L:00:04 , R:00:08) 12 mins|");
        contains(month(a), "Avg. time between feeds|53 hrs 30 mins|", "(L:00:01, R:00:02) 3 mins|");
        // A full cycle of leaving and returning. The child count below checks that the container
        // holds just two cards after the resume.
        main.pause().stop().restart().start().resume();
        idle();
        contains(cards(a), "Total Breast Feed Time|Today|30mins|Yesterday|1hr0min|");
        assertEquals(2, ((ViewGroup) a.findViewById(R.id.contentContainer)).getChildCount());

        // Bottle: amounts of breast milk and formula in ml, then in ounces.
        tab(a, 2);
        contains(day(a, 0), "Total feed amount (Brst/Form)|0/120 ml|");
        contains(day(a, 1), "Avg. amount per feed (Brst/Form)|90/0 ml|");
        contains(week(a), "Avg. daily feed amount (Brst/Form)|13/21 ml|");
        contains(month(a), "Avg. daily feed amount (Brst/Form)|3/5 ml|");
        // Changing the unit takes effect only when the page is built again, hence the repeated
        // tab(a, 2). 120 ml is shown as 4.2 ounces.
        PreferenceManager.getDefaultSharedPreferences(a).edit().putString("pref_units_fluids", "ounces").commit();
        tab(a, 2);
        contains(day(a, 0), "Total feed amount (Brst/Form)|0.0/4.2 ounces|");
        contains(week(a), "Avg. daily feed amount (Brst/Form)|0.5/0.8 ounces|");
        contains(month(a), "Avg. daily feed amount (Brst/Form)|0.1/0.2 ounces|");
        contains(cards(a), "Total Bottle Feed Amount|Today|4.2oz|0.0oz  Breast Milk|4.2oz  Formula|");
        // Restored to ml so that the later pages read their amounts in ml.
        PreferenceManager.getDefaultSharedPreferences(a).edit().putString("pref_units_fluids", "ml").commit();

        // Expressing: amounts per session and per day.
        tab(a, 4);
        contains(day(a, 1), "Avg. expressed per session|70 ml|", "Avg. time between expressions|3 hrs 0 mins|");
        contains(week(a), "Avg. amount expressed daily|20 ml|");
        contains(month(a), "Avg. amount expressed daily|5 ml|");
        contains(cards(a), "Number of Expressions|Today|1|");
        // The card's timer is truncated to whole seconds and keeps running while the test works,
        // hence the 5000 ms tolerance.
        assertEquals(lastExpressed.getTime(), timerStart(cards(a), "Last Expressed"), 5000);

        // Diapers: the kinds of each day, no week or month cards.
        tab(a, 8);
        contains(day(a, 0), "Number of wet Diapers|1|", "Number of dirty Diapers|1|", "wet & dirty Diapers|0|");
        contains(day(a, 1), "Number of wet Diapers|1|", "Number of wet & dirty Diapers|1|");
        // The diaper tab hides the whole week and month container instead of leaving empty pages.
        assertEquals(View.GONE, a.findViewById(R.id.analyse_screen_container).getVisibility());

        // Sleep: total and average durations and the time since the last sleep started.
        tab(a, 64);
        contains(day(a, 0), "Number of sleeps|2|", "Total sleep time|2 hrs 0 mins|");
        contains(week(a), "Avg. sleep duration|1 hrs 30 mins|", "Avg. daily sleep time|25 mins|");
        contains(month(a), "Avg. daily sleep time|6 mins|");
        contains(cards(a), "Number of Sleeps|Today|2|");
        assertEquals(lastSleep.entryDate.getTime(), timerStart(cards(a), "Last Sleep"), 5000);

        // Growth: the newest weight and length among the percentile curves.
        tab(a, 128);
        // 6 kg and 63.0 cm come from the newest growth log; the one from 30 days back is not used
        // on the cards.
        contains(cards(a), "Weight|", "|6kg|Between the 15th and 50th percentile|",
                "Length|", "|63.0cm|Between the 50th and 85th percentile|");

        // Medication: doses a day and the highest temperature entered with them.
        tab(a, 256);
        contains(cards(a), "|Today|2|Highest Recorded 38.2|Yesterday|0|Highest Recorded 0|Weekly average|0.1|Monthly average|0|");
    }

    /** The start time that the card's running HH:MM:SS timer counts from. */
    private static long timerStart(String cards, String title) {
        // Finds the H:MM:SS text that directly follows the title and its separator. The title is
        // placed in the regex as is, so it must contain no regex metacharacters.
        Matcher timer = Pattern.compile(title + "\\|(\\d+):(\\d\\d):(\\d\\d)\\|").matcher(cards);
        assertTrue(cards, timer.find());
        int shown = Integer.parseInt(timer.group(1)) * 3600 + Integer.parseInt(timer.group(2)) * 60
                + Integer.parseInt(timer.group(3));
        // Subtracting the shown seconds from now gives the start time that the timer counts from.
        // Example: 0:45:00 shown gives now minus 2,700,000 ms.
        return System.currentTimeMillis() - shown * 1000L;
    }

    @Test
    public void chartsScreenPlotsEachChartFromTheLogs() {
        addLogs();
        Activity a = openAnalyse();
        a.findViewById(R.id.showChartsButton).performClick();
        // The button only starts an intent, so the test builds ChartsScreen itself from that same
        // intent.
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(ChartsScreen.class.getName(), started.getComponent().getClassName());
        ChartsScreen charts = Robolectric.buildActivity(ChartsScreen.class, started).setup().get();
        LineChart chart = charts.findViewById(R.id.chart);

        List<LineDataSet> sets = chart.getData().getDataSets();
        assertEquals(30, chart.getData().getXVals().size());
        assertEquals("Today", chart.getData().getXVals().get(0));
        // Daily values with index 0 as today: 30 minutes of breast feeding is 0.5, yesterday's 3 ×
        // 1200 s is 1 hour, and the 1800 s feed three days back is 0.5.
        assertSet(sets.get(0), "Total breast feed time", 30, 0, 0.5f, 1, 1f, 3, 0.5f);
        // Gaps here span all feeds. Today's feeds at 02:00, 03:00 and 05:00 give gaps of 1 and 2
        // hours, averaging 1.5. Yesterday's feeds at 01:00, 04:00, 06:00 and 08:00 give 7/3.
        assertSet(sets.get(1), "Avg. time between feeds", 30, 0, 1.5f, 1, 7f / 3);
        assertSet(sets.get(2), "Number of feeds", 30, 0, 3, 1, 4, 2, 1);
        assertSet(sets.get(3), "Number of Diapers", 30, 0, 2, 1, 2, 2, 0);

        charts.findViewById(R.id.bottleButton).performClick();
        sets = chart.getData().getDataSets();
        assertSet(sets.get(0), "Avg. amount per feed", 30, 0, 120, 1, 90, 2, 150);
        assertSet(sets.get(1), "Total feed amount", 30, 0, 120, 1, 90, 2, 150);
        // Yesterday's total is 60 + 80 = 140 ml, and two days back has a point valued 0.
        assertSet(sets.get(2), "Total expressed", 30, 0, 100, 1, 140, 2, 0);

        // Growth points sit at the child's age in days among five curves of 13 monthly values.
        charts.findViewById(R.id.lengthButton).performClick();
        sets = chart.getData().getDataSets();
        // One label per day from 0 to 365. The child was added with 100, so the growth log from
        // today sits at index 99 and the one from 30 days back sits at 69.
        assertEquals(366, chart.getData().getXVals().size());
        assertEquals(6, sets.size());
        assertSet(sets.get(0), "Length", 2, 69, 58, 99, 63);
        assertSet(sets.get(1), "3rd", 13, 0, 46.3f, 30, 51.1f);
        assertSet(sets.get(3), "50th", 13, 0, 49.9f, 365, 75.7f);

        charts.findViewById(R.id.weightButton).performClick();
        sets = chart.getData().getDataSets();
        assertEquals(6, sets.size());
        assertSet(sets.get(0), "Weight", 2, 69, 5, 99, 6);
        assertSet(sets.get(3), "50th", 13, 0, 3.3f, 30, 4.5f);
        assertSet(sets.get(5), "97th", 13, 0, 4.3f);
    }

    // The set's label, its number of points and its value at each given x index.
    private static void assertSet(LineDataSet set, String label, int points, float... xAndValue) {
        assertEquals(label, set.getLabel());
        assertEquals(label, points, set.getYVals().size());
        for (int i = 0; i < xAndValue.length; i += 2) {
            float value = Float.NaN;
            for (Entry entry : set.getYVals()) {
                if (entry.getXIndex() == (int) xAndValue[i]) {
                    value = entry.getVal();
                }
            }
            assertEquals(label + " at " + (int) xAndValue[i], xAndValue[i + 1], value, 0.01);
        }
    }

    @Test
    public void savedTabThatIsNoLongerTrackedFallsBackToSummary() {
        add(save(1, 0, 2, 0, 600));
        // Only breast, bottle and diaper logs are enabled, while the saved tab is sleep (64).
        new app.base.FeedPrefs(TestSupport.context()).setEnabledLogs(new int[]{1, 2, 8});
        new app.base.FeedPrefs(TestSupport.context()).setLastAnalyseSegment(64);
        Activity a = openAnalyse();

        String strip = texts(a.findViewById(R.id.analyse_logtype_scrollcontent));
        assertEquals("Summary|Breast|Bottle|Diapers|", strip);
        contains(day(a, 0), "Avg. time between all feeds|", "Number of feeds|1|");
        // Falling back also rewrites the saved tab to 0, the Summary tab, so the next opening
        // starts there too.
        assertEquals(0, new app.base.FeedPrefs(TestSupport.context()).getLastAnalyseSegment());
    }
}

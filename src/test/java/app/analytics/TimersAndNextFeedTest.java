/*
 * Checks the feed timer, the next-feed and breast suggestions, and the sleep timer against one
 * child added in setUp. Each step builds a fresh SysaVex or SleepTimerManager, so every assertion
 * sees only what the previous instance persisted. Time passing is simulated by moving the saved
 * start timestamps back with runFor rather than by waiting. Alarms are checked through
 * Robolectric's shadow AlarmManager.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.raltarix.babyfeedtimer.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Date;

import app.base.FeedPrefs;
import sysavex.db.ChildRecord;
import sysavex.db.FeedDatabase;
import sysavex.db.LogEntry;

@RunWith(RobolectricTestRunner.class)
public class TimersAndNextFeedTest {
    private Context ctx;
    private FeedDatabase db;
    private ChildRecord child;

    @Before
    public void setUp() {
        TestSupport.reset();
        ctx = TestSupport.context();
        db = FeedDatabase.getInstance(ctx);
        child = TestSupport.addChild("Ada", 30);
    }

    /** Moves the running segment of the saved feed timer the given seconds into the past. */
    private void runFor(int seconds) {
        // The timer state lives in a preferences file named by the child's id. Both starts move
        // back by seconds * 1000, so runFor(120) shifts them by 120000 ms. A missing key is read
        // as 0.
        SharedPreferences timer = ctx.getSharedPreferences(String.valueOf(child.id), Context.MODE_PRIVATE);
        timer.edit().putLong("timerSecondStartDate", timer.getLong("timerSecondStartDate", 0) - seconds * 1000L)
                .putLong("timerStartDate", timer.getLong("timerStartDate", 0) - seconds * 1000L).commit();
    }

    private boolean alarmOfType(int type) {
        // Matches any scheduled alarm whose saved intent carries this NOTIFICATION_TYPE extra; an
        // intent without the extra counts as type 0.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("NOTIFICATION_TYPE", 0) == type) return true;
        }
        return false;
    }

    @Test
    public void feedTimerStoresBothSidesAndStopsItsAlarm() {
        // The feed runs 120 s on side 0, then 60 s on side 1. The pause and resume right
        // afterwards add no time, so the stored feed reads back as breast 2, last side 1, 120 s
        // and 60 s.
        new SysaVex(ctx).startFeed(0);
        assertTrue("the running-feed alarm repeats while the timer runs", alarmOfType(3));
        runFor(120);
        new SysaVex(ctx).startFeed(1);
        runFor(60);
        SysaVex timer = new SysaVex(ctx);
        timer.togglePause();
        timer = new SysaVex(ctx);
        assertEquals(2, timer.state);
        timer.togglePause();
        LogEntry feed = new SysaVex(ctx).stopFeed();
        assertEquals(0, new SysaVex(ctx).state);

        db.addManualEntry(feed);
        LogEntry stored = TestSupport.onlyLog(child.id);
        assertEquals(1, stored.logType);
        assertEquals(2, stored.breast);
        assertEquals(1, stored.lastBreast);
        assertEquals(120, stored.duration);
        assertEquals(60, stored.durationRight);
        assertEquals(child.id, stored.owningChild);
        assertTrue("stopping the feed cancels the running-feed alarm", !alarmOfType(3));
    }

    @Test
    public void choosingTheTimedSideAgainStartsAOneSidedFeed() {
        // Picking side 1 while side 1 is being timed restarts as a single-sided feed. The earlier
        // 120 s and 60 s are dropped, and only the last 30 s remain.
        new SysaVex(ctx).startFeed(0);
        runFor(120);
        new SysaVex(ctx).startFeed(1);
        runFor(60);
        new SysaVex(ctx).startFeed(1);
        runFor(30);
        LogEntry feed = new SysaVex(ctx).stopFeed();
        assertEquals(1, feed.breast);
        assertEquals(30, feed.duration);
        assertEquals(0, feed.durationRight);
    }

    @Test
    public void nextFeedFollowsTheIntervalAndTheChosenBreastMethod() {
        LogEntry feed = TestSupport.log(1, 30);
        feed.breast = 0;
        feed.duration = 15 * 60;
        db.addManualEntry(feed);
        AnalyticsManager analytics = new AnalyticsManager(ctx);
        // Integer division drops the seconds. The expected next feed is 180 minutes after the
        // feed's start, truncated to the minute.
        Date start = new Date(feed.entryDate.getTime() / 60000 * 60000);
        assertEquals(start.getTime() / 60000 + 180, analytics.nextFeedDateFrom(child.id).getTime() / 60000);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        assertEquals("15 minutes is past the default 10: switch", 1, analytics.suggestedBreast(child.id));
        prefs.edit().putString("pref_whichbreast_after_time", "20").commit();
        assertEquals("not past 20 minutes: same side", 0, analytics.suggestedBreast(child.id));
        // Each always-preference overrides the time threshold: always switch gives 1, and always
        // same gives 0 once always switch is turned off.
        prefs.edit().putBoolean("pref_whichbreast_always_switch", true).commit();
        assertEquals(1, analytics.suggestedBreast(child.id));
        prefs.edit().putBoolean("pref_whichbreast_always_switch", false).putBoolean("pref_whichbreast_always_same", true).commit();
        assertEquals(0, analytics.suggestedBreast(child.id));

        FeedPrefs feedPrefs = new FeedPrefs(ctx);
        feedPrefs.setNextBreast(1, child.id);
        // The chosen time is one hour after the start, 3600000 ms, so it differs from the computed
        // 180 minutes.
        feedPrefs.setNextFeedDate(start.getTime() + 3600000L, child.id);
        assertEquals("the chosen side wins", 1, analytics.suggestedBreast(child.id));
        assertEquals("the chosen time wins", start.getTime() + 3600000L, analytics.nextFeedDateFrom(child.id).getTime());
    }

    @Test
    public void sleepTimerIsSeenByANewManagerUntilStopped() {
        // Started ten minutes ago. Each check uses a new manager, so the start and notes must come
        // from stored state.
        Date start = new Date(System.currentTimeMillis() - 600000L);
        new SleepTimerManager(ctx).startSleepTimer(start, "nap", child, false, new Date());
        SleepTimerManager other = new SleepTimerManager(ctx);
        assertEquals(start, other.getStartDate(child));
        assertEquals("nap", other.getNotes(child));
        other.stopSleepTimer(child, false, new Date());
        assertNull(new SleepTimerManager(ctx).getStartDate(child));

        // A child that syncs shares the new timer's notes with the other phones.
        child.syncId = "ada";
        // With a syncId set, two start-stop rounds follow, and the state JSON must carry the
        // newest notes.
        other.startSleepTimer(start, "nap", child, false, new Date());
        other.stopSleepTimer(child, false, new Date());
        other.startSleepTimer(start, "late nap", child, false, new Date());
        assertTrue(other.getStateJson(), other.getStateJson().contains("late nap"));
    }
}

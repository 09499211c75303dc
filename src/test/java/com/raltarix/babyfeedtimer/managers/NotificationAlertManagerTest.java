/*
 * Checks each reminder the app schedules: feed due, note alarm, express, medication, and the
 * running feed and sleep timers. Each test makes the log or timer through the app's own classes
 * and asserts that Robolectric's shadow AlarmManager holds exactly one RTC_WAKEUP alarm at the
 * expected time and repeat interval. It then replays that alarm's saved intent into a new
 * NotificationAlertManager. setUp clears shared state through TestSupport, allows exact alarms and
 * adds one child. onlyAlarm and fire are used as a pair: the first validates the schedule, and the
 * second checks the notification the receiver posts from it.
 */
package com.raltarix.babyfeedtimer.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import com.raltarix.babyfeedtimer.MainScreen;
import com.raltarix.babyfeedtimer.TestSupport;
import com.raltarix.babyfeedtimer.viewcontrollers.manualentry.BottleEntry;
import com.raltarix.babyfeedtimer.viewcontrollers.manualentry.ExpressEntry;
import com.raltarix.babyfeedtimer.viewcontrollers.manualentry.SleepEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Date;
import java.util.List;

import app.analytics.SleepTimerManager;
import app.analytics.SysaVex;
import sysavex.db.ChildRecord;
import sysavex.db.FeedDatabase;
import sysavex.db.LogEntry;

/** Each reminder made through the app's own path, then fired into the receiver. */
@RunWith(RobolectricTestRunner.class)
public class NotificationAlertManagerTest {
    /**
     * Milliseconds in a minute; every expected trigger time is built as a multiple of it.
     */
    private static final long MIN = 60000L;
    private Context ctx;
    private FeedDatabase db;
    private ChildRecord amy;

    @Before
    public void setUp() {
        TestSupport.reset();
        // Lets the shadow report that exact alarms may be scheduled; every test expects an alarm
        // to be present.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        ctx = TestSupport.context();
        db = FeedDatabase.getInstance(ctx);
        amy = TestSupport.addChild("Amy", 60);
    }

    private List<ScheduledAlarm> alarms() {
        // Read fresh on each call, so a count reflects any scheduling or cancelling done since the
        // last check.
        return shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private ScheduledAlarm onlyAlarm(long triggerAt, long interval) {
        // Exactly one alarm is allowed, so a leftover alarm, such as a timer's repeating one,
        // fails the test.
        assertEquals(1, alarms().size());
        ScheduledAlarm alarm = alarms().get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The 5000 ms tolerance covers clock drift between the test computing its expected time
        // and the app computing the trigger, mostly where both read System.currentTimeMillis().
        assertEquals(triggerAt, alarm.getTriggerAtMs(), 5000);
        // An interval of 0 means a one-shot alarm; a non-zero value means the alarm repeats at
        // that period.
        assertEquals(interval, alarm.getIntervalMs());
        return alarm;
    }

    /** Fires the alarm into a receiver made as the system makes it; checks title, channel and tapped screen. */
    private Notification fire(ScheduledAlarm alarm, String title, String channel, Class<?> opens) {
        // The receiver gets the intent wrapped by the alarm's PendingIntent, which is what the
        // system would deliver when the alarm goes off.
        new NotificationAlertManager().onReceive(ctx, shadowOf(alarm.operation).getSavedIntent());
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        // The newest notification is checked, so anything posted earlier in the same test is
        // ignored.
        Notification n = posted.get(posted.size() - 1);
        assertEquals(title, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(channel, n.getChannelId());
        // The channel must exist after firing, because a notification posted to a channel that was
        // never created is not shown on Android O and later.
        assertNotNull("channel created", nm.getNotificationChannel(channel));
        // The content intent may carry a back stack; its last intent is the screen that comes up
        // on top when the notification is tapped.
        Intent[] stack = shadowOf(n.contentIntent).getSavedIntents();
        assertEquals(opens.getName(), stack[stack.length - 1].getComponent().getClassName());
        return n;
    }

    private static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void savedFeedRemindsTenMinutesBeforeTheNextFeedWithTheSide() {
        // With pref_showalert off, saving a feed must schedule nothing.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("pref_showalert", false).commit();
        db.addManualEntry(TestSupport.log(1, 90));
        assertTrue(alarms().isEmpty());

        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("pref_showalert", true).commit();
        LogEntry feed = TestSupport.log(1, 60);
        // A breast value of 1 is what makes the text end in "on the Right".
        feed.breast = 1;
        db.addManualEntry(feed);
        // The feed started 60 minutes ago, so the next feed is at now + 120 and the reminder, 10
        // minutes earlier, fires at now + 110.
        long next = feed.entryDate.getTime() + 180 * MIN;
        Notification n = fire(onlyAlarm(next - 10 * MIN, 0), "Feed Due", "FEED_REMINDER_CHANNEL_ID", MainScreen.class);
        assertEquals("For Amy at " + DateUtils.formatDateTime(ctx, next, DateUtils.FORMAT_SHOW_TIME) + ", on the Right", text(n));
    }

    @Test
    public void bottleReminderWithoutRecentBreastFeedsOpensBottleEntry() {
        // A bottle log (type 2) with no breast feeds before it sends the tap to BottleEntry, and
        // the text has no side.
        LogEntry bottle = TestSupport.log(2, 30);
        db.addManualEntry(bottle);
        long next = bottle.entryDate.getTime() + 180 * MIN;
        Notification n = fire(onlyAlarm(next - 10 * MIN, 0), "Feed Due", "FEED_REMINDER_CHANNEL_ID", BottleEntry.class);
        assertEquals("For Amy at " + DateUtils.formatDateTime(ctx, next, DateUtils.FORMAT_SHOW_TIME), text(n));
    }

    @Test
    public void noteWithAlarmRemindsAndDeletingItCancels() {
        LogEntry note = TestSupport.log(32, 0);
        note.title = "Call the nurse";
        // For a note, the end date is the alarm time itself, so the trigger has no offset.
        note.endDate = new Date(System.currentTimeMillis() + 120 * MIN);
        db.addManualEntry(note);
        Notification n = fire(onlyAlarm(note.endDate.getTime(), 0), "Reminder", "FEED_REMINDER_CHANNEL_ID", MainScreen.class);
        assertEquals("Call the nurse", text(n));
        // the loud sound that the receiver names as R.raw.loud_reminder is the raw tone pinned at that id
        assertEquals("raw/loud_reminder", ctx.getResources().getResourceName(2131755008).split(":")[1]);

        // Removing the note must also cancel its alarm.
        db.removeEntry(note, true);
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void expressLogRemindsAfterTheIntervalAndOpensExpressEntry() {
        // The interval preference holds minutes as a string, the way a list preference stores it.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("pref_express_reminder_interval", "90").commit();
        // An express log (type 4) made now gives a trigger 90 minutes from now.
        db.addManualEntry(TestSupport.log(4, 0));
        Notification n = fire(onlyAlarm(System.currentTimeMillis() + 90 * MIN, 0), "Express Reminder", "FEED_REMINDER_CHANNEL_ID", ExpressEntry.class);
        assertEquals("Time to Express!", text(n));
    }

    @Test
    public void medicationLogRemindsAtTheNextDose() {
        MedicationManager meds = new MedicationManager(ctx);
        // The 4f dose interval is in hours, which is where the 240 minutes below come from.
        MedicationManager.Medication med = new MedicationManager.Medication("Paracetamol", 4f, null, "5ml");
        meds.addMedication(med);
        LogEntry dose = TestSupport.log(256, 30);
        dose.medicineID = med.id;
        db.addManualEntry(dose);
        // The dose was logged 30 minutes ago, so the next dose is due at now + 210 minutes.
        Notification n = fire(onlyAlarm(dose.entryDate.getTime() + 240 * MIN, 0), "Medication Due", "FEED_REMINDER_CHANNEL_ID", MainScreen.class);
        assertEquals("Paracetamol, 5ml is now due for Amy.", text(n));

        // The dose was given earlier than logged, so the next one was due ten minutes ago.
        db.removeEntry(dose, false);
        // 250 minutes ago plus 240 minutes is 10 minutes ago, a time already past, so no alarm may
        // be set.
        dose.entryDate = new Date(System.currentTimeMillis() - 250 * MIN);
        db.addManualEntry(dose);
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void runningFeedTimerRepeatsUntilTheFeedIsSaved() {
        // The repeating feed timer interval is 15 minutes.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("pref_repeating_feed_interval", "15").commit();
        SysaVex timer = new SysaVex(ctx);
        timer.startFeed(0);
        long start = timer.startDate.getTime();
        // The alarm first fires one interval after the timer started and then repeats every 15
        // minutes on the timer channel.
        Notification n = fire(onlyAlarm(start + 15 * MIN, 15 * MIN), "Feed Timer Running", "TIMER_RUNNING_CHANNEL_ID", MainScreen.class);
        assertEquals("Amy has been feeding for 0 min", text(n));

        // the saved feed leaves only its one-off "Feed Due" reminder
        db.addManualEntry(timer.stopFeed());
        // start + 170 is the 180-minute next feed less the 10-minute lead, so the repeating alarm
        // has been replaced rather than joined.
        onlyAlarm(start + 170 * MIN, 0);
    }

    @Test
    public void runningSleepTimerRepeatsUntilItStops() {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("pref_repeating_sleep_interval", "20").commit();
        // Starting 5 minutes back is what makes the text read "5 mins".
        Date start = new Date(System.currentTimeMillis() - 5 * MIN);
        SleepTimerManager sleep = new SleepTimerManager(ctx);
        sleep.startSleepTimer(start, "", amy, true, new Date());
        Notification n = fire(onlyAlarm(start.getTime() + 20 * MIN, 20 * MIN), "Sleep Timer Running", "TIMER_RUNNING_CHANNEL_ID", SleepEntry.class);
        assertEquals("Amy has been sleeping for 5 mins", text(n));

        // Stopping the timer must cancel its repeating alarm.
        sleep.stopSleepTimer(amy, true, new Date());
        assertTrue(alarms().isEmpty());
    }
}

/*
 * Runs a two-sided feed timer for the child selected in FeedPrefs and turns it into a LogEntry
 * when stopped. The timer state (0 idle, 1 running, 2 paused), start time, current side and
 * seconds banked so far live in fields. They are mirrored into the child's preferences file, so a
 * new instance resumes a timer left by an earlier one. Time is counted in segments:
 * secondStartDate marks when the current running segment began, and pausing, switching sides or
 * stopping adds that segment's seconds to duration. Switching sides stores duration under the side
 * being left and reloads the other side's total.
 */
package app.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.raltarix.babyfeedtimer.managers.NotificationAlertManager;

import java.util.Date;

import app.base.FeedPrefs;
import app.util.CrashLogger;
import sysavex.db.LogEntry;

public class SysaVex {

    private Context context;
    public int state = 0;
    public Date startDate = null;
    public int startBreast;
    /**
     * Seconds banked for the current side up to secondStartDate; this does not include the open
     * running segment.
     */
    private int duration = 0;
    private Date secondStartDate = null;
    private Date pauseTime = null;
    private boolean bothBreasts = false;
    private int leftDuration = 0;
    private int rightDuration = 0;
    private static String startDateKey = "timerStartDate";
    private static String startBreastKey = "timerStartBreast";
    private static String stateKey = "timerState";
    private static String secondStartDateKey = "timerSecondStartDate";
    private static String durationKey = "timerDuration";
    private static String pauseTimeKey = "timerPauseTime";
    private static String bothBreastsKey = "timerBothbreasts";
    private static String leftDurationKey = "timerLeftduration";
    private static String rightDurationKey = "timerRightduration";
    /**
     * Fixed at construction, so a later change of the current child does not move this instance to
     * another child's file.
     */
    private long babyId;
    private SharedPreferences prefs;

    public SysaVex(Context context)
    {
        FeedPrefs childSelector = new FeedPrefs(context);
        babyId = childSelector.getCurrentChild();

        this.startDate = null;
        this.context = context;
        this.state = 0;

        prefs = context.getSharedPreferences(String.valueOf(babyId), Context.MODE_PRIVATE);

        // A saved start date marks a timer in progress; without one, every field keeps its idle
        // default.
        if(prefs.getLong(startDateKey, 0) != 0) {

            this.startDate = new Date(prefs.getLong(startDateKey, 0));
            this.state = prefs.getInt(stateKey, 0);
            this.startBreast = prefs.getInt(startBreastKey, 0);
            this.duration = prefs.getInt(durationKey, 0);
            Date secondStartDate = null;
            // A stored zero stands for no date, so it is read back as null.
            if(prefs.getLong(secondStartDateKey, 0) != 0){
                secondStartDate = new Date(prefs.getLong(secondStartDateKey, 0));
            }
            this.secondStartDate = secondStartDate;
            Date pauseTime = null;
            if(prefs.getLong(pauseTimeKey, 0) != 0)
            {
                pauseTime = new Date(prefs.getLong(pauseTimeKey, 0));
            }
            this.pauseTime = pauseTime;
            this.bothBreasts = prefs.getBoolean(bothBreastsKey, false);
            this.leftDuration = prefs.getInt(leftDurationKey, 0);
            this.rightDuration = prefs.getInt(rightDurationKey, 0);
        }
    }

    /**
     * While running, the result is the banked seconds plus the open segment: duration 120 with a
     * segment begun 30 s ago gives 150. While paused or idle, it is the banked seconds alone.
     */
    public int getElapsedSeconds()
    {
        if(state != 2 && secondStartDate != null) {
            int secondStartDiff = (int) (new Date().getTime() - this.secondStartDate.getTime()) / 1000;
            return duration + secondStartDiff;
        }
        else {
            return duration;
        }
    }

    public void startFeed(int breastSide) {
        if((state == 1 || state == 2) && breastSide != startBreast)// we are changing breasts and the timer is running or paused, continue the timer but switch breasts
        {
            bothBreasts = true;
            // While running, the open segment is banked first; while paused, togglePause has
            // already banked it.
            if(state != 2) {
                long secondStartDiff = (new Date().getTime() - this.secondStartDate.getTime()) / 1000;
                duration += secondStartDiff;
            }
            // startBreast 0 is the left side here: its total goes to leftDuration and the right
            // side's previous total is resumed. For example, 300 s on the left switching to a
            // right side at 0 gives leftDuration 300 and duration 0. Switching back after 200 s
            // gives rightDuration 200 and duration 300.
            if(startBreast == 0) {
                leftDuration = duration;
                duration = rightDuration;
            }
            else{
                rightDuration = duration;
                duration = leftDuration;
            }
            // A switch made while paused also resumes the timer, with a new segment starting now.
            this.secondStartDate = new Date();
            startBreast = breastSide;
            state = 1;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(bothBreastsKey, true);
            editor.putInt(durationKey, duration);
            editor.putInt(leftDurationKey, leftDuration);
            editor.putInt(rightDurationKey, rightDuration);
            editor.putLong(secondStartDateKey, secondStartDate.getTime());
            editor.putInt(startBreastKey, startBreast);
            editor.putInt(stateKey, state);
            // commit writes synchronously, so the saved state is on disk before the method
            // returns.
            editor.commit();
        }
        else {// timer is not running or paused, or the same breast was chosen again: start a new timer.
            this.startDate = new Date();
            this.state = 1;
            this.secondStartDate = startDate;
            this.duration = 0;
            this.startBreast = breastSide;
            // A new feed has no time on the other side yet.
            this.bothBreasts = false;
            this.leftDuration = 0;
            this.rightDuration = 0;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(startDateKey, startDate.getTime());
            editor.putInt(startBreastKey, startBreast);
            editor.putInt(stateKey, state);
            editor.putInt(durationKey, duration);
            editor.putLong(secondStartDateKey, secondStartDate.getTime());
            editor.remove(bothBreastsKey);
            editor.remove(leftDurationKey);
            editor.remove(rightDurationKey);
            editor.commit();

            // Only a fresh start touches alarms: alarm 1 for the child is cancelled and a
            // repeating alarm 3 is scheduled from the new start time. Side switches leave the
            // existing alarm alone.
            NotificationAlertManager alertManager = new NotificationAlertManager(context);
            alertManager.cancelAlarm(context, 1, babyId);
            alertManager.scheduleRepeatingAlarm(context, "Feed Timer Running", this.startDate, 3, babyId);
        }
    }

    /**
     * Pausing banks the open segment into duration and records the pause time. Resuming starts a
     * new segment and keeps the last pause time. Both paths save the same four values.
     */
    public void togglePause()
    {
        if(this.state != 2) {
            pauseTime = new Date();
            this.state = 2;
            long diff = this.pauseTime.getTime() - this.secondStartDate.getTime();
            this.duration += diff / 1000;
            // A negative total means the pause time is earlier than the segment start, as when the
            // clock moves back. It is logged here and clamped in stopFeed.
            if(this.duration < 0) CrashLogger.log("ERROR: Duration is less than 0 using: " + this.secondStartDate.toString() + ", paused: " + this.pauseTime.toString());
        }
        else{
            this.secondStartDate = new Date();
            this.state = 1;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(pauseTimeKey, pauseTime.getTime());
        editor.putInt(durationKey, duration);
        editor.putLong(secondStartDateKey, secondStartDate.getTime());
        editor.putInt(stateKey, state);
        editor.commit();
    }

    /**
     * Returns the stored total of the side that is not current, so startBreast 0 reads
     * rightDuration. Only a side left by a switch has a stored total, so before any switch this is
     * 0.
     */
    public int getBreastDuration()
    {
        return startBreast == 0 ? rightDuration : leftDuration;
    }

    public LogEntry stopFeed() {
        Date endDate;
        // A paused feed ends at its pause time, so time spent paused is not counted, and its
        // segment was already banked.
        if(state == 2)
        {
            endDate = pauseTime;
        }
        else {
            endDate = new Date();
            long diff = endDate.getTime() - this.secondStartDate.getTime();
            this.duration += diff / 1000;
        }
        // A negative total resets the feed to zero length, starting and ending at the end time.
        if(this.duration < 0)
        {
            this.duration = 0;
            this.startDate = endDate;
        }

        LogEntry feedEntry = new LogEntry();

        feedEntry.entryDate = startDate;
        feedEntry.logType = 1;
        feedEntry.endDate = endDate;
        feedEntry.milkType = 1;

        // breast 2 marks a two-sided feed; the current side's running total is banked before
        // both totals are copied. A one-sided feed uses the side number as breast.
        if(bothBreasts) {
            feedEntry.breast = 2;
            if(startBreast == 0) {
                leftDuration = duration;
            }
            else {
                rightDuration = duration;
            }
            feedEntry.duration = leftDuration;
            feedEntry.durationRight = rightDuration;
        }
        else{
            feedEntry.breast = startBreast;
            feedEntry.duration = duration;
        }
        // lastBreast holds the side in use at stop, which for a two-sided feed is the last side
        // switched to.
        feedEntry.lastBreast = startBreast;

        // All saved timer keys are removed and all fields reset, so both this instance and the
        // next one start idle.
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(startDateKey);
        editor.remove(startBreastKey);
        editor.remove(stateKey);
        editor.remove(secondStartDateKey);
        editor.remove(durationKey);
        editor.remove(pauseTimeKey);
        editor.remove(bothBreastsKey);
        editor.remove(leftDurationKey);
        editor.remove(rightDurationKey);
        editor.commit();
        CrashLogger.log("TimerManager: timer details remove from SharedPreferences");
        this.state = 0;
        this.startDate = null;
        this.secondStartDate = null;
        this.pauseTime = null;
        this.duration = 0;
        this.leftDuration = 0;
        this.rightDuration = 0;
        this.bothBreasts = false;

        CrashLogger.log("TimerManager: feed stopped");

        return feedEntry;
    }
}

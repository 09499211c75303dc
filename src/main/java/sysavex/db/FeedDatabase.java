package sysavex.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.raltarix.babyfeedtimer.R;
import com.raltarix.babyfeedtimer.managers.NotificationAlertManager;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.analytics.AnalyticsManager;
import app.analytics.SysaVex;
import app.analytics.SyncManager;
import app.base.FeedPrefs;
import app.util.CrashLogger;
import app.util.TimeUtils;

public class FeedDatabase {
    /**
     * Columns other than _id are declared without a type, so SQLite stores whatever value type is
     * put. A new column must be added here, in a new onUpgrade case with a raised helper version,
     * and in saveChild or saveEntry.
     */
    private static final String SQL_CREATE_CHILD = "CREATE TABLE if not exists Child (_id integer PRIMARY KEY autoincrement,dob,gender,name,picURL,useEstimate,timeBetween,syncId);";
    /**
     * owningChild references Child(_id), but deleteChild still removes a child's logs with its own
     * delete instead of relying on the reference.
     */
    private static final String SQL_CREATE_LOG = "CREATE TABLE if not exists LogEntry (_id integer PRIMARY KEY autoincrement,amount,breast,diaper,duration,durationRight,endDate,entryDate,exported,height,lastBreast,liked,logType,milkType,notes,syncId,title,weight,details,medicineID,temperature,owningChild REFERENCES Child(_id));";

    /**
     * When false, sync callbacks, entry logging and the reminder rescheduling in removeEntry are
     * skipped. addManualEntry notifies the sync manager regardless of this flag.
     */
    public boolean syncEnabled = true;
    //the single instance that will be shared by all activities and fragments
    private static FeedDatabase instance;
    /**
     * Static, so the singleton and the testing constructor share it; each construction reassigns
     * it from the helper's own singleton.
     */
    private static DatabaseOpenHelper dbHelper;

    private final Context context;
    private FeedPrefs childSelection;

    private FeedDatabase(Context context) {
        this.context = context;
        dbHelper = DatabaseOpenHelper.getInstance(context);
        childSelection = new FeedPrefs(context);
    }

    /**
     * The instance keeps the Context of the first caller; contexts passed by later callers are
     * ignored.
     */
    public static FeedDatabase getInstance(Context context) {
        if (instance == null)
            instance = new FeedDatabase(context);

        return instance;
    }

    /**
     * Precondition: logs is non-empty, as logs[0] is read first. Each log is checked against the
     * one before it, so types 1,2,1 and 64,64 pass, while 1,64 and a single 16 fail.
     */
    private boolean canMerge(LogEntry[] logs) {
        // only breast (1), bottle (2) and type 64 logs can be merged,
        // and breast and bottle logs may only be mixed with each other
        int lastType = logs[0].logType;
        for (LogEntry log : logs) {
            if (log.logType != 1
                    && log.logType != 64
                    && log.logType != 2) {
                return false;
            }

            if (log.logType != lastType) {
                if (
                        (log.logType != 1 && log.logType != 2)
                                || (lastType != 1 && lastType != 2)) {
                    return false;
                }
            }

            lastType = log.logType;
        }
        return true;
    }

    private void deleteRow(LogEntry entry) {
        String where = "_id=?";
        String[] whereArgs = {String.valueOf(entry.id)};
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        db.delete(
                "LogEntry",
                where,
                whereArgs);
    }

    /**
     * Log types are powers of two, which lets addManualEntry test them as bits. Resources.getColor
     * with a theme needs API level 23 or later.
     */
    public static int getLogColor(Context context, int logType) {
        switch (logType) {
            case 16:
                return context.getResources().getColor(R.color.ft_log_solid, context.getTheme());
            case 8:
                return context.getResources().getColor(R.color.ft_log_diaper, context.getTheme());
            case 2:
                return context.getResources().getColor(R.color.ft_log_bottle, context.getTheme());
            case 1:
                return context.getResources().getColor(R.color.ft_log_breast, context.getTheme());
            case 4:
                return context.getResources().getColor(R.color.ft_log_express, context.getTheme());
            case 64:
                return context.getResources().getColor(R.color.ft_log_sleep, context.getTheme());
            case 32:
                return context.getResources().getColor(R.color.ft_log_note, context.getTheme());
            case 128:
                return context.getResources().getColor(R.color.ft_log_growth, context.getTheme());
            case 256:
                return context.getResources().getColor(R.color.ft_log_meds, context.getTheme());
            case 512:
                return context.getResources().getColor(R.color.ft_log_temperature, context.getTheme());
            default:
                // unknown log types fall back to the breast colour
                return context.getResources().getColor(R.color.ft_log_breast, context.getTheme());
        }
    }

    /**
     * Merging logs is intended for when a parent has started a log but
     * then forgotten to stop it, or has started another log on the opposite side
     * before stopping the previous log. eg.
     * Start Left 6pm
     * Start Right 6.05pm
     * Stop 6.06pm
     *
     * @param logsToMerge An array of LogEntries that will be deleted
     * @return True if the Logs can be merged, false if not
     */
    public boolean mergeEntries(LogEntry[] logsToMerge) {
        // An empty array counts as merged without touching the database.
        if (logsToMerge.length == 0)
            return true;

        if (!canMerge(logsToMerge)) {
            return false;
        }

        // Seeded from the first log; the loop then keeps the earliest entryDate and the latest end
        // time.
        Date earliestEntryTime = logsToMerge[0].entryDate;
        Date latestEndTime = logsToMerge[0].endDate;
        int newLogType = logsToMerge[0].logType;

        // newBreast ends as the merged side (-1 with no breast log, 2 when sides differ) and
        // newLastBreast as the merged lastBreast.
        String newNotes = null;
        int newBreast = -1;
        int newLastBreast = -1;
        int totalAmount = 0;
        int newDuration = 0;
        int newMilkType = 1;
        int newRightDuration = 0;

        for (LogEntry oldEntry : logsToMerge) {

            // A positive difference means this log started earlier, so the merged log starts at
            // the earliest start.
            if ((earliestEntryTime.getTime() - oldEntry.entryDate.getTime()) > 0) {
                earliestEntryTime = oldEntry.entryDate;
            }

            // A log without an end counts as ending at its start.
            Date oldEnd = oldEntry.endDate;
            if (oldEnd == null)
                oldEnd = oldEntry.entryDate;

            // The seed end is null when the first log has no end, so the first pass then always
            // takes its end. On equal end times the later log in the array wins and its side
            // becomes lastBreast.
            if (latestEndTime == null || (oldEnd != null && (latestEndTime.getTime() - oldEnd.getTime()) <= 0)) {

                newLastBreast = oldEntry.breast;
                if (newLastBreast == 2) {
                    // a log on both sides records the side it finished on
                    newLastBreast = oldEntry.lastBreast;
                }
                latestEndTime = oldEnd;
            }

            if (oldEntry.logType == 1) {
                newLogType = 1;

                // The first breast log sets both the side and lastBreast, replacing what the
                // end-time check above chose in the same pass.
                if (newBreast == -1) {
                    newBreast = oldEntry.breast;
                    newLastBreast = oldEntry.lastBreast;
                } else if (newBreast != 2 && newBreast != oldEntry.breast) {
                    // logs on different sides merge into a log on both sides
                    newBreast = 2;
                }

                // Side 0 keeps its time in duration, side 1 in the right total, side 2 in both
                // fields. Example: left 300 s then right 60 s gives breast 2, duration 300,
                // durationRight 60.
                if (oldEntry.breast == 0) {
                    newDuration += oldEntry.duration;
                } else if (oldEntry.breast == 1) {
                    newRightDuration += oldEntry.duration;
                } else {
                    newDuration += oldEntry.duration;
                    newRightDuration += oldEntry.durationRight;
                }

            } else if (oldEntry.logType == 2) {
                // The milk type of the last bottle log in array order wins; with no bottle log it
                // stays 1.
                newMilkType = oldEntry.milkType;
            }

            // Amounts of every log are summed, whatever its type.
            totalAmount += oldEntry.amount;

            // Combine notes
            if (oldEntry.notes != null && oldEntry.notes.length() > 0) {
                newNotes = newNotes == null ? oldEntry.notes : newNotes + "\n" + oldEntry.notes;
            }

            // Each original goes through removeEntry inside the loop, before the merged log
            // exists, so sync and reminders see every deletion.
            removeEntry(oldEntry, true);
        }

        // A merged log on side 1 only holds its total in duration, like a single right log.
        // Example: right logs of 120 s and 180 s give duration 300, durationRight 0.
        if (newBreast != 2 && newBreast == 1) {
            newDuration = newRightDuration;
            newRightDuration = 0;
        }

        LogEntry newLog = new LogEntry();
        newLog.logType = newLogType;
        newLog.entryDate = earliestEntryTime;
        newLog.endDate = latestEndTime;
        newLog.breast = newBreast;
        newLog.duration = newDuration;
        newLog.durationRight = newRightDuration;
        newLog.lastBreast = newLastBreast;
        newLog.milkType = newMilkType;
        newLog.amount = totalAmount;
        newLog.notes = newNotes;

        // addManualEntry gives the merged log a new id, no syncId and the current child as owner,
        // and rounds its durations again.
        addManualEntry(newLog);

        return true;
    }

    /**
     * Runs FeedPrefs.migrateSettings once per stored child, then marks the settings migrated; with
     * no children nothing runs.
     */
    public void migrateChildSettings() {

        ChildRecord[] children = getAllChildren();
        for (ChildRecord child : children) {
            FeedPrefs feedPrefs = new FeedPrefs(context);
            feedPrefs.migrateSettings(child);
        }
        if (children.length > 0) {
            // migrate done, update the version
            context.getSharedPreferences("SysaVexPrefs", Context.MODE_PRIVATE).edit().putInt("settingsVersion", 1).apply();
        }
    }

    /**
     * Standard method for removing logs.
     * Here is where we can schedule a reminder for the next feed
     *
     * @param entry   The log to remove
     * @param isBatch Passed on to the sync manager with the removed log
     */
    public void removeEntry(LogEntry entry, boolean isBatch) {
        if (syncEnabled) {
            CrashLogger.log("DBManager Removing entry: " + entry);
        }
        AnalyticsManager analytics = new AnalyticsManager(context);
        // Must be worked out before deleteRow, while this log still counts toward the last feed
        // date. It is compared with the current child's last feed, not necessarily that of the
        // log's owner.
        boolean needRescheduling = entry.entryDate.compareTo(analytics.lastFeedDate(childSelection.getCurrentChild())) == 0;

        if (syncEnabled) {
            SyncManager syncManager = new SyncManager(context);
            syncManager.onLogDeleted(entry, isBatch);
        }
        deleteRow(entry);

        if (needRescheduling && syncEnabled)
            scheduleFeedReminders();

        if (entry.logType == 32 && entry.endDate != null) {
            // this note may have had a scheduled Notification alert
            NotificationAlertManager alertManager = new NotificationAlertManager(context);
            // Request code is owningChild and id joined as text, e.g. child 3 and id 45 give 345.
            // storeEntry builds it the same way, and both must stay in step for the cancel to
            // match the scheduled alarm.
            String requestCode = "" + entry.owningChild + entry.id;
            alertManager.cancelAlarm(context, 2, Integer.parseInt(requestCode));
            CrashLogger.log("LogMgr: Canceling Note Reminder scheduled for " + entry.endDate + " with id:" + requestCode);
        }
        if (entry.logType == 256) {
            NotificationAlertManager alertManager = new NotificationAlertManager(context);
            // Medication reminders for the owner are rebuilt after the log is gone.
            alertManager.scheduleMedicationReminders(getChild(entry.owningChild));
        }

    }

    public long saveChild(ChildRecord child) {
        ContentValues values = new ContentValues();
        values.put("name", child.name);
        // dob must be non-null.
        values.put("dob", child.dob.getTime());
        values.put("gender", child.gender);
        values.put("picURL", child.picURL);
        values.put("syncId", child.syncId);
        values.put("useEstimate", child.useEstimate);
        values.put("timeBetween", child.timeBetween);

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // check for update
        if (child.id > 0) {
            // An id above 0 means an existing row; otherwise the row is inserted and the new id
            // written back, -1 when the insert fails.
            db.update("Child", values, "_id = " + child.id, null);

            if (syncEnabled) {
                SyncManager syncManager = new SyncManager(context);
                syncManager.onChildUpdated(child);
            }
        } else {
            child.id = db.insert("Child", null, values);
            if (syncEnabled) {
                SyncManager syncManager = new SyncManager(context);
                syncManager.onChildAdded(child);
            }
        }
        return child.id;
    }

    /**
     * Saves an entry to the database.
     * id greater than 0 will be treated as an update, otherwise insert will result
     *
     * @param entry The log to save
     * @return The number of updated rows for an update, otherwise the id of the new row
     */
    public long saveEntry(LogEntry entry) {

        ContentValues values = new ContentValues();
        values.put("amount", entry.amount);
        values.put("breast", entry.breast);
        values.put("diaper", entry.diaper);
        values.put("duration", entry.duration);
        values.put("durationRight", entry.durationRight);
        // With no endDate the key is left out, so an update keeps the endDate already stored
        // rather than clearing it, and an insert leaves it NULL.
        if (entry.endDate != null) {
            values.put("endDate", entry.endDate.getTime());
        }
        // entryDate must be non-null.
        values.put("entryDate", entry.entryDate.getTime());
        values.put("exported", entry.exported);
        values.put("height", entry.height);
        values.put("lastBreast", entry.lastBreast);
        values.put("liked", entry.liked);
        values.put("logType", entry.logType);
        values.put("milkType", entry.milkType);
        values.put("notes", entry.notes);
        values.put("syncId", entry.syncId);
        values.put("title", entry.title);
        values.put("weight", entry.weight);
        values.put("owningChild", entry.owningChild);
        values.put("details", entry.details);
        values.put("medicineID", entry.medicineID);
        values.put("temperature", entry.temperature);

        // Insert the new row, returning the primary key value of the new row
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (entry.id > 0) {
            if (syncEnabled) {
                CrashLogger.log("DBManager Updating entry: " + entry.toString());
            }
            return db.update("LogEntry", values, "_id = " + entry.id, null);
        } else {
            if (syncEnabled) {
                CrashLogger.log("DBManager Saving entry: " + entry.toString());
            }
            // The new row id is written back so a later save of this entry updates instead of
            // inserting.
            entry.id = db.insert("LogEntry", null, values);
            return entry.id;
        }
    }

    /**
     * Schedules alarms that will fire shortly before the next feed of each child is due.
     */
    public void scheduleFeedReminders() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SysaVex sysaVex = new SysaVex(context);
        // don't bother trying to schedule notifications if the timer is still running!
        if (sysaVex.state != 0 || !prefs.getBoolean("pref_showalert", true)) {
            CrashLogger.log("DBManager Not scheduling a reminder as feed timer still running or reminders turned off");
            return;
        }

        // we need to consider all children! don't assume there is only one.
        ChildRecord[] allChildren = getAllChildren();

        AnalyticsManager analytics = new AnalyticsManager(context);

        for (int i = 0; i < allChildren.length; i++) {

            ChildRecord currentChild = allChildren[i];
            // nextFeedDate must be non-null for the Calendar below.
            Date nextFeedDate = analytics.nextFeedDateFrom(currentChild.id);

            Calendar cal = Calendar.getInstance();
            cal.setTime(nextFeedDate);
            // set reminder time for 10 minutes before the next feed date
            cal.add(Calendar.MINUTE, -10);

            Date reminderDate = cal.getTime();
            long reminderTime = reminderDate.getTime();
            Date dateNow = new Date();
            long timeNow = dateNow.getTime();

            // Reminders whose time has passed are skipped. Example: next feed 14:30 gives a
            // reminder at 14:20, skipped if it is now 14:25.
            if (reminderTime > timeNow) {
                String text = "";
                int notificationType = 1;
                if (analytics.hasRecentFeeds(currentChild.id)) {
                    // 0 means left; any other value is shown as right.
                    int breast = analytics.suggestedBreast(currentChild.id);

                    if (breast == 0) {
                        text = ", on the Left";
                    } else {
                        text = ", on the Right";
                    }
                } else {
                    // Without recent feeds no side is suggested and a different notification type
                    // is used.
                    notificationType = 6;
                }

                String displayDate = DateUtils.formatDateTime(context, nextFeedDate.getTime(), DateUtils.FORMAT_SHOW_TIME);

                String title = "Feed Due";
                String notificationText = "For " + currentChild.name + " at " + displayDate + text;
                NotificationAlertManager alertManager = new NotificationAlertManager(context);
                CrashLogger.log("DBManager Scheduling reminder for " + currentChild.name + " at " + reminderDate + " " + text);
                // One alarm per child, keyed by the child id.
                alertManager.scheduleAlarm(context, title, notificationText, reminderDate, notificationType, currentChild.id);
            }
        }
    }

    /**
     * Use this method to add a manual entry. Typically when the user is viewing their logs.
     * Feed entries that are the latest feed will trigger the feed reminders to be scheduled.
     * All log types will trigger a broadcast with the action code "SIGNIFICANT_EVENT".
     *
     * @param entry The entry to save to the DB
     */
    public void addManualEntry(LogEntry entry) {
        Trace myTrace = FirebasePerformance.startTrace("addManualEntry");

        // The entry always belongs to the selected child, whatever owningChild it came with.
        // Clearing id and syncId makes storeEntry insert a new row and sync treat it as a new log.
        entry.owningChild = getOrSelectChild().id;
        entry.id = 0;
        entry.syncId = null;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // if it is a manually entered feed type then clear the next breast\bottle
        if (entry.logType == 1) {
            // -1 clears the stored next side and next feed date for this child.
            childSelection.setNextBreast(-1, entry.owningChild);
            childSelection.setNextFeedDate(-1, entry.owningChild);

            // cancel the next breast reminder if it exists
            NotificationAlertManager manager = new NotificationAlertManager(context);
            manager.cancelAlarm(context, 3, entry.owningChild);
        } else if (entry.logType == 2 ||
                (prefs.getBoolean("pref_solid_resets_next_feed", false)
                        && entry.logType == 16)) {
            childSelection.setNextFeedDate(-1, entry.owningChild);
        } else if (entry.logType == 64) {
            // cancel the pending reminder of type 4 if it exists
            NotificationAlertManager manager = new NotificationAlertManager(context);
            manager.cancelAlarm(context, 4, entry.owningChild);
        }

        // if there is an end date then snap the duration as long as it wasn't already set
        if (entry.duration
                <= 0 &&
                entry.endDate != null &&
                entry.logType != 32 &&
                entry.breast != 2) {

            // Example: 18:00:20 to 18:14:50 rounds to 18:00 and 18:15, a difference of 900
            // seconds.
            Date startDate = TimeUtils.roundDateToNearestMinute(entry.entryDate);
            Date endDate = TimeUtils.roundDateToNearestMinute(entry.endDate);

            long diff = endDate.getTime() - startDate.getTime();
            int diffInSeconds = (int) diff / 1000;

            entry.duration = TimeUtils.roundSecondsToNearestMinute(diffInSeconds);
        } else {
            // Durations already set are kept but rounded to whole minutes, still in seconds.
            entry.duration = TimeUtils.roundSecondsToNearestMinute(entry.duration);
            entry.durationRight = TimeUtils.roundSecondsToNearestMinute(entry.durationRight);
        }

        // sanitise the notes
        if (entry.notes != null && entry.notes.length() == 0) {
            // Empty notes are stored as NULL so readers only need a null check.
            entry.notes = null;
        }

        // Stored before the analytics query so the last feed date below already includes this
        // entry.
        storeEntry(entry);

        SyncManager syncManager = new SyncManager(context);
        syncManager.onLogAdded(entry);

        // what are the current expected next feed details?
        AnalyticsManager analytics = new AnalyticsManager(context);
        Date lastFeed = analytics.lastFeedDate(entry.owningChild);

        // Types 1 and 2 are the bits in 0x3; with the solid pref, 0x13 adds type 16.
        boolean isFeed = (entry.logType & 3) != 0;

        if (prefs.getBoolean("pref_solid_resets_next_feed", false)) {
            isFeed = (entry.logType & 0x13) != 0;
        }

        // if this feed is the latest feed then schedule the next feed reminders
        if (entry.entryDate.compareTo(lastFeed) == 0 && isFeed) {
            scheduleFeedReminders();
        } else if (entry.logType == 4) {
            // schedule the next express reminder
            int interval = 0;
            try {
                // Minutes, default 180; an unparsable, zero or negative value schedules nothing.
                interval = Integer.parseInt(prefs.getString("pref_express_reminder_interval", "180"));
            } catch (NumberFormatException e) {
                // an invalid setting means no reminder is scheduled
            }

            if (interval > 0) {
                NotificationAlertManager manager = new NotificationAlertManager(context);

                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.MINUTE, interval);
                Date reminderDate = cal.getTime();

                // Keyed by the fixed id 999 instead of a child id, so the express reminder is not
                // per child.
                manager.scheduleAlarm(context, "Express Reminder", "Time to Express!", reminderDate, 5, 999L);
            }
        } else if (entry.logType == 256) {
            NotificationAlertManager alertManager = new NotificationAlertManager(context);
            alertManager.scheduleMedicationReminders(getChild(entry.owningChild));
        }

        // send a broadcast for listeners
        Intent intent = new Intent("SIGNIFICANT_EVENT");
        // Sent for every log type, after the save and any reminder work.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        myTrace.stop();
    }

    /**
     * Similar to addManualEntry you can use this method to add logs to the DB, but without
     * resetting your feed timer. Notes with a future end date get a reminder scheduled.
     *
     * @param entry The log entry to save
     */
    public void storeEntry(LogEntry entry) {

        saveEntry(entry);

        if (entry.logType == 32) {
            // check if this note should have a notification
            if (entry.endDate != null && entry.endDate.getTime() > new Date().getTime()) {

                NotificationAlertManager alertManager = new NotificationAlertManager(context);
                // Same request code formula as the cancel in removeEntry, read from the id that
                // saveEntry gave.
                String requestCode = "" + entry.owningChild + entry.id;
                CrashLogger.log("DBManager Scheduling Note Reminder for " + entry.title + " at " + entry.endDate + " with id:" + requestCode);
                alertManager.scheduleAlarm(context, "Reminder", entry.title, entry.endDate, 2, Long.valueOf(requestCode));
            }
        }
    }

    /**
     * Deletes the child and all of its logs
     *
     * @param child The child to delete
     */
    public void deleteChild(ChildRecord child) {
        String where = "_id=?";
        String[] whereArgs = {String.valueOf(child.id)};
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // The child row goes first, then sync is told, then the logs are deleted; row counts are
        // only logged.
        int rows = db.delete(
                "Child",
                where,
                whereArgs);

        CrashLogger.log("DBManager Removed " + rows + " rows from child database");
        if (syncEnabled) {
            SyncManager syncManager = new SyncManager(context);
            syncManager.onChildRemoved(child);
        }
        // Removes every log owned by the child, whatever its type.
        rows = db.delete("LogEntry", "owningChild = " + child.id, null);

        CrashLogger.log("DBManager Cleaning up " + rows + " logs due to deleting childId:" + child.id);

    }

    /**
     * Exports the entries in the database to a csv file, all of them or only those not yet exported
     */
    public File exportCsv(boolean exportAll) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        FileOutputStream fOut = null;
        Cursor logCursor = null;

        // exportAll selects every log, otherwise only rows with exported = 0; newest first either
        // way.
        if (exportAll) {
            logCursor = db.query(
                    "LogEntry",  // The table to query
                    null,
                    null,
                    null,
                    null,
                    null,
                    "entryDate DESC",
                    null
            );
        } else {
            logCursor = db.query(
                    "LogEntry",  // The table to query
                    null,
                    "exported = 0",
                    null,
                    null,
                    null,
                    "entryDate DESC",
                    null
            );
        }

        File file = null;
        try {

            File dir = new File(context.getCacheDir(), "exports");
            // The same file name each time, so each export overwrites the previous one in the
            // cache dir.
            file = new File(dir, "babyfeedtimer.csv");
            if (!dir.exists()) {
                dir.mkdir();
            }

            file.createNewFile();
            fOut = new FileOutputStream(file);

            OutputStreamWriter osw = new OutputStreamWriter(fOut);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // write the header
            if (prefs.getString("pref_units_fluids", "ml").equals("ounces")) {
                osw.write(String.format("Child,Log Type,Breast Used,Start Date,End Date,Duration(mins),Amount(ounces),Milk Type,%s,Title,Notes,Weight(kg),Length(cm)\n", context.getResources().getString(R.string.Diaper)));
            } else {
                osw.write(String.format("Child,Log Type,Breast Used,Start Date,End Date,Duration(mins),Amount(ml),Milk Type,%s,Title,Notes,Weight(kg),Length(cm)\n", context.getResources().getString(R.string.Diaper)));
            }

            // write the log entries
            while (logCursor.moveToNext()) {
                LogEntry temp = new LogEntry(logCursor);
                String logEntryAsCsv = temp.toCsvRow(context);
                ChildRecord child = getChild(temp.owningChild);
                // Logs whose child no longer exists are left out of the file.
                if (child != null) {
                    osw.write(child.name + "," + logEntryAsCsv + "\n");
                } else {
                    CrashLogger.log("DBManager Log without owning child skipped " + temp.toString());
                }
            }

            osw.flush();
            osw.close();

            logCursor.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Nothing is marked exported when the file was not written.
            logCursor.close();
            try { if (fOut != null) fOut.close(); } catch (IOException ignored) { }
            return file;
        }

        // now update all the records as being exported
        ContentValues content = new ContentValues();
        // Every row still at exported = 0 is marked, so the next partial export skips them.
        content.put("exported", true);

        db.update("LogEntry",
                content,
                "exported = 0",
                null);

        return file;
    }

    /**
     * Returns an empty array, never null, when there are no children; order is whatever SQLite
     * returns.
     */
    public ChildRecord[] getAllChildren() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor cursor = db.query(
                "Child",  // The table to query
                null, // The array of columns to return (pass null to get all)
                null, // The columns for the WHERE clause
                null, // The values for the WHERE clause
                null, // don't group the rows
                null, // don't filter by row groups
                null // The sort order
        );

        ArrayList<ChildRecord> temp = new ArrayList();
        while (cursor.moveToNext()) {
            ChildRecord child = new ChildRecord(cursor);
            temp.add(child);
        }

        int size = temp.size();
        ChildRecord[] children = new ChildRecord[size];
        for (int c = 0; c < size; c++) {
            children[c] = temp.get(c);
        }

        cursor.close();

        return children;
    }

    /**
     * Returns a cursor that will contain all entries in the database, newest first
     *
     * @return A cursor that has not yet been read.
     */
    public Cursor fetchAllLogs() {
        Trace myTrace = FirebasePerformance.startTrace("fetchAllLogs");
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // The caller owns the returned cursor and must close it.
        Cursor cursor = db.query(
                "LogEntry",  // The table to query
                null, // The array of columns to return (pass null to get all)
                null, // The columns for the WHERE clause
                null, // The values for the WHERE clause
                null, // don't group the rows
                null, // don't filter by row groups
                "entryDate DESC", // The sort order
                null // no limit
        );

        myTrace.stop();
        return cursor;
    }

    /**
     * Returns the child whose id matches the param supplied.
     *
     * @param childId The id of the child to retrieve
     * @return The child, or null if there is none with this id
     */
    public ChildRecord getChild(long childId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String whereClause = "_id = " + childId;

        Cursor cursor = db.query(
                "Child",  // The table to query
                null, // The array of columns to return (pass null to get all)
                whereClause, // The columns for the WHERE clause
                null, // The values for the WHERE clause
                null, // don't group the rows
                null, // don't filter by row groups
                null // The sort order
        );

        ChildRecord child = null;
        // Only the first row is read; null when no child has this id.
        if (cursor.moveToFirst()) {
            child = new ChildRecord(cursor);
        }

        cursor.close();
        return child;
    }

    public ChildRecord getChildBySyncId(String syncId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String whereClause = "syncId = ?";
        String[] whereArgs = {String.valueOf(syncId)};

        Cursor cursor = db.query(
                "Child",  // The table to query
                null, // The array of columns to return (pass null to get all)
                whereClause, // The columns for the WHERE clause
                whereArgs, // The values for the WHERE clause
                null, // don't group the rows
                null, // don't filter by row groups
                null // The sort order
        );

        ChildRecord child = null;
        if (cursor.moveToFirst()) {
            child = new ChildRecord(cursor);
        }
        cursor.close();

        return child;
    }

    /**
     * Returns the currently selected child, selecting the first child if there is none.
     */
    public ChildRecord getOrSelectChild() {

        ChildRecord currentChild = getChild(childSelection.getCurrentChild());

        // Falls back to the first child in table order and stores it as current; returns null when
        // there are no children.
        if (currentChild == null) {
            ChildRecord[] children = getAllChildren();

            if (children.length > 0) {
                currentChild = children[0];

                // also update the preference for getting current child next time!
                childSelection.setCurrentChild(currentChild.id);
            }
        }

        return currentChild;
    }

    public LogEntry getEntryBySyncId(String syncId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String whereClause = "syncId = ?";
        String[] whereArgs = {String.valueOf(syncId)};

        Cursor cursor = db.query(
                "LogEntry",  // The table to query
                null, // The array of columns to return (pass null to get all)
                whereClause, // The columns for the WHERE clause
                whereArgs, // The values for the WHERE clause
                null, // don't group the rows
                null, // don't filter by row groups
                null, // no sort order
                "1" // The limit
        );

        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        LogEntry entry = new LogEntry(cursor);
        cursor.close();

        return entry;
    }

    /**
     * Returns the logs for the child whose id matches the param supplied, newest first.
     *
     * @param childId The id of the child whose logs you want to retrieve
     * @param limit   The maximum number of rows, or null for all
     * @return A db cursor
     */
    public Cursor queryChildLogs(long childId, String limit) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String whereClause = "owningChild = " + childId;

        // The caller owns the cursor; a null limit returns all rows.
        return db.query(
                "LogEntry",  // The table to query
                null, // The array of columns to return (pass null to get all)
                whereClause, // The columns for the WHERE clause
                null, // The values for the WHERE clause
                null, // don't group the rows
                null, // don't filter by row groups
                "entryDate DESC",
                limit
        );
    }

    /**
     * Returns the logs of a single day for the child whose id matches the param supplied, newest first.
     *
     * @param childId  The id of the child whose logs you want to retrieve
     * @param whereSql an SQL fragment that specifies a filter to be applied to the results
     * @param daysAgo  How many days before today the returned day is
     * @return A db cursor
     */
    public Cursor queryLogsDaysAgo(long childId, String whereSql, int daysAgo) {

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        // Example: daysAgo 0 gives today 00:00 to tomorrow 00:00, daysAgo 1 gives yesterday.
        // Adding a calendar day rather than 24 hours keeps the range one whole day across
        // daylight-saving changes.
        cal.add(Calendar.DAY_OF_YEAR, -daysAgo);

        long startTime = cal.getTime().getTime();
        cal.add(Calendar.DAY_OF_YEAR, 1);

        long endTime = cal.getTime().getTime();
        // whereSql is wrapped in parentheses so an OR inside it can't widen the date range; it
        // must be a valid, non-empty expression.
        String whereClause = String.format("%s >= %s AND %s < %s AND (%s)",
                "entryDate",
                startTime,
                "entryDate",
                endTime,
                whereSql);

        return queryChildLogsWhere(childId, whereClause, null);
    }

    /**
     * Returns the logs of a single day starting at the given hour for the child whose id
     * matches the param supplied, newest first.
     *
     * @param childId   The id of the child whose logs you want to retrieve
     * @param whereSql  an SQL fragment that specifies a filter to be applied to the results
     * @param daysAgo   How many days before today the returned day starts
     * @param hourOfDay The hour at which the day starts
     * @return A db cursor
     */
    public Cursor queryLogsDaysAgoAtHour(long childId, String whereSql, int daysAgo, int hourOfDay) {

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        // Example: hourOfDay 7, daysAgo 0 gives today 07:00 to tomorrow 07:00, even when it is now
        // before 07:00.
        cal.add(Calendar.DAY_OF_YEAR, -daysAgo);

        long startTime = cal.getTime().getTime();
        cal.add(Calendar.DAY_OF_YEAR, 1);

        long endTime = cal.getTime().getTime();
        String whereClause = String.format("%s >= %s AND %s < %s AND (%s)",
                "entryDate",
                startTime,
                "entryDate",
                endTime,
                whereSql);

        return queryChildLogsWhere(childId, whereClause, null);
    }

    /**
     * Returns for the child whose id matches the param supplied, newest first.
     *
     * @param childId    The id of the child whose logs you want to retrieve
     * @param whereSql   an SQL fragment that specifies a filter to be applied to the results
     * @param daysBefore The number of days before now to include in the results
     * @return A db cursor
     */
    public Cursor queryLogsWithinDays(long childId, String whereSql, int daysBefore) {

        Calendar cal = Calendar.getInstance();
        Date endDate = cal.getTime();
        // Rolling window: daysBefore 7 at 15:00 starts at 15:00 seven days ago; logs dated after
        // now are excluded.
        cal.add(Calendar.DAY_OF_YEAR, -daysBefore);

        long startTime = cal.getTime().getTime();

        String whereClause = String.format("%s >= %s AND %s < %s AND (%s)",
                "entryDate",
                startTime,
                "entryDate",
                endDate.getTime(),
                whereSql);

        return queryChildLogsWhere(childId, whereClause, null);
    }


    /**
     * Returns for the child whose id matches the param supplied, newest first.
     *
     * @param childId  The id of the child whose logs you want to retrieve
     * @param whereSql an SQL fragment that specifies a filter to be applied to the results
     * @param daysAgo  The number of whole days before today to include in the results
     * @return A db cursor
     */
    public Cursor queryLogsBeforeDay(long childId, String whereSql, int daysAgo) {

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        // The end is today's midnight, so today's logs are excluded; daysAgo 7 covers the seven
        // whole days before today.
        long endTime = cal.getTime().getTime();

        cal.add(Calendar.DAY_OF_YEAR, -daysAgo);
        long startTime = cal.getTime().getTime();

        String whereClause = String.format("%s >= %s AND %s < %s AND (%s)",
                "entryDate",
                startTime,
                "entryDate",
                endTime,
                whereSql);

        return queryChildLogsWhere(childId, whereClause, null);
    }

    /**
     * Returns the logs of the child that start in the day before the given day and end in
     * the given day, newest first.
     *
     * @param childId   The id of the child whose logs you want to retrieve
     * @param whereSql  an SQL fragment that specifies a filter to be applied to the results
     * @param daysAgo   How many days before today the given day starts
     * @param hourOfDay The hour at which the days start
     * @return A db cursor
     */
    public Cursor queryLogsSpanningDay(long childId, String whereSql, int daysAgo, int hourOfDay) {

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        Date endDate = cal.getTime();
        // Let D be the day start daysAgo days back at hourOfDay. entryDate must lie strictly
        // between D minus one day and D, and endDate strictly between D and D plus one day.
        cal.add(Calendar.DAY_OF_YEAR, -daysAgo - 1);
        Date startDate = cal.getTime();

        cal.add(Calendar.DAY_OF_YEAR, 1);
        long entryEndTime = cal.getTime().getTime();
        cal.setTime(endDate);
        cal.add(Calendar.DAY_OF_YEAR, -daysAgo);

        long startTime = cal.getTime().getTime();
        cal.add(Calendar.DAY_OF_YEAR, 1);

        long endTime = cal.getTime().getTime();
        // Example: hourOfDay 7, daysAgo 0 selects logs started between yesterday 07:00 and today
        // 07:00 and ended between today 07:00 and tomorrow 07:00. Bounds are exclusive, and logs
        // with a NULL endDate never match.
        String whereClause = String.format("%s < %s AND %s > %s AND %s < %s AND %s > %s AND (%s)",
                "entryDate",
                entryEndTime,
                "entryDate",
                startDate.getTime(),
                "endDate",
                endTime,
                "endDate",
                startTime,
                whereSql);

        return queryChildLogsWhere(childId, whereClause, null);
    }

    public Cursor queryChildLogsWhere(long childId, String whereSql, String limit) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Parentheses keep whereSql inside the child filter; a null limit returns all rows.
        String whereClause = "owningChild = " + childId + " AND (" + whereSql + ")";

        return db.query(
                "LogEntry",  // The table to query
                null, // The array of columns to return (pass null to get all)
                whereClause, // The columns for the WHERE clause
                null, // The values for the WHERE clause
                null, // don't group the rows
                null, // don't filter by row groups
                "entryDate DESC",
                limit
        );
    }

    /**
     * Same day range as queryLogsDaysAgo, but across all children.
     */
    public Cursor queryAllLogsDaysAgo(String whereSql, int daysAgo) {

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.add(Calendar.DAY_OF_YEAR, -daysAgo);

        long startTime = cal.getTime().getTime();
        cal.add(Calendar.DAY_OF_YEAR, 1);

        long endTime = cal.getTime().getTime();
        String whereClause = String.format("%s >= %s AND %s < %s AND (%s)",
                "entryDate",
                startTime,
                "entryDate",
                endTime,
                whereSql);

        return queryLogsWhere(whereClause, null);
    }

    /**
     * Same range as queryLogsBeforeDay, but across all children.
     */
    public Cursor queryAllLogsBeforeDay(String whereSql, int daysAgo) {

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        long endTime = cal.getTime().getTime();

        cal.add(Calendar.DAY_OF_YEAR, -daysAgo);
        long startTime = cal.getTime().getTime();

        String whereClause = String.format("%s >= %s AND %s < %s AND (%s)",
                "entryDate",
                startTime,
                "entryDate",
                endTime,
                whereSql);

        return queryLogsWhere(whereClause, null);
    }

    public Cursor queryLogsWhere(String whereSql, String limit) {
        Trace myTrace = FirebasePerformance.startTrace("fetchLogsWhere");
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor cursor = db.query(
                "LogEntry",  // The table to query
                null, // The array of columns to return (pass null to get all)
                whereSql, // The columns for the WHERE clause
                null, // The values for the WHERE clause
                null, // don't group the rows
                null, // don't filter by row groups
                "entryDate DESC",
                limit
        );

        myTrace.stop();
        return cursor;
    }

    /**
     * Returns the date of the oldest log of the child whose id matches the param supplied.
     *
     * @param childId The id of the child whose log you want to retrieve
     * @return The FIRST sorted log date, or null if the child has no logs
     */
    public Date getFirstLogDate(long childId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String whereClause = "owningChild = " + childId;

        // Oldest first with a limit of 1 gives the child's earliest entryDate.
        Cursor cursor = db.query(
                "LogEntry",  // The table to query
                null, // The array of columns to return (pass null to get all)
                whereClause, // The columns for the WHERE clause
                null, // The values for the WHERE clause
                null, // don't group the rows
                null, // don't filter by row groups
                "entryDate ASC", // The sort order
                "1" // The limit
        );

        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        } else {
            LogEntry entry = new LogEntry(cursor);
            cursor.close();

            return entry.entryDate;
        }
    }

    // constructor for testing; drops and recreates the tables when deleteAllData is set
    public FeedDatabase(Context context, boolean deleteAllData) {
        this.context = context;
        dbHelper = DatabaseOpenHelper.getInstance(context);
        childSelection = new FeedPrefs(context);
        // Leaves the shared instance unset but replaces the shared dbHelper reference. Dropping
        // and recreating empties both tables without changing the schema version.
        if (deleteAllData) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            String statement = "DROP TABLE IF EXISTS ";
            CrashLogger.log("DBManager Testing so dropping table");
            db.execSQL(statement + "Child");
            db.execSQL(statement + "LogEntry");

            CrashLogger.log("DBManager" + SQL_CREATE_CHILD);
            db.execSQL(SQL_CREATE_CHILD);

            CrashLogger.log("DBManager" + SQL_CREATE_LOG);
            db.execSQL(SQL_CREATE_LOG);
        }
    }

    /*
    * Defines the SQLite database for the application
    */
    private static class DatabaseOpenHelper extends SQLiteOpenHelper {

        private static DatabaseOpenHelper instance;

        private DatabaseOpenHelper(Context context) {
            // Raising this version makes SQLiteOpenHelper run onUpgrade on existing databases.
            super(context, "SysaVex", null, 3);
        }

        public static DatabaseOpenHelper getInstance(Context context) {

            if (instance == null) {
                // The application context keeps the shared helper from holding on to an activity.
                instance = new DatabaseOpenHelper(context.getApplicationContext());
            }

            return instance;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            CrashLogger.log("DBManager" + SQL_CREATE_CHILD);
            db.execSQL(SQL_CREATE_CHILD);

            CrashLogger.log("DBManager" + SQL_CREATE_LOG);
            db.execSQL(SQL_CREATE_LOG);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // each version falls through to the upgrades of the later versions
            switch (oldVersion) {
                // No case has a break, so a version 1 database gets every later step. A new
                // version needs the constructor version raised and a case for the previous version
                // appended after case 2.
                case 1:
                    db.execSQL("ALTER TABLE Child ADD COLUMN useEstimate ;");
                    db.execSQL("ALTER TABLE Child ADD COLUMN timeBetween ;");
                case 2:
                    db.execSQL("ALTER TABLE LogEntry ADD COLUMN details ;");
                    db.execSQL("ALTER TABLE LogEntry ADD COLUMN medicineID ;");
                    db.execSQL("ALTER TABLE LogEntry ADD COLUMN temperature ;");
            }
        }
    }

    /**
     * Without this call before endTransaction, the transaction is rolled back.
     */
    public void markTransactionSuccessful() {
        dbHelper.getWritableDatabase().setTransactionSuccessful();
    }

    /**
     * Must be paired with endTransaction on the same thread, as SQLiteDatabase transactions
     * belong to the calling thread.
     */
    public void beginTransaction() {
        dbHelper.getWritableDatabase().beginTransaction();
    }

    public void endTransaction() {
        dbHelper.getWritableDatabase().endTransaction();
    }
}

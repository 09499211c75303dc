/*
 * Keeps a per-child sleep timer and merges it with timers that arrive from other devices. Each
 * child has its own preferences file, named by the child's id, which holds the running timer's
 * start date and notes. Children with a syncId also have an entry, keyed by that syncId, in one
 * shared JSON state that records start date, running or stopped state, notes and an updated time.
 * Starting and stopping write both stores, schedule or cancel the child's repeating alarm and can
 * start a sync. restoreState feeds incoming JSON to syncSleepTimers, which replays newer remote
 * entries through the same start and stop methods with syncing turned off.
 */
package app.analytics;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.raltarix.babyfeedtimer.managers.NotificationAlertManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.util.CrashLogger;
import sysavex.db.ChildRecord;
import sysavex.db.FeedDatabase;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SleepTimerManager {

    private Context context;

    public SleepTimerManager(Context context)
    {
        this.context = context;
    }

    /**
     * Notes come from the per-child file, not the shared state. The result is an empty string when
     * no timer has stored any.
     */
    public String getNotes(ChildRecord child)
    {
        SharedPreferences prefs = context.getSharedPreferences(String.valueOf(child.id), Context.MODE_PRIVATE);

        return prefs.getString("SleepTimerNotes", "");
    }

    /**
     * A missing or zero start date means no timer is running, so callers get null rather than a
     * date at the epoch.
     */
    public Date getStartDate(ChildRecord child)
    {
        SharedPreferences prefs = context.getSharedPreferences(String.valueOf(child.id), Context.MODE_PRIVATE);

        long date = prefs.getLong("SleepTimerStartDate", 0);

        if(date > 0)
        {
            return new Date(date);
        }

        return null;
    }

    /**
     * The per-child notes are always written. The shared entry and a sync follow only when the
     * child has a syncId, an entry already exists and the text actually changed. Saving identical
     * notes therefore stamps no new updated time and starts no sync.
     */
    public void setNotes(String notes, ChildRecord child)
    {
        SharedPreferences prefs = context.getSharedPreferences(String.valueOf(child.id), Context.MODE_PRIVATE);
        prefs.edit().putString("SleepTimerNotes", notes).apply();

        if(child.syncId != null) {
            SleepTimerState state = loadState();

            SleepTimer timer = (SleepTimer) state.timers.get(child.syncId);

            if(timer != null && !timer.notes.equals(notes)) {
                timer.notes = notes;
                // A fresh updated time makes this entry win the newer-wins comparison in
                // syncSleepTimers on other devices.
                timer.updated = new Date();
                state.timers.put(child.syncId, timer);
                saveState(state);
                SyncManager syncManager = new SyncManager(context);
                syncManager.startAsyncSync();
            }
        }
    }

    /**
     * lastUpdated becomes the shared entry's updated time. syncSleepTimers passes the remote
     * entry's own time, so both devices end with the same stamp. It also passes shouldSync as
     * false, so applying a remote change does not start another sync.
     */
    public void startSleepTimer(Date startDate, String notes, ChildRecord child, boolean shouldSync, Date lastUpdated)
    {
        SharedPreferences prefs = context.getSharedPreferences(String.valueOf(child.id), Context.MODE_PRIVATE);

        prefs.edit().putLong("SleepTimerStartDate", startDate.getTime()).apply();
        prefs.edit().putString("SleepTimerNotes", notes).apply();

        if(child.syncId != null) {
            SleepTimerState state = loadState();

            // sleepState 0 means running; stopSleepTimer sets it to 1.
            // The shared state and the per-child prefs both take the passed notes.
            SleepTimer timer = new SleepTimer(startDate, 0, notes, lastUpdated);
            // Any earlier entry for this syncId is replaced outright, whether it was stopped or
            // running.
            state.timers.put(child.syncId, timer);
            saveState(state);
        }

        NotificationAlertManager alertManager = new NotificationAlertManager(context);

        // Alarm id 4 together with the child's id names this child's sleep alarm; stopSleepTimer
        // cancels the same pair.
        alertManager.scheduleRepeatingAlarm(context, "Sleep Timer Running", startDate, 4, child.id);

        if(shouldSync) {
            SyncManager syncManager = new SyncManager(context);
            syncManager.startAsyncSync();
        }
    }

    /**
     * Clears both per-child keys, so getStartDate returns null afterwards. The shared entry is
     * kept rather than removed and is marked stopped with empty notes, so other devices learn of
     * the stop through sync. If no shared entry exists, none is created.
     */
    public void stopSleepTimer(ChildRecord child, boolean shouldSync, Date lastUpdated)
    {
        SharedPreferences prefs = context.getSharedPreferences(String.valueOf(child.id), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("SleepTimerStartDate");
        editor.remove("SleepTimerNotes");
        editor.apply();

        if(child.syncId != null) {
            SleepTimerState state = loadState();

            SleepTimer timer = (SleepTimer) state.timers.get(child.syncId);
            if (timer != null) {
                timer.notes = "";
                timer.sleepState = 1;
                timer.updated = lastUpdated;
                state.timers.put(child.syncId, timer);
                saveState(state);
            }
        }

        NotificationAlertManager alertManager = new NotificationAlertManager(context);

        alertManager.cancelAlarm(context, 4, child.id);

        if(shouldSync) {
            SyncManager syncManager = new SyncManager(context);
            syncManager.startAsyncSync();
        }
    }

    /**
     * Merges incoming timers into this device one syncId at a time. Entries whose syncId matches
     * no child in the database are skipped.
     */
    private void syncSleepTimers(SleepTimerState incomingState)
    {
        SleepTimerState thisDeviceState = loadState();

        Iterator sourceIterator = incomingState.timers.entrySet().iterator();
        Map.Entry sourceEntry;
        SleepTimer sourceTimer, thisDeviceTimer;
        FeedDatabase database = FeedDatabase.getInstance(context);
        ChildRecord child;

        while(sourceIterator.hasNext())
        {
            sourceEntry = (Map.Entry) sourceIterator.next();
            sourceTimer = (SleepTimer) sourceEntry.getValue();
            child = database.getChildBySyncId((String) sourceEntry.getKey());

            if(child == null) continue;
            thisDeviceTimer = (SleepTimer) thisDeviceState.timers.get(sourceEntry.getKey());

            // When this device has no entry for the syncId, a running remote timer is started here
            // and a stopped one is only recorded.
            if(thisDeviceTimer == null)
            {
                if(sourceTimer.sleepState == 0) {
                    startSleepTimer(sourceTimer.date, sourceTimer.notes, child, false, sourceTimer.updated);
                }
                else{
                    // startSleepTimer calls made earlier in this loop save the shared state
                    // themselves, so the state is reloaded before writing. Putting into the old
                    // snapshot would overwrite those entries.
                    thisDeviceState = loadState();
                    thisDeviceState.timers.put((String) sourceEntry.getKey(), sourceTimer);
                    saveState(thisDeviceState);
                }

                // REFRESH is broadcast locally after every applied change so that listeners in the
                // app can redraw.
                Intent refreshIntent = new Intent("REFRESH");
                LocalBroadcastManager.getInstance(context).sendBroadcast(refreshIntent);
            }
            else
            {
                // The newer remote entry wins, and on an equal or older time the local entry
                // stays. For example, a local updated time of 1000 ms and a remote one of 2000 ms
                // applies the remote state.
                if(thisDeviceTimer.updated.getTime() < sourceTimer.updated.getTime())
                {
                    Calendar calendarNextYear = Calendar.getInstance();
                    calendarNextYear.add(Calendar.YEAR, 1);
                    Date nextYear = calendarNextYear.getTime();

                    // A remote updated time more than one year ahead of the device clock is
                    // rejected, because such an entry would otherwise win every later comparison.
                    if(sourceTimer.updated.getTime() > nextYear.getTime()) {
                        CrashLogger.log("Skipping sleep entry as date updated not correct");
                        continue;
                    }

                    if(sourceTimer.sleepState == 0) {
                        startSleepTimer(sourceTimer.date, sourceTimer.notes, child, false, sourceTimer.updated);
                    }
                    else{
                        // stopSleepTimer changes the shared entry only if it exists, which it does
                        // on this path, and stamps it with the remote time.
                        stopSleepTimer(child, false, sourceTimer.updated);
                    }

                    Intent refreshIntent = new Intent("REFRESH");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(refreshIntent);
                }
            }
        }
    }

    /**
     * Exports only the shared state as JSON for sync; the per-child preferences are not part of
     * it.
     */
    public String getStateJson()
    {
        SleepTimerState state = loadState();
        return state.toJson();
    }

    /**
     * Parse failures leave an empty or partial state, so bad JSON applies fewer entries instead of
     * throwing.
     */
    public void restoreState(String stateJson)
    {
        SleepTimerState state = new SleepTimerState(stateJson);
        syncSleepTimers(state);
    }

    /**
     * Returns an empty state when nothing has been saved yet.
     */
    private SleepTimerState loadState()
    {
        SharedPreferences prefs = context.getSharedPreferences("SleepTimerManagerState", Context.MODE_PRIVATE);

        if(prefs.contains("SleepTimerManagerState_Key"))
        {
            String state = prefs.getString("SleepTimerManagerState_Key", "");
            return new SleepTimerState(state);
        }
        else
        {
            return new SleepTimerState();
        }
    }

    /**
     * apply writes to disk asynchronously, but the in-memory preferences change at once, so a
     * loadState right after this sees the new JSON.
     */
    private void saveState(SleepTimerState theState)
    {
        SharedPreferences prefs = context.getSharedPreferences("SleepTimerManagerState", Context.MODE_PRIVATE);
        prefs.edit().putString("SleepTimerManagerState_Key", theState.toJson()).apply();
    }

    /**
     * In-memory form of the shared JSON: an object under "sleepTimers" that maps each syncId to
     * one timer object.
     */
    private class SleepTimerState
    {
        /**
         * TreeMap keeps the syncIds sorted, so toJson and the merge loop visit them in key order.
         */
        public Map timers = new TreeMap();

        public SleepTimerState()
        {

        }

        /**
         * A JSONException stops parsing at the first bad timer. Timers parsed before it are kept
         * and the rest are dropped. JSON without "sleepTimers" gives an empty state.
         */
        public SleepTimerState(String stateJson)
        {
            try
            {
                JSONObject jsonObject = new JSONObject(stateJson);

                if(jsonObject.has("sleepTimers"))
                {
                    JSONObject sleepTimersJson = jsonObject.getJSONObject("sleepTimers");
                    Iterator iterator = sleepTimersJson.keys();

                    String key;

                    while(iterator.hasNext())
                    {
                        key = (String) iterator.next();
                        JSONObject timerJsonObject = sleepTimersJson.getJSONObject(key);
                        timers.put(key, new SleepTimer(timerJsonObject));
                    }
                }
            }
            catch(JSONException ex)
            {
                ex.printStackTrace();
            }
        }

        /**
         * Returns an empty string if building the JSON fails. loadState later parses that string
         * as an empty state.
         */
        public String toJson()
        {
            JSONObject stateJson = new JSONObject();

            try
            {
                JSONObject sleepTimersJson = new JSONObject();
                SleepTimer timer;

                Iterator iterator = timers.entrySet().iterator();
                Map.Entry entry;

                while(iterator.hasNext())
                {
                    entry = (Map.Entry) iterator.next();

                    timer = (SleepTimer) entry.getValue();

                    sleepTimersJson.put((String)entry.getKey(), timer.toJson());
                }

                stateJson.put("sleepTimers", sleepTimersJson);

                return stateJson.toString();
            }
            catch(JSONException ex)
            {
                ex.printStackTrace();
            }

            return "";
        }
    }

    /**
     * One child's timer. date is the start time, and updated is the time of the last change, which
     * syncSleepTimers compares across devices.
     */
    private class SleepTimer
    {
        public Date date;
        public int sleepState;
        public String notes;
        public Date updated;

        public SleepTimer(Date theDate, int theState, String theNotes, Date updated)
        {
            this.date = theDate;
            this.sleepState = theState;
            this.notes = theNotes;
            this.updated = updated;
        }

        /**
         * Every field is required; a missing key throws a JSONException up to the state
         * constructor.
         */
        public SleepTimer(JSONObject jsonObject) throws JSONException
        {
            this.date = new Date(jsonObject.getLong("date"));
            this.sleepState = jsonObject.getInt("sleepState");
            this.notes = jsonObject.getString("notes");
            this.updated = new Date(jsonObject.getLong("updated"));
        }

        public JSONObject toJson() throws JSONException
        {
            JSONObject json = new JSONObject();

            json.put("date", date.getTime());
            json.put("sleepState", sleepState);
            json.put("notes", notes);
            json.put("updated", updated.getTime());

            return json;
        }
    }
}

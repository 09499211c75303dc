/*
 * Holds one queued change as flat fields that cover both a log and a child; which of them matter
 * depends on syncType. The child and log constructors take their values from in-memory records,
 * while the Cursor constructor reads a stored row back, with date columns read through
 * LogEntry.date so NULL stays null. The two in-memory constructors leave id at 0 and syncType at
 * 0, so a caller queuing anything other than an added log must set syncType itself.
 */
package sysavex.db;

import android.database.Cursor;

import java.util.Date;

/**
 * One queued change in SyncManager's SyncRecord table. syncType: 0 add log, 1 remove log,
 * 3 add child, 4 remove child, 5 update child. startDate is the log's entryDate.
 */
public class SyncQueueRecord {
    public long id;
    public Date syncEditDate;
    public int syncType;
    public String childSyncId;
    public String syncId;
    public float amount;
    public int breast;
    public int diaper;
    public int duration;
    public int durationRight;
    public int lastBreast;
    public int logType;
    public int milkType;
    public int liked;
    public int exported;
    public Date startDate;
    public Date endDate;
    public String notes;
    public String title;
    public float height;
    public float weight;
    public String details;
    public String medicineID;
    public float temperature;
    public Date dob;
    public int gender;
    public String name;
    public int useEstimate;
    public int timeBetween;

    /**
     * Copies the child's own syncId into syncId. childSyncId and all the log fields stay at their
     * defaults.
     */
    public SyncQueueRecord(ChildRecord child) {
        // new Date() records the time this object is constructed, not the time the record is
        // stored.
        syncEditDate = new Date();
        syncId = child.syncId;
        dob = child.dob;
        gender = child.gender;
        name = child.name;
        useEstimate = child.useEstimate;
        timeBetween = child.timeBetween;
    }

    /**
     * A null child leaves childSyncId null. The entry's row id and owningChild are not copied, so
     * the log is tied to its child only through childSyncId. Its entryDate is carried as
     * startDate.
     */
    public SyncQueueRecord(LogEntry entry, ChildRecord child) {
        syncEditDate = new Date();
        syncId = entry.syncId;
        if (child != null) {
            childSyncId = child.syncId;
        }
        amount = entry.amount;
        breast = entry.breast;
        diaper = entry.diaper;
        duration = entry.duration;
        durationRight = entry.durationRight;
        lastBreast = entry.lastBreast;
        logType = entry.logType;
        milkType = entry.milkType;
        liked = entry.liked;
        exported = entry.exported;
        startDate = entry.entryDate;
        endDate = entry.endDate;
        notes = entry.notes;
        title = entry.title;
        height = entry.height;
        weight = entry.weight;
        details = entry.details;
        medicineID = entry.medicineID;
        temperature = entry.temperature;
    }

    /**
     * Reads every column of both kinds. The query must therefore select all of them, or
     * getColumnIndexOrThrow throws IllegalArgumentException.
     */
    public SyncQueueRecord(Cursor c) {
        id = c.getLong(c.getColumnIndexOrThrow("_id"));
        syncEditDate = LogEntry.date(c, "syncEditDate");
        syncType = c.getInt(c.getColumnIndexOrThrow("syncType"));
        childSyncId = c.getString(c.getColumnIndexOrThrow("childSyncId"));
        syncId = c.getString(c.getColumnIndexOrThrow("syncId"));
        amount = c.getFloat(c.getColumnIndexOrThrow("amount"));
        breast = c.getInt(c.getColumnIndexOrThrow("breast"));
        diaper = c.getInt(c.getColumnIndexOrThrow("diaper"));
        duration = c.getInt(c.getColumnIndexOrThrow("duration"));
        durationRight = c.getInt(c.getColumnIndexOrThrow("durationRight"));
        lastBreast = c.getInt(c.getColumnIndexOrThrow("lastBreast"));
        logType = c.getInt(c.getColumnIndexOrThrow("logType"));
        milkType = c.getInt(c.getColumnIndexOrThrow("milkType"));
        liked = c.getInt(c.getColumnIndexOrThrow("liked"));
        exported = c.getInt(c.getColumnIndexOrThrow("exported"));
        startDate = LogEntry.date(c, "startDate");
        endDate = LogEntry.date(c, "endDate");
        notes = c.getString(c.getColumnIndexOrThrow("notes"));
        title = c.getString(c.getColumnIndexOrThrow("title"));
        height = c.getFloat(c.getColumnIndexOrThrow("height"));
        weight = c.getFloat(c.getColumnIndexOrThrow("weight"));
        details = c.getString(c.getColumnIndexOrThrow("details"));
        medicineID = c.getString(c.getColumnIndexOrThrow("medicineID"));
        temperature = c.getFloat(c.getColumnIndexOrThrow("temperature"));
        dob = LogEntry.date(c, "dob");
        gender = c.getInt(c.getColumnIndexOrThrow("gender"));
        name = c.getString(c.getColumnIndexOrThrow("name"));
        useEstimate = c.getInt(c.getColumnIndexOrThrow("useEstimate"));
        timeBetween = c.getInt(c.getColumnIndexOrThrow("timeBetween"));
    }

    @Override
    public String toString() {
        return "SyncQueueRecord{id=" + id + ", type=" + syncType + ", syncId=" + syncId + ", edited=" + syncEditDate + "}";
    }
}

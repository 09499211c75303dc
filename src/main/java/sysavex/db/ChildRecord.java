package sysavex.db;

import android.database.Cursor;

import java.util.Date;

/**
 * One row of the Child table. timeBetween is the feed interval in minutes; useEstimate 1 means the
 * average gap between recent feeds is used instead.
 */
public class ChildRecord {
    public long id;
    public String name;
    public Date dob;
    public int gender;
    public String picURL;
    public String syncId;
    public int useEstimate;
    public int timeBetween;

    public ChildRecord() {
    }

    public ChildRecord(Cursor c) {
        id = c.getLong(c.getColumnIndexOrThrow("_id"));
        name = c.getString(c.getColumnIndexOrThrow("name"));
        dob = LogEntry.date(c, "dob");
        gender = c.getInt(c.getColumnIndexOrThrow("gender"));
        picURL = c.getString(c.getColumnIndexOrThrow("picURL"));
        syncId = c.getString(c.getColumnIndexOrThrow("syncId"));
        useEstimate = c.getInt(c.getColumnIndexOrThrow("useEstimate"));
        timeBetween = c.getInt(c.getColumnIndexOrThrow("timeBetween"));
    }

    @Override
    public String toString() {
        return "ChildRecord{id=" + id + ", name=" + name + ", syncId=" + syncId + "}";
    }
}

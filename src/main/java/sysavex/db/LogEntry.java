/*
 * Holds one logged event as public fields, filled either by copying another entry or by reading
 * the current row of a Cursor by column name, and writes it out as one CSV line. Date columns go
 * through the static date helper, which SyncQueueRecord also calls, so a NULL column becomes a
 * null Date rather than the epoch. equals and hashCode look only at id, so entries with the same
 * row id are equal whatever their other fields hold.
 */
package sysavex.db;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One row of the LogEntry table, one field per column. Dates are stored as epoch milliseconds,
 * durations in seconds, amounts in ml, weight in kg and height in cm.
 */
public class LogEntry implements Serializable {
    public long id;
    public long owningChild;
    public int logType;
    public Date entryDate;
    public Date endDate;
    public int breast;
    public int lastBreast;
    public int duration;
    public int durationRight;
    public float amount;
    public int milkType;
    public int diaper;
    public String notes;
    public String title;
    public float weight;
    public float height;
    public int liked;
    public int exported;
    public String syncId;
    public String details;
    public String medicineID;
    public float temperature;

    public LogEntry() {
    }

    /**
     * Copies each field in turn. The two Date fields are shared references, so changing a Date
     * object through one entry also changes it in the other.
     */
    public LogEntry(LogEntry other) {
        id = other.id;
        owningChild = other.owningChild;
        logType = other.logType;
        entryDate = other.entryDate;
        endDate = other.endDate;
        breast = other.breast;
        lastBreast = other.lastBreast;
        duration = other.duration;
        durationRight = other.durationRight;
        amount = other.amount;
        milkType = other.milkType;
        diaper = other.diaper;
        notes = other.notes;
        title = other.title;
        weight = other.weight;
        height = other.height;
        liked = other.liked;
        exported = other.exported;
        syncId = other.syncId;
        details = other.details;
        medicineID = other.medicineID;
        temperature = other.temperature;
    }

    /**
     * Reads the cursor's current row, so the caller must already have moved the cursor onto a row.
     * getColumnIndexOrThrow throws IllegalArgumentException if the query left out any of these
     * columns.
     */
    public LogEntry(Cursor c) {
        id = c.getLong(c.getColumnIndexOrThrow("_id"));
        owningChild = c.getLong(c.getColumnIndexOrThrow("owningChild"));
        logType = c.getInt(c.getColumnIndexOrThrow("logType"));
        entryDate = date(c, "entryDate");
        endDate = date(c, "endDate");
        breast = c.getInt(c.getColumnIndexOrThrow("breast"));
        lastBreast = c.getInt(c.getColumnIndexOrThrow("lastBreast"));
        duration = c.getInt(c.getColumnIndexOrThrow("duration"));
        durationRight = c.getInt(c.getColumnIndexOrThrow("durationRight"));
        amount = c.getFloat(c.getColumnIndexOrThrow("amount"));
        milkType = c.getInt(c.getColumnIndexOrThrow("milkType"));
        diaper = c.getInt(c.getColumnIndexOrThrow("diaper"));
        notes = c.getString(c.getColumnIndexOrThrow("notes"));
        title = c.getString(c.getColumnIndexOrThrow("title"));
        weight = c.getFloat(c.getColumnIndexOrThrow("weight"));
        height = c.getFloat(c.getColumnIndexOrThrow("height"));
        liked = c.getInt(c.getColumnIndexOrThrow("liked"));
        exported = c.getInt(c.getColumnIndexOrThrow("exported"));
        syncId = c.getString(c.getColumnIndexOrThrow("syncId"));
        details = c.getString(c.getColumnIndexOrThrow("details"));
        medicineID = c.getString(c.getColumnIndexOrThrow("medicineID"));
        temperature = c.getFloat(c.getColumnIndexOrThrow("temperature"));
    }

    /**
     * Package-visible so SyncQueueRecord can read its date columns the same way. A stored 0 still
     * gives a Date at the epoch; only a NULL column gives null.
     */
    static Date date(Cursor c, String column) {
        int index = c.getColumnIndexOrThrow(column);
        return c.isNull(index) ? null : new Date(c.getLong(index));
    }

    /**
     * The row of exportCsv after the child's name, in the order of its header: log type, breast
     * used, start date, end date, duration (mins), amount, milk type, diaper, title, notes,
     * weight (kg) and length (cm).
     */
    public String toCsvRow(Context context) {
        // Locale.US keeps the digits ASCII whatever the device locale, and the pattern drops
        // seconds.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        float shownAmount = amount;
        // Amounts are stored in ml and converted only for this output, and a missing preference
        // counts as ml. With the preference set to ounces, 100 ml becomes 3.5195 and prints as 3.5
        // through the %.1f format below.
        if ("ounces".equals(PreferenceManager.getDefaultSharedPreferences(context).getString("pref_units_fluids", "ml"))) {
            shownAmount = amount * 0.0351950652f;
        }
        // getIdentifier returns 0 when no string resource is named logType plus the number, and
        // the type column then falls back to the bare number.
        int typeName = context.getResources().getIdentifier("logType" + logType, "string", context.getPackageName());
        String[] sides = {"Left", "Right", "Both"};
        String[] milks = {"", "Breast Milk", "Formula"};
        String[] diapers = {"", "Wet", "Dirty", "Wet and Dirty"};
        // Index values are clamped into each array, so a breast value of 5 prints Both and -1
        // prints Left. Duration adds both sides in seconds and divides as integers, so 90 + 45 =
        // 135 s prints 2. A zero or negative amount, weight or height gives an empty field. Only
        // title and notes, the free text, are quoted.
        return csv(typeName != 0 ? context.getString(typeName) : String.valueOf(logType)) + ","
                + (logType == 1 || logType == 4 ? sides[Math.max(0, Math.min(2, breast))] : "") + ","
                + (entryDate != null ? format.format(entryDate) : "") + ","
                + (endDate != null ? format.format(endDate) : "") + ","
                + (duration + durationRight) / 60 + ","
                + (amount > 0 ? String.format(Locale.US, "%.1f", shownAmount) : "") + ","
                + (logType == 1 || logType == 2 ? milks[Math.max(0, Math.min(2, milkType))] : "") + ","
                + (logType == 8 ? diapers[Math.max(0, Math.min(3, diaper))] : "") + ","
                + csv(title) + ","
                + csv(notes) + ","
                + (weight > 0 ? weight : "") + ","
                + (height > 0 ? height : "");
    }

    /**
     * Null becomes an empty, unquoted field. Otherwise inner quotes are doubled inside the
     * wrapping quotes, so the text a"b is written as "a""b".
     */
    private static String csv(String value) {
        if (value == null) return "";
        return "\"" + value.replace("\"", "\"\"") + "\"";
    }

    /**
     * Two entries built with the default constructor and never given an id both hold 0, so they
     * compare equal.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof LogEntry && ((LogEntry) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public String toString() {
        return "LogEntry{id=" + id + ", child=" + owningChild + ", type=" + logType + ", start=" + entryDate
                + ", end=" + endDate + ", breast=" + breast + ", duration=" + duration + "/" + durationRight
                + ", amount=" + amount + ", syncId=" + syncId + "}";
    }
}
